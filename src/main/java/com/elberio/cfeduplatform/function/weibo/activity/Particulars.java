/*
 * Shows one microblog post in detail, with a paged list of its forwards, comments or praises
 * beneath it. init reads the post from the intent bundle and fills a list header with its author,
 * text, media and any forwarded post. It then starts loadData, which fetches the post's counts
 * (and, when the bundle's "type" is "1", the whole post), and loadDatalist, which pages the list
 * chosen by the type field into array and the adapter. Praise results from Zan and results from
 * the WeiBoAddPopWindow popups come back through handler, which updates rows, counters and Muser.
 * fage records whether the user changed anything, and back navigation returns Muser with result
 * code 21 only in that case.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.HttpApi;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.jsObject;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.ResultDel;
import com.elberio.cfeduplatform.function.weibo.activity.PopupWindow.WeiBoAddPopWindow;
import com.elberio.cfeduplatform.function.weibo.adapter.ParticularsCommentAdapter;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.UtilDensity;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 微博详情
 */
public class Particulars extends MyBaseActivity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener {
	/**
	 * uid is the post author's id and id is the post's weibo id, both copied from Muser in init;
	 * jid comes from preferences and is sent with every request.
	 */
	private String uid, id, jid;

	/**
	 * The post on display. init reads it from the bundle, and loadData replaces it when tag is
	 * "1". Its counters and praise flag are kept in step with the header labels, and it is handed
	 * back to the caller on back navigation when fage is false.
	 */
	MicroblogUser Muser = null;

	/**
	 * 1-based page of the current list. Refreshes and tab switches reset it to 1, onLoad
	 * increments it, and a failed or empty load-more decrements it again so that the same page is
	 * requested next time.
	 */
	private int pageNo = 1;

	private AutoListView lstv = null;

	private FrameLayout back;
	/**
	 * Each network action checks getActiveNetworkInfo() for null first and shows a "network
	 * unavailable" message when it is null.
	 */
	ConnectivityManager cwjManager;

	private ImageView parise_IV;
	private LinearLayout ll, transmit_ll;
	/**
	 * fl is the view passed to every WeiBoAddPopWindow this activity opens.
	 */
	private RelativeLayout particlars_RL, transmit_RL, comment_RL, layoutLoad,
			relayLayout, commentLayout, praiseLayout, fl;

	private TextView title, name, time, content, transmit, comment, praise,
			from2, tname, tcontent;

	private ImageView fase, verify, gfpic, del, contentpic, tpic, tgfpic,
			tverify, music, Tmusic;

	private Resources resources;
	private AppContext mAppContext;
	/**
	 * Selects which list is shown and requested. The handler's praise branch and loadDatalist's
	 * count update both branch on it; it starts on the comment list.
	 */
	private String type = "2";// 1:转发2评论3点赞

	/**
	 * Rows of the current list. A tab switch clears it, a refresh replaces its contents, a
	 * load-more appends to it, and handler removes single rows after a deletion; onDestroy sets it
	 * to null.
	 */
	private ArrayList<ComlistUser> array = new ArrayList<ComlistUser>();

	private ParticularsCommentAdapter adapter = null;

	/**
	 * Stays true until the user forwards, comments, praises or opens a row action popup. Once it
	 * is false, both back paths put Muser in the result intent with code 21.
	 */
	private boolean fage = true;

	private AsyncBitmapLoader asyncBitmapLoader;

	boolean netSataus = true;

	/**
	 * Passed unchanged to each WeiBoAddPopWindow, together with handler.
	 */
	ArrayList<MicroblogUser> Userarray = new ArrayList<MicroblogUser>();

	/**
	 * Thread running the praise request; onDestroy interrupts it if it is still alive.
	 */
	Thread zanThr;

	/**
	 * loadTask always holds the most recent list load, so onPostExecute can compare itself against
	 * it and drop superseded results; acynctask holds the counts load from loadData.
	 */
	AsyncTask loadTask, acynctask;

	/**
	 * 200 dp converted to pixels for this screen, e.g. 400 px at a density of 2.0.
	 */
	private int size;

	/**
	 * Value of the bundle's "type" entry. When it is null the passed post is drawn at once in
	 * init; when it is "1" the header is drawn only after loadData returns the fetched post.
	 */
	private String tag = null;

