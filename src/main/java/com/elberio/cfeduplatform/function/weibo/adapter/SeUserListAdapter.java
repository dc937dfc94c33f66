/*
 * Binds a list of MicroblogUser records into rows of one inflated layout that shows either a user
 * entry or a microblog post, depending on the type string passed to data(). getView recycles rows
 * through a ViewHolder kept in each view's tag. It switches between the user and post sub-layouts
 * and loads avatars and pictures through the shared AsyncBitmapLoader. Every asynchronous image is
 * checked against an ImageView tag, so a recycled row never shows another record's picture. Follow
 * and praise taps start AsynckattentionSearch and AsynckTaskSearchZan with this adapter and the
 * tapped row's views. Comment, forward, open and delete taps go to a SearchCallBack, which the
 * host must set with setSearchCallBack before post rows are tapped.
 */
package com.elberio.cfeduplatform.function.weibo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.jsObject;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader.ImageCallBack;
import com.elberio.cfeduplatform.asynctask.AsynckTaskSearchZan;
import com.elberio.cfeduplatform.asynctask.AsynckattentionSearch;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.function.weibo.activity.OthersUserIinfo;
import com.elberio.cfeduplatform.util.FaceConversionUtil;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.UtilBitmap;
import com.elberio.cfeduplatform.util.UtilDensity;
import com.elberio.cfeduplatform.view.CustomTextView;

import java.util.ArrayList;

/**
 * Keeps a single holder field, vh, that getView overwrites on every call. Click handlers therefore
 * read their row data from per-view tags or from captured final locals, never from vh.
 */
