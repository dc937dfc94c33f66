/*
 * Declares a Serializable type with no fields or methods beyond its UID.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class LearnTimeEntity implements Serializable{
	
	private static final long serialVersionUID = -1726721195800353681L;

}
