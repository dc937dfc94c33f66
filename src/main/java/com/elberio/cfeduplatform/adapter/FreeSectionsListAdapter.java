/*
 * Adapter for the chapter popup: getView reads the title and state from the map at each position
 * and marks the row whose state is "1". The list is the caller's and this class only reads it.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;

import java.util.List;
import java.util.Map;

/**
 * Chapter list of the free course title popup. Each map holds the chapter title under
 * "EX_CONTENT" and "1" under "EX_STATE" for the chosen chapter ("0" otherwise); the chosen row
 * shows its mark and a blue title.
 */
public class FreeSectionsListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> data;

	public FreeSectionsListAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when none is recycled.
			convertView = View.inflate(context, R.layout.item_free_sections_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.free_course_populwindow_sectiontitle);
			holder.state = (ImageView) convertView
					.findViewById(R.id.free_course_populwindow_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = data.get(position);
		holder.title.setText(map.get("EX_CONTENT"));
		// Any other value, a missing key included, draws the row as not chosen.
		if ("1".equals(map.get("EX_STATE"))) {
			holder.state.setVisibility(View.VISIBLE);
			// Recycled rows keep their last color and visibility, so both branches set them.
			holder.title.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			// INVISIBLE, not GONE, keeps the mark's space so the titles line up on every row.
			holder.state.setVisibility(View.INVISIBLE);
			holder.title.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView state;
	}
}
