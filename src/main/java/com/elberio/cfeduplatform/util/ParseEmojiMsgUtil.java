/*
 * Turns chat text into styled text. Bracketed tokens that match a face name in MsgFaceUtils become
 * inline images, and "@name" runs become clickable spans built with the given puid.
 * getExpressionString runs the image pass and then the mention pass on one SpannableString. In the
 * other direction, convertToMsg turns bracketed image spans back into characters decoded from hex,
 * and parseEmoji rewrites each code point whose hex form is a known face name into that bracketed
 * name. MsgFaceUtils.faceImgNames and faceImgs are read as parallel arrays that share an index.
 */
package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.elberio.cfeduplatform.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseEmojiMsgUtil {

	/**
	 * The lazy match makes "[a][b]" give two tokens, "[a]" and "[b]", not one token spanning both.
	 */
	private static final String REGEX_STR = "\\[(.*?)\\]";

	private static final String AT = "@[\u4E00-\u9FA5\\w]+";

	/**
	 * Puts an image span on the first known face token at or after start, then recurses from that
	 * token's end for the rest. The break after the recursion ends this level, so each token is
	 * handled by one level, and recursion depth grows with the number of faces.
	 */
	public static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start) throws Exception {
		int resId = 0;
		// Sizes every face from f001's intrinsic size, not from the face's own size.
		Drawable dra = context.getResources().getDrawable(R.drawable.f001);
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// Matches before start were already handled by an outer call.
			if (matcher.start() < start) {
				continue;
			}
			// Linear scan; the matching index k selects the drawable in faceImgs.
			for (int k = 0; k < MsgFaceUtils.faceImgNames.length; k++) {
				if (key.equals(MsgFaceUtils.faceImgNames[k])) {
					resId = MsgFaceUtils.faceImgs[k];
					break;
				}
			}
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				// For example, if f001 is 64x64 px, each face is bounded to 32x32.
				drawable.setBounds(0, 0, dra.getIntrinsicWidth() / 2, dra.getIntrinsicHeight() / 2);
				ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				int end = matcher.start() + key.length();
				spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// A token that ends the text needs no further pass.
				if (end < spannableString.length()) {
					dealExpression(context, spannableString, patten, end);
				}
				break;
			}
		}
	}

	/**
	 * Puts a MyClickableSpan carrying the same puid on every match in the whole string, whatever
	 * name was matched.
	 */
	public static void dealAtExpression(final Context context, SpannableString spannableString, Pattern patten, int start, String puid) throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String at = matcher.group();
			if (at != null) {
				int clickstart = matcher.start();
				int end = clickstart + at.length();
				MyClickableSpan clickableSpan = new MyClickableSpan(context, puid);
				// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the clickable
				// range.
				spannableString.setSpan(clickableSpan, clickstart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (matcher.start() < start) {
				continue;
			}
		}
	}

	/**
	 * 
	 * 方法说明：获取聊天文本表情的SpannableString
	 */
	public static SpannableString getExpressionString(Context context, String text, String puid) {
		SpannableString spannableString = null;
		// A null text returns null.
		if (text != null) {
			spannableString = new SpannableString(text);
			Pattern sinaPatten = Pattern.compile(REGEX_STR, Pattern.CASE_INSENSITIVE);
			Pattern atPatten = Pattern.compile(AT, Pattern.CASE_INSENSITIVE);
			// Any exception from either pass lands in the empty catch, and the string is returned
			// with the spans set so far.
			try {
				dealExpression(context, spannableString, sinaPatten, 0);
				dealAtExpression(context, spannableString, atPatten, 0, puid);
			} catch (Exception e) {
			}
		}
		return spannableString;
	}

	/**
	 * Returns plain text. Image spans whose source contains "[" are replaced by their decoded
	 * characters, other spans keep their underlying text, and all spans are then cleared.
	 */
	public static String convertToMsg(CharSequence cs, Context mContext) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);

		ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);

		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String c = span.getSource();
			// Positions are read from the builder inside the loop, so they already reflect length
			// changes from earlier replacements.
			int a = ssb.getSpanStart(span);
			int b = ssb.getSpanEnd(span);
			if (c != null && c.contains("[")) {
				String result = convertUnicode(c);
				ssb.replace(a, b, result);
			}
		}

		ssb.clearSpans();
		return ssb.toString();
	}

	/**
	 * 将emo表情转化成Unicode
	 * 
	 * @param emo
	 * @return
	 */
	private static String convertUnicode(String emo) {
		// Strips the first and last characters, so "[1f600]" gives "1f600". That text is shorter
		// than 6, so it is parsed as one hex code point, and U+1F600 becomes a surrogate pair of
		// two chars. Non-hex text throws NumberFormatException to the caller.
		String s = emo.substring(1, emo.length() - 1);
		if (s.length() >= 6) {
			// Inner text of 6 or more characters is read as "X_Y": code point X followed by code
			// point Y. Parts after the second are ignored.
			String[] emos = s.split("_");
			char[] char0 = Character.toChars(Integer.parseInt(emos[0], 16));
			char[] char1 = Character.toChars(Integer.parseInt(emos[1], 16));
			char[] emoji = new char[char0.length + char1.length];
			for (int i = 0; i < char0.length; i++) {
				emoji[i] = char0[i];
			}
			for (int i = char0.length; i < emoji.length; i++) {
				emoji[i] = char1[i - char0.length];
			}
			return new String(emoji);
		} else {
			return new String(Character.toChars(Integer.parseInt(s, 16)));
		}
	}

	/**
	 * 将utf-8编码的的表情转化为unicode的
	 * 
	 * @param input
	 * @return
	 */
	public static String parseEmoji(String input) {

		// Null or empty input gives "".
		if (input == null || input.length() <= 0) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		// Code points keep each character above U+FFFF as one value instead of two surrogates.
		int[] codePoints = toCodePointArray(input);
		for (int i = 0; i < codePoints.length; i++) {
			boolean flag = changeTohex(result, codePoints, i);
			if (!flag) {
				// Code points that are not face names are copied unchanged.
				result.append(Character.toChars(codePoints[i]));
			}
		}
		return result.toString();
	}

	/**
	 * Integer.toHexString gives lowercase hex with no leading zeros, so U+1F600 is compared as
	 * "[1f600]". Returns whether the bracketed form was appended.
	 */
	private static boolean changeTohex(StringBuilder result, int[] codePoints, int i) {
		boolean flag = false;
		for (int j = 0; j < MsgFaceUtils.faceImgNames.length; j++) {
			String res = Integer.toHexString(codePoints[i]);
			if (MsgFaceUtils.faceImgNames[j].equals("[" + res + "]")) {
				result.append("[" + res + "]");
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 将一个字符串转化为一个code point的数组
	 * 
	 * @param str
	 *            已知的字符串
	 * @return 返回的code point数组
	 */
	public static int[] toCodePointArray(String str) {
		char[] ach = str.toCharArray();
		int len = ach.length;
		// The array is sized by code point count, so a surrogate pair takes one slot.
		int[] acp = new int[Character.codePointCount(ach, 0, len)];
		int j = 0;
		for (int i = 0; i < len;) {
			final int cp = Character.codePointAt(ach, i);
			acp[j++] = cp;
			// Advances one or two chars; an unpaired surrogate is kept as its own value and
			// advances one.
			i += Character.charCount(cp);
		}
		return acp;
	}
}
