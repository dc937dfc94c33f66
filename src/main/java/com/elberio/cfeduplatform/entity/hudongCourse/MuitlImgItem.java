/*
 * Serializable bean that holds one image name string; RenderFunctionEntity's images text is a JSON
 * array of these objects.
 */
package com.elberio.cfeduplatform.entity.hudongCourse;

import java.io.Serializable;

/**
 * One image of a multi-image element.
 */
public class MuitlImgItem implements Serializable {
	private static final long serialVersionUID = -2593840482869305339L;
	private String imageName;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

}
