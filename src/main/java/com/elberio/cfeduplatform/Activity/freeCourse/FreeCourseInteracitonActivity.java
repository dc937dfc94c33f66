/*
 * Declares an activity that adds nothing to FreeCourseBaseActivity.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

public class FreeCourseInteracitonActivity extends FreeCourseBaseActivity {
}
