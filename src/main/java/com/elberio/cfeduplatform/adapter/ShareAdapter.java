/*
 * Shows share targets, each with an icon resource and a name taken from a ShareItemEntity. Tapping
 * an icon passes that item's platform name to the onShareListener registered through
 * setonShareListener. The click handler calls the listener directly, so setonShareListener must be
 * called before any icon is tapped.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.ShareItemEntity;

import java.util.List;

public class ShareAdapter extends BaseAdapter {
	private Context context;
	private List<ShareItemEntity> itemEntities;
	
	private onShareListener shareListener;

	public ShareAdapter(Context context, List<ShareItemEntity> itemEntities) {
		super();
		this.context = context;
		this.itemEntities = itemEntities;
	}

	@Override
	public int getCount() {
		return itemEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return itemEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.share_item, null);
			holdView = new HoldView();
			holdView.view = (ImageView) convertView
					.findViewById(R.id.share_icon_share_item);
			holdView.tvName = (TextView) convertView
					.findViewById(R.id.share_name_share_item);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		final ShareItemEntity itemEntity = itemEntities.get(position);
		// The icon is set as the view's background rather than its image, so it is drawn to the
		// view's bounds.
		holdView.view.setBackgroundResource(itemEntity.getImageId());
		holdView.tvName.setText(itemEntity.getName());
		// Only the icon is clickable. The listener captures this bind's entity, and rebinding a
		// recycled row replaces it.
		holdView.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareListener.openShare(itemEntity.getPlateformName());
			}
		});
		return convertView;
	}

	class HoldView {
		ImageView view;
		TextView tvName;
	}
	
	public void setonShareListener(onShareListener listener){
		shareListener = listener;
	}
	
	/**
	 * Returns the registered listener, or null when none has been set.
	 */
	public onShareListener getonShareListener(){
		if(shareListener!=null){
			return shareListener;
		}
		return null;
	}
	
	public interface onShareListener{
		public void openShare(String platformName);
	}
}
