package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.content.Intent;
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
 * 课程页：自由课程的章节，一章一页，每页是一个FreeCourseFragment。功能界面的结果(2006)
 * 到这里时转给当前页提交学习时间。
 * support-v4 r7 has no child fragment manager, so the pages live in the activity's manager.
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
			viewPager.setAdapter(adapter);
			viewPager.setOffscreenPageLimit(1);
			viewPager.setCurrentItem(item);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A study log id that comes back to this fragment is submitted by the page shown.
		if (requestCode == 2006 && resultCode == 2006 && data != null && adapter != null) {
			adapter.startUpdate(viewPager);
			FreeCourseFragment page = (FreeCourseFragment) adapter.instantiateItem(viewPager,
					viewPager.getCurrentItem());
			adapter.finishUpdate(viewPager);
			page.exit(data);
		}
	}
}
