package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Movement method for text in list rows: a tap on a ClickableSpan (such as an @name) runs
	 * the span, and every other touch is left unhandled, without scrolling the text.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance_2() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				Layout layout = widget.getLayout();
				if (layout != null) {
					int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
					int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);
					ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
					// A touch beside the end of a line maps to that line's last character.
					boolean onText = x >= layout.getLineLeft(line) && x <= layout.getLineRight(line);
					if (onText && links.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							links[0].onClick(widget);
						} else {
							Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
									buffer.getSpanEnd(links[0]));
						}
						return true;
					}
				}
				Selection.removeSelection(buffer);
			}
			return false;
		}
	}
}
