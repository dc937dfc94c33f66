package com.elberio.cfeduplatform.entity.hudongCourse;

import java.io.Serializable;

/**
 * One element of an interactive course page. renderFunction is renderText, renderImage or
 * renderMultiImage; sizes and positions are text such as "120px"; images holds the JSON array of
 * MuitlImgItem as text.
 */
public class RenderFunctionEntity implements Serializable {
	private static final long serialVersionUID = 5259434907509393874L;
	private String renderFunction;
	private String content;
	private String imageName;
	private String images;
	private String width;
	private String height;
	private String left;
	private String top;

	public String getRenderFunction() {
		return renderFunction;
	}

	public void setRenderFunction(String renderFunction) {
		this.renderFunction = renderFunction;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

}
