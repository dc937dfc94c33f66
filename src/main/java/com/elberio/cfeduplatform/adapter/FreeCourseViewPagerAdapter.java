/*
 * Supplies a ViewPager with one FreeCourseFragment per FreeCourseEntity, so the page count is the
 * list size. Each page's fragment receives its own entity under "SC_DATA" and the shared
 * CourseEntity_New under "CC_DATA" as serializable arguments.
 */
package com.elberio.cfeduplatform.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeCourseFragment;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;

import java.util.List;

public class FreeCourseViewPagerAdapter extends FragmentPagerAdapter
{
	private List<FreeCourseEntity> courseEntities;
	private CourseEntity_New entity_New;
	public FreeCourseViewPagerAdapter(FragmentManager fm,List<FreeCourseEntity> courseEntities,CourseEntity_New entity_New)
	{
		super(fm);
		this.courseEntities = courseEntities;
		this.entity_New = entity_New;
	}

	@Override
	public Fragment getItem(int position)
	{
		// A new fragment is built on each call. FragmentPagerAdapter calls getItem only when the
		// fragment manager holds no fragment for that position yet.
		Fragment fragment = new FreeCourseFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("SC_DATA", courseEntities.get(position));
		bundle.putSerializable("CC_DATA", entity_New);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount()
	{
		return courseEntities.size();
	}
	

}
