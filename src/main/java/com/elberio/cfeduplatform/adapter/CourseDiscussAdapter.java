/*
 * Shows course discussion entries as rows of item_coursediscuss. Each row holds the poster's name,
 * a date, a number, the post body rendered as rich text in a WebView, an avatar and an optional
 * certification icon. Rows are inflated fresh on every getView call, and data replaces the whole
 * list. The WebView's touch handling is taken over, so a tap on the body reaches the parent
 * ListView as an item click at that row's position. Avatars and icons come through the shared
 * AsyncBitmapLoader.
 */
package com.elberio.cfeduplatform.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.CommentEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseDiscussDiscusslistEntity;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.TimeZoneUtil;
import com.elberio.cfeduplatform.util.freeCourse.RichText;
import com.elberio.cfeduplatform.util.freeCourse.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDiscussAdapter extends BaseAdapter implements Serializable{
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until data supplies a list.
	 */
	private List<FreeCourseDiscussDiscusslistEntity> items = new ArrayList<FreeCourseDiscussDiscusslistEntity>();
	private AsyncBitmapLoader asyncBitmapLoader;
	private CommCallback callback;
	/**
	 * Handed to the rich text renderer that fills each row's WebView.
	 */
	private Activity activity;
	
	public CommCallback getCallback() {
		return callback;
	}

	public void setCallback(CommCallback callback) {
		this.callback = callback;
	}

	public CourseDiscussAdapter(Context context,Activity activity) {
		this.context = context;
		this.activity = activity;
		//下载图片用
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context.getApplicationContext());
	}
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to that list
	 * appear on the next redraw.
	 */
	public void data(List<FreeCourseDiscussDiscusslistEntity> itemsData) {
		items = itemsData;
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A new row is built on every call and convertView is not used, so nothing from a reused
		// row carries over.
		View v = View.inflate(context, R.layout.item_coursediscuss, null);
		
		final ViewHolder holder = new ViewHolder();
		holder.name=(TextView) v.findViewById(R.id.item_discuss_title);
		holder.content=(WebView) v.findViewById(R.id.item_discuss_content);
		//屏蔽长按和触屏事件
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {
			// Long presses on the body are consumed, so the WebView starts no long-press handling
			// of its own.
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		holder.content.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		holder.content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		holder.time=(TextView) v.findViewById(R.id.item_discuss_time);
		holder.number=(TextView) v.findViewById(R.id.item_discussnumber);
		holder.userImg=(ImageView) v.findViewById(R.id.item_discuss_userimg);
		holder.jImg=(ImageView) v.findViewById(R.id.item_discuss_itemicon);

		// Not focusable, so the WebView does not take focus from the list row.
		holder.content.setFocusable(false);
		v.setTag(holder);
		
		final FreeCourseDiscussDiscusslistEntity entity = items.get(position);
		// The ctime value is turned into a yyyy-MM-dd date.
		holder.time.setText(TimeZoneUtil.timeSatck2Date(entity.getCtime(),"yyyy-MM-dd"));
		holder.name.setText(entity.getUsername());
		holder.number.setText(entity.getNum());
		
		RichText.RichTextByWebview(activity, Tools.encodeUTF8(entity.getContent().trim()), holder.content);
		//用户图片
		String url=entity.getUserimg();
		
		// No tag check is needed here because each row view is created for this entry alone and is
		// never rebound.
		Bitmap localBitmap = asyncBitmapLoader.loadBitmap(holder.userImg, url, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
			}
		},40,40,false);
		if (localBitmap!=null) {
			holder.userImg.setImageBitmap(ImageUtils.toRoundBitmap(localBitmap));
			holder.userImg.postInvalidate();
		}
		
		//判断用户等级图标
		String jid=entity.getCertification();
		// The certification field is expected to be a JSON object with an "img" key, and an empty
		// string or "[]" means no icon. A malformed value is caught and only logged, which leaves
		// the icon blank.
		if(!"".equals(jid)&&!"[]".equals(jid)){
			try {
				JSONObject jobj = new JSONObject(jid);
				String imgurl = jobj.getString("img");
				Bitmap localJ = asyncBitmapLoader.loadBitmap(holder.jImg, imgurl, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						// The downloaded bitmap is not drawn; its arrival only switches the view
						// to the bundled jimg drawable, and a cached hit below does the same at
						// once.
						imageView.setImageResource(R.drawable.jimg);
					}
				},15,15,false);
				
				if (localJ!=null) {
					holder.jImg.setImageResource(R.drawable.jimg);
					holder.jImg.postInvalidate();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		// This listener replaces the one set earlier, so these rules govern touches on the body.
		holder.content.setOnTouchListener(new View.OnTouchListener() {  
	            public boolean onTouch(View v, MotionEvent event) {  
	  
	                 // DOWN and MOVE return false and go on to the WebView. UP is consumed and
	                 // becomes performItemClick on the parent, which must be a ListView or the
	                 // cast fails. CANCEL is consumed and does nothing.
	                 boolean ret = false;  
	                 switch (event.getAction()) {  
	                 case MotionEvent.ACTION_MOVE: break;  
	                 case MotionEvent.ACTION_DOWN: break;  
	                 case MotionEvent.ACTION_UP:                       
	                	 	ret = true;  
	                        ListView list = (ListView) parent;  	
	                        list.performItemClick(holder.content, position, 0);    
	                       
	                      break;  
	                 case MotionEvent.ACTION_CANCEL:
	                	 	ret = true;
	                	 	break;  
	                 }  
	                 return ret;  
	             }  
	       });  
		return v;
	}
	
	/**
	 * 删除评论接口
	 *
	 */
	public static interface CommCallback{
		public void deleteComm(CommentEntity entity);
	}
	
	/**
	 * Groups the row's child views; it is stored as the row's tag.
	 */
	class ViewHolder{
		private TextView name;
		private WebView content;
		private TextView time;
		private ImageView userImg;
		private ImageView jImg;
		private TextView number;
	}
}
