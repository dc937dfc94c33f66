package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One open course material: its title and the address it plays from.
 */
public class MoocBean implements Serializable {
	private static final long serialVersionUID = -6921692654056874783L;
	private String names;
	private String realurl;

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public String getRealurl() {
		return realurl;
	}

	public void setRealurl(String realurl) {
		this.realurl = realurl;
	}

}
