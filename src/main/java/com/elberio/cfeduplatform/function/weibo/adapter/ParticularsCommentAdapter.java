/*
 * Binds one of three row kinds for a post's detail lists: forwards, comments or likes. Each row
 * comes from a single inflated layout that holds a section for every kind, and only the section
 * picked by the type string passed to setdata is shown. setdata swaps in the list, stores the type
 * and fetches the shared bitmap loader, so it has to run before any row is built; until then the
 * list is empty and the adapter reports zero rows. getView reuses rows through a holder, fills the
 * visible section's texts, and loads the avatar asynchronously, using a tag keyed by the image
 * view's id to skip results meant for a recycled row.
 */
package com.elberio.cfeduplatform.function.weibo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;

import java.util.ArrayList;

/**
 * 微博详情中转发(1)、评论(2)、赞(3)列表的适配器
 */
public class ParticularsCommentAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 before setdata; setdata then replaces this reference
	 * with the caller's list instead of copying it.
	 */
	ArrayList<ComlistUser> Comlistarray = new ArrayList<ComlistUser>();
	Context context;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Expected to be "1" (forwards), "2" (comments) or "3" (likes); any other value skips all
	 * binding in getView, so the row keeps whatever its layout or previous binding showed.
	 */
	String type;

	public ParticularsCommentAdapter(Context context) {
		this.context = context;
	}

	public void setdata(ArrayList<ComlistUser> Comlistarray, String type) {
		this.Comlistarray = Comlistarray;
		this.type = type;
		// The loader is fetched here and not in the constructor, which is why getView depends on
		// setdata having run first.
		asyncBitmapLoader = AsyncBitmapLoader
				.getInstance(context.getApplicationContext());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Comlistarray.size();
	}

	@Override
	public Object getItem(int position) {
		return Comlistarray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Views of all three sections are looked up only once per inflated row and kept in the
		// holder, so recycled rows skip the lookups.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.particulars_comment_item, null);
			vh.fase = (ImageView) convertView.findViewById(R.id.particulars_comlist_item_hand_imageView1);
			vh.name = (TextView) convertView.findViewById(R.id.particulars_comlist_item_name_textView1);
			vh.content = (TextView) convertView.findViewById(R.id.particulars_comment_item_content_textView2);
			vh.time = (TextView) convertView.findViewById(R.id.particulars_comlist_item_time_textView1);

			vh.pfase = (ImageView) convertView.findViewById(R.id.particulars_praised_item_hand_imageView1);
			vh.pname = (TextView) convertView.findViewById(R.id.particulars_praised_item_name_textView1);
			vh.ptime = (TextView) convertView.findViewById(R.id.particulars_praised_item_time_textView1);

			vh.tfase = (ImageView) convertView
					.findViewById(R.id.particularstransmit_item_hand_imageView1);
			vh.tname = (TextView) convertView
					.findViewById(R.id.particularstransmit_item_name_textView1);
			vh.tcontent = (TextView) convertView
					.findViewById(R.id.particularstransmit_item_content_textView2);
			vh.ttime = (TextView) convertView
					.findViewById(R.id.particularstransmit_item_time_textView1);

			vh.crl = (RelativeLayout) convertView.findViewById(R.id.comlist_RL);
			vh.trl = (RelativeLayout) convertView.findViewById(R.id.transmit_RL);
			vh.prl = (RelativeLayout) convertView.findViewById(R.id.particuarst_RL);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Each branch sets all three sections' visibility because a recycled row may have been
		// bound under a different type before setdata changed it.
		final ComlistUser user = Comlistarray.get(position);
		if ("1".equals(type)) {
			vh.trl.setVisibility(View.VISIBLE);
			vh.crl.setVisibility(View.GONE);
			vh.prl.setVisibility(View.GONE);
			vh.tname.setText(user.getUname());
			// The content and the author's uid go through the emoji parser, which yields a
			// SpannableString for the text view.
			SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context,
					user.getContent(),user.getUid());
			vh.tcontent.setText(spannableString);
			vh.ttime.setText(user.getCtime());
			// The avatar URL is the userInfo base plus the user's pic path. It is stored as a tag
			// keyed by this image view's id, and the placeholder is set first so a recycled row
			// does not keep the previous user's face.
			final String tUrl = Url.userInfo + user.getPic();
			vh.tfase.setTag(R.id.particularstransmit_item_hand_imageView1, tUrl);
			vh.tfase.setImageResource(R.drawable.default_userimg);
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.tfase,
					tUrl,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							// The row may be rebound while the image loads: if the row built for
							// position 0 is reused for position 10, its tag now holds user 10's
							// URL, so user 0's late bitmap fails this check and is dropped.
							if (!tUrl.equals(imageView.getTag(R.id.particularstransmit_item_hand_imageView1))) {
								return;
							}
							imageView.setImageBitmap(ImageUtils
									.toRoundBitmap(bitmap));
						}
					}, 35, 35, true);
			// A non-null return is drawn at once, rounded like the callback's result; a null
			// return leaves the placeholder until the callback runs.
			if (bitmap != null) {
				vh.tfase.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
				vh.tfase.postInvalidate();
				vh.tfase.setTag("1");
			}
		} else if ("2".equals(type)) {
			// The comment branch mirrors the forward branch using the comment section's views;
			// only the last loadBitmap argument differs.
			vh.trl.setVisibility(View.GONE);
			vh.crl.setVisibility(View.VISIBLE);
			vh.prl.setVisibility(View.GONE);
			vh.name.setText(user.getUname());
			SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context,
					user.getContent(),user.getUid());
			vh.content.setText(spannableString);
			vh.time.setText(user.getCtime());
			final String url = Url.userInfo + user.getPic();
			vh.fase.setTag(R.id.particulars_comlist_item_hand_imageView1, url);
			vh.fase.setImageResource(R.drawable.default_userimg);
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.fase,
					url,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (!url.equals(imageView.getTag(R.id.particulars_comlist_item_hand_imageView1))) {
								return;
							}
							imageView.setImageBitmap(ImageUtils
									.toRoundBitmap(bitmap));
						}
					}, 35, 35, false);
			if (bitmap != null) {
				vh.fase.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
				vh.fase.postInvalidate();
				vh.fase.setTag("1");
			}
		} else if ("3".equals(type)) {
			// Likes have no content text, so only the name, the time and the avatar are bound.
			vh.trl.setVisibility(View.GONE);
			vh.crl.setVisibility(View.GONE);
			vh.prl.setVisibility(View.VISIBLE);
			vh.pname.setText(user.getUname());
			vh.ptime.setText(user.getCtime());
			final String pUrl = Url.userInfo + user.getPic();
			vh.pfase.setTag(R.id.particulars_praised_item_hand_imageView1, pUrl);
			vh.pfase.setImageResource(R.drawable.default_userimg);
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.pfase,
					pUrl,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (!pUrl.equals(imageView.getTag(R.id.particulars_praised_item_hand_imageView1))) {
								return;
							}
							imageView.setImageBitmap(ImageUtils
									.toRoundBitmap(bitmap));
						}
					}, 35, 35, false);
			if (bitmap != null) {
				vh.pfase.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
				vh.pfase.postInvalidate();
				vh.pfase.setTag("1");
			}
		}
		return convertView;
	}

	/**
	 * Holds views for all three sections, with plain names for comments, p-prefixed names for
	 * likes and t-prefixed names for forwards, plus each section's container.
	 */
	class ViewHolder {
		private ImageView fase;// 头像
		private TextView name;// 名字
		private TextView content;// 评论内容
		private TextView time;
		
		private ImageView pfase;// 头像
		private TextView pname;// 名字
		private TextView ptime;
		
		private ImageView tfase;// 头像
		private TextView tname;// 名字
		private TextView tcontent;// 评论内容
		private TextView ttime;
		
		private RelativeLayout crl;
		private RelativeLayout trl;
		private RelativeLayout prl;
	}
}
