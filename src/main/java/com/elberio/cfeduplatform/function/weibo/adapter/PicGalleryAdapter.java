/*
 * PagerAdapter that uses each given view as its own page key: a view is added to the pager when
 * its page is created and removed when the page is destroyed. A null list gives no pages.
 */
package com.elberio.cfeduplatform.function.weibo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over ready-made views, one per picture: page i shows listViews.get(i).
 */
public class PicGalleryAdapter extends PagerAdapter {
	private List<View> listViews;

	public PicGalleryAdapter(List<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews == null ? 0 : listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		// A view can have only one parent, so destroyItem must remove it before the same page is
		// created again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
