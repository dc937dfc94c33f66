/*
 * Lists exams with their name, date range and time limit, in one of two modes chosen by setType.
 * Mode 0 shows one-line titles and an entry label. Any other mode allows two-line titles and hides
 * both the entry label and the score, while still filling the score text through formatScore.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.ExamTestlistEntity;
import com.elberio.cfeduplatform.util.TimeZoneUtil;

import java.util.List;

/**
 * 考试列表数据适配器
 *
 */
public class ExamAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<ExamTestlistEntity> data;
	/**
	 * Display mode, where 0 shows the entry label. setType doesn't refresh the list, so rows
	 * already shown change only after notifyDataSetChanged.
	 */
	private int type=0;
	
	public ExamAdapter(Context context, List<ExamTestlistEntity> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Kept by reference, so getCount follows any changes the caller makes to this list.
		this.data = data;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return data.size();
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.exam_list_item, null);
			holder.title=(TextView) convertView.findViewById(R.id.item_surveyname);
			holder.score=(TextView) convertView.findViewById(R.id.exam_score);
			holder.timeRange=(TextView) convertView.findViewById(R.id.item_surveytimerange);
			holder.limitLayout=(RelativeLayout) convertView.findViewById(R.id.exam_fool_girl);
			holder.LimitTime=(TextView) convertView.findViewById(R.id.item_surveytimelimit);
			holder.entry=(TextView) convertView.findViewById(R.id.item_surveyinto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ExamTestlistEntity item=data.get(position);
		
		// A null entry leaves a recycled row showing its previous content.
		if (item != null) {
			
			holder.title.setText(item.getName());
			// Start and end times are each formatted as yyyy-MM-dd and joined with "至".
			holder.timeRange.setText(TimeZoneUtil.timeSatck2Date(item.getStime(), "yyyy-MM-dd")+"至"+TimeZoneUtil.timeSatck2Date(item.getEtime(), "yyyy-MM-dd"));
			holder.limitLayout.setVisibility(View.VISIBLE);
			holder.LimitTime.setText(context.getResources().getString(R.string.exam_time_limit)+item.getTimeLimit());
			if (type==0) {
				holder.title.setMaxLines(1);
				holder.score.setVisibility(View.GONE);
				// A row recycled from the finished tab comes with the entry hidden.
				holder.entry.setVisibility(View.VISIBLE);
				holder.entry.setText(context.getResources().getString(R.string.exam_entry));
			} else {
				holder.title.setMaxLines(2);
				holder.score.setVisibility(View.GONE);
				holder.entry.setVisibility(View.GONE);
				holder.entry.setText(context.getResources().getString(R.string.exam_look));
				holder.score.setText(context.getResources().getString(R.string.exam_get_score)+formatScore(item.getCredit()));
			}
		}
		return convertView;
	}

	/**
	 * A null score gives "暂无分数". A one-character score gets a leading space, and everything from
	 * the first dot on is dropped: "7" becomes " 7", "85.5" becomes "85" and "8.5" becomes "8".
	 */
	private String formatScore(String score){
		String result="";
		if (score==null) {
			result="暂无分数";
		}else{
			if (score.length()<2) {
				score=" "+score;
			} 
			if (score.contains(".")) {
				int index=score.indexOf(".");
				result=score.substring(0, index);
			}else{
				result=score;
			}
		}
		return result;
	}
	
	private class ViewHolder {
		private TextView title;
		private TextView timeRange;
		private TextView score;
		private RelativeLayout limitLayout;
		private TextView LimitTime;
		private TextView entry;
	}
}
