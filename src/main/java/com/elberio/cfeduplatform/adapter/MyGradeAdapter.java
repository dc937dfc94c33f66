/*
 * Shows one row per reviewer, with a score worked out from the reviewer's ratios and scores. For
 * each `RealdEntity`, the teacher, peer and self ratios (as percentages) and scores are parsed,
 * with null or empty text counting as 0. The displayed score is 100 minus each ratio times that
 * party's shortfall from `xscore`. `data()` swaps in a new list and refreshes the view.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.RealdEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由课程,我的评分列表
 */
public class MyGradeAdapter extends BaseAdapter {
	private List<RealdEntity> items = new ArrayList<RealdEntity>();
	private Context context;

	public MyGradeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置数据
	 * 
	 * @param items
	 */
	public void data(List<RealdEntity> items) {
		// Keeps the caller's list itself and not a copy.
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
		ViewHolder vh = null;
		// Rows are recycled, and the holder stored in the tag saves repeated view lookups.
		if (v == null) {
			v = View.inflate(context, R.layout.item_mygradelist, null);
			vh = new ViewHolder();

			vh.commenter = (TextView) v.findViewById(R.id.item_mygrade_project);
			vh.time = (TextView) v.findViewById(R.id.item_mygrade_grade);
			vh.content = (TextView) v.findViewById(R.id.item_mygrade_score);

			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		// 设置参数
		RealdEntity tsse = items.get(position);
		
		/**
		 * 获取评分表比例
		 */
		float teacherRatio = 0f;//老师评分比例
		float studentRatio = 0f;//同学评分比例
		float oneselfRatio = 0f;//自己评分比例
		// The ratio stays 0 when the text is null or empty, while non-numeric text makes
		// `parseFloat` throw.
		if(!"".equals(tsse.getTeacher()) && tsse.getTeacher() != null){//老师评分没有为空情况,比例为零
			teacherRatio = Float.parseFloat(tsse.getTeacher());
		}
		if(!"".equals(tsse.getOneself()) && tsse.getOneself() != null){//自己评分没有为空情况,比例为零
			oneselfRatio = Float.parseFloat(tsse.getOneself());
		}
		if(!"".equals(tsse.getStudent()) && tsse.getStudent() != null){//同学评分没有为空情况,比例为零
			studentRatio = Float.parseFloat(tsse.getStudent());
		}
		
		/**
		 * 获取分数
		 */
		float teacherScore;//老师所给分数
		float studentScore;//同学所给分数
		float oneselfScore;//自己所给分数
		float xscore;//总值
		
		if(!"".equals(tsse.getTeacherscore()) && tsse.getTeacherscore() != null){//老师分数为空时为零分
			teacherScore = Float.parseFloat(tsse.getTeacherscore());
		}else {
			teacherScore = 0f;
		}
		
		if(!"".equals(tsse.getSelfscore()) && tsse.getSelfscore() != null){//自己分数为空时为零分
			oneselfScore = Float.parseFloat(tsse.getSelfscore());
		}else {
			oneselfScore = 0f;
		}
		
		if(!"".equals(tsse.getTeamrscore()) && tsse.getTeamrscore() != null){//同学分数为空时为零分
			studentScore = Float.parseFloat(tsse.getTeamrscore());
		}else {
			studentScore = 0f;
		}
		
		if(!"".equals(tsse.getXscore()) && tsse.getXscore() != null){//总值分数没有为空情况,分值为零分
			xscore = Float.parseFloat(tsse.getXscore());
		}else {
			xscore = 0f;
		}
		
		// Example: `xscore` 100, teacher 80 at 50, peer 90 at 30 and self 100 at 20 give `f1`=10,
		// `s1`=3 and `m1`=0, so `score` = 87.
		float f = teacherRatio/100f;
		float f1 = (xscore - teacherScore)*f;
		float s = studentRatio/100f;
		float s1 = (xscore - studentScore)*s;
		float m = oneselfRatio/100f;
		float m1 = (xscore - oneselfScore)*m;
		
		float score = 100f - (f1+s1+m1);
		
		vh.commenter.setText(tsse.getNames());
		// Float-to-string conversion, so 87 shows as "87.0".
		vh.time.setText(score+"");
		// Order is teacher/peer/self, for example "80.0/90.0/100.0".
		vh.content.setText(teacherScore+"/"+studentScore+"/"+oneselfScore);

		return v;
	}

	class ViewHolder {
		private TextView commenter;//评阅人
		private TextView time;//成绩
		private TextView content;//比例
	}
}
