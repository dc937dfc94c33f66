/*
 * Lists the signed-in user's own microblog posts in a paged, pull-to-refresh list, using jid and
 * Uid read from preferences and type "3". Cached JSON for page 1 is shown first, then loadData
 * fetches in an AsyncTask and the statce value decides whether the result replaces the list (0) or
 * is appended as the next page (1). The field array is the list shared with the adapter and the
 * pop-up window, and handler receives delete results that remove items from it. Row actions open
 * reply, forward, detail or topic screens, and a result code of 21 from those screens triggers a
 * refresh.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.ResultDel;
import com.elberio.cfeduplatform.entity.TopicUser;
import com.elberio.cfeduplatform.entity.Userinfo;
import com.elberio.cfeduplatform.function.weibo.activity.PopupWindow.WeiBoAddPopWindow;
import com.elberio.cfeduplatform.function.weibo.adapter.MicroblogAllAdapter;
import com.elberio.cfeduplatform.function.weibo.adapter.MicroblogAllAdapter.TrasmitCallBack;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView.OnFirstVisibleItemListener;
import com.elberio.cfeduplatform.view.AutoListView.OnLoadListener;
import com.elberio.cfeduplatform.view.AutoListView.OnRefreshListener;
import com.elberio.cfeduplatform.view.SuperListView;
import com.elberio.cfeduplatform.view.SuperListView.SuperListViewCallBack;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyMicroblogList extends MyBaseActivity implements
		OnRefreshListener, OnLoadListener, OnClickListener {

	private MicroblogAllAdapter adapter = null;
	/**
	 * Shared by reference with the adapter and WeiBoAddPopWindow; onDestroy sets it to null, which
	 * is why the handler and loadData check it for null.
	 */
	private ArrayList<MicroblogUser> array = new ArrayList<MicroblogUser>();
	private FrameLayout listviewFL;
	/**
	 * Page to request next; reset to 1 on refresh, raised by onLoad, and lowered again when a page
	 * load fails.
	 */
	private int pageNo = 1;// 其他分页页数
	private SuperListView lstv = null;
	private AppContext mAppContext;
	private Userinfo user = new Userinfo();
	private FrameLayout back;
	private TextView name;
	private ImageView iv_news_back_top;
	private ConnectivityManager cwjManager;
	private PublicDialog loading;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj == null) {
					ToastUtil.getInstance(MyMicroblogList.this).showToast(
							"删除失败");
				} else {
					// A delete result: msg.arg2 carries the list position of the post, and status
					// "1" counts as success.
					ResultDel rd = (ResultDel) msg.obj;
					if (array == null)
						break;
					if ("1".equals(rd.getStatus())) {
						// Removes by index, so arg2 must still match the post's position in array
						// when the message arrives.
						array.remove(msg.arg2);
						adapter.notifyDataSetChanged();
						ToastUtil.getInstance(MyMicroblogList.this).showToast(
								rd.getMessage());
					} else {
						ToastUtil.getInstance(MyMicroblogList.this).showToast(
								"删除失败");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initWidget() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (actionBar != null)
			actionBar.hide();
		setContentView(R.layout.comment_model);
		initView();
		// Shows cached posts before the network load below, which runs as a refresh (statce 0) for
		// page 1.
		readDataCache(); // 读取缓存数据
		loadData(Util.getstrPrefarence(getApplicationContext(), "jid", ""),
				"3", Util.getstrPrefarence(getApplicationContext(), "Uid", ""),
				"1", false, true, 0);
	}

	public void initView() {
		loading = new PublicDialog(MyMicroblogList.this, getString(R.string.loading_text), 0);
		iv_news_back_top = (ImageView) findViewById(R.id.iv_news_back_top);
		listviewFL = (FrameLayout) findViewById(R.id.listview_FrameLayout);
		cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		name = (TextView) findViewById(R.id.hand_textView1_name);
		back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		name.setText(R.string.microblog_all_myweb);
		back.setOnClickListener(this);
		lstv = (SuperListView) findViewById(R.id.comment_superlistview);
		adapter = new MicroblogAllAdapter(this, handler, "", cwjManager,
				lstv.getAutoListView());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.getAutoListView().setPageSize(15);

		mAppContext = (AppContext) getApplicationContext();

		adapter.setCallBack(new TrasmitCallBack() {

			@Override
			public void open(int id, MicroblogUser user, int postion) {
				// id 1 builds a ComlistUser from the post, using the post's weibo_id as the
				// comment id and its uid as the reply target, then opens ReplyComment.
				if (id == 1) {

					ComlistUser us = new ComlistUser();
					us.setUname(user.getUname());
					us.setComment_id(user.getWeibo_id());
					us.setReply_uid(user.getUid());
					us.setWeibo_id(user.getWeibo_id());
					us.setUid(user.getUid());
					Intent intent = new Intent(MyMicroblogList.this,
							ReplyComment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("User", us);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 21);
				} else if (id == 2) {

					Intent intent = new Intent(MyMicroblogList.this,
							Transmit.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 21);
				} else if (id == 3) {

					// An empty or missing topic count means the post has no topic and opens the
					// plain detail screen; otherwise the topic screen opens instead.
					if ("".equals(user.getTopicnum())
							|| user.getTopicnum() == null) {
						Intent intent = new Intent(MyMicroblogList.this,
								Particulars.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, 21);
					} else {
						TopicUser topicuser = new TopicUser();
						// The topic name is wrapped in '#' marks, and this list closes itself
						// after opening the topic screen, so no result comes back for it.
						topicuser.setName("#" + user.getTopicname() + "#");
						topicuser.setTopic_id(user.getTopic_id());
						topicuser.setCount(user.getTopicnum());

						Intent intent = new Intent(MyMicroblogList.this,
								TopicParticula.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", topicuser);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						MyMicroblogList.this.finish();
					}

				} else if (id == 4) {// 弹出框

					// id 4 hands the pop-up the shared array, the handler and the row position,
					// which is what lets a delete come back as a message of code 1.
					new WeiBoAddPopWindow(MyMicroblogList.this, user,
							listviewFL, mAppContext, handler, postion, "",
							array);
				}
			}
		});

		lstv.getAutoListView().setOnFirstVisibleItemListener(
				new OnFirstVisibleItemListener() {
					@Override
					public void OnFirstVisibleItem(int firstVisibleItem) {
						// The back-to-top button stays hidden while one of the first three rows is
						// the first visible one.
						if (firstVisibleItem < 3)
							iv_news_back_top.setVisibility(View.GONE);
						else
							iv_news_back_top.setVisibility(View.VISIBLE);

					}
				});

		lstv.setCallBack(new SuperListViewCallBack() {
			@Override
			public void reload() {
				lstv.startAnimation();
				// Reload always starts again from page 1 as a replace (statce 0).
				pageNo = 1;
				loadData(Util.getstrPrefarence(getApplicationContext(), "jid",
						""), "3", Util.getstrPrefarence(
						getApplicationContext(), "Uid", ""), "1", false, true,
						0);
			}
		});

		iv_news_back_top.setOnClickListener(this);
	}

	/**
	 * @方法功能说明：读取缓存数据
	 * @return：void
	 */
	private void readDataCache() {
		// Guards the case where this runs before initView has set the context.
		if (mAppContext == null)
			mAppContext = (AppContext) getApplicationContext();
		// The key joins jid, Uid, type 3 and page 1. For jid "a" and Uid "7" the key is
		// "getLearnCircleLista_7_3_1".
		String key = "getLearnCircleList"
				+ Util.getstrPrefarence(this, "jid", "") + "_"
				+ Util.getstrPrefarence(this, "Uid", "") + "_3" + "_" + "1";
		// Returns the cached JSON string only while it is within AppContext.CACHE_TIME; the posts
		// are parsed from its "wlist" array.
		Object obj = mAppContext.cache.readObject(key,
				AppContext.CACHE_TIME);
		if (obj != null) {
			String msg = (String) obj;
			ArrayList<MicroblogUser> arraycache = JsonUtil.JsonMicroblogUser(
					msg, "wlist");
			// An empty or unparsable cache leaves the list untouched and relies on the network
			// load.
			if (null != arraycache && arraycache.size() > 0) {

				lstv.setVisibility(View.VISIBLE);
				array.clear();
				array.addAll(arraycache);
				adapter.data(array);
				lstv.setPositionView(0);
				lstv.getAutoListView().autoRefresh();
			}
		}
	}

	private void loadData(final String jid, final String type,
			final String uid, final String pageNo, final boolean isReadDb,
			final boolean isRefresh, final int statce) {
		// statce goes back to the UI thread as msg.what: 0 replaces the list, 1 appends a page,
		// and -1 marks an AppException whose object is put in msg.obj.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					ArrayList<MicroblogUser> arraym = mAppContext
							.getLearnCircleList(mAppContext, jid, type, uid,
									pageNo, "", isReadDb, isRefresh,
									networkHandler);
					msg.what = statce;
					msg.obj = arraym;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// A failed or empty page append lowers pageNo, so the next onLoad asks for the
				// same page; for example, a failed load of page 3 leaves pageNo at 2, and the next
				// scroll requests 3 again.
				if (statce == 1 && (msg.obj == null || msg.what == -1)) {
					MyMicroblogList.this.pageNo--;
					lstv.onLoadComplete();
				}

				// A null list only re-enables loading and stops the animation; the loading dialog
				// is dismissed only in the non-null branch.
				if (msg.obj == null) {
					lstv.setLoadEnable(true);
					lstv.stopAnimation(2);
				} else {
					// 出错时 obj 为 AppException，不是列表
					ArrayList<MicroblogUser> array = msg.obj instanceof ArrayList
							? (ArrayList<MicroblogUser>) msg.obj : null;

					// The local array declared above is the fetched page and hides the field, so
					// the field is reached through MyMicroblogList.this.
					switch (msg.what) {
					case -1:
						listviewFL.setVisibility(View.VISIBLE);
						lstv.stopAnimation(2);
						lstv.setLoadEnable(true);
						if (msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(mAppContext);
						}
						break;
					case 0:
						lstv.onRefreshComplete();// 刷新完成
						if (MyMicroblogList.this.array != null)
							MyMicroblogList.this.array.clear();
						// Position view 0 is used when the refreshed page has posts and 1 when it
						// is empty.
						if (array.size() > 0)
							lstv.setPositionView(0);
						else
							lstv.setPositionView(1);
						if (MyMicroblogList.this.array != null) {
							MyMicroblogList.this.array.addAll(array);
							adapter.data(MyMicroblogList.this.array, 1);
						}
						// Passes the size of this page only, not the total list, to the list view.
						lstv.setResultSize(array.size());
						adapter.notifyDataSetChanged();
						lstv.stopAnimation(1);
						break;
					// Append keeps the existing posts and adds the new page after them, using
					// adapter mode 2 where a refresh uses mode 1.
					case 1:
						lstv.onLoadComplete();
						if (MyMicroblogList.this.array != null) {
							MyMicroblogList.this.array.addAll(array);
							adapter.data(MyMicroblogList.this.array, 2);
						}
						lstv.setResultSize(array.size());
						adapter.notifyDataSetChanged();
						lstv.stopAnimation(1);
						break;
					}
					if (loading.isShowing())
						loading.dismiss();
				}
			}

		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onLoad() {
		pageNo++;
		loadData(Util.getstrPrefarence(this, "jid", ""), "3",
				Util.getstrPrefarence(this, "Uid", ""), pageNo + "", false,
				true, 1);
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData(Util.getstrPrefarence(this, "jid", ""), "3",
				Util.getstrPrefarence(this, "Uid", ""), pageNo + "", false,
				true, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_beck_LinearLayout:
			finish();
			break;
		case R.id.iv_news_back_top:
			lstv.setSelection(0);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Child screens opened with request 21 return 21 when the list should change; the dialog
		// is shown and page 1 is reloaded as a replace.
		if (requestCode == 21 && resultCode == 21) {
			if (null != loading)
				loading.show();
			onRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		// Setting array to null after clearing it lets the null checks in the handler and loadData
		// skip results that arrive after the screen is destroyed.
		if (array != null) {
			array.clear();
			array = null;
		}
		if (handler != null) {
			// Drops any pending delete result before the handler reference is cleared.
			handler.removeMessages(1);
			handler = null;
		}
		ToastUtil.getInstance(MyMicroblogList.this).cancelToast();
		super.onDestroy();
	}
}
