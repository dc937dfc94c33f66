/*
 * Lists the users who liked a post, one row per entry, and lets the viewer open a reply screen for
 * that user. The bitmap loader is obtained in the constructor, and setdata replaces the list and
 * refreshes the view. getView reuses rows through a holder and fills in the name, time,
 * emoji-parsed content and a fixed "liked" label. It also loads the avatar asynchronously when a
 * pic path exists, toggles the verification and official badges, and wires the reply link to start
 * ReplyComment with a ComlistUser built from the row.
 */
package com.elberio.cfeduplatform.function.weibo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.PraisedUser;
import com.elberio.cfeduplatform.function.weibo.activity.ReplyComment;
import com.elberio.cfeduplatform.util.FaceConversionUtil;
import com.elberio.cfeduplatform.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PraisedAdapter extends BaseAdapter {
	List<PraisedUser> array = new ArrayList<PraisedUser>();
	Context context;
	private AsyncBitmapLoader asyncBitmapLoader;

	public PraisedAdapter(Context context) {
		this.context = context;
		asyncBitmapLoader = AsyncBitmapLoader
				.getInstance(context.getApplicationContext());
	}

	/**
	 * Keeps the caller's list itself instead of a copy, then asks the list view to rebind every
	 * row.
	 */
	public void setdata(List<PraisedUser> array) {
		this.array = array;
		this.notifyDataSetChanged();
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
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.receivepraised, null);
			vh.fase = (ImageView) convertView
					.findViewById(R.id.microblog_item_fase_imageView1);
			vh.name = (TextView) convertView
					.findViewById(R.id.microblog_item_nema_textView);
			vh.time = (TextView) convertView
					.findViewById(R.id.microblog_item_tiem_textView1);
			vh.comment = (TextView) convertView
					.findViewById(R.id.receivepraised_comment_textView3);
			vh.vfpic = (ImageView) convertView
					.findViewById(R.id.microblog_item_verify_imageView2);
			vh.gfpic = (ImageView) convertView
					.findViewById(R.id.microblog_item_gfpic_imageView2);
			vh.zantv = (TextView) convertView
					.findViewById(R.id.zan_textView2);
			vh.reply=(TextView) convertView.findViewById(R.id.wei_huifui_TextView);
			vh.del=(ImageView) convertView.findViewById(R.id.microblog_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Delete is always hidden and reply always shown; both are set on every bind because the
		// row may be recycled.
		vh.del.setVisibility(View.GONE);
		vh.reply.setVisibility(View.VISIBLE);
		final PraisedUser  user= array.get(position);
		vh.name.setText(user.getUserinfo().getUname());
		vh.time.setText(user.getInstime());
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, user.getContent());
		vh.comment.setText(spannableString);
		vh.zantv.setText("赞了这条微博");
		// Null and empty paths both count as no avatar: "".equals returns false on null, so a null
		// path then fails the second test.
		if (!"".equals(user.getUserinfo().getPic())
				&& user.getUserinfo().getPic() != null) {
			// The tag is the bare pic path, not the full URL. The callback and the
			// immediate-result check both compare against it, so a bitmap that arrives after the
			// row has been rebound to another user is ignored.
			vh.fase.setTag(user.getUserinfo().getPic());
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.fase,
					Url.userInfo + user.getUserinfo().getPic(),
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (user.getUserinfo().getPic()
									.equals(imageView.getTag())) {
								imageView.setImageBitmap(ImageUtils
										.toRoundBitmap(bitmap));
							}
						}
					}, 40, 40,false);
			// When the loader returns a bitmap at once it is drawn here, again only if the tag
			// still matches.
			if (bitmap != null) {
				if (user.getUserinfo().getPic()
						.equals(vh.fase.getTag())) {
					vh.fase.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
				}
				vh.fase.postInvalidate();
			}
		} else {
			// Clearing the tag makes any pending callback for the row's previous user fail its
			// comparison, so the placeholder set here stays.
			vh.fase.setTag(null);
			vh.fase.setImageResource(R.drawable.default_userimg);
		}
		// Only the badge's visibility is switched here; the path's value is not loaded into the
		// view.
		if ("".equals(user.getUserinfo().getVfpic())
				|| user.getUserinfo().getVfpic() == null) {// 如果认证图片地址为空，就让他不显示
			vh.vfpic.setVisibility(View.GONE);
		} else {
			vh.vfpic.setVisibility(View.VISIBLE);
		}
		// An official badge also recolours the name, and the else branch restores the normal
		// colour because a recycled row may still carry the official one.
		if (!"".equals(user.getUserinfo().getGfpic())
				&& user.getUserinfo().getGfpic() != null) {
			vh.gfpic.setVisibility(View.VISIBLE);
			vh.name.setTextColor(context.getResources().getColor(
					R.color.guanfang_textbg));
		} else {
			vh.gfpic.setVisibility(View.GONE);
			vh.name.setTextColor(context.getResources().getColor(
					R.color.weibo_name));
		}
		vh.reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply target is built from the post id and the liker's puid as its uid. It
				// is passed as a Serializable under "User" inside a Bundle, which goes in the
				// intent extra "bundle".
				ComlistUser comuser = new ComlistUser();
				comuser.setUname(user.getUserinfo().getUname());
				comuser.setWeibo_id(user.getWeibo_id());
				comuser.setUid(user.getPuid());
				Intent intent1 = new Intent(context, ReplyComment.class);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("User",comuser);
				intent1.putExtra("bundle", bundle1);
				context.startActivity(intent1);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView fase;// 头像
		private TextView name;// 名字
		private TextView time;
		private TextView comment;
		private ImageView vfpic;
		private ImageView gfpic;
		private TextView zantv;
		private ImageView del;
		private TextView reply;
	}

}
