/*
 * Turns bracketed emoticon tokens such as "[微笑]" in text into inline images of 25sp square.
 * getInstace lazily creates one shared instance. getExpressionString stores the icon size in px,
 * then hands the text to dealExpression, which scans it with a regex. EmojiMap maps each token to
 * a drawable field name, and that name is resolved by reflection on R.drawable. The characters
 * stay in the text; images are laid over them as spans.
 */
package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.elberio.cfeduplatform.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceConversionUtil {
	private static FaceConversionUtil mFaceConversionUtil = null;
	int px ;
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * Builds a new map on every call, and dealExpression calls it once per match. Keys include the
	 * brackets, so "[微笑]" maps to "f037", which resolves to R.drawable.f037.
	 */
	public HashMap<String, String> EmojiMap() {
		HashMap<String, String> emojiMap = new HashMap<String, String>();
		emojiMap.put("[再见]", "f001");
		emojiMap.put("[白眼]", "f002");
		emojiMap.put("[憨笑]", "f003");
		emojiMap.put("[鄙视]", "f004");
		emojiMap.put("[哭]", "f005");
		emojiMap.put("[蛋糕]", "f006");
		emojiMap.put("[惊恐]", "f007");
		emojiMap.put("[尴尬]", "f008");
		emojiMap.put("[鼓掌]", "f009");
		emojiMap.put("[握手]", "f010");
		emojiMap.put("[坏笑]", "f011");
		emojiMap.put("[发怒]", "f012");
		emojiMap.put("[拥抱]", "f013");
		emojiMap.put("[OK]", "f014");
		emojiMap.put("[咖啡]", "f015");
		emojiMap.put("[可怜]", "f016");
		emojiMap.put("[示爱]", "f017");
		emojiMap.put("[抠鼻]", "f018");
		emojiMap.put("[伤心]", "f019");
		emojiMap.put("[酷]", "f020");
		emojiMap.put("[快哭了]", "f021");
		emojiMap.put("[右哼哼]", "f022");
		emojiMap.put("[呲牙]", "f023");
		emojiMap.put("[可爱]", "f024");
		emojiMap.put("[折磨]", "f025");
		emojiMap.put("[玫瑰]", "f026");
		emojiMap.put("[强]", "f027");
		emojiMap.put("[敲打]", "f028");
		emojiMap.put("[亲亲]", "f029");
		emojiMap.put("[糗]", "f030");
		emojiMap.put("[左哼哼]", "f031");
		emojiMap.put("[难过]", "f032");
		emojiMap.put("[色]", "f033");
		emojiMap.put("[惊讶]", "f034");
		emojiMap.put("[睡]", "f035");
		emojiMap.put("[害羞]", "f036");
		emojiMap.put("[微笑]", "f037");
		emojiMap.put("[流汗]", "f038");
		emojiMap.put("[疑问]", "f039");
		emojiMap.put("[偷笑]", "f040");
		emojiMap.put("[调皮]", "f041");
		emojiMap.put("[吐]", "f042");
		emojiMap.put("[胜利]", "f043");
		emojiMap.put("[委屈]", "f044");
		emojiMap.put("[吓]", "f045");
		emojiMap.put("[阴险]", "f046");
		emojiMap.put("[撇嘴]", "f047");
		emojiMap.put("[大哭]", "f048");
		return emojiMap;
	}

	/*
	 * 根据正则表达式，转换输出
	 */
	public SpannableString getExpressionString(Context context, String str) {
		// px is stored on the instance and read by dealExpression, so it has to be set before the
		// scan. At a scaled density of 2.0, 25sp gives 50 px.
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  
				25, context.getResources().getDisplayMetrics()); 
		SpannableString spannableString = null;
		// Null or empty input gives an empty span, never null.
		if(str == null || "".equals(str)){
			spannableString = new SpannableString("");
		}else{
			spannableString = new SpannableString(str);
			// The regex matches a '[' and then everything up to the first ']'. In "hi[酷]!" it
			// matches "[酷]". Map lookups are still case-sensitive, so "[ok]" matches here but is
			// not found in the map and stays as text.
			String zhengze = "\\[[^\\]]+\\]";
			Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
			try {
				dealExpression(context, spannableString, sinaPatten, 0);
			} catch (Exception e) {
			}
		}
		return spannableString;
	}

	private void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start) {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			try {
				String key = matcher.group();
				// Each recursive call rescans from position 0, so tokens before start, which were
				// already handled, are skipped.
				if (matcher.start() < start) {
					continue;
				}
				// A token missing from the map passes null here, which throws. The catch below
				// logs it and the loop moves on to the next match.
				Field field = R.drawable.class.getDeclaredField(EmojiMap().get(key));
				int resId = Integer.parseInt(field.get(null).toString());
				if (resId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
					bitmap = Bitmap.createScaledBitmap(bitmap, px, px, true);
					ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BOTTOM);
					// The span covers exactly the token's characters. For "[酷][哭]" the first pass
					// spans 0 to 3 and the next call, with start 3, spans 3 to 6.
					int end = matcher.start() + key.length();
					spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (end < spannableString.length()) {
						dealExpression(context, spannableString, patten, end);
					}
					// Once a span is set, the recursion has handled the rest of the text, so this
					// level stops. This keeps each token from being spanned twice.
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
