/*
 * List adapter for topic rows. setdata swaps in the backing list and getCount treats null as
 * empty. getView recycles rows through a ViewHolder kept in the view's tag and formats each
 * TopicUser's name and count.
 */
package com.elberio.cfeduplatform.function.weibo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.TopicUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic rows: the topic name as "#name#" and how many microblogs it has.
 */
public class TopicAdapter extends BaseAdapter {
	List<TopicUser> array = new ArrayList<TopicUser>();
	Context context;

	public TopicAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list by reference; the callers refresh afterwards.
	 */
	public void setdata(List<TopicUser> array) {
		// Nothing here calls notifyDataSetChanged, so the list view shows the new rows only after
		// the caller does.
		this.array = array;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still assume a non-null list whenever
		// they are called.
		return array == null ? 0 : array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_topic, null);
			vh.name = (TextView) convertView.findViewById(R.id.topic_name_textView);
			vh.num = (TextView) convertView.findViewById(R.id.topic_num_textView2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TopicUser user = array.get(position);
		// A topic named "java" shows as "#java#".
		vh.name.setText("#" + user.getName() + "#");
		// The count is shown as text, so "12" becomes "12条微博", and a null count would show as
		// "null条微博".
		vh.num.setText(user.getCount() + "条微博");
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView num;
	}
}
