package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Reply to posting, reposting or commenting on a weibo; status "1" means success.
 */
public class DosaveweiboUser implements Serializable {
	private static final long serialVersionUID = 1739443552384596695L;
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
