/*
 * Shows a paged list of microblog entries under the title "收藏". It fills the list from a cached
 * first page, then fetches page 1 in the background. A background task calls
 * AppContext.getAollectList and posts the result back on the main thread, where it either replaces
 * the shared array (refresh) or appends to it (next page). Adapter callbacks open reply, forward,
 * topic, detail or popup screens. A Handler removes an entry from the same array after a deletion
 * result.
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
import android.view.View;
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
import com.elberio.cfeduplatform.function.weibo.activity.PopupWindow.WeiBoAddPopWindow;
import com.elberio.cfeduplatform.function.weibo.adapter.MicroblogAllAdapter;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AollectActivity extends MyBaseActivity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private ImageView iv_news_back_top;
	private ConnectivityManager cwjManager;
	private TextView title;
	private FrameLayout back;
	private MicroblogAllAdapter adapter = null;
	/**
	 * Shared backing list for the adapter. A refresh replaces it, a next-page load appends to it,
	 * the handler removes an entry from it, and it is passed to the popup window. onDestroy sets
	 * it to null.
	 */
	ArrayList<MicroblogUser> array = new ArrayList<MicroblogUser>();
	/**
	 * Last requested page. onLoad increments it before fetching, refresh and reload reset it to 1,
	 * and a failed next-page load decrements it.
	 */
	private int pageNo = 1;
	private SuperListView lstv = null;
	private AppContext mAppContext;
	private FrameLayout listviewFL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (actionBar != null) {
			actionBar.hide();
		}
		setContentView(R.layout.comment_model);
		// 读取缓存，并展示
		initView();
		// The cached page is shown before the network request so the list is not empty while
		// loading. mAppContext is already set in initView at this point.
		readDataCache();
		loadData("1", 0, true);
	}

	private void initView() {
		iv_news_back_top = (ImageView) findViewById(R.id.iv_news_back_top);
		listviewFL = (FrameLayout) findViewById(R.id.listview_FrameLayout);
		cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		title = (TextView) findViewById(R.id.hand_textView1_name);
		title.setText("收藏");
		back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		lstv = (SuperListView) findViewById(R.id.comment_superlistview);

		adapter = new MicroblogAllAdapter(AollectActivity.this, handler, "3",
				cwjManager, lstv.getAutoListView());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);

		back.setOnClickListener(this);
		// The code i selects the action. 1 and 2 open the reply and forward screens for request
		// code 21. 3 opens the topic page when topicnum is non-empty, otherwise the detail page. 4
		// opens a popup that shares array and handler. 5 opens the detail page with type "1".
		// Cases 3 and 5 finish this activity.
		adapter.setCallBack(new MicroblogAllAdapter.TrasmitCallBack() {
			@Override
			public void open(int i, MicroblogUser user, int position) {
				if (i == 1) {
					ComlistUser comuser = new ComlistUser();
					comuser.setUname(user.getUname());
					comuser.setComment_id(user.getWeibo_id());
					comuser.setReply_uid(user.getUid());
					comuser.setWeibo_id(user.getWeibo_id());
					comuser.setUid(user.getUid());
					Intent intent1 = new Intent(AollectActivity.this,
							ReplyComment.class);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("User", comuser);
					intent1.putExtra("bundle", bundle1);
					startActivityForResult(intent1, 21);

				} else if (i == 2) {
					Intent intent = new Intent(AollectActivity.this,
							Transmit.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 21);
				} else if (i == 3) {// 进入详情页
					// "".equals(null) is false, so a null topicnum passes the first test and is
					// rejected by the null check.
					if (!"".equals(user.getTopicnum())
							&& user.getTopicnum() != null) {
						TopicUser topicuser = new TopicUser();
						topicuser.setName("#" + user.getTopicname() + "#");
						topicuser.setTopic_id(user.getTopic_id());
						topicuser.setCount(user.getTopicnum());
						Intent intent = new Intent(AollectActivity.this,
								TopicParticula.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", topicuser);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						AollectActivity.this.finish();
					} else {
						Intent intent = new Intent(AollectActivity.this,
								Particulars.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						AollectActivity.this.finish();
					}
				} else if (i == 4) {
					WeiBoAddPopWindow addPopWindow = new WeiBoAddPopWindow(
							AollectActivity.this, user,
							AollectActivity.this.listviewFL, mAppContext,
							handler, position, "4", array);
					addPopWindow.setAdapter(adapter);

				} else if (i == 5) {// 进入详情页
					Intent intent = new Intent(AollectActivity.this,
							Particulars.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", "1");
					bundle.putSerializable("user", user);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					AollectActivity.this.finish();
				}
			}
		});
		// This is assigned after the callback is registered, but case 4 reads mAppContext only
		// when an item is clicked, so it is set by then.
		mAppContext = (AppContext) getApplicationContext();
		lstv.getAutoListView().setOnFirstVisibleItemListener(
				new AutoListView.OnFirstVisibleItemListener() {

					@Override
					public void OnFirstVisibleItem(int firstVisibleItem) {
						// The back-to-top icon appears once the first visible index reaches 3, for
						// example when scrolled to index 3 or beyond.
						if (firstVisibleItem < 3) {
							iv_news_back_top.setVisibility(View.GONE);
						} else {
							iv_news_back_top.setVisibility(View.VISIBLE);
						}

					}
				});
		lstv.setCallBack(new SuperListView.SuperListViewCallBack() {

			@Override
			public void reload() {
				lstv.startAnimation();
				// A reload restarts paging from page 1, just like a pull-to-refresh.
				pageNo = 1;
				loadData("1", 0, true);
			}
		});
		iv_news_back_top.setOnClickListener(this);
	}

	private void readDataCache() {
		if (mAppContext == null) {
			mAppContext = (AppContext) getApplicationContext();
		}

		// The key combines the stored jid and Uid with the fixed page 1. For jid "a" and Uid "b"
		// it gives "getAollectLista_b_1", so only the first page is read from cache.
		String cacheKey = "getAollectList"
				+ Util.getstrPrefarence(this, "jid", "")
				+ "_"
				+ Util.getstrPrefarence(this, "Uid", "") + "_" + 1;

		// The second argument is 1000*60*60 = 3,600,000, one hour in milliseconds.
		String result = (String) mAppContext.cache.readObject(cacheKey, 1000 * 60 * 60);
		if (result != null) {
			ArrayList<MicroblogUser> jsonarray = JsonUtil
					.JsonMicroblogUser(result, "wlist");
			if (jsonarray != null && jsonarray.size() > 0) {
				lstv.setVisibility(View.VISIBLE);
				array.clear();
				array.addAll(jsonarray);
				adapter.data(array);
				lstv.setPositionView(0);
				lstv.getAutoListView().autoRefresh();
			}
		}
	}

	// statce: -1 error, 0 first page / refresh, 1 next page
	private void loadData(final String pageNo, final int statce,
			final boolean isRefresh) {

		// The fetch runs off the main thread. Its outcome is packed into a Message: what is statce
		// with the list on success, or -1 with the AppException on failure.
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					ArrayList<MicroblogUser> arraym = mAppContext
							.getAollectList(mAppContext, Util.getstrPrefarence(
									AollectActivity.this, "jid", ""),
									Util.getstrPrefarence(AollectActivity.this,
											"Uid", ""), pageNo,
											networkHandler, isRefresh);
					msg.what = statce;
					msg.obj = arraym;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@SuppressWarnings("unchecked")
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// result is null when obj holds an exception or anything that is not a list.
				ArrayList<MicroblogUser> result = msg.obj instanceof ArrayList
						? (ArrayList<MicroblogUser>) msg.obj : null;

				// A null list that did not come from an exception only re-enables loading and
				// stops the animation with 2. It shows no toast and does not roll back pageNo.
				if (result == null && msg.what != -1) {
					lstv.setLoadEnable(true);
					lstv.stopAnimation(2);
				} else {
					switch (msg.what) {
					case -1:
						if (statce == 1) {
							// Undoing onLoad's increment means the next scroll retries the same
							// page. For example, a failed load of page 3 sets pageNo back to 2,
							// and the next onLoad asks for 3 again.
							AollectActivity.this.pageNo--;
							lstv.onLoadComplete();
						}
						lstv.setLoadEnable(true);
						lstv.stopAnimation(2);
						if (msg.obj instanceof AppException)
							((AppException) msg.obj)
							.makeToast(mAppContext);
						break;
					// Page 1 replaces the whole list rather than appending to it.
					case 0:
						if (array != null) {
							array.clear();
							array.addAll(result);
						}

						if (adapter != null) {

							adapter.data(array);
						}
						if (lstv != null) {
							lstv.onRefreshComplete();

							if (result != null && result.size() > 0) {

								lstv.setPositionView(0);

								lstv.setResultSize(result.size());
								adapter.notifyDataSetChanged();
								lstv.stopAnimation(1);

							} else {
								// With no entries, position view 1 is used instead of 0 and
								// loading stays enabled.
								lstv.setPositionView(1);
								lstv.setLoadEnable(true);

							}
						}
						break;
					case 1:

						// An empty next page returns before onLoadComplete and the animation stop.
						// pageNo keeps its increment, so the following onLoad asks for the page
						// after it.
						if (result.size() == 0) {
							lstv.setLoadEnable(true);
							return;
						}
						lstv.onLoadComplete();
						if (array != null) {
							array.addAll(result);
							adapter.data(array);
						}
						lstv.setResultSize(result.size());
						adapter.notifyDataSetChanged();
						lstv.stopAnimation(1);
						break;
					}
				}
			}

			protected void onPreExecute() {
				super.onPreExecute();

			}

		}.execute();
	}

	@Override
	public void onLoad() {
		// The increment happens before the request. From pageNo 1 this requests "2".
		pageNo++;
		loadData(pageNo + "", 1, true);

	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData("1", 0, true);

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
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refresh happens only when both the request code and the result code are 21, which is
		// the code used by the reply and forward launches.
		if (resultCode == 21 && requestCode == 21) {
			onRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		if (array != null) {
			array.clear();
			array = null;
		}
		if (handler != null) {
			// Pending what=1 messages are dropped so a deletion result is not handled after array
			// has been nulled.
			handler.removeMessages(1);
			handler = null;
		}
		ToastUtil.getInstance(this).cancelToast();
		super.onDestroy();
	}

	@Override
	protected void initWidget() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * A what=1 message carries a ResultDel. Status "1" removes the entry at arg2 from the shared
	 * array and redraws the list. Any other status only shows the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					ResultDel del = (ResultDel) msg.obj;
					if ("1".equals(del.getStatus())) {
						array.remove(msg.arg2);
						adapter.notifyDataSetChanged();
						ToastUtil.getInstance(AollectActivity.this).showToast(
								del.getMessage());
					} else {
						ToastUtil.getInstance(AollectActivity.this).showToast(
								del.getMessage());
					}
				}
				break;
			}

		}
	};
}
