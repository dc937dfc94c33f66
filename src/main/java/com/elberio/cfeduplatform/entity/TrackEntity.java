package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * Learning track; rear holds an object of year keys as JSON text.
 */
public class TrackEntity implements Serializable {
	private static final long serialVersionUID = 2107259781948904799L;
	private String rear;

	public String getRear() {
		return rear;
	}

	public void setRear(String rear) {
		this.rear = rear;
	}

}
