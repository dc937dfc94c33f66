package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Server reply whose list, folder and work values are kept as JSON text for the caller to parse.
 */
public class CommentListEntity implements Serializable {
	private static final long serialVersionUID = 3371902816696921513L;
	private String message;
	private String list;
	private String folder;
	private String work;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

}
