/*
 * Shows one topic's detail screen: it reads the topic from the launching intent, shows its name
 * with expression images and its post count, and lists the topic's posts in a paged list. Refresh
 * and load-more both go through loadData, which fetches one page off the main thread and then
 * either replaces or appends to the shared array that the adapter shows, chosen by its statce
 * code. Item actions from the adapter open the reply, forward or detail screens, or a popup whose
 * delete outcome comes back to handler as message 1. The shown count is kept in step by hand on
 * delete, on result code 21, and on launch with type "1".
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
import android.text.SpannableString;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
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
import com.elberio.cfeduplatform.util.FaceConversionUtil;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

/****
 * 话题的详情！
 * 
 * 话题的点击进入详情！
 * */
public class TopicParticula extends MyBaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener, View.OnClickListener {
	// 主界面的适配器
	private MicroblogAllAdapter adapter = null;
	// 数据源
	private ArrayList<MicroblogUser> array = new ArrayList<MicroblogUser>();
	/**
	 * Fetched once here and handed to the adapter; the active-network lookup's result is not kept.
	 */
	private ConnectivityManager cwjManager;
	// 页数
	private int pageNo = 1;
	// 主界面的刷新：里面设置头部和底部；
	private SuperListView lstv = null;

	private FrameLayout back;
	// 当前页面的名字
	private TextView hand_name;
	// 这是发微博
	private TextView action;
	// 显示进度的控件；
	private RelativeLayout jiazaFL;
	/**
	 * Hidden while loading, then shown once any request ends; it is also the anchor view given to
	 * the operations popup.
	 */
	private FrameLayout listviewFL;
	// 里面是传递过来的数据；
	private TopicUser topicuser = null;
	// 话题名字的控件；
	private TextView name_Tv;
	// 话题相关微博的条数；
	private TextView num_tv;
	// 网路请求
	private AppContext mAppContext;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_particular);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		String type = null;
		if (intent != null) {
			// 拿到传递过来的话题对象；
			topicuser = (TopicUser) intent.getBundleExtra("bundle")
					.getSerializable("user");
			// A type of "1" makes initView add one to the count and refresh the list at its end.
			type = intent.getStringExtra("type");
		}
		jiazaFL = (RelativeLayout) this.findViewById(R.id.loading);
		listviewFL = (FrameLayout) this
				.findViewById(R.id.topic_particular_listview);
		startAnimation();

		cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		hand_name = (TextView) findViewById(R.id.hand_textView1_name);
		hand_name.setText(R.string.topic);
		action = (TextView) findViewById(R.id.hand_textView1_action);
		action.setText(R.string.pubweibo);
		action.setTextColor(getResources().getColor(
				R.color.biaoqianlan_text_color));

		name_Tv = (TextView) this
				.findViewById(R.id.topic_particular_name_textView1);
		// 设置表情
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(this, topicuser.getName());
		name_Tv.setText(spannableString);

		num_tv = (TextView) this
				.findViewById(R.id.topic_particular_num_textView1);
		// The count is held as a string, so every later change parses it, adjusts it and writes it
		// back.
		num_tv.setText("该话题共有" + topicuser.getCount() + "条相关微博");

		lstv = (SuperListView) findViewById(R.id.topic_superlistview);
		// The same handler is given to the popup below, and a delete result reaches it as message
		// 1.
		adapter = new MicroblogAllAdapter(this, handler, "", cwjManager,
				lstv.getAutoListView());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		// Each request asks for pages of 15 posts.
		lstv.getAutoListView().setPageSize(15);

		adapter.setCallBack(new MicroblogAllAdapter.TrasmitCallBack() {

			@Override
			public void open(int type, MicroblogUser user, int raw) {
				// The adapter reports an action code: 1 reply, 2 forward, 3 detail, 4 operations
				// popup, with raw as the row index.
				if (type == 1) {// 去组装 回复人对象
					ComlistUser comuser = new ComlistUser();
					comuser.setUname(user.getUname());
					// Both the comment id and the weibo id take the post's id, and both the reply
					// uid and the uid take the poster's uid.
					comuser.setComment_id(user.getWeibo_id());
					comuser.setReply_uid(user.getUid());
					comuser.setWeibo_id(user.getWeibo_id());
					comuser.setUid(user.getUid());

					// 去跳转到回复页面
					Intent intent = new Intent(TopicParticula.this,
							ReplyComment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("User", comuser);
					intent.putExtra("bundle", bundle);
					// Every child screen is started with request code 21, but onActivityResult
					// only checks the result code.
					startActivityForResult(intent, 21);

				} else if (type == 2) {// 去 拿到当前被点击的对象 去组装转发的对象
					// 跳转到转发的页面
					Intent intent = new Intent(TopicParticula.this,
							Transmit.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 21);

				} else if (type == 3) {// 去跳转到详情页面
					Intent intent = new Intent(TopicParticula.this,
							Particulars.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 21);
				} else if (type == 4) {/**
				 * 弹出操作窗口
				 */
					new WeiBoAddPopWindow(TopicParticula.this, user,
							listviewFL, mAppContext, handler, raw, "", array);
				}
			}
		});
		// Must be set before loadData, because doInBackground calls it. The callback above reads
		// the field only when clicked, so setting it after setCallBack still works.
		mAppContext = (AppContext) getApplicationContext();// 注意本方法是获取的全局的context
		// First load: page "1", no database read, statce 0, so the result replaces the list.
		loadData(Util.getstrPrefarence(this, "jid", ""),
				Util.getstrPrefarence(this, "Uid", ""), "1", false, true, 0);
		action.setOnClickListener(this);
		back.setOnClickListener(this);
		if ("1".equals(type)) {
			// For example, a count of "7" becomes 8, and the list is reloaded to show the new
			// post.
			int size = Integer.parseInt(topicuser.getCount()) + 1;
			topicuser.setCount(size + "");
			num_tv.setText("该话题共有" + size + "条相关微博");
			this.onRefresh();
		}
	}

	/**
	 * Both animation hooks are empty, so their calls have no effect.
	 */
	private void startAnimation() {

	}

	private void stopAnimation() {

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					ResultDel del = (ResultDel) msg.obj;
					// The array is null after onDestroy, so a late message is dropped.
					if (null == array) {
						break;
					}
					// Status "1" means the delete succeeded. arg2 carries the row index, and the
					// count drops by one, e.g. "10" becomes 9. Any other status only shows the
					// server message.
					if ("1".equals(del.getStatus())) {
						int size = Integer.parseInt(topicuser.getCount()) - 1;
						topicuser.setCount(size + "");
						num_tv.setText("该话题共有" + size + "条相关微博");
						array.remove(msg.arg2);
						adapter.notifyDataSetChanged();
						ToastUtil.getInstance(TopicParticula.this).showToast(
								del.getMessage());
					} else {
						ToastUtil.getInstance(TopicParticula.this).showToast(
								del.getMessage());
					}
				}
				break;

			default:
				break;
			}
		}
	};

	// 网路请求数据！
	private void loadData(
			final String jid,
			final String uid,
			final String pageNo,// 表示页数
	        final boolean isReadDb,// 表示是都需要读取数据库；
			final boolean isRefresh,
			final int statce) {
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
							.getLearnCircleList(mAppContext, jid, "4", uid,
									pageNo, topicuser.getTopic_id(), isReadDb,
									isRefresh, networkHandler);
					// what carries statce, so onPostExecute can tell a refresh (0) from a
					// load-more (1). -1 below marks an exception.
					msg.what = statce;
					msg.obj = arraym;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// A null list is handled like a failure: the page number is rolled back for a
				// load-more and the views are restored, but no toast is shown.
				if (msg.obj == null) {
					if (statce == 1) {
						TopicParticula.this.pageNo--;
					}
					jiazaFL.setVisibility(View.GONE);
					listviewFL.setVisibility(View.VISIBLE);
					stopAnimation();
					lstv.setLoadEnable(true);
					lstv.stopAnimation(2);
				} else {
					switch (msg.what) {
					// Refresh: the list is replaced by the new page, and the position view is set
					// to 0 when posts came back or 1 when the page was empty.
					case 0:
						ArrayList<MicroblogUser> result = (ArrayList<MicroblogUser>) msg.obj;
						jiazaFL.setVisibility(View.GONE);
						listviewFL.setVisibility(View.VISIBLE);
						stopAnimation();
						lstv.onRefreshComplete();
						if (result.size() > 0) {
							lstv.setPositionView(0);
						} else {
							lstv.setPositionView(1);
						}
						// This check guards against a task that finishes after onDestroy has set
						// the array to null.
						if (null != array) {
							array.clear();
							array.addAll(result);
							adapter.data(array);
						}
						// The result size is passed on, likely so the list can compare it with the
						// page size of 15 and stop loading more.
						lstv.setResultSize(result.size());// 这个表示有多少条数据
						lstv.stopAnimation(1);
						break;
					// Load-more: the page is appended to the existing posts.
					case 1:
						result = (ArrayList<MicroblogUser>) msg.obj;
						lstv.onLoadComplete();
						if (null != array) {
							array.addAll(result);
							adapter.data(array);
						}
						lstv.setResultSize(result.size());
						lstv.stopAnimation(1);
						break;
					// Exception path: the list loading is enabled again and AppException shows its
					// own toast.
					case -1:
						if (statce == 1) {
							TopicParticula.this.pageNo--;
						}
						jiazaFL.setVisibility(View.GONE);
						listviewFL.setVisibility(View.VISIBLE);
						stopAnimation();
						lstv.setLoadEnable(true);
						if (msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(mAppContext);
						}
						lstv.stopAnimation(2);
						break;
					}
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

	// 重载父类的方法；
	@Override
	protected void initData() {

	}

	// 重载父类的方法；
	@Override
	protected void initWidget() {

	}

	@Override
	public void onLoad() {
		// pageNo is increased before the request, so the first load-more asks for page 2 after a
		// refresh. A load-more that fails or brings no list rolls it back in onPostExecute.
		pageNo++;
		loadData(Util.getstrPrefarence(this, "jid", ""),
				Util.getstrPrefarence(this, "Uid", ""), pageNo + "", false,
				true, 1);
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts at page 1 and reads the database first (isReadDb true), unlike
		// the initial load.
		pageNo = 1;
		loadData(Util.getstrPrefarence(this, "jid", ""),
				Util.getstrPrefarence(this, "Uid", ""), pageNo + "", true,
				true, 0);

	}

	// 实现点击事件
	public void onClick(View v) {
		// Publishing starts the post screen with the topic name, sets the shared Util.type flag to
		// "2", and then closes this screen.
		switch (v.getId()) {
		case R.id.hand_textView1_action:
			Intent intent = new Intent(this, Dosaveweibo.class);
			intent.putExtra("name", topicuser.getName());
			startActivityForResult(intent, 21);
			Util.type = "2";
			this.finish();
			break;
		case R.id.hand_beck_LinearLayout:
			this.finish();
			break;
		}
	}

	// 返回页面需要更新数据！
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 21 counts. For example, a count of 4 becomes 5, and then page 1 is
		// fetched again.
		if (resultCode == 21) {
			int size = Integer.parseInt(topicuser.getCount()) + 1;
			topicuser.setCount(size + "");
			num_tv.setText("该话题共有" + size + "条相关微博");
			this.onRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing and nulling the array makes any later task or handler callback skip its update
		// through the null checks.
		if (null != array) {
			array.clear();
			array = null;
		}
		if (null != handler) {
			handler = null;
		}
		// Cancels any pending toast so it does not outlive the screen.
		ToastUtil.getInstance(this).cancelToast();
		super.onDestroy();
	}

}
