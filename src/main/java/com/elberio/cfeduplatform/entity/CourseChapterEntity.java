package com.elberio.cfeduplatform.entity;

import java.io.Serializable;

/**
 * One chapter of a course (the detaillist array); coursedetailid is numeric text.
 */
public class CourseChapterEntity implements Serializable {
	private static final long serialVersionUID = -8907186339906318643L;
	private String coursedetailid;

	public String getCoursedetailid() {
		return coursedetailid;
	}

	public void setCoursedetailid(String coursedetailid) {
		this.coursedetailid = coursedetailid;
	}

}
