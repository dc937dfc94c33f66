/*
 * Adapter for an expandable list of the learning track: update takes parallel lists of group
 * titles and child entries and resets one flag per group, and the flags only choose the arrow
 * image in getGroupView. The caller reads and sets a group's flag with getFlag and setFlag, and
 * getChildView fills the name and type of each entry.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.TrackRearEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Learning track by year: a group per year, a child row per entry (name and type). Each group
 * has a flag, false after update; true shows the group's arrow as folded.
 */
public class TrackAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groups = new ArrayList<String>();
	/**
	 * Index i must exist for every group index, since getChildrenCount and getChild read
	 * children.get(groupPosition).
	 */
	private List<? extends List<TrackRearEntity>> children = new ArrayList<List<TrackRearEntity>>();
	/**
	 * One Boolean per group, the same size as groups after update.
	 */
	private List<Boolean> flags = new ArrayList<Boolean>();

	public TrackAdapter(Context context) {
		this.context = context;
	}

	/**
	 * groups.get(i) is the title of the entries in children.get(i).
	 */
	public void update(List<String> groups, List<? extends List<TrackRearEntity>> children) {
		// Both lists are kept by reference.
		this.groups = groups;
		this.children = children;
		// A fresh list of false flags, so a flag never carries over to the group at the same
		// position in new data.
		flags = new ArrayList<Boolean>();
		for (int i = 0; i < groups.size(); i++) {
			flags.add(false);
		}
		notifyDataSetChanged();
	}

	public boolean getFlag(int groupPosition) {
		// Valid only below the group count of the last update; before any update the list is
		// empty.
		return flags.get(groupPosition);
	}

	public void setFlag(boolean flag, int groupPosition) {
		// Does not redraw: the arrow changes on the next getGroupView, for instance after
		// notifyDataSetChanged or an expand or collapse.
		flags.set(groupPosition, flag);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are positions, unique only within one group, and hasStableIds reports them as not
	 * stable.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_track_group, null);
			holder = new GroupHolder();
			holder.year = (TextView) convertView.findViewById(R.id.track_group_year);
			holder.drop = (ImageView) convertView.findViewById(R.id.track_group_drop);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.year.setText(groups.get(groupPosition));
		// Example: flags [false, true] draw sanjiao_down on group 0 and sanjiao on group 1.
		holder.drop.setImageResource(flags.get(groupPosition) ? R.drawable.sanjiao
				: R.drawable.sanjiao_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_track_child, null);
			holder = new ChildHolder();
			holder.name = (TextView) convertView.findViewById(R.id.track_child_name);
			holder.type = (TextView) convertView.findViewById(R.id.track_child_type);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		TrackRearEntity entity = children.get(groupPosition).get(childPosition);
		holder.name.setText(entity.getName());
		holder.type.setText(entity.getType());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are reported as not selectable, so the list treats them as display only.
		return false;
	}

	class GroupHolder {
		TextView year;
		ImageView drop;
	}

	class ChildHolder {
		TextView name;
		TextView type;
	}
}
