package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Reply of the open course material list.
 */
public class MoocZiLiaoBean implements Serializable {
	private static final long serialVersionUID = 1872082665712176084L;

}
