/*
 * Lists message summaries; each row shows the username, time, content and a count string from a
 * MessageListEntity. data swaps in a new list by reference and deldata removes one entry, and both
 * refresh the view. The content goes through AndroidEmoji.ensure before it is displayed.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.MessageListEntity;

import io.rong.imkit.util.AndroidEmoji;

import java.util.ArrayList;
import java.util.List;

public class WindowMessageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until data is called.
	 */
	private List<MessageListEntity> items=new ArrayList<MessageListEntity>();
	
	public WindowMessageAdapter(Context context) {
		this.context=context;
	}
	
	/**
	 * Keeps the caller's list object itself, so later removals through deldata also change the
	 * caller's list.
	 */
	public void data(List<MessageListEntity> items){
		this.items=items;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Uses List.remove(Object), so only the first element equal to single is removed, and nothing
	 * changes if none matches.
	 */
	public void deldata(MessageListEntity single){
		this.items.remove(single);
		this.notifyDataSetChanged();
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
		ViewHolder holder=null;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.adapter_windowmessage, null);
			holder=new ViewHolder();
			holder.username=(TextView)convertView.findViewById(R.id.adapter_windowmessage_username);
			holder.time=(TextView)convertView.findViewById(R.id.adapter_windowmessage_time);
			holder.content=(TextView)convertView.findViewById(R.id.adapter_windowmessage_content);
			holder.cout=(TextView)convertView.findViewById(R.id.adapter_windowmessage_cout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		MessageListEntity realdresultEntity=items.get(position);
		holder.username.setText(realdresultEntity.getUsername());
		holder.time.setText(realdresultEntity.getTime());
		holder.content.setText(AndroidEmoji.ensure(realdresultEntity.getContent()));
		holder.cout.setText(realdresultEntity.getCout());
		
		return convertView;
	}
	
	class ViewHolder{
		private TextView username,time,content,cout;
	}

}
