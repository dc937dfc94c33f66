package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.FreeCourseViewPagerAdapter;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.entity.CourseEntity_New;

/**
 * 课程页：自由课程的章节，一章一页，每页是一个FreeCourseFragment。
 * support-v4 r7 has no child fragment manager, so the pages live in the activity's manager and
 * take the results (2006) of the screens they open themselves.
 */
public class FreeCourseKeChengFragment extends BaseFragment {
	private ViewPager viewPager;
	private FreeCourseViewPagerAdapter adapter;
	private CourseEntity_New courseEntity;
	/**
	 * setItem may be called before the view exists; the page is applied once it does.
	 */
	private int item = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.free_course_kecheng, null);
		initWidget(view);
		initData();
		return view;
	}

	@Override
	protected void initWidget(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.free_course_kecheng_viewpager);
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The course with its chapter list, set by FreeCourseActivity.
			courseEntity = (CourseEntity_New) bundle.getSerializable("ceshi2");
		}
		if (courseEntity != null && courseEntity.getList() != null) {
			adapter = new FreeCourseViewPagerAdapter(getFragmentManager(),
					courseEntity.getList(), courseEntity);
			viewPager.setOffscreenPageLimit(1);
			// The pages go into the activity's fragment manager too: the adapter is set once this
			// fragment's own transaction is over, or the pager's commit would re-enter it.
			viewPager.post(new Runnable() {
				@Override
				public void run() {
					viewPager.setAdapter(adapter);
					viewPager.setCurrentItem(item);
				}
			});
		}
	}

	/**
	 * 切换到第position章
	 */
	public void setItem(int position) {
		item = position;
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
	}
}
