/*
 * Feeds a friend picker made of FriendItemView rows. A User of type 0 is a person shown with name,
 * id and avatar, and a User of type 1 is a letter heading. The adapter holds a clone of the list
 * given to setList, a SparseIntArray from sections to positions, and the ids that start checked. A
 * check change on a row is forwarded to the StateChange callback only for ids outside checkedIds,
 * so setCallback must run before the user can toggle such a row.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.view.FriendItemView;

import java.util.ArrayList;

public class FriendItemAdapter extends BaseAdapter implements SectionIndexer
{
	private SparseIntArray sparseIntArray;
	private ArrayList<User> friends;
	private Context context;

	private AsyncBitmapLoader asyncBitmapLoader;

	private ArrayList<String> checkedIds;

	public FriendItemAdapter(Context context, SparseIntArray sparseIntArray,
			ArrayList<String> checkedIds)
	{

		this.context = context;
		this.sparseIntArray = sparseIntArray;
		this.checkedIds = checkedIds;

		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context
				.getApplicationContext());

	}

	/**
	 * 
	 * 在setList（）时复制了列表，以免修改传进来的data
	 */
	@SuppressWarnings("unchecked")
	public void setList(ArrayList<User> data)
	{
		if (data != null)
		{
			// The clone is shallow, so the adapter's list is separate but the User objects are
			// shared. A null argument leaves the current list and view as they were.
			friends = (ArrayList<User>) data.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears only the adapter's cloned list, leaving the caller's original list intact, and
	 * redraws even when no list was ever set.
	 */
	public void removeList()
	{
		if (friends != null)
			friends.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position)
	{
		return friends.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Keeps the default type 0 for every row while two types are declared. Since getView always
	 * builds a new view, no recycled view is used.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A new FriendItemView is created on every call, and convertView is not reused.
		FriendItemView friendItemView = new FriendItemView(context);
		friendItemView.setCallback(new FriendItemView.userStateChange() {

			@Override
			public void changeState(int id, boolean stage)
			{
				// The int id is turned into a string because checkedIds holds strings. Changes on
				// preset ids are not reported.
				if (!FriendItemAdapter.this.checkedIds.contains(id + ""))
				{
					callback.changeStage(id, stage);
				}
			}
		});
		User users = friends.get(position);
		int uid = users.getUid();
		// Rows whose uid is in checkedIds start checked, whatever their type.
		if (checkedIds.contains(uid + ""))
		{
			friendItemView.initChecked(true);
		}

		friendItemView.setTag(users.getPic());
		switch (users.getType())
		{
		case 0:
			friendItemView.setText(users.getName());
			friendItemView.setId(users.getUid());
			String uri = users.getPic();
			friendItemView.setImage(context, uri, asyncBitmapLoader);
			break;
		// Type 1 rows switch to the heading layout and show the sort letters. Other types set only
		// the tag and the check state.
		case 1:
			friendItemView.changeLayout(1);
			friendItemView.setTagText(users.getSortLetters());
			break;
		default:
			break;
		}

		return friendItemView;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// SparseIntArray.get returns 0 for a key it lacks, so an unknown section jumps to the top
		// of the list.
		return sparseIntArray.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// The section for a row is the position value stored on the User itself.
		return friends.get(position).getPosition();
	}

	public interface StateChange
	{
		public void changeStage(int id, boolean val);
	}

	private StateChange callback;

	public void setCallback(StateChange callback)
	{
		this.callback = callback;
	}

}
