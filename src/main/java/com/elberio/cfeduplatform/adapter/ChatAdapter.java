package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.elberio.cfeduplatform.fragment.FriendListFragment;
import com.elberio.cfeduplatform.fragment.GroupListFragment;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * Pages of ChatActivity: 0 the conversation list, 1 the discussion groups, 2 the friends. Each
 * page's fragment is made once and kept, so getItem returns the fragment the pager shows.
 */
public class ChatAdapter extends FragmentPagerAdapter {
	private Context context;
	private int count;
	private Fragment[] fragments;

	public ChatAdapter(FragmentManager fm, Context context, int count) {
		super(fm);
		this.context = context;
		this.count = count;
		fragments = new Fragment[count];
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments[position] == null) {
			switch (position) {
			case 0:
				fragments[position] = Fragment.instantiate(context,
						ConversationListFragment.class.getCanonicalName());
				break;
			case 1:
				fragments[position] = new GroupListFragment();
				break;
			default:
				fragments[position] = new FriendListFragment();
				break;
			}
		}
		return fragments[position];
	}

	/**
	 * After the activity is recreated the pager reuses the fragments the FragmentManager kept;
	 * those are recorded here so getItem returns them.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments[position] = fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Also reloads the groups page, so a discussion renamed by another member shows its new name.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (fragments.length > 1 && fragments[1] instanceof GroupListFragment) {
			((GroupListFragment) fragments[1]).notifyData();
		}
	}

	/**
	 * Hides the letter the friends page's side bar may still be showing.
	 */
	public void hideSelected() {
		if (fragments.length > 2 && fragments[2] instanceof FriendListFragment) {
			((FriendListFragment) fragments[2]).hideDialog();
		}
	}
}
