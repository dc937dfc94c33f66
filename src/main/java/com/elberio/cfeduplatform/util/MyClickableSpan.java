/*
 * A clickable text span that keeps a context and uid and draws its text blue with no underline.
 */
package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {
	Context context;
	String uid;
	public MyClickableSpan(Context context,String uid) {
		this.context = context;
		this.uid=uid;
	}
	@Override
	public void onClick(View widget) {
        if(!"".equals(uid)){
        }
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		// super sets the link colour and the underline first, and the two calls after it override
		// both.
		super.updateDrawState(ds);
		ds.setColor(Color.BLUE);
		ds.setUnderlineText(false);
	}
}
