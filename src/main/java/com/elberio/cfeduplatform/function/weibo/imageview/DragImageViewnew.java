package com.elberio.cfeduplatform.function.weibo.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.elberio.cfeduplatform.weight.GestureImageView;

/**
 * The microblog's full-screen picture view: the same zoomable, draggable picture as
 * weight's GestureImageView, whose fling is this package's FlingAnimation's twin.
 */
public class DragImageViewnew extends GestureImageView {

	public DragImageViewnew(Context context) {
		super(context);
	}

	public DragImageViewnew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
