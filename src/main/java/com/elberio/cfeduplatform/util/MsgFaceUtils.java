package com.elberio.cfeduplatform.util;

import com.elberio.cfeduplatform.R;

/**
 * The emoji faces the app can draw: faceImgNames[i] is the bracketed lower-case hex code point,
 * as ParseEmojiMsgUtil writes it, and faceImgs[i] its drawable.
 */
public class MsgFaceUtils {

	public static final String[] faceImgNames = { "[1f6ab]", "[1f680]", "[1f6b2]", "[1f6bf]",
			"[23f0]", "[23f3]", "[2600]", "[2601]", "[2614]", "[2615]", "[261d]", "[263a]",
			"[26a1]", "[26bd]", "[26c4]", "[26c5]", "[270a]", "[270b]", "[270c]", "[270f]",
			"[2744]", "[2b50]" };

	public static final int[] faceImgs = { R.drawable.u1f6ab, R.drawable.u1f680,
			R.drawable.u1f6b2, R.drawable.u1f6bf, R.drawable.u23f0, R.drawable.u23f3,
			R.drawable.u2600, R.drawable.u2601, R.drawable.u2614, R.drawable.u2615,
			R.drawable.u261d, R.drawable.u263a, R.drawable.u26a1, R.drawable.u26bd,
			R.drawable.u26c4, R.drawable.u26c5, R.drawable.u270a, R.drawable.u270b,
			R.drawable.u270c, R.drawable.u270f, R.drawable.u2744, R.drawable.u2b50 };
}
