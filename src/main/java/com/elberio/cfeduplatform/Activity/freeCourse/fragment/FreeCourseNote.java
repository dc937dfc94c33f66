/*
 * Builds FreeCourseFragment pages from a list of courseware entries plus one shared course entity.
 * Each call puts the entry at the given position under "SC_DATA" and the shared course under
 * "CC_DATA" into a new argument bundle.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;

import java.util.List;

public class FreeCourseNote {
	private List<FreeCourseEntity> courseEntities;
	private CourseEntity_New entity_New;

	public FreeCourseNote(List<FreeCourseEntity> courseEntities, CourseEntity_New entity_New) {
		this.courseEntities = courseEntities;
		this.entity_New = entity_New;
	}

	/**
	 * The position must be within courseEntities, or get throws.
	 */
	public Fragment getItem(int position) {
		Fragment fragment = new FreeCourseFragment();
		Bundle bundle = new Bundle();
		// 课件数据
		bundle.putSerializable("SC_DATA", courseEntities.get(position));
		// 课程数据
		bundle.putSerializable("CC_DATA", entity_New);
		fragment.setArguments(bundle);
		return fragment;
	}
}
