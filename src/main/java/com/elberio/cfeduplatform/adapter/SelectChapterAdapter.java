/*
 * Download chapter picker: rows come from the caller's list of maps, and the checked state lives
 * in a SparseBooleanArray keyed by position, apart from the recycled views. Each click flips the
 * stored state, updates the box and tells the optional callback.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;

import java.util.List;
import java.util.Map;

/**
 * Chapters to pick for download: each row shows the numbered chapter title ("title") and a check
 * box. A tap on a row flips its box and reports the new state with the row's position.
 */
public class SelectChapterAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Positions never set read as false, so every row starts unchecked, and a state stays when its
	 * row scrolls off.
	 */
	private SparseBooleanArray checked = new SparseBooleanArray();
	private Callback callback;

	public SelectChapterAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// final so the click listener can reach this row's check box.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_select_chapter, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.chapter_name);
			holder.check = (CheckBox) convertView.findViewById(R.id.checkBox_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Numbers from 1: position 0 with title "Intro" reads "1. Intro"; a missing title shows as
		// "null".
		holder.name.setText((position + 1) + ". " + String.valueOf(list.get(position).get("title")));
		// A recycled box is reset from the stored state rather than kept from its old row.
		holder.check.setChecked(checked.get(position));
		// Set anew on each call, since a recycled view now stands for a different position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean state = !checked.get(position);
				checked.put(position, state);
				holder.check.setChecked(state);
				// The callback is optional.
				if (callback != null) {
					callback.changeState(state, position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox check;
	}

	public interface Callback {
		void changeState(boolean state, int id);
	}
}
