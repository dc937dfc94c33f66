/*
 * Shows one row of a friend list, with an avatar, a name, a checkbox and a group tag, inflated
 * from friend_item into this FrameLayout. changeLayout switches the row between a friend entry and
 * a group header. As a Checkable it takes selection from a list. setChecked updates the checkbox
 * and reports the id and new state to the userStateChange callback, until initChecked turns that
 * path off.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.UtilBitmap;

/**
 * @description 自定义好友列表项
 */
public class FriendItemView extends FrameLayout implements Checkable {

	private ImageView imageView;// 展示图片
	private TextView textView;// 展示别名
	private TextView tag;// 分组名
	private CheckBox box;//多选框
	private RelativeLayout content;//内容布局
	private RelativeLayout line;//横线布局
	
	/**
	 * Cleared for good by initChecked. After that, setChecked changes nothing and no longer
	 * notifies the callback.
	 */
	private boolean canToggle = true;
	
	/**
	 * A private copy read only by setChecked. It is separate from the View id, because the setId
	 * override never calls super.
	 */
	private int id;

	public FriendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = View.inflate(context, R.layout.friend_item, this);

		box = (CheckBox) view.findViewById(R.id.friend_item_checkBox);
		textView = (TextView) view.findViewById(R.id.friend_item_name);
		tag = (TextView) view.findViewById(R.id.friend_item_tag);
		imageView = (ImageView) view.findViewById(R.id.friend_item_userimg);
		content = (RelativeLayout) view.findViewById(R.id.friend_item_content);
		line = (RelativeLayout) view.findViewById(R.id.friend_item_line);
	}

	public FriendItemView(Context context) {
		this(context, null);
	}

	/**
	 * 设置好友名称
	 * 
	 * @param name
	 */
	public void setText(String name) {
		textView.setText(name);
	}

	/**
	 * 设置id
	 * @param id
	 */
	@Override
	public void setId(int id){
		// Only this field is set, so findViewById and other View id lookups don't see this value.
		this.id = id;
	}
	
	/**
	 * 设置好友图片
	 * 
	 * @param context
	 * @param uri
	 * @param asyncBitmapLoader
	 */
	public void setImage(Context context, String uri,
			AsyncBitmapLoader asyncBitmapLoader) {
		
		// Strips the size suffix but keeps the dot before it. For example, "a.big.jpg" loses its
		// last 7 characters to become "a." plus "original.jpg", giving "a.original.jpg".
		// ".middle.jpg" is handled the same way by dropping 10 characters.
		if (uri.endsWith(".big.jpg")) {
			uri = uri.substring(0, uri.length() - 7) + "original.jpg";
		} else if (uri.endsWith(".middle.jpg")) {
			uri = uri.substring(0, uri.length() - 10) + "original.jpg";
		}

		final String imgUri = uri;
		
		// The tag holds the uri after the suffix rewrite. Loads are later matched
		// against it.
		imageView.setTag(imgUri);
		
		// The round default avatar is shown at once. A recycled row therefore never keeps the
		// previous friend's picture while the new one loads.
		imageView
				.setImageBitmap(ImageUtils.toRoundBitmap(UtilBitmap.drawableToBitmap(context.getResources()
								.getDrawable(R.drawable.default_userimg))));

		Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageView, uri,
						new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap) {
								// A late load is applied only if the ImageView still carries this
								// uri. If the row has been reused for another friend meanwhile,
								// the load is ignored.
								if(imgUri.equals(imageView.getTag())){
									imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
								}
							}
						}, 40,
						40,true);

		// A bitmap returned straight away is shown without waiting for the callback.
		if (bitmap != null) {
			if(uri.equals(imageView.getTag())){
				imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
			}
		}
	}
	
	/**
	 * 设置Tag名称
	 * @param name
	 */
	public void setTagText(String name){
		tag.setText(name);
	}
	
	/**
	 * 改变当前布局
	 * @param state
	 */
	public void changeLayout(int state){
		// 0 shows the friend entry with its divider and hides the tag, and 1 shows only the group
		// tag. Any other value leaves visibility as it was.
		switch (state) {
		case 0:
			tag.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			break;
		case 1:
			tag.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void setChecked(boolean status) {
		// The callback is used without a null check, so setCallback must come before any
		// setChecked call made while toggling is allowed.
		if(canToggle){
			box.setChecked(status);
			
			//通知回调状态已改变
			callback.changeState(id,status);
			
		}
	}

	@Override
	public boolean isChecked() {
		return box.isChecked();
	}

	/**
	 * Flips the box directly, ignoring canToggle and sending no callback.
	 */
	@Override
	public void toggle() {
		box.toggle();
	}
	
	public void initChecked(boolean isCheck){
		box.setChecked(isCheck);
		canToggle = false;
	}
	
	private userStateChange callback;
	
	public interface userStateChange{
		public void changeState(int id,boolean isChecked);
	}
	
	public void setCallback(userStateChange callback){
		this.callback = callback;
	}

}