	/**
	 * Runs on the main thread and receives results from Zan's thread and from the popups. A what
	 * code of 1 adjusts the forward count, 2 the comment count, 3 the praise state, and -1 reports
	 * an error.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj is checked before the what code, so any message without a result,
			// including a failed praise parse, shows the deletion-failure text.
			if (msg.obj == null) {
				Util.showMsg(Particulars.this, "删除失败");
			} else if (msg.what == 1) {
				ResultDel del = (ResultDel) msg.obj;
				if ("1".equals(del.getStatus())) {
					// arg2 is the index the popup was given: -3 for the post itself (from the
					// delete button) or position - 1 from onItemClick. Deleting the post finishes
					// with result 21. For a row, arg2 - 1 gives back the position - 2 index used
					// by onItemClick; for example, tapping position 5 passes 4 and removes index
					// 3.
					if(msg.arg2!=-3){
						array.remove(msg.arg2 - 1);
						adapter.notifyDataSetChanged();
						// A duration of 1 equals Toast.LENGTH_LONG; the server's num field carries
						// the new forward count.
						Toast.makeText(Particulars.this, del.getMessage(), 1)
								.show();
						transmit.setText("转发 " + del.getNum());
						Muser.setTranspond(del.getNum());
					}else{
						Intent intent = new Intent();
						setResult(21, intent);
						finish();
					}

				} else {
					Toast.makeText(Particulars.this, del.getMessage(), 1).show();
				}
			} else if (msg.what == 2) {
				ResultDel del = (ResultDel) msg.obj;
				if ("1".equals(del.getStatus())) {
					// Same index mapping as the forward branch: arg2 - 1 turns the popup's
					// position - 1 back into the array index.
					array.remove(msg.arg2 - 1);
					adapter.notifyDataSetChanged();
					Toast.makeText(Particulars.this, del.getMessage(), 1)
							.show();
					comment.setText("评论 " + del.getNum());
					Muser.setComment(del.getNum());
				} else {
					Toast.makeText(Particulars.this, del.getMessage(), 1).show();
				}
			} else if (msg.what == 3) {
				ResultDel del = (ResultDel) msg.obj;
				praise.setText("点赞" + del.getNum());
				Muser.setPreised(del.getNum());
				// Toggles the state recorded before the request. A post marked praised ("1") gets
				// the plain icon and is cleared, and any other value gets the highlighted icon and
				// is set to "1".
				if ("1".equals(Muser.getIspraised())) {
					parise_IV.setImageResource(R.drawable.zan);
					Muser.setIspraised("0");
				} else {
					parise_IV.setImageResource(R.drawable.zanhover);
					Muser.setIspraised("1");
				}
				// On the praise tab the list is reloaded once the praise result has arrived.
				if ("3".equals(type)) {
					pageNo = 1;
					loadDatalist(0, "3");
				}
			} else if (msg.what == -1) {
				// Error branch: re-enables list loading and shows the exception's own toast when
				// one is attached.
				lstv.setLoadEnable(true);
				if (msg.obj instanceof AppException) {
					((AppException) msg.obj).makeToast(mAppContext);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.particulars);
		resources = this.getResources();
		// init must follow setContentView, since it looks up views in the activity layout.
		init();
	}

	/**
	 * Binds views, reads the post, draws the header when allowed, then starts the counts load and
	 * the first comment page. Muser must arrive in the bundle under "user", because id and uid are
	 * read from it without a check.
	 */
	private void init() {
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(this
				.getApplicationContext());
		layoutLoad = (RelativeLayout) findViewById(R.id.loading);
		cwjManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		// Converts 200 dp to pixels; see the size field.
		size = UtilDensity.dip2px(this, 200.0F);
		// The header is inflated with no parent and attached to lstv later. Its views are found
		// through hearderViewLayout, while title, back, the bottom bar layouts, parise_IV and fl
		// come from the activity layout.
		View hearderViewLayout = LayoutInflater.from(this).inflate(
				R.layout.particuars_listhead, null);
		title = (TextView) findViewById(R.id.hand_textView1_name);
		title.setText(R.string.weibo_particulars);

		back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);

		fase = (ImageView) hearderViewLayout
				.findViewById(R.id.microblog_item_fase_imageView1);
		name = (TextView) hearderViewLayout
				.findViewById(R.id.microblog_item_nema_textView);
		verify = (ImageView) hearderViewLayout
				.findViewById(R.id.microblog_item_verify_imageView2);
		gfpic = (ImageView) hearderViewLayout
				.findViewById(R.id.microblog_item_gfpic_imageView2);
		from2 = (TextView) hearderViewLayout
				.findViewById(R.id.microblog_item_from2_TextView);
		time = (TextView) hearderViewLayout
				.findViewById(R.id.microblog_item_tiem_textView1);
		content = (TextView) hearderViewLayout
				.findViewById(R.id.particlars_content_extView1);
		transmit = (TextView) hearderViewLayout
				.findViewById(R.id.particlars_transmit_num_textView1);
		comment = (TextView) hearderViewLayout
				.findViewById(R.id.particlars_comment_num_textView1);
		praise = (TextView) hearderViewLayout
				.findViewById(R.id.particlars_praise_num_textView1);
		contentpic = (ImageView) hearderViewLayout
				.findViewById(R.id.particlars_contentpic_imageView1);
		del = (ImageView) hearderViewLayout.findViewById(R.id.microblog_del);
		ll = (LinearLayout) hearderViewLayout
				.findViewById(R.id.particlars_LinearLayout);
		transmit_RL = (RelativeLayout) findViewById(R.id.particlars_transmit_RelativeLayout1);
		comment_RL = (RelativeLayout) findViewById(R.id.particlars_comment_RelativeLayout);
		particlars_RL = (RelativeLayout) findViewById(R.id.particlars_RelativeLayout);

