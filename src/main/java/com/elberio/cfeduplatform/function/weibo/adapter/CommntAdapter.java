/*
 * Binds a list of comments to recycled rows held in ViewHolder. data replaces the list and
 * refreshes the view. Because a row may be reused, getView resets the delete icon, reply link,
 * avatar tag and image, and badge visibility before filling them from the current comment. Tapping
 * "reply" opens ReplyComment with a trimmed ComlistUser built from that comment.
 */
package com.elberio.cfeduplatform.function.weibo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader.ImageCallBack;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.function.weibo.activity.ReplyComment;
import com.elberio.cfeduplatform.util.FaceConversionUtil;
import com.elberio.cfeduplatform.util.ImageUtils;

import java.util.ArrayList;

public class CommntAdapter extends BaseAdapter{
	 private Context context;//声明Context对象  
	    /**
	     * Replaced wholesale by data. Positions passed to getItem and getView index straight into
	     * it.
	     */
	    ArrayList<ComlistUser>   array= new  ArrayList<ComlistUser>();     
	    private AsyncBitmapLoader asyncBitmapLoader;
		public CommntAdapter(Context context){
			super();
			this.context=context;
			asyncBitmapLoader = AsyncBitmapLoader.getInstance(context
			.getApplicationContext());
		}  
     public void data(ArrayList<ComlistUser>  array){
    	 this.array=array;
    	 notifyDataSetChanged();
     }
	@Override
	public int getCount() {
		return array.size();
	}
	@Override
	public Object getItem(int position) {		
		return array.get(position);
	}
	@Override
	public long getItemId(int position) {		
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.comment_item, null);
			vh.fase =  (ImageView) convertView.findViewById(R.id.microblog_item_fase_imageView1);
			vh.name = (TextView) convertView.findViewById(R.id.microblog_item_nema_textView);
			vh.verify = (ImageView)convertView.findViewById(R.id.microblog_item_verify_imageView2);
			vh.gfpic=(ImageView)convertView.findViewById(R.id.microblog_item_gfpic_imageView2);
			vh.time=(TextView)convertView.findViewById(R.id.microblog_item_tiem_textView1);
			vh.content=(TextView)convertView.findViewById(R.id.comment_item_comment_textView2);
			vh.contentpic=(ImageView)convertView.findViewById(R.id.comment_item_pic_imageView1);
			vh.comment=(TextView)convertView.findViewById(R.id.comment_item_comment_textView3);
			vh.reply=(TextView)convertView.findViewById(R.id.wei_huifui_TextView);
			vh.del=(ImageView)convertView.findViewById(R.id.microblog_del);
		    convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final ComlistUser user=array.get(position);
		// Recycled rows may carry earlier visibility, so both states are set on every bind.
		vh.del.setVisibility(View.GONE);
		vh.reply.setVisibility(View.VISIBLE);
		//头像
		vh.fase.setTag(null);
		vh.fase.setImageResource(R.drawable.default_userimg);
		// The "".equals check runs first and is null-safe, so a null or empty pic leaves the
		// default avatar.
		if(!("").equals(user.getPic())&&user.getPic()!=null){
			// The tag holds the bare pic path while the request uses Url.userInfo plus that path.
			// Both checks compare against the bare path, so a bitmap arriving after the row was
			// rebound to another comment is dropped.
			vh.fase.setTag(user.getPic());
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.fase,Url.userInfo+user.getPic() , new ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if (user.getPic().equals(imageView.getTag())) {
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}
				}
			}, 40, 40, false);
			if (bitmap != null) {
				if(user.getPic().equals(vh.fase.getTag())){
				vh.fase.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
				}
				vh.fase.postInvalidate();
			}
		}
		
		//全名
		vh.name.setText(user.getUname()+"");	
		//时间
		vh.time.setText(user.getCtime()+"");		
		//加v
		vh.verify.setVisibility(View.VISIBLE);
		vh.gfpic.setVisibility(View.VISIBLE);
		if(("").equals(user.getVfpic())||user.getVfpic()==null){
			vh.verify.setVisibility(View.GONE);
		}
		//gf
		if(("").equals(user.getGfpic())||user.getGfpic()==null){
			vh.gfpic.setVisibility(View.GONE);
		}
		//评论内容
		vh.content.setText(FaceConversionUtil.getInstace().getExpressionString(context, user.getContent()));
		//回复内容
		vh.comment.setText(FaceConversionUtil.getInstace().getExpressionString(context, user.getRepcont()));
		//回复
		vh.reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				    // Only the user name, weibo id and uid are copied. They are sent under key
				    // "User" inside the "bundle" extra.
				    ComlistUser comuser=new ComlistUser();
				    comuser.setUname(user.getUname());//用户名称
					comuser.setWeibo_id(user.getWeibo_id());//当前内容的id
					comuser.setUid(user.getUid());//当前用户id
				    Intent t=new Intent(context,ReplyComment.class);
					Bundle b=new Bundle();
					b.putSerializable("User", comuser);
					t.putExtra("bundle", b);
					context.startActivity(t);				

			}
		});
		return convertView;
	}
	class ViewHolder {
		private ImageView fase,verify,gfpic,contentpic,del;
		private TextView   name,content,comment,reply,time; 
	}
}
