package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One share target: its icon, the platform name it opens and the label shown.
 */
public class ShareItemEntity implements Serializable {
	private static final long serialVersionUID = 3889521338961411446L;
	private int imageId;
	private String plateformName;
	private String name;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getPlateformName() {
		return plateformName;
	}

	public void setPlateformName(String plateformName) {
		this.plateformName = plateformName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
