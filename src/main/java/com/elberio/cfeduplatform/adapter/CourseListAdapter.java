/*
 * Feeds a ListView of field practice courses from a list the caller hands over through data;
 * getView fills a recycled row from the FieldPractice at its position.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.FieldPractice;

import java.util.ArrayList;
import java.util.List;

/**
 * Field practice courses: each row shows the course name and its introduction.
 */
public class CourseListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so getCount returns 0 before data is called; data may replace it with null,
	 * which getCount also reports as 0.
	 */
	private List<FieldPractice> list = new ArrayList<FieldPractice>();

	public CourseListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference and refreshes.
	 */
	public void data(List<FieldPractice> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is recycled; the holder saves the view lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_course_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.courselist_content);
			holder.info = (TextView) convertView.findViewById(R.id.courselist_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FieldPractice field = list.get(position);
		holder.name.setText(field.getCoursename());
		String info = field.getCourseinfo();
		// Null or empty info hides the line; a recycled row needs VISIBLE set back in the other
		// branch.
		if (info == null || "".equals(info)) {
			holder.info.setVisibility(View.GONE);
		} else {
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setText(info);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView info;
	}
}
