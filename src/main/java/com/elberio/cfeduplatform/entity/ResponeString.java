/*
 * Wraps one String: setString stores its argument and returns it for inline use, and getString
 * yields null until the first set.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class ResponeString implements Serializable {
	private static final long serialVersionUID = -7915270948853759117L;

	private String josnString;

	public String setString(String josn) {
		josnString = josn;
		return josn;
	}

	public String getString() {
		return josnString;
	}
}
