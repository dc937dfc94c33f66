/*
 * Shows course entities as rows of courselist_item, each with a cover image, name, score, progress
 * percentage, comment count and view count. Covers are fetched through the shared
 * AsyncBitmapLoader. A relative cover path is first made into a full URL from Url.userInfo and the
 * stored "jid" preference. Every getCount call reports through DataCallBack whether the list is
 * empty, so setCallBack must be called before the adapter is attached to a list view. Bitmaps that
 * the loader returns at once are kept as soft references so that release can recycle them.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.UtilBitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CourseAdapter_new extends BaseAdapter {
	
	private DataCallBack callBack;
	private Context context;
	private List<CourseEntity_New> items;
	private AsyncBitmapLoader asyncBitmapLoader;
	
	//记录下载的bitmap
	private List<SoftReference<Bitmap>> list = new ArrayList<SoftReference<Bitmap>>();
	
	
	/**
	 * Only bitmaps returned directly by loadBitmap are tracked; those delivered later through the
	 * callback are not. Each tracked bitmap not yet cleared or recycled is recycled, then a
	 * collection is requested, so views still showing these bitmaps must not be drawn afterwards.
	 */
	public void release(){
		int len = list.size();
		for(int i=0;i<len;i++){
			Bitmap b = list.get(i).get();
			if(b!=null&&!b.isRecycled())
				b.recycle();
		}
		System.gc();
	}

	public CourseAdapter_new(Context context, List<CourseEntity_New> items) {
		super();
		this.context = context;
		this.items = items;
		//下载图片用
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context);
	}
	
	
	public DataCallBack getCallBack() {
		return callBack;
	}


	public void setCallBack(DataCallBack callBack) {
		this.callBack = callBack;
	}


	public void deleteData() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Doubles as the empty-state hook: a count of 0 calls showNoData(true), and any larger
		// count calls showNoData(false).
		int count = items.size();
		if(count>0) {
			this.callBack.showNoData(false);
		}else{
			this.callBack.showNoData(true);
		}
		return count;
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
		if (convertView==null){
			convertView = View.inflate(context, R.layout.courselist_item, null);
			holder = new ViewHolder();
			
			holder.courseImage=(ImageView) convertView.findViewById(R.id.iv_coverImage_courselist_item);
			holder.courseName=(TextView) convertView.findViewById(R.id.name_courseitem);

			holder.score=(TextView) convertView.findViewById(R.id.tv_score_courselist_item);
			
			holder.process=(TextView) convertView.findViewById(R.id.tv_process_courselist_item);
			holder.commentCount=(TextView) convertView.findViewById(R.id.tv_commentlayout);
			holder.viewCount=(TextView) convertView.findViewById(R.id.tv_scannerlayout);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		CourseEntity_New entity = items.get(position);
		/********加载线上图片********/
		holder.courseImage.setTag(entity.getCoverimages());
		// The default logo is drawn first so a reused row does not keep the previous course's
		// cover while the new one loads.
		holder.courseImage.setImageBitmap(UtilBitmap.drawableToBitmap(context.getResources().getDrawable(R.drawable.default_logo)));
		String url = entity.getCoverimages();
		
		/********
		 * 相对路径需拼接服务器地址，jid 为 25 时还需加上 /data/uploads/
		 *********/
		if(!url.startsWith("http")){
			String jid = Util.getstrPrefarence(context, "jid", "");
			if(jid.equals("25"))url=Url.userInfo+"/data/uploads/"+url;
			else  url=Url.userInfo+url;
		}
		
		final String bind_url = entity.getCoverimages();
		Bitmap localBitmap = asyncBitmapLoader.loadBitmap(holder.courseImage, url, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				// Draws only while the view is still tagged with this row's cover path, so a late
				// download cannot land on a reused row.
				if(bind_url.equals(imageView.getTag()))
				imageView.setImageBitmap(bitmap);
			}
		},120,90,false);
		
		if (localBitmap!=null) {
			// A soft reference lets the tracking list hold the bitmap without keeping it alive by
			// itself; the bitmap is shown and then recorded for release.
			SoftReference<Bitmap> b = new SoftReference<Bitmap>(localBitmap);
			if(bind_url.equals(holder.courseImage.getTag()) && b.get()!=null){
				holder.courseImage.setImageBitmap(b.get());
				holder.courseImage.postInvalidate();
			}
			list.add(b);
		}
		
		
		holder.courseName.setText(entity.getCoursename().trim());
		// Score and progress are prefixed with string resources, and progress gets a trailing "%",
		// so a cjd of 40 shows the process label followed by "40%".
		holder.score.setText(context.getResources().getString(R.string.score)+entity.getSocre());
		holder.process.setText(context.getResources().getString(R.string.process)+entity.getCjd()+"%");
		
		// Appending "" turns the counts into text, so the CharSequence form of setText is used.
		holder.commentCount.setText(entity.getCommentcount()+"");
		holder.viewCount.setText(entity.getViewcount()+"");
		
		return convertView;
	}

	class ViewHolder {
		ImageView courseImage;
		TextView courseName;
		TextView score;//评论分数
		TextView process;
		TextView commentCount;
		TextView viewCount;
	}
	
	/**
	 * Implemented by the screen to show or hide its empty-list view; getCount calls it.
	 */
	public interface DataCallBack{
		
		/**
		 * 没有数据时 显示或者隐藏相关文本
		 * @param flag  true 为可以显示 false 为隐藏
		 */
		public void showNoData(boolean flag);
	}

}
