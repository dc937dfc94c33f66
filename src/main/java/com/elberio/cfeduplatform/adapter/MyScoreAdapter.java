/*
 * Shows one score row per `RealdEntity`, with the reviewer name, score and real value. The
 * background shows the row's state: green for the total row, white when not selected and red when
 * selected. Each built row is handed back to its entity with `setView`, so code holding the entity
 * can reach the row currently shown for it. `data()` replaces the list and refreshes.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.RealdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由课程,个人成绩标签
 */
public class MyScoreAdapter extends BaseAdapter {
	private List<RealdEntity> items = new ArrayList<RealdEntity>();
	private Context context;

	public MyScoreAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置数据
	 * 
	 * @param items
	 */
	public void data(List<RealdEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The passed view is ignored and a new row is inflated on every call, so the view given to
		// `setView` is never shared with another position.
		v = View.inflate(context, R.layout.item_freecourseoperate_myscorelist, null);
		ViewHolder vh = new ViewHolder();

		vh.commenter = (TextView) v.findViewById(R.id.item_freesourseoperate_project);
		vh.time = (TextView) v.findViewById(R.id.item_freesourseoperate_grade);
		vh.content = (TextView) v.findViewById(R.id.item_freesourseoperate_score);

			// 设置参数
			RealdEntity rentity = items.get(position);
			vh.commenter.setText(rentity.getNames());// 评阅人
			vh.time.setText(rentity.getScore());// 成绩
			// `isTotal` is checked first, so a total row stays green even when it is also
			// selected.
			if (rentity.isTotal()) {
				v.setBackgroundColor((Color.GREEN));
				vh.content.setText(rentity.getRealValue() + ""); // 比例
			} else if (!rentity.isXuanZhong()) {// 是否为选中状态
				v.setBackgroundColor(Color.WHITE);
				vh.content.setText(rentity.getRealValue() + ""); // 比例
			} else {
				v.setBackgroundColor(Color.RED);
				vh.content.setText(rentity.getRealValue() + "");// 比例
			}

			// The entity keeps a reference to the most recently built row for its position.
			rentity.setView(v);

		return v;
	}

	class ViewHolder {
		private TextView commenter;//评阅人
		private TextView time;//成绩
		private TextView content;//比例
	}
}
