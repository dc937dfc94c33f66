/*
 * Fills a popup list from PopupItemEntity entries, one text label per row inside a background
 * layout. The label's left margin comes from setLeftWidth and is applied only when a row is first
 * inflated, so it must be set before the list creates rows. The "全部" entry is styled larger, bold
 * and grey on a light grey background, while other entries are normal on white. A selected item
 * always gets the light grey background.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.PopupItemEntity;

import java.util.List;

/**
 * 顶部弹出框ListView适配器
 */
public class CustomPopupAdapter extends BaseAdapter {
	
	private Context context;
	private List<PopupItemEntity> items;
	//子Item左边距（像素）
	private int leftWidth;

	public CustomPopupAdapter(Context context, List<PopupItemEntity> items) {
		this.context = context;
		this.items = items;
	}
	/**
	 * Affects only rows inflated after the call; reused rows keep the margin they were created
	 * with.
	 */
	public void setLeftWidth(int leftWidth) {
		this.leftWidth = leftWidth;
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
	
	/**
	 * Replaces the held list's contents in place with the given entries; no change notification is
	 * sent from here.
	 */
	public void refresh(List<PopupItemEntity> items){
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.popup_listview_item, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.custom_popup_bg);
			holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
			// The margin is set on the label's existing layout params, so the label's parent must
			// supply margin-capable params for this cast.
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)holder.groupItem.getLayoutParams();
			margin.setMargins(leftWidth, 0, 0, 0);
			holder.groupItem.setLayoutParams(margin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PopupItemEntity item = items.get(position);
		String con = item.getCon();
		// The tag mirrors the text, and the "全部" check below reads it.
		holder.groupItem.setTag(con);
		holder.groupItem.setText(con);
		
		/* tag选中效果 */
		if ("全部".equals(holder.groupItem.getTag())) {
			holder.groupItem.setTextColor(Color.rgb(125, 125, 125));
			holder.groupItem.getPaint().setFakeBoldText(true);
			holder.groupItem.setTextSize(18);
			holder.layout.setBackgroundColor(Color.rgb(242, 242, 242));
		} else {
			holder.groupItem.setTextColor(Color.rgb(93, 93, 93));
			holder.groupItem.getPaint().setFakeBoldText(false);
			holder.groupItem.setTextSize(15);
			holder.layout.setBackgroundColor(Color.WHITE);
		}
		
		//点击颜色变灰
		if(item.isSelected()) {
			holder.layout.setBackgroundColor(Color.rgb(242, 242, 242));
		}
		return convertView;
	}

	private final class ViewHolder {
		TextView groupItem;
		RelativeLayout layout;
	}
}
