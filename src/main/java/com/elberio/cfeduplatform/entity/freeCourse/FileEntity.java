package com.elberio.cfeduplatform.entity.freeCourse;

import java.io.Serializable;

/**
 * A file or folder: one row of the file browser, or one file of a course folder.
 */
public class FileEntity implements Serializable {
	private static final long serialVersionUID = -1730142987879398416L;
	private String fileName;
	private String filePath;
	private String fileParent;
	private boolean dir;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileParent() {
		return fileParent;
	}

	public void setFileParent(String fileParent) {
		this.fileParent = fileParent;
	}

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

}
