/*
 * Binds a list of comment entities to rows of the commentitem layout, reusing row views through a
 * ViewHolder kept as the view tag. Each row shows emoji-parsed text, the time, a star rating taken
 * from the score and an optional title line. The poster's name and avatar come from a JSON
 * userinfo string that is parsed for each row, and the avatar is fetched through the shared
 * AsyncBitmapLoader. A delete control appears only on comments whose uid matches the stored "Uid"
 * preference. Tapping it passes the comment id and row position to the CommCallback, so
 * setCallback must be called before such a row can be tapped.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.CommentEntity;
import com.elberio.cfeduplatform.entity.CommentUsefInfoEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.RoundImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter{
	private Context context;
	private List<CommentEntity> items;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Stays null until setCallback is called, and the delete click handler calls it without
	 * checking.
	 */
	private CommCallback callback;//删除评论接口
	public CommCallback getCallback() {
		return callback;
	}
	public void setCallback(CommCallback callback) {
		this.callback = callback;
	}
	public CommentAdapter(Context context, List<CommentEntity> items) {
		this.context = context;
		this.items = items;
		//下载图片用
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context.getApplicationContext());
	}
	
	/**
	 * Clears the caller's list in place, so the list passed to the constructor is emptied too,
	 * then redraws with zero rows.
	 */
	public void deleteData() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up once; later calls reuse the
		// holder stored on the recycled view.
		if (convertView==null)
		{	
			convertView = View.inflate(context, R.layout.commentitem, null);
			holder = new ViewHolder();
			holder.name=(TextView) convertView.findViewById(R.id.tvname_commentitem);
			holder.con=(TextView) convertView.findViewById(R.id.con_commentitem);
			holder.time=(TextView) convertView.findViewById(R.id.time_commentitem);
			holder.source=(TextView) convertView.findViewById(R.id.come_commentitem);
			holder.userImg= (RoundImageView) convertView.findViewById(R.id.uesrImage_commentitem);
			holder.jImg=(ImageView) convertView.findViewById(R.id.jImg_commentitem);
			holder.deleteImg=(RelativeLayout) convertView.findViewById(R.id.delete_commentitem);//删除评论
			holder.bar=(RatingBar) convertView.findViewById(R.id.ratingBar_commentitem);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentEntity entity = items.get(position);
			//验证用户id和当前评论用户id
			String uid=Util.getstrPrefarence(context, "Uid", "");
			// The uid is compared as text after entity.getUid()+"" turns it into a string.
			// Visibility is set in both branches so a reused row never keeps the previous
			// comment's delete state.
			if(!uid.equals(entity.getUid()+"")){
				//不可删除
				holder.deleteImg.setVisibility(View.GONE);
			}else{
				//可删除
				holder.deleteImg.setVisibility(View.VISIBLE);
			}
		SpannableString str=ParseEmojiMsgUtil.getExpressionString(context, entity.getComment().trim(), entity.getUid()+"");
		holder.con.setText(str);
		holder.time.setText(entity.getCtime());
		holder.bar.setProgress(Integer.valueOf(entity.getScore()));
		String coms = entity.getTitle();
		// A non-empty title is shown with a prefix, so "Java" becomes "评论 Java". A null or empty
		// title gives an empty line, which clears any title a reused row showed before.
		if(coms != null && !"".equals(coms)&&!"".equals(coms)){
			coms="评论 "+coms;
		}
		else 
			coms="";
		
		holder.source.setText(coms);
		String userinfo = entity.getUserinfo();
		
		// With an empty userinfo string, the name and badge are cleared and the default avatar is
		// shown, so a reused row drops what it showed before.
		if(!"".equals(userinfo)){
			CommentUsefInfoEntity e = FastJsonTool.getObject(userinfo, CommentUsefInfoEntity.class);
			holder.name.setText(e.getUname());
			
			final String url=Url.userInfo+e.getPic();
			// The URL is stored under the avatar view's id key so the load callback can tell
			// whether the view still belongs to this comment when the image arrives.
			holder.userImg.setTag(R.id.uesrImage_commentitem, url);
			
			Bitmap localBitmap = asyncBitmapLoader.loadBitmap(holder.userImg, url, new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					// By the time the download finishes, a reused row may show another comment;
					// only an image whose URL equals the view's current tag is drawn.
					if (url.equals(imageView.getTag(R.id.uesrImage_commentitem))) {
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}
				}
			},40,40,true);
			// A non-null return means the bitmap was available at once, so it is drawn immediately
			// and rounded the same way as on the callback path.
			if (localBitmap!=null) {
				holder.userImg.setImageBitmap(ImageUtils.toRoundBitmap(localBitmap));
				holder.userImg.postInvalidate();
			}
			// Every comment that has userinfo shows the bundled verification badge.
			holder.jImg.setImageResource(R.drawable.vfpic);;
		}else{
			holder.name.setText("");
			holder.userImg.setTag(R.id.uesrImage_commentitem, null);
			holder.userImg.setImageResource(R.drawable.default_userimg);
			holder.jImg.setImageDrawable(null);
		}
		
		//删除点击事件
		holder.deleteImg.setOnClickListener(new View.OnClickListener() {
			// A new listener is set on each bind, so it captures this row's entity and position
			// and replaces the listener from the view's earlier use.
			public void onClick(View v) {
				callback.deleteComm(entity.getId(),position);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		private TextView name;
		private TextView con;
		private TextView time;
		private TextView source;
		private RoundImageView userImg;
		private ImageView jImg;
		private RelativeLayout deleteImg;
		private RatingBar bar;
	}
	
	/**
	 * 删除评论接口
	 *
	 */
	public static interface CommCallback{
		/**
		 * Called with the comment's id and its row position when the user taps the delete control.
		 */
		public void deleteComm(int id, int position);
	}
}
