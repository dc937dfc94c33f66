package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * A picture picked for a weibo post.
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1876632572181650306L;

}
