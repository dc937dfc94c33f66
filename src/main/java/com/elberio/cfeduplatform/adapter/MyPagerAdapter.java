/*
 * Provides exactly three pages to a pager, mapping positions 0, 1 and 2 to three question-list
 * fragments. Each fragment is created on its first request and cached in a field, so later calls
 * for the same position return the same instance.
 */
package com.elberio.cfeduplatform.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elberio.cfeduplatform.fragment.CourseQuestionsListFragment;
import com.elberio.cfeduplatform.fragment.GeneralQuestionsListFragment;
import com.elberio.cfeduplatform.fragment.QuestionsListFragment;

/**
 * 文才问答的分别 列表的facgment的适配器
 */
public class MyPagerAdapter extends FragmentPagerAdapter{

	private QuestionsListFragment listFragment;
	private CourseQuestionsListFragment CourseListFragment;
	private GeneralQuestionsListFragment generalListFragment;
	
	public MyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int arg0) {
		Fragment fragment = null;
		// Positions outside 0–2 return null, and `getCount` keeps the pager within that range.
		switch (arg0) {
		case 0:
			if (listFragment == null) {
				listFragment = new QuestionsListFragment();
			}
			fragment = listFragment;
			break;
		case 1:
			if (CourseListFragment == null) {
				CourseListFragment = new CourseQuestionsListFragment();
			}
			fragment = CourseListFragment;
			break;
		case 2:
			if (generalListFragment == null) {
				generalListFragment = new GeneralQuestionsListFragment();
			}
			fragment = generalListFragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Must match the number of cases in `getItem`.
		return 3;
	}

}