		tname = (TextView) hearderViewLayout
				.findViewById(R.id.particlars_Tname_textView1);
		tpic = (ImageView) hearderViewLayout
				.findViewById(R.id.particlars_Tcontent_Pic_imageView1);
		tgfpic = (ImageView) hearderViewLayout
				.findViewById(R.id.particlars_Tgpic_imageView1);
		tverify = (ImageView) hearderViewLayout
				.findViewById(R.id.particlars_Tvpic_imageView1);
		tcontent = (TextView) hearderViewLayout
				.findViewById(R.id.particlars_Tcontent_TextView);
		transmit_ll = (LinearLayout) hearderViewLayout
				.findViewById(R.id.particlars_transmit_LinearLayout);

		parise_IV = (ImageView) findViewById(R.id.particlars_imageView1);

		relayLayout = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.particulars_leftrelay);
		commentLayout = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.particulars_centercomment);
		praiseLayout = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.particulars_rightpraise);

		music = (ImageView) hearderViewLayout
				.findViewById(R.id.particlars_music_imageView1);
		Tmusic = (ImageView) hearderViewLayout
				.findViewById(R.id.particlars_Tmusic_imageView1);
		fl = (RelativeLayout) findViewById(R.id.FrameLayoutpic);
		// 获取传递的数据
		Bundle bundle = getIntent().getBundleExtra("bundle");
		mAppContext = (AppContext) getApplicationContext();
		if (bundle != null) {
			Muser = (MicroblogUser) bundle.getSerializable("user");
			tag= bundle.getString("type"); 
		}
		jid = Util.getstrPrefarence(this, "jid", "");
		id = Muser.getWeibo_id();
		uid = Muser.getUid();
		
		// Only a null tag draws the header here; for tag "1" the drawing happens in loadData's
		// onPostExecute with the fetched post.
		if(tag==null){
			initdata(Muser);}
		
		
		// Called before lstv is assigned. This works because onPostExecute is posted to the main
		// thread and cannot run until init has returned.
		loadData(true);

		lstv = (AutoListView) findViewById(R.id.particular_listView1);
		// The header is added before setAdapter, and onItemClick's index arithmetic counts it
		// among the list positions.
		lstv.addHeaderView(hearderViewLayout);// 将这个控件展示到ListView的头部
		// This overrides the praise icon that initdata chose from the praise count, using the
		// post's own praised flag instead.
		if ("1".equals(Muser.getIspraised())) {
			parise_IV.setImageResource(R.drawable.zanhover);
		} else {
			parise_IV.setImageResource(R.drawable.zan);
		}

		// 初始化数据
		adapter = new ParticularsCommentAdapter(this);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(this);
		// The first page is always the comment list, because type starts as "2"; statce 0 makes
		// the result replace array.
		loadDatalist(0, type);

		ll.setOnClickListener(this);
		transmit.setOnClickListener(this);
		comment.setOnClickListener(this);
		praise.setOnClickListener(this);
		transmit_RL.setOnClickListener(this);
		comment_RL.setOnClickListener(this);
		particlars_RL.setOnClickListener(this);
		back.setOnClickListener(this);
		music.setOnClickListener(this);
		Tmusic.setOnClickListener(this);
		fase.setOnClickListener(this);
		tname.setOnClickListener(this);
	}

	/**
	 * Fills the header from the given post. The avatar path is used as is when it already contains
	 * Url.userInfo; otherwise it is prefixed with it, but only when AppContext.imageLoader is
	 * initialised. A cached bitmap is rounded and shown at once, and otherwise the callback shows
	 * it when the load finishes.
	 */
	private void initdata(MicroblogUser Muser2) {
		if (Muser2 != null) {
			name.setText(Muser2.getUname() + "");
			if (!"".equals(Muser2.getPic()) && Muser2.getPic() != null) {
				if (Muser2.getPic().contains(Url.userInfo)) {
					if (fase != null) {
						Bitmap cachedImage = asyncBitmapLoader.loadBitmap(fase,
								Muser2.getPic(), new AsyncBitmapLoader.ImageCallBack() {

									public void imageLoad(ImageView imageView,
											Bitmap bitmap) {
										imageView
												.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
									}
								}, 40, 40, true);
						if (cachedImage != null) {
							fase.setImageBitmap(ImageUtils
									.toRoundBitmap(cachedImage));
							fase.postInvalidate();
						}
					}
				} else if (AppContext.imageLoader != null
						&& AppContext.imageLoader.isInited()) {
					if (fase != null) {
						Bitmap cachedImage = asyncBitmapLoader.loadBitmap(fase,
								Url.userInfo + Muser2.getPic(),
								new AsyncBitmapLoader.ImageCallBack() {

									public void imageLoad(ImageView imageView,
											Bitmap bitmap) {
										imageView
												.setImageBitmap(ImageUtils
														.toRoundBitmap(bitmap));
									}
								}, 40, 40, true);
						if (cachedImage != null) {
							fase.setImageBitmap(ImageUtils
									.toRoundBitmap(cachedImage));
							fase.postInvalidate();
						}

					}
				}
			}
			// A non-empty vfpic shows the verify badge. A non-empty gfpic shows the gfpic badge
			// and also switches the name to the guanfang_textbg colour.
			if (!"".equals(Muser2.getVfpic()) && Muser2.getVfpic() != null) {
				verify.setVisibility(View.VISIBLE);
			} else {
				verify.setVisibility(View.GONE);
			}
			if (!"".equals(Muser2.getGfpic()) && Muser2.getGfpic() != null) {
				gfpic.setVisibility(View.VISIBLE);
				name.setTextColor(getResources().getColor(
						R.color.guanfang_textbg));
			} else {
				gfpic.setVisibility(View.GONE);
				name.setTextColor(getResources().getColor(R.color.weibo_name));
			}

			// from2 "1" shows "from computer"; any other value, including null, shows "from
			// phone".
			if ("1".equals(Muser2.getFrom2())) {
				from2.setText("来自电脑");
			} else {
				from2.setText("来自手机");
			}

			time.setText(Muser2.getCtime());

			// Chooses the icon from the praise count. On the tag "1" path this choice stands; on
			// the tag-null path init replaces it right afterwards.
			if (!"0".equals(Muser2.getPreised())) {
				parise_IV.setImageResource(R.drawable.zanhover);
			} else {
				parise_IV.setImageResource(R.drawable.zan);
			}
			// Content is parsed for emoji spans and the picture is hidden. The type checks below
			// may show it again (type "1") or show the music view instead (types "4" and "3", each
			// with its own icon); taps on the music view are handled by type in onClick.
			if (!"".equals(Muser2.getContent())
					&& Muser2.getContent() != null) {
				SpannableString spannableString = ParseEmojiMsgUtil
						.getExpressionString(this, Muser2.getContent(),
								Muser2.getUid());
				content.setText(spannableString);
				contentpic.setVisibility(View.GONE);
			}
			if ("1".equals(Muser2.getType())) {
				contentpic.setVisibility(View.VISIBLE);
				if (!"".equals(Muser2.getPicurl())
						&& Muser2.getPicurl() != null) {
					contentpic.setVisibility(View.VISIBLE);
					AppContext.setimge(contentpic, (Url.userInfo + Muser2
							.getThumburl()), this);

				}

			} else if ("4".equals(Muser2.getType())) {
				if (!"".equals(Muser2.getPicurl())
						&& Muser2.getPicurl() != null) {
					contentpic.setVisibility(View.GONE);
					music.setVisibility(View.VISIBLE);
					music.setImageResource(R.drawable.audio);

				}

			} else if ("3".equals(Muser2.getType())) {
				if (!"".equals(Muser2.getPicurl())
						&& Muser2.getPicurl() != null) {
					music.setVisibility(View.VISIBLE);
					contentpic.setVisibility(View.GONE);
					music.setVisibility(View.VISIBLE);
					music.setImageResource(R.drawable.voidimg);

				}

			}

			// The forwarded block appears only when transpond_id is neither null nor "0".
			if ("0".equals(Muser2.getTranspond_id())
					|| Muser2.getTranspond_id() == null) {
				transmit_ll.setVisibility(View.GONE);
			} else {
				transmit_ll.setVisibility(View.VISIBLE);
				tname.setText(Muser2.getTname());
				if (!"".equals(Muser2.getTconent())
						&& Muser2.getTconent() != null) {
					SpannableString spannableString = ParseEmojiMsgUtil
							.getExpressionString(this, Muser2.getTconent(),
									Muser2.getUid());
					tcontent.setText(spannableString);

				}

				// Both forwarded media views are hidden first, so only the branch matching ttype
				// shows one.
				tpic.setVisibility(View.GONE);
				Tmusic.setVisibility(View.GONE);
				if (!"".equals(Muser2.getTvfpic())
						&& Muser2.getTvfpic() != null) {
					tverify.setVisibility(View.VISIBLE);
				} else {
					tverify.setVisibility(View.GONE);
				}
				if (!"".equals(Muser2.getTgfpic())
						&& Muser2.getTgfpic() != null) {
					tgfpic.setVisibility(View.VISIBLE);
					tname.setTextColor(getResources().getColor(
							R.color.guanfang_textbg));
				} else {
					tgfpic.setVisibility(View.GONE);
					tname.setTextColor(getResources().getColor(
							R.color.weibo_name));
				}
				if ("1".equals(Muser2.getTtype())) {
					if (!"".equals(Muser2.getTthumburl())
							&& Muser2.getTthumburl() != null) {
						tpic.setVisibility(View.VISIBLE);
					}
					if (!"".equals(Muser2.getTthumburl())
							&& Muser2.getTthumburl() != null) {
						AppContext.setimge(tpic,
								(Url.userInfo + Muser2.getTthumburl()), this);

					}

				}

				if ("4".equals(Muser2.getTtype())) {
					if (!"".equals(Muser2.getTtypepic())
							&& Muser2.getTtypepic() != null) {
						tpic.setVisibility(View.GONE);
						Tmusic.setVisibility(View.VISIBLE);
						Tmusic.setImageResource(R.drawable.audio);
					}

				} else if ("3".equals(Muser2.getTtype())) {
					if (!"".equals(Muser2.getTtypepic())
							&& Muser2.getTtypepic() != null) {
						tpic.setVisibility(View.GONE);
						Tmusic.setVisibility(View.VISIBLE);
						Tmusic.setImageResource(R.drawable.voidimg);
					}

				}

			}
		}
		// These listeners are set here because contentpic, tpic and del are configured only in
		// initdata. LinkMovementMethod makes the link spans in both texts clickable.
		contentpic.setOnClickListener(this);
		tpic.setOnClickListener(this);
		del.setOnClickListener(this);
		content.setMovementMethod(LinkMovementMethod.getInstance());
		tcontent.setMovementMethod(LinkMovementMethod.getInstance());

		// After the thumbnails, the full picture URLs are loaded with showImage. It reads the
		// field Muser, which is the same object passed in at both call sites.
		if (Muser != null) {
			String picurl = Muser.getPicurl();
			if (picurl != null && !picurl.equals("")) {
				AppContext.showImage(this, contentpic, Url.userInfo
						+ Muser.getPicurl());
			}

			String Ttypepic = Muser.getTtypepic();
			if (Ttypepic != null && !Ttypepic.equals("")) {
				AppContext.showImage(this, tpic, Url.userInfo
						+ Muser.getTtypepic());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same result logic as the back key in onKeyDown.
		case R.id.hand_beck_LinearLayout:
			Intent intent6 = new Intent();
			if (!fage) {
				intent6.putExtra("user", Muser);
				setResult(21, intent6);
			}

			finish();

			break;
		case R.id.microblog_item_fase_imageView1:
			Intent userintent = new Intent(this, OthersUserIinfo.class);
			Bundle userbundle = new Bundle();
			userbundle.putString("Uid", uid);
			userintent.putExtra("bundle", userbundle);
			startActivity(userintent);
			break;
		// Opens the post's action popup with index -3 and type "3"; the handler's -3 branch then
		// finishes the activity.
		case R.id.microblog_del:

			if (cwjManager.getActiveNetworkInfo() != null) {
				new WeiBoAddPopWindow(Particulars.this, Muser, fl, mAppContext,
						handler, -3, "3", Userarray);// 微博可删除
			} else {
				Util.showMsg(Particulars.this, "网络不可用");
			}
			break;
		// Type "4" media plays through jsObject, and type "3" opens the media URL with
		// ACTION_VIEW; other types do nothing.
		case R.id.particlars_music_imageView1:
			if (cwjManager.getActiveNetworkInfo() != null) {
				if ("4".equals(Muser.getType())) {
					jsObject jsObject = new jsObject(this);
					jsObject.playNetMediaByBCyberPlayer(Util.mediaUrl(Muser.getPicurl()));
				} else if ("3".equals(Muser.getType())) {
					String url = Util.mediaUrl(Muser.getPicurl());
					Uri uri = Uri.parse(url);
					Intent m_intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(m_intent);
				}

			}else{Util.showMsg(this, "网络不可用");}
			break;

		case R.id.particlars_Tname_textView1:
			Intent tuserintent = new Intent(this, OthersUserIinfo.class);
			Bundle tuserbundle = new Bundle();
			tuserbundle.putString("Uid", Muser.getTid());
			tuserintent.putExtra("bundle", tuserbundle);
			startActivity(tuserintent);
			break;
		case R.id.particlars_Tmusic_imageView1:
			if (cwjManager.getActiveNetworkInfo() != null) {
				if ("4".equals(Muser.getTtype())) {
					jsObject jsObject = new jsObject(this);
					jsObject.playNetMediaByBCyberPlayer(Util.mediaUrl(Muser.getTtypepic()));
				} else if ("3".equals(Muser.getTtype())) {
					Uri uri = Uri.parse(Util.mediaUrl(Muser.getTtypepic()));
					Intent m_intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(m_intent);

				}
			}else{Util.showMsg(this, "网络不可用");}
			break;

		// 转发
		case R.id.particlars_transmit_num_textView1:
			if (array.size() > 0) {
				array.clear();
			}
			praise.setTextColor(resources.getColor(R.color.particulars_text1));
			transmit.setTextColor(resources.getColor(R.color.particulars_text));
			comment.setTextColor(resources.getColor(R.color.particulars_text1));
			type = "1";
			pageNo = 1;
			loadDatalist(0, type);
			relayLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			praiseLayout.setVisibility(View.GONE);

			break;
		// 评论
		case R.id.particlars_comment_num_textView1:
			if (array.size() > 0) {
				array.clear();
			}
			praise.setTextColor(resources.getColor(R.color.particulars_text1));
			transmit.setTextColor(resources.getColor(R.color.particulars_text1));
			comment.setTextColor(resources.getColor(R.color.particulars_text));
			type = "2";
			pageNo = 1;
			loadDatalist(0, type);
			relayLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			praiseLayout.setVisibility(View.GONE);
			break;
		// 点赞
		case R.id.particlars_praise_num_textView1:
			if (array.size() > 0) {
				array.clear();
			}
			praise.setTextColor(resources.getColor(R.color.particulars_text));
			transmit.setTextColor(resources.getColor(R.color.particulars_text1));
			comment.setTextColor(resources.getColor(R.color.particulars_text1));
			type = "3";
			pageNo = 1;
			loadDatalist(0, type);
			relayLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			praiseLayout.setVisibility(View.VISIBLE);
			break;
		// 转发
		case R.id.particlars_transmit_RelativeLayout1:

			// Opens the forward screen with request 21. fage is cleared at once, so back returns
			// Muser even if that screen is cancelled.
			Intent intent = new Intent(this, Transmit.class);
			Bundle bundle = new Bundle();

			bundle.putSerializable("user", Muser);
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, 21);// 回调参数21
			fage = false;
			break;
		// 评论
		case R.id.particlars_comment_RelativeLayout:
			// Replies go to the post itself: comment_id is set to the weibo id and the reply
			// target is the author.
			ComlistUser comuser = new ComlistUser();
			comuser.setUname(Muser.getUname());
			comuser.setComment_id(Muser.getWeibo_id());
			comuser.setReply_uid(Muser.getUid());
			comuser.setWeibo_id(Muser.getWeibo_id());

			comuser.setUid(Muser.getUid());
			Intent intent1 = new Intent(this, ReplyComment.class);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("User", comuser);
			intent1.putExtra("bundle", bundle1);
			startActivityForResult(intent1, 21);// 回调参数21
			fage = false;
			break;
		// 点赞
		case R.id.particlars_RelativeLayout:
			fage = false;
			Zan();
			break;

		default:
			break;
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param isRefresh
	 */
	private void loadData(final boolean isRefresh) {

		acynctask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					 HashMap<String, String> paramMap = new HashMap<String,
					 String>();
					 paramMap.put("page", pageNo + "");
					 paramMap.put("pagerows", "1");
					 paramMap.put("uid", uid);
					 paramMap.put("type", "1");
					 paramMap.put("id", id);
					String jsonString = mAppContext.getWeiboIinfoCList(
							mAppContext, jid, uid, "1", id, type, handler,
							isRefresh);
					if (jsonString != null && !jsonString.equals("")) {
						msg.obj = JsonUtil.MicroblogUse(jsonString);
						msg.what = 1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					// 获取数据异常
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// An empty reply leaves obj null, which blanks all three counters and re-enables
				// loading.
				if (msg.obj == null) {
					lstv.setLoadEnable(true);
					comment.setText("评论 " + "");
					transmit.setText("转发 " + "");
					praise.setText("点赞 " + "");

				} else if (msg.what == 1) {
					lstv.setLoadEnable(true);
					MicroblogUser Muse = (MicroblogUser) msg.obj;
					// Only tag "1" replaces Muser and draws the header at this point; the three
					// counters are always taken from the fetched post.
					if(tag!=null&&tag.equals("1")){
						Muser=Muse;
					initdata(Muser);
					}
					comment.setText("评论 " + Muse.getComment());
					transmit.setText("转发 " + Muse.getTranspond());
					praise.setText("点赞 " + Muse.getPreised());
					
				} else if (msg.what == -1) {
					comment.setText("评论 " + "");
					transmit.setText("转发 " + "");
					praise.setText("点赞 " + "");
					lstv.setLoadEnable(true);
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(mAppContext);
					}
					return;
				}

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}.execute();
	}

	/**
	 * 点赞
	 */
	private void Zan() {

		try {
			zanThr = new Thread(new Runnable() {
				@Override
				public void run() {
					// The current user's jid and Uid are read from preferences on the worker
					// thread.
					String str = mAppContext.Dopraise(
							mAppContext,
							Util.getstrPrefarence(Particulars.this, "jid", ""),
							Util.getstrPrefarence(Particulars.this, "Uid", ""),
							Muser.getWeibo_id(), networkHandler);
					ResultDel resultp = JSONObject.parseObject(str,
							ResultDel.class);
					Util.msg(handler, 3, resultp);
				}
			});
			zanThr.start();
		} catch (Exception e) {
			e.printStackTrace();
			Util.msg(handler, -1, e);
		}

	}

	/**
	 * 获取转发，评论，点赞数据
	 */
	private void loadDatalist(final int statce, final String type) {

		loadTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					// 定义参数
					 HashMap<String, String> paramMap = new HashMap<String,String>();
					 paramMap.put("page", pageNo + "");
					 paramMap.put("pagerows", "10");
					 paramMap.put("uid", uid);
					 paramMap.put("type", type);
					 paramMap.put("id", id);
					String jsonString = mAppContext.getWeiboIinfoCList(
							mAppContext, jid, uid, pageNo + "", id, type,
							networkHandler, true);
					// The mode goes into what before parsing, so a successful result carries it to
					// onPostExecute; an AppException overwrites it with -1.
					msg.what = statce;
					// 对协议真实数据分析处理
					if ("1".equals(type) && jsonString != null
							&& !jsonString.equals("")) {
						msg.obj = JsonUtil.JsonTransmitUser(jsonString);
					} else if ("2".equals(type) && jsonString != null
							&& !jsonString.equals("")) {
						msg.obj = JsonUtil.JsonComlistUser(jsonString);
					} else if ("3".equals(type) && jsonString != null
							&& !jsonString.equals("")) {
						msg.obj = JsonUtil.Jsonpraised(jsonString);
					}
				} catch (AppException e) {
					e.printStackTrace();
					// 获取数据异常
					msg.what = -1;
					msg.obj = e;
					return msg;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// onPause may cancel the task, and a cancelled or superseded result is dropped here;
				// a superseded load-more still ends the list's loading state.
				if (isCancelled() || loadTask != this) {
					if (statce == 1) {
						lstv.onLoadComplete();
					}
					return;
				}
				// The loading overlay is hidden only for a current, uncancelled result.
				layoutLoad.setVisibility(View.GONE);
				// A failed or empty load-more rolls the page back; for example, a failure on page
				// 3 sets pageNo to 2, and the next onLoad asks for 3 again.
				if (statce == 1 && (msg.obj == null || msg.what == -1)) {
					pageNo--;
					lstv.onLoadComplete();
				}
				if (msg.obj == null) {
					lstv.setLoadEnable(true);

				} else {
					switch (msg.what) {
					case -1:
						lstv.setLoadEnable(true);
						if (msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(mAppContext);
						}
						break;
					// Refresh path: the new rows replace array and go to the adapter, and the row
					// count is passed to lstv.
					case 0:
						@SuppressWarnings("unchecked")
						ArrayList<ComlistUser> result = (ArrayList<ComlistUser>) msg.obj;
						lstv.onRefreshComplete();
						if (array != null) {
							array.clear();
							array.addAll(result);
							adapter.setdata(array, type);
						}
						lstv.setResultSize(result.size());

						// Counts are updated from a refreshed page only when it is non-empty and
						// shorter than a page (so it holds them all); an empty reply or a full page
						// keeps the previous label.
						if (result != null && result.size() > 0 && result.size() < HttpApi.ListRowNums) {
							if ("3".equals(type)) {
								praise.setText("点赞" + result.size());
								Muser.setPreised(result.size() + "");
							} else if ("2".equals(type)) {
								comment.setText("评论 " + result.size());
								Muser.setComment(result.size() + "");
							} else if ("1".equals(type)) {
								transmit.setText("转发 " + result.size());
								Muser.setTranspond(result.size() + "");
							}

						}
						break;
					// 加载更多数据
					case 1:
						// Load-more path: rows are appended and the adapter gets the whole list
						// again.
						ArrayList<ComlistUser> result2 = (ArrayList<ComlistUser>) msg.obj;
						lstv.onLoadComplete();
						if (array != null) {
						array.addAll(result2);
						adapter.setdata(array, type);
							}
						lstv.setResultSize(result2.size());
							break;
						
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}
		}.execute();
	}

	@Override
	public void onLoad() {
		// Incremented before the request; onPostExecute undoes it if the page fails or comes back
		// empty.
		pageNo++;
		// 获取转发，评论，点赞数据加载数据
		loadDatalist(1, type);
	}

	@Override
	public void onRefresh() {
		// Restarts at page 1 with statce 0, so the result replaces the rows.
		pageNo = 1;
		// 获取转发，评论，点赞数据加载数据
		loadDatalist(0, type);
	}

	/**
	 * 转发、评论和点赞列表的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps a list position to a row. One row always gives index 0. Two rows give index 0 for
		// position 2 and index 1 otherwise. Three or more give position - 2, with positions below
		// 2 ignored and fage restored. The popup receives position - 1, which the handler turns
		// back into the same index after a deletion.
		if (array.size() > 0) {
			boolean wasFage = fage;
			fage = false;
			ComlistUser Cuser = null;
			if (array.size() == 1) {
				Cuser = array.get(0);
			} else if (array.size() == 2) {
				if (position == 2) {
					Cuser = array.get(0);
				} else {
					Cuser = array.get(1);
				}
			} else if (position >= 2) {
				Cuser = array.get(position - 2);
			} else {
				fage = wasFage;
				return;
			}
			if (cwjManager.getActiveNetworkInfo() != null) {
				// On the forward list a popup opens only if the row's author or the post's author
				// is the current user (preference "Uid"); the popup gets the forward's own weibo
				// id.
				if ("1".equals(type)) {
					if (Cuser.getUid().equals(
							Util.getstrPrefarence(this, "Uid", ""))) {
						MicroblogUser micuser = new MicroblogUser();
						micuser.setUid(Cuser.getUid());
						// 昵称
						micuser.setUname(Cuser.getUname());
						// 该条内容
						micuser.setContent(Cuser.getContent());
						// 该条ID
						micuser.setWeibo_id(Cuser.getWeibo_id());
						WeiBoAddPopWindow addPopWindow = new WeiBoAddPopWindow(
								this, micuser, fl, mAppContext, handler,
								position - 1, "2", Userarray);// 删除转发
						addPopWindow.setCuser(Cuser);
					} else {
						if (Muser.getUid().equals(
								Util.getstrPrefarence(this, "Uid", ""))) {
							MicroblogUser micuser = new MicroblogUser();
							micuser.setUid(Cuser.getUid());
							// 昵称
							micuser.setUname(Cuser.getUname());
							// 该条内容
							micuser.setContent(Cuser.getContent());
							// 该条ID
							micuser.setWeibo_id(Cuser.getWeibo_id());
							WeiBoAddPopWindow addPopWindow = new WeiBoAddPopWindow(
									this, micuser, fl, mAppContext, handler,
									position - 1, "2", Userarray);// 删除转发
							addPopWindow.setCuser(Cuser);
						}
					}

				} else if ("2".equals(type)) {
					// 评论主键ID
					MicroblogUser micuser = new MicroblogUser();
					micuser.setUid(Cuser.getUid());
					micuser.setReply_uid(Cuser.getUid());
					// 昵称
					micuser.setUname(Cuser.getUname());
					// 该条评论内容
					micuser.setContent(Cuser.getContent());
					// 该条评论ID
					micuser.setWeibo_id(Cuser.getComment_id());
					WeiBoAddPopWindow addPopWindow = new WeiBoAddPopWindow(
							this, micuser, fl, mAppContext, handler,
							position - 1, "1", Userarray);// 评论
					addPopWindow.setCuser(Cuser);

				} else if ("3".equals(type)) {
					// Praise rows only open the user's profile, which changes nothing, so fage
					// goes back to its earlier value.
					fage = wasFage;
					Intent intent = new Intent(this, OthersUserIinfo.class);
					Bundle bundle = new Bundle();
					bundle.putString("Jid", Cuser.getJid());
					bundle.putString("Uid", Cuser.getUid());
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			} else {
				Util.showMsg(this, "网络不可用");
			}

		}
	}

	/**
	 * 转发和评论页面的数据回传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 21 with result 21 reloads the counts and the first page of the current
		// list, then scrolls to the top.
		if (resultCode == 21 && requestCode == 21) {
			loadData(true);
			pageNo = 1;
			loadDatalist(0, type);
			lstv.setSelection(0);
		}
	}

	// 监听退出键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, not repeats; Muser is returned only when fage is
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (!fage) {
				intent.putExtra("user", Muser);
				setResult(21, intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initWidget() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a running list load is cancelled; acynctask and the praise thread keep running.
		if (loadTask != null
				&& loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);// 任务终止
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the bitmap loader, interrupts the praise thread and drops pending handler
		// messages before the list and adapter are released.
		if (asyncBitmapLoader != null) {
			asyncBitmapLoader.destoreAsync();
		}
		if (zanThr != null && zanThr.isAlive()) {
			zanThr.interrupt();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (array != null) {
			array.clear();
			array = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		// Queued messages for each code handler uses (1, 2, 3 and -1) are removed, and then the
		// handler reference is dropped.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(3);
			handler.removeMessages(2);
			handler.removeMessages(-1);
			handler = null;
		}
	}
}
