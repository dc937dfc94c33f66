/*
 * Lists surveys from a ServerListEntity list. Each row shows the survey's name and a date range
 * built from its begin and end timestamps, each formatted as yyyy-MM-dd by TimeZoneUtil and joined
 * by a fixed separator. upData and clearData change the list handed to the constructor in place
 * and then refresh the view.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.ServerListEntity;
import com.elberio.cfeduplatform.util.TimeZoneUtil;

import java.util.ArrayList;
import java.util.List;

public class SurveyAdapter extends BaseAdapter{
	private Context context; 
	/**
	 * The initial empty list is replaced by the constructor's argument, so upData and clearData
	 * operate on the caller's list object.
	 */
	private List<ServerListEntity> items=new ArrayList<ServerListEntity>();
	
	public SurveyAdapter(Context context,List<ServerListEntity> items){
		this.context=context;
		this.items=items;
	}
	
	
	/**
	 * Clears and refills the same list object, so passing that very object leaves the adapter
	 * empty.
	 */
	public void upData(List<ServerListEntity> items){
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public void clearData(){
		items.clear();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_surveylist, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.item_surveyname);
			holder.btime = (TextView) convertView
					.findViewById(R.id.item_surveytimerange);
			holder.timelimit = (TextView) convertView
					.findViewById(R.id.item_surveytimelimit);
			holder.img = (ImageView) convertView
					.findViewById(R.id.item_surveyimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServerListEntity server = items.get(position);
		String timerange=null;
		server.getType();
			if (server != null) {
				holder.name.setText(server.getNames());
				// Rebuilds the range on each bind from getBtime and getEtime, formatting both with
				// the same date pattern, and shows the whole range in the btime view.
				timerange=TimeZoneUtil.timeSatck2Date(server.getBtime(), "yyyy-MM-dd")+"至"+TimeZoneUtil.timeSatck2Date(server.getEtime(), "yyyy-MM-dd");
				holder.btime.setText(timerange);
			}
		return convertView;
	}
	
	class ViewHolder {
		/** name 问卷调查名字*/
		TextView name;
		/** btime etime 问卷调查时间范围*/
		TextView btime,etime;
		/** timelimit 问卷调查时间规定*/
		TextView timelimit;
		/** img 图片*/
		ImageView img;
	}
}
