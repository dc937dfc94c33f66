/*
 * Serializable holder of a single token string, stored and returned exactly as set, null included.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class TokenEntity implements Serializable {
	private static final long serialVersionUID = 2572024171614735723L;
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
