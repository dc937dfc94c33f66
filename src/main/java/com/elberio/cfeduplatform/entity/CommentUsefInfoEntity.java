/*
 * Serializable holder of two String values, uname and pic, each passed straight through its getter
 * and setter and null until set.
 */
package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

public class CommentUsefInfoEntity implements Serializable {
	private static final long serialVersionUID = 6983885102923041804L;
	private String uname;
	private String pic;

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

}
