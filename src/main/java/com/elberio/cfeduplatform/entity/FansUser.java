/*
 * Serializable holder of four String values for one user row: fid, uname, pic and isfollow.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class FansUser implements Serializable {
	private static final long serialVersionUID = 7973436077787560320L;
	private String fid;
	private String uname;
	private String pic;
	/**
	 * isfollow is text, not a boolean, so any comparison of its value is left to the caller, and
	 * it is null until set.
	 */
	private String isfollow;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getIsfollow() {
		return isfollow;
	}

	public void setIsfollow(String isfollow) {
		this.isfollow = isfollow;
	}

}
