/*
 * Shows the members of a discussion group, each as an avatar and a name. A user with id 0 gets a
 * special cell with an accent-coloured name and a fixed drawable. Other users get their picture
 * URI rewritten to the original-size file, loaded through AsyncBitmapLoader and cropped round by
 * ImageUtils. Taps reach the ItemCliskListener only for the cell whose user name is "邀请".
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.ImageUtils;

import java.util.List;

/**
 * 讨论组成员
 *
 */
public class DiscussionItemAdapter extends BaseAdapter{
	
	private Context context;
	private List<User> members;
	private AsyncBitmapLoader asyncBitmapLoader;
	private ItemCliskListener cliskListener ;
	public DiscussionItemAdapter(Context context ,List<User> members) {
		this.context = context;
		// Kept by reference; upData clears and refills this same object in place, so the caller's
		// list changes with it.
		this.members = members;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context);
	}
	
	public void upData(List<User> members ) {
		this.members.clear();
		this.members.addAll(members);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final User user = members.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.member_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.member_image);
			holder.name = (TextView)convertView.findViewById(R.id.member_name);
			// The layout's original text colours, saved once per inflated row so that a recycled
			// row that showed the id-0 accent colour can get them back.
			holder.nameColors = holder.name.getTextColors();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// bound on every call so a recycled view reports its current user
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(user.getName().equals("邀请")){
					cliskListener.onClick(user);
				}
			}
		});
		
		int u_id = user.getUid();
		
		// Id 0 marks the special cell. Clearing the tag makes any pending avatar callback from a
		// previous user of this recycled view skip its image.
		if(u_id == 0){
			holder.name.setTextColor(Color.rgb(2, 187, 255));
			holder.imageView.setTag(null);
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.idz));
		}else{
			holder.name.setTextColor(holder.nameColors);
			String uri = user.getPic();
			// Example: "a/b.big.jpg" (11 chars) loses 7 to become "a/b.", then "a/b.original.jpg".
			// The ".middle.jpg" case cuts 10 chars the same way and keeps the dot.
			if (uri.endsWith(".big.jpg")) {
				int i = uri.length()-7;
				uri = uri.substring(0, i) + "original.jpg";
			}else if(uri.endsWith(".middle.jpg")){
				int i = uri.length()-10;
				uri = uri.substring(0, i) + "original.jpg";
			}
			final String imgUri = uri;
			holder.imageView.setTag(uri);
			// The bitmap is rounded both when it is returned at once and when it arrives later,
			// and the tag check drops late images meant for a different user.
			Bitmap b = asyncBitmapLoader.loadBitmap(holder.imageView, uri, new AsyncBitmapLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					
					if (imgUri.equals(imageView.getTag())) {
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}
				}
			}, 40, 40, true);
			if(b != null){
				if(uri.equals(holder.imageView.getTag())){
					holder.imageView.setImageBitmap(ImageUtils.toRoundBitmap(b));
					holder.imageView.postInvalidate();
				}
			}
		}
		
		holder.name.setText(user.getName());
		
		return convertView;
	}
	
	class ViewHolder{
		private ImageView imageView;
		private TextView name;
		private ColorStateList nameColors;
	}

	public interface ItemCliskListener{
		public void onClick(User user);
	}

	public void setClickListener(ItemCliskListener cliskListener) {
		this.cliskListener = cliskListener;
	}
}
