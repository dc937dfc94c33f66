/*
 * Lists discussion conversations; getView draws each row from the Conversation at its position in
 * the caller's list, so after that list changes the caller's notifyDataSetChanged redraws the
 * rows.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * Discussion groups: each row shows the group icon and the conversation's title. The list is the
 * caller's, edited in place by GroupListFragment.
 */
public class GroupListAdapter extends BaseAdapter {
	private Context context;
	private List<Conversation> groups;

	public GroupListAdapter(Context context, List<Conversation> groups) {
		super();
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// No null check: a list must be given at construction.
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grouplist_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_groupitem);
			holder.name = (TextView) convertView.findViewById(R.id.name_groupitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every group row gets the same icon.
		holder.icon.setImageResource(R.drawable.groupicon);
		// The title is read from the Conversation on each draw, so a changed title shows at the
		// next redraw.
		holder.name.setText(groups.get(position).getConversationTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