@SuppressLint("ResourceAsColor")
public class SeUserListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is zero until data() is called. data() then swaps in the caller's
	 * own list object.
	 */
	ArrayList<MicroblogUser> array = new ArrayList<MicroblogUser>();	
	ViewHolder vh = null;
	Context context;
	ConnectivityManager cwjManager;

	Handler handler;
	MicroblogUser newuser;
	private SearchCallBack SearchcallBack;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Selects the row mode for the whole list: "1" binds user rows and "2" binds microblog rows.
	 */
	String type;

	/**
	 * The bitmap loader is obtained with the application context. The given context is kept for
	 * inflating rows, reading preferences and starting profile or media activities.
	 */
	public SeUserListAdapter(Context context, Handler handler,
			ConnectivityManager cwjManager) {
		super();
		this.context = context;
		this.handler = handler;
		this.cwjManager = cwjManager;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context
				.getApplicationContext());
	}

	/**
	 * The adapter holds the very list it is given, so clearData empties the caller's list too.
	 * Later caller edits appear after the next notifyDataSetChanged.
	 */
	public void data(ArrayList<MicroblogUser> array, final String type) {
		this.array = array;
		this.type = type;
		notifyDataSetChanged();

	}

	/**
	 * Clears whichever list data() last supplied, in place, then redraws with zero rows.
	 */
	public void clearData() {
		this.array.clear();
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

	/**
	 * Reuses convertView when one is given; otherwise it inflates search_item and caches every
	 * child view in a new ViewHolder stored as the view's tag. Views for both modes are looked up
	 * once, so changing mode only needs visibility changes. It then binds array[position]
	 * according to type.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.search_item, null);
			vh.uname = (TextView) convertView
					.findViewById(R.id.fans_name_textView1);
			vh.ustate = (TextView) convertView
					.findViewById(R.id.fans_state_textView2);
			vh.uhand = (ImageView) convertView
					.findViewById(R.id.fans_hand_imageView1);
			vh.ufl = (FrameLayout) convertView
					.findViewById(R.id.fans_FrameLayout);
			vh.uvfpic = (ImageView) convertView
					.findViewById(R.id.vfpic_imageView1);
			vh.ugfpic = (ImageView) convertView
					.findViewById(R.id.gfpic_imageView2);

			vh.fase = (ImageView) convertView
					.findViewById(R.id.microblog_item_fase_imageView1);
			vh.name = (TextView) convertView
					.findViewById(R.id.microblog_item_nema_textView);
			vh.verify = (ImageView) convertView
					.findViewById(R.id.microblog_item_verify_imageView2);
			vh.gfpic = (ImageView) convertView
					.findViewById(R.id.microblog_item_gfpic_imageView2);
			vh.from2 = (TextView) convertView
					.findViewById(R.id.microblog_item_from2_TextView);
			vh.time = (TextView) convertView
					.findViewById(R.id.microblog_item_tiem_textView1);
			vh.content = (TextView) convertView
					.findViewById(R.id.tmicroblog_item_content_extView1);
			vh.contentpic = (ImageView) convertView
					.findViewById(R.id.microblog_item_contentpic_imageView1);
			vh.transmit = (RelativeLayout) convertView
					.findViewById(R.id.transmitRelativeLayout);
			vh.comment = (RelativeLayout) convertView
					.findViewById(R.id.weibao_commentRelativeLayout);
			vh.praise = (ImageView) convertView
					.findViewById(R.id.microblog_item_praise_imageView4);
			vh.praiseRL = (RelativeLayout) convertView
					.findViewById(R.id.praiseRelativeLayout);
			vh.comment_num = (TextView) convertView
					.findViewById(R.id.microblog_item_comment_num_textView1);
			vh.transmit_num = (TextView) convertView
					.findViewById(R.id.microblog_item_transmit_num_textView1);
			vh.praise_num = (TextView) convertView
					.findViewById(R.id.microblog_item_praise_num_textView1);
			vh.tname = (TextView) convertView
					.findViewById(R.id.tmicroblog_item_Tname_textView1);
			vh.tpic = (ImageView) convertView
					.findViewById(R.id.tmicroblog_item_Tcontent_Pic_imageView1);
			vh.tgfpic = (ImageView) convertView
					.findViewById(R.id.tmicroblog_item_Tgpic_imageView1);
			vh.tverify = (ImageView) convertView
					.findViewById(R.id.tmicroblog_item_Tvpic_imageView1);
			vh.tcontent = (TextView) convertView
					.findViewById(R.id.tmicroblog_item_Tcontent_TextView);
			vh.transmit_ll = (LinearLayout) convertView
					.findViewById(R.id.tmicroblog_item_transmit_LinearLayout);

			vh.userll = (LinearLayout) convertView
					.findViewById(R.id.user_LL);
			vh.weiboll = (LinearLayout) convertView
					.findViewById(R.id.weibo_LL);
			vh.music = (ImageView) convertView.findViewById(R.id.microblog_item_voide_imageView1);
			vh.Tmusic = (ImageView) convertView.findViewById(R.id.tmicroblog_item_Tmusic_imageView1);
			vh.content_ll = (LinearLayout) convertView.findViewById(R.id.tmicroblog_item_content_LinearLayout);
			vh.del = (ImageView) convertView.findViewById(R.id.microblog_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Hides the row entirely when the list is empty.
		if (array.size() == 0) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			final MicroblogUser user = array.get(position);
			// Upper bound in pixels for the scaled post pictures below: 200 dp converted by
			// UtilDensity for this screen.
			final int size = UtilDensity.dip2px(context, 200);
			if ("1".equals(type)) {
				// 用户数据 ====================================================
				String uid = Util.getstrPrefarence(context, "Uid", "");
				// The follow frame is hidden when the row's uid matches the saved "Uid" preference
				// (default empty), so the current user gets no follow button on their own entry.
				if (user.getUid().equals(uid)) {
					vh.ufl.setVisibility(View.GONE);
				} else {
					vh.ufl.setVisibility(View.VISIBLE);
				}
				vh.userll.setVisibility(View.VISIBLE);
				vh.weiboll.setVisibility(View.GONE);

				vh.uname.setText(user.getUname());
				vh.time.setText(user.getCtime());
				vh.content.setText(user.getContent());

				// 1 互相关注 2已关注 3加关注 0未关注
				if ("1".equals(user.getIsfollow())) {
					vh.ustate.setText("互相关注");
					vh.ufl.setBackgroundResource(R.color.fans);
				} else if ("2".equals(user.getIsfollow())) {
					vh.ustate.setText("已关注");
					vh.ufl.setBackgroundResource(R.color.focus);
				} else if ("3".equals(user.getIsfollow())) {
					vh.ustate.setText("+关注");
					vh.ufl.setBackgroundResource(R.color.focus);
				} else if ("0".equals(user.getIsfollow())) {
					vh.ustate.setText("未关注");
					vh.ufl.setBackgroundResource(R.color.fans);
				}

				// user个人头像
				vh.uhand.setTag(user.getPic());
				vh.uhand.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					
						Intent intent = new Intent(context,
								OthersUserIinfo.class);
						Bundle data = new Bundle();
						data.putString("Uid", user.getUid());
						intent.putExtra("bundle", data);
						context.startActivity(intent);
					}
				});
				// loadBitmap either returns a bitmap at once, handled below, or delivers one later
				// through the callback. The callback checks the tag because the view may have been
				// recycled meanwhile. For example, if row 3 scrolls out and its view is reused for
				// row 12, the tag becomes row 12's pic, so row 3's late bitmap is dropped.
				Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.uhand, Url.userInfo + user.getPic(), new ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						if (user.getPic().equals(imageView.getTag()))  {
							imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
						}
					}
				}, 40, 40, false);

				if (bitmap != null) {
					if (user.getPic().equals(vh.uhand.getTag()))  {
						vh.uhand.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}
					vh.uhand.postInvalidate();
				}

				// The verified badge shows only when vfpic is non-empty. An empty or null value
				// hides it.
				if ("".equals(user.getVfpic()) || user.getVfpic() == null) {
					vh.uvfpic.setVisibility(View.GONE);
				} else {
					vh.uvfpic.setVisibility(View.VISIBLE);
				}
				// A non-empty gfpic shows the official badge and switches the name to the
				// guanfang_textbg colour. Otherwise the name uses weibo_name.
				if ("".equals(user.getGfpic()) || user.getGfpic() == null) {
					vh.ugfpic.setVisibility(View.GONE);
					vh.uname.setTextColor(context.getResources().getColor(
							R.color.weibo_name));
				} else {
					vh.ugfpic.setVisibility(View.VISIBLE);
					vh.uname.setTextColor(context.getResources().getColor(
							R.color.guanfang_textbg));
				}


				// The follow frame carries its own user and views in a tag. The click handler then
				// acts on the row that was tapped, even though vh has since been reassigned.
				guanzhu guanzhutag = new guanzhu();
				guanzhutag.user = user;
				guanzhutag.state = vh.ustate;
				guanzhutag.fl = vh.ufl;
				vh.ufl.setTag(guanzhutag);

				vh.ufl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						guanzhu tag = (guanzhu) v.getTag();
						// Disabled before the task starts so repeated taps can't launch a second
						// request for this row. Rebinding the row calls setOnClickListener again,
						// which makes the frame clickable once more.
						tag.fl.setClickable(false);	
						AsynckattentionSearch taskstate = new AsynckattentionSearch(
								SeUserListAdapter.this, context, tag.state,
								tag.fl, tag.user);
						// The task receives the tapped user's uid and an empty string, along with
						// the adapter, the state label and the frame.
						taskstate
								.execute(new String[] { tag.user.getUid(), "" });

					}
				});
			} else if ("2".equals(type)) {
				// 微博数据============================================================

				vh.userll.setVisibility(View.GONE);
				// Post mode hides the user sub-layout and shows the post sub-layout in the same
				// inflated view.
				vh.weiboll.setVisibility(View.VISIBLE);
				// Appending "" turns a null name into the text "null" instead of passing null to
				// setText.
				vh.name.setText(user.getUname() + "");
				vh.time.setText(user.getCtime());

				// With no avatar path, loading is skipped and the avatar view keeps whatever image
				// the recycled row had.
				if (!"".equals(user.getPic()) && user.getPic() != null) {
					
					vh.fase.setTag(user.getPic());
					Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.fase, Url.userInfo + user.getPic(), new ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (user.getPic().equals(imageView.getTag()))  {
								imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
							}
						}
					}, 40, 40, false);

					if (bitmap != null) {
						if (user.getPic().equals(vh.fase.getTag()))  {
							vh.fase.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
						}
						vh.fase.postInvalidate();
					}
				}
				vh.comment_num.setText(user.getComment());
				vh.praise_num.setText(user.getPreised());
				vh.transmit_num.setText(user.getTranspond());

				if (!"".equals(user.getVfpic()) && user.getVfpic() != null) {
					vh.verify.setVisibility(View.VISIBLE);
				} else {
					vh.verify.setVisibility(View.GONE);
				}
				if (!"".equals(user.getGfpic()) && user.getGfpic() != null) {
					vh.gfpic.setVisibility(View.VISIBLE);
					vh.name.setTextColor(context.getResources().getColor(
							R.color.guanfang_textbg));
				} else {
					vh.gfpic.setVisibility(View.GONE);
					vh.name.setTextColor(context.getResources().getColor(
							R.color.weibo_name));
				}

				// Any from2 other than "1", including null, gets the second label.
				if ("1".equals(user.getFrom2())) {
					vh.from2.setText("来自电脑");
				} else {
					vh.from2.setText("来自手机");
				}

				// The delete icon appears only on posts whose uid matches the saved "Uid"
				// preference.
				if (user.getUid().equals(
						Util.getstrPrefarence(context, "Uid", ""))) {
					vh.del.setVisibility(View.VISIBLE);
				} else {
					vh.del.setVisibility(View.GONE);
				}

				// FaceConversionUtil turns the text into a SpannableString. The custom movement
				// method makes those spans respond to taps.
				if (!"".equals(user.getContent())
						&& user.getContent() != null) {
					SpannableString spannableString = FaceConversionUtil
							.getInstace().getExpressionString(
									context, user.getContent());
					vh.content.setText(spannableString);
					vh.content
							.setMovementMethod(CustomTextView.LocalLinkMovementMethod
									.getInstance_2());
				} else {
					vh.content.setText("");
				}
				// Both media views are hidden first, so a recycled row doesn't keep the previous
				// post's picture or icon when this post has none.
				vh.contentpic.setVisibility(View.GONE);
				vh.music.setVisibility(View.GONE);

				// Post type "1" shows a picture, while "4" and "3" show a tappable icon. Any other
				// type shows no media.
				if ("1".equals(user.getType())) {
					if (!"".equals(user.getPicurl())
							&& user.getPicurl() != null) {
						vh.music.setVisibility(View.GONE);
						vh.contentpic.setVisibility(View.VISIBLE);
						// The tag is the full picture URL, while the bitmap requested is the
						// thumbnail, so the tag serves only as this row's identity check. A
						// placeholder is drawn first so the previous picture never lingers while
						// the thumbnail loads.
						vh.contentpic.setTag(user.getPicurl());
						// 设置默认图片
						vh.contentpic.setImageBitmap(UtilBitmap.drawableToBitmap(context.getResources().getDrawable(R.drawable.pictures_no)));
						// 异步加载图片获取图片信息
						Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.contentpic, Url.userInfo + user.getThumburl(), new ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap) {
							
								// setDefaultScale returns the image matrix and fills v with a
								// width and height bounded by size. v[0] and v[1] then become the
								// view's maximum width and height.
								if (user.getPicurl().equals(imageView.getTag()))  {
									int[] v = new int[2];
									imageView.setImageMatrix(ImageUtils.setDefaultScale(bitmap, size, v));
									imageView.setImageBitmap(bitmap);
									imageView.setMaxHeight(v[1]);
									imageView.setMaxWidth(v[0]);
									imageView.setAdjustViewBounds(true);
								}
							}
						}, -1, -1, false);

						// Same scaling as the callback, applied at once when the loader already
						// had the thumbnail.
						if (bitmap != null) {
							if (user.getPicurl().equals(vh.contentpic.getTag()))  {
								int[] v = new int[2];
								vh.contentpic.setImageMatrix(ImageUtils.setDefaultScale(bitmap, size, v));
								vh.contentpic.setImageBitmap(bitmap);
								vh.contentpic.setMaxHeight(v[1]);
								vh.contentpic.setMaxWidth(v[0]);
								vh.contentpic.setAdjustViewBounds(true);
							}
							vh.contentpic.postInvalidate();
						}

					}
				} else if ("4".equals(user.getType())) {
					// Type "4" shows the audio icon and type "3" the voidimg icon. Their tap
					// handlers, attached further down, play the media at picurl.
					if (!"".equals(user.getPicurl())
							&& user.getPicurl() != null) {
						vh.contentpic.setVisibility(View.GONE);
						vh.music.setVisibility(View.VISIBLE);
						vh.music.setImageResource(R.drawable.audio);
					}
				} else if ("3".equals(user.getType())) {
					if (!"".equals(user.getPicurl())
							&& user.getPicurl() != null) {
						vh.contentpic.setVisibility(View.GONE);
						vh.music.setVisibility(View.VISIBLE);
						vh.music.setImageResource(R.drawable.voidimg);

					}

				}

				// Only an ispraised of exactly "0" selects the incondianzanzhove icon. Every other
				// value, null included, shows incondianzan.
				if ("0".equals(user.getIspraised())) {
					vh.praise.setImageResource(R.drawable.incondianzanzhove);
				} else {
					vh.praise.setImageResource(R.drawable.incondianzan);
				}

				// 转发
				if (!"0".equals(user.getTranspond_id())) {
					// A transpond_id other than "0", null included, means this post forwards
					// another, so the forwarded block is shown with the original author's name and
					// badges.
					vh.transmit_ll.setVisibility(View.VISIBLE);
					vh.tname.setText("@ " + user.getTname());
					if (!"".equals(user.getTvfpic())
							&& user.getTvfpic() != null) {
						vh.tverify.setVisibility(View.VISIBLE);
					} else {
						vh.tverify.setVisibility(View.GONE);
					}
					if ("".equals(user.getTgfpic())
							|| user.getTgfpic() == null) {
						vh.tgfpic.setVisibility(View.GONE);
						vh.tname.setTextColor(context.getResources().getColor(
								R.color.weibo_name));
					} else {
						vh.tgfpic.setVisibility(View.VISIBLE);
						vh.tname.setTextColor(context.getResources().getColor(
								R.color.guanfang_textbg));
					}
					// tpic and Tmusic are reset to hidden only when the forwarded text is
					// non-empty. With empty text they keep the recycled row's state unless the
					// type checks below change them.
					if (!"".equals(user.getTconent())
							&& user.getTconent() != null) {
						SpannableString spannableString1 = FaceConversionUtil
								.getInstace().getExpressionString(
										context, user.getTconent());
						vh.tcontent.setText(spannableString1);
						vh.tpic.setVisibility(View.GONE);
						vh.Tmusic.setVisibility(View.GONE);
						vh.tcontent.setMovementMethod(LinkMovementMethod
								.getInstance());
					}
					// A forwarded picture uses the same placeholder, thumbnail and tag scheme as
					// the post picture, keyed by ttypepic and loaded from tthumburl.
					if ("1".equals(user.getTtype())) {
						if (!"".equals(user.getTtypepic())
								&& user.getTtypepic() != null) {
							vh.tpic.setVisibility(View.VISIBLE);
							vh.Tmusic.setVisibility(View.GONE);
							vh.tpic.setTag(user.getTtypepic());
							// 设置默认图片
							vh.tpic.setImageBitmap(UtilBitmap.drawableToBitmap(context.getResources().getDrawable(R.drawable.pictures_no)));
							// 异步加载图片获取图片信息
							Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.tpic, Url.userInfo + user.getTthumburl(), new ImageCallBack() {
										@Override
										public void imageLoad(ImageView imageView, Bitmap bitmap) {
										
											if (user.getTtypepic().equals(imageView.getTag()))  {
												int[] v = new int[2];
												imageView.setImageMatrix(ImageUtils.setDefaultScale(bitmap, size, v));	
												imageView.setImageBitmap(bitmap);
												imageView.setMaxHeight(v[1]);
												imageView.setMaxWidth(v[0]);
												imageView.setAdjustViewBounds(true);
											}

										}
									}, -1, -1, false);

							if (bitmap != null) {
								if (user.getTtypepic().equals(vh.tpic.getTag()))  {
									int[] v = new int[2];
									vh.tpic.setImageMatrix(ImageUtils.setDefaultScale(bitmap, size, v));
									vh.tpic.setImageBitmap(bitmap);
									vh.tpic.setMaxHeight(v[1]);
									vh.tpic.setMaxWidth(v[0]);
									vh.tpic.setAdjustViewBounds(true);
								}
								vh.tpic.postInvalidate();
							}

						}
					}

					// Forwarded types "4" and "3" swap the picture for the audio or voidimg icon,
					// mirroring the post's own media.
					if ("4".equals(user.getTtype())) {
						if (!"".equals(user.getTtypepic())
								&& user.getTtypepic() != null) {
							vh.tpic.setVisibility(View.GONE);
							vh.Tmusic.setVisibility(View.VISIBLE);
							vh.Tmusic.setImageResource(R.drawable.audio);
						}
					} else if ("3".equals(user.getTtype())) {
						if (!"".equals(user.getTtypepic())
								&& user.getTtypepic() != null) {
							vh.tpic.setVisibility(View.GONE);
							vh.Tmusic.setVisibility(View.VISIBLE);
							vh.Tmusic.setImageResource(R.drawable.voidimg);
						}
					}

				} else {
					// Posts with transpond_id "0" hide the whole forwarded block.
					vh.transmit_ll.setVisibility(View.GONE);
				}

				/** ===========监听============ */
				// 转发点击事件
				vh.transmit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Action codes sent to SearchCallBack.open: 1 comment, 2 forward, 3 tap on
						// post content, 4 delete, 5 tap on forwarded text. position is the row
						// index in the current list.
						SearchcallBack.open(2, user, position);

					}
				});
				// 微博评论点击事件
				vh.comment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchcallBack.open(1, user, position);

					}
				});

				// Taps on the content container and on the content text both report code 3.
				vh.content_ll.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SearchcallBack.open(3, user, position);
					
					}
				});

				vh.content.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SearchcallBack.open(3, user, position);
					
					}
				});
				vh.tcontent.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SearchcallBack.open(5, user, position);	
					}
				});

				// 微博点赞点击事件
				dianzan zanTag = new dianzan();
				// Like the follow frame, the praise area carries its own user and views in a tag,
				// so the handler updates the row that was tapped.
				zanTag.user = user;
				zanTag.praise = vh.praise;
				zanTag.praiserl = vh.praiseRL;
				zanTag.praise_num = vh.praise_num;
				vh.praiseRL.setTag(zanTag);
				vh.praiseRL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dianzan tag = (dianzan) v.getTag();
						// Disabled while the praise request runs. The next bind makes it clickable
						// again through setOnClickListener.
						tag.praiserl.setClickable(false);
						AsynckTaskSearchZan taskzan = new AsynckTaskSearchZan(
								SeUserListAdapter.this, context, tag.praise,
								tag.user, tag.praise_num, tag.praiserl);
						// The task receives the post's weibo_id and an empty string.
						taskzan.execute(new String[] { tag.user.getWeibo_id(),
								"" });

					}
				});

				// 名字
				vh.uname.setOnClickListener(new OnClickListener() {

					// uname belongs to the user sub-layout, which is hidden in post mode.
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								OthersUserIinfo.class);
						Bundle data = new Bundle();
						// Profile launches pass the saved "jid" preference as Jid and the author's
						// uid as Uid, in a bundle stored under "bundle". The user-row avatar
						// earlier passes only Uid.
						data.putString("Jid",
								Util.getstrPrefarence(context, "jid", ""));
						data.putString("Uid", user.getUid());
						intent.putExtra("bundle", data);
						context.startActivity(intent);
					}
				});

				// 头像
				vh.fase.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								OthersUserIinfo.class);
						Bundle data = new Bundle();
						data.putString("Jid",
								Util.getstrPrefarence(context, "jid", ""));
						data.putString("Uid", user.getUid());
						intent.putExtra("bundle", data);
						context.startActivity(intent);
					}
				});

				// 名字
				vh.name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								OthersUserIinfo.class);
						Bundle data = new Bundle();
						data.putString("Jid",
								Util.getstrPrefarence(context, "jid", ""));
						data.putString("Uid", user.getUid());
						intent.putExtra("bundle", data);
						context.startActivity(intent);

					}
				});

				// 时间
				vh.time.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								OthersUserIinfo.class);
						Bundle data = new Bundle();
						data.putString("Jid",
								Util.getstrPrefarence(context, "jid", ""));
						data.putString("Uid", user.getUid());
						intent.putExtra("bundle", data);
						context.startActivity(intent);
					}
				});

				// 头像
				vh.fase.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new click listener replaces the earlier one, so this handler is the
						// one the avatar actually runs. It opens the profile only while
						// ConnectivityManager reports an active network, and otherwise calls
						// Util.setNetworkMethod.
						if (cwjManager.getActiveNetworkInfo() != null) {

							Intent intent = new Intent(context,
									OthersUserIinfo.class);
							Bundle data = new Bundle();
							data.putString("Jid",
									Util.getstrPrefarence(context, "jid", ""));
							data.putString("Uid", user.getUid());
							intent.putExtra("bundle", data);
							context.startActivity(intent);
						} else {
							Util.setNetworkMethod(context);

						}
					}
				});

				// 名字
				vh.name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								OthersUserIinfo.class);
						Bundle data = new Bundle();
						data.putString("Jid",
								Util.getstrPrefarence(context, "jid", ""));
						data.putString("Uid", user.getUid());
						intent.putExtra("bundle", data);
						context.startActivity(intent);

					}
				});

				// 时间
				vh.time.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								OthersUserIinfo.class);
						Bundle data = new Bundle();
						data.putString("Jid",
								Util.getstrPrefarence(context, "jid", ""));
						data.putString("Uid", user.getUid());
						intent.putExtra("bundle", data);
						context.startActivity(intent);
					}
				});

				// 转发的 名字
				vh.tname.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								OthersUserIinfo.class);
						Bundle data = new Bundle();
						data.putString("Jid",
								Util.getstrPrefarence(context, "jid", ""));
						// The forwarded author's profile is opened with tid rather than the
						// poster's uid.
						data.putString("Uid", user.getTid());
						intent.putExtra("bundle", data);
						context.startActivity(intent);
					}
				});
			   // Media and delete handlers are attached only while a network is active. Otherwise
			   // they are cleared, so a recycled row can't fire the previous post's handler.
			   if (cwjManager.getActiveNetworkInfo() != null) {
					// 微博图片
					AppContext.showImage(context, vh.contentpic, Url.userInfo
							+ user.getPicurl());
					// 微博转发图片
					AppContext.showImage(context, vh.tpic, Url.userInfo
							+ user.getTtypepic());
					// 音乐播放
					vh.music.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
				
							// Type "4" media plays inside the app through jsObject. Type "3" is
							// passed as an ACTION_VIEW intent to whichever app can open the URL.
							// Both use Util.mediaUrl on picurl.
							if ("4".equals(user.getType())) {
								new jsObject(context).playNetMediaByBCyberPlayer(Util.mediaUrl(user.getPicurl()));

							} else if ("3".equals(user.getType())) {
								String url = Util.mediaUrl(user.getPicurl());
								Uri uri = Uri.parse(url);
								Intent m_intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(m_intent);
							}
						}
					});

					vh.Tmusic.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The same split applies to the forwarded media, using ttype and
							// ttypepic.
							if ("4".equals(user.getTtype())) {
								new jsObject(context).playNetMediaByBCyberPlayer(Util.mediaUrl(user.getTtypepic()));

							} else if ("3".equals(user.getTtype())) {
								String url = Util.mediaUrl(user.getTtypepic());
								Uri uri = Uri.parse(url);
								Intent m_intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(m_intent);
							}

						}
					});
					// 删除事件
					vh.del.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The delete tap is reported as code 4. The host is responsible for
							// any removal.
							SearchcallBack.open(4, user, position);

						}
					});
				} else {
					// Clearing the listeners leaves these views with no stale handler while
					// offline.
					vh.music.setOnClickListener(null);
					vh.Tmusic.setOnClickListener(null);
					vh.del.setOnClickListener(null);
				}

			} else {
				// Reached for any type other than "1" or "2". The row only shows this message
				// through Util.showMsg on each bind and keeps the recycled view's content.
				Util.showMsg(context, "网络不可用");
			}

		}
		// The same view object is returned, with its holder still attached as the tag for the next
		// reuse.
		return convertView;
	}

	/**
	 * Holds the views of both sub-layouts (user fields prefixed u, post fields unprefixed,
	 * forwarded fields prefixed t), so one layout serves both modes.
	 */
	private class ViewHolder {
		private TextView uname;
		private TextView ustate;
		private ImageView uhand;
		private ImageView ugfpic;
		private ImageView uvfpic;
		private FrameLayout ufl;

		private ImageView fase;
		private TextView name;
		private ImageView verify;
		private ImageView gfpic;
		private TextView from2;
		private TextView time;
		private TextView content;
		private ImageView contentpic;
		private ImageView praise;
		private TextView praise_num;
		private TextView comment_num;
		private TextView transmit_num;
		private RelativeLayout transmit;
		private RelativeLayout comment;
		private RelativeLayout praiseRL;
		private TextView tname;
		private ImageView tpic;
		private ImageView tgfpic;
		private ImageView tverify;
		private TextView tcontent;
		private LinearLayout userll;
		private LinearLayout weiboll;
		private ImageView music;
		private ImageView Tmusic;
		private LinearLayout content_ll;
		private LinearLayout transmit_ll;
		private ImageView del;

	}

	/** 关注按钮的标签数据 */
	class guanzhu {
		/**
		 * The frame is disabled during the follow request. state is the label that shows the
		 * follow status.
		 */
		public FrameLayout fl;
		public TextView state;
		public MicroblogUser user;
	}

	/** 点赞按钮的标签数据 */
	class dianzan {
		/**
		 * The praise area disabled during the request, plus the icon and count that show the
		 * praise status.
		 */
		private RelativeLayout praiserl;
		public ImageView praise;
		public TextView praise_num;
		public MicroblogUser user;
	}

	public SearchCallBack getSearchCallBack() {
		return SearchcallBack;
	}

	/**
	 * Must be set before any post-row tap reaches open, because those handlers call it without
	 * checking for null.
	 */
	public void setSearchCallBack(SearchCallBack callback) {
		SearchcallBack = callback;
	}

	public interface SearchCallBack {

		/**
		 * i is one of the action codes listed at the forward handler. user and position identify
		 * the tapped row.
		 */
		public void open(int i, MicroblogUser user, int position);

	}

}
