/*
 * Builds one FreeCourseFragment for each section of a course, giving it that section and the
 * shared course as arguments.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;

import java.util.List;

public class FreeCourseIndex {
    private List<FreeCourseEntity> courseEntities;
    private CourseEntity_New entity_New;

    public FreeCourseIndex(List<FreeCourseEntity> courseEntities,CourseEntity_New entity_New) {
        this.courseEntities=courseEntities;
        this.entity_New=entity_New;
    }

    /**
     * Position must index courseEntities; SC_DATA holds that section and CC_DATA the course.
     */
    public Fragment getItem(int position) {
        Fragment fragment = new FreeCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SC_DATA",courseEntities.get(position));
        bundle.putSerializable("CC_DATA",entity_New);
        fragment.setArguments(bundle);
        return fragment;
    }
}
