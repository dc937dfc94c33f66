/*
 * Serves prebuilt HudongCourseFragment pages to a ViewPager, pairing the fragment at each index
 * with the HuDongCourseIndexEntity at the same index. The page count comes from the fragment list,
 * so the entity list must be at least as long.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elberio.cfeduplatform.entity.HuDongCourseIndexEntity;
import com.elberio.cfeduplatform.fragment.HudongCourseFragment;

import java.util.List;

/**
 * 用于互动课程切页的适配器
 */
public class HudongCourseAdapter extends FragmentPagerAdapter
{

	private Context context;
	private List<HudongCourseFragment> items;
	private List<HuDongCourseIndexEntity> lists;

	public HudongCourseAdapter(FragmentManager fm,Context context,List<HudongCourseFragment> items,
			List<HuDongCourseIndexEntity> lists)
	{
		super(fm);
		this.context = context;
		this.items = items;
		this.lists = lists;
	}


	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Fragment getItem(int position)
	{
		// Returns the caller's own fragment instead of creating one, and on each call gives it a
		// fresh bundle holding its entity under "json". FragmentPagerAdapter calls getItem only
		// when the manager holds no fragment for that position.
		HudongCourseFragment fragment = items.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("json", lists.get(position));
		fragment.setArguments(bundle);
		return fragment;
	}

}
