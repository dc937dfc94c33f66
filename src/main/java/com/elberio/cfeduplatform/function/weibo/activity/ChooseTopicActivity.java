/*
 * Shows a pageable list of microblog topics so the user can pick one, and hands the pick back to
 * the calling screen. On start it fills the list from a cached first page, then fetches page 1 in
 * the background through AppContext. Pull-to-refresh resets the page counter to 1 and load-more
 * raises it; both go through loadData, whose status code decides how the JSON reply is applied.
 * The shared `array` field mirrors what the adapter shows, and item clicks index into it. A click
 * wraps the chosen topic's name in '#' and returns it with result code 21.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.Tiopiclist;
import com.elberio.cfeduplatform.entity.TopicUser;
import com.elberio.cfeduplatform.function.weibo.adapter.TopicAdapter;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

/**
 * 选择话题
 */
public class ChooseTopicActivity extends MyBaseActivity implements
		View.OnClickListener, AutoListView.OnLoadListener, AutoListView.OnRefreshListener,
		AdapterView.OnItemClickListener {
	private TopicAdapter hc;
	private FrameLayout back; // 返回按钮
	private SuperListView listview;
	/**
	 * Holds the same list the adapter was last given; it stays null until a cached or downloaded
	 * list is parsed, and onItemClick reads from it.
	 */
	private ArrayList<TopicUser> array = null;
	private TextView name; // 标题
	/**
	 * Raised by onLoad, reset to 1 by onRefresh, and lowered again when a load-more request fails,
	 * so it keeps pointing at the last page that loaded.
	 */
	private int pageNo = 1; // 请求的页数
	private int type;
	private AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosetopic);
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mAppContext = (AppContext) getApplicationContext();
		back = (FrameLayout) this.findViewById(R.id.hand_beck_LinearLayout);
		name = (TextView) this.findViewById(R.id.hand_textView1_name);
		listview = (SuperListView) this
				.findViewById(R.id.activity_choosetopic_superlistview);
		hc = new TopicAdapter(this);
		listview.setAdapter(hc);
		back.setOnClickListener(this);
		listview.setOnLoadListener(this);
		listview.setOnRefreshListener(this);
		name.setText(R.string.microblog_all_topic);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// The cache is read first so a previous first page can appear before the network reply
		// arrives; the request that follows uses status 0, so its reply replaces the list.
		readDataCache();
		loadData(Util.getstrPrefarence(this, "jid", ""),
				Util.getstrPrefarence(this, "Uid", ""), 0, "1", false);
	}

	/**
	 * 读取缓存数据
	 */
	private void readDataCache() {
		String result = null;
		Tiopiclist tiopl = null;
		if (mAppContext == null) {
			mAppContext = (AppContext) getApplicationContext();
		}
		// Key of the cached first page, e.g. jid "5" and Uid "7" give "getweibotopiclist5_7_1".
		String cacheKey = "getweibotopiclist"
				+ Util.getstrPrefarence(this, "jid", "") + "_"
				+ Util.getstrPrefarence(this, "Uid", "") + "_"
				+ 1;
		result = (String) mAppContext.cache.readObject(cacheKey,
				AppContext.CACHE_TIME);
		if (result != null) {
			tiopl = JSON.parseObject(result, Tiopiclist.class);
			if(array != null && !array.equals("")){
				 if(array != null){
						array.clear();
					}
			 }

			// The reply carries the topic list as a nested JSON array string, so it is parsed a
			// second time into TopicUser objects.
			if (tiopl.getNewlist() != null && !tiopl.getNewlist().equals("")) {
				ArrayList<TopicUser> arraymnew = (ArrayList<TopicUser>) JSON
						.parseArray(tiopl.getNewlist(), TopicUser.class);
				hc.setdata(arraymnew);
				array = arraymnew;
				listview.setVisibility(View.VISIBLE);
				listview.setPositionView(0);
				listview.getAutoListView().autoRefresh();
			} 
		} 
	}

	/**
	 * 读取数据
	 */
	private void loadData(String jid, String uid, int statce, String pageNo,
			boolean isRefresh) {
		// statce selects how onPostExecute applies the reply: 0 takes the reply's newlist, 1 takes
		// its tuilist. The pageNo parameter is a string and shadows the page counter field.
		AsyncTask<Void, Void, Message> task = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					String string = mAppContext.getweibotopiclist(mAppContext,
							jid, uid, pageNo, networkHandler);
					// The status travels in msg.what so onPostExecute can branch on it; a failure
					// instead sets what to -1 and puts the exception in obj.
					msg.what = statce;
					msg.obj = string;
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
				// A null reply only stops the animation with code 2 and re-enables loading; the
				// list and result size are left unchanged.
				if (msg.obj == null) {
					listview.stopAnimation(2);
					listview.setLoadEnable(true);
				} else {
					Tiopiclist tiopl;
					switch (msg.what) {
					case 0:
						tiopl = JSON.parseObject((String) msg.obj,
								Tiopiclist.class);
						// Old rows are cleared before the new list is applied, and the view is
						// positioned with 0.
						if (array != null && !array.equals("")) {
							if (array != null) {
								array.clear();
							}
							listview.setPositionView(0);
						} 
						
						if (tiopl.getNewlist() != null
								&& !tiopl.getNewlist().equals("")) {
							ArrayList<TopicUser> arraymnew = (ArrayList<TopicUser>) JSON
									.parseArray(tiopl.getNewlist(),
											TopicUser.class);
							hc.setdata(arraymnew);
							array = arraymnew;
							listview.setVisibility(View.VISIBLE);
						} else {
							// An empty newlist keeps any rows already shown and positions the view
							// with 1 instead of 0.
							listview.setLoadEnable(true);
							listview.setPositionView(1);
						}
						listview.onRefreshComplete();
						hc.notifyDataSetChanged();
						listview.stopAnimation(1);
						break;
					case 1:
						tiopl = JSON.parseObject((String) msg.obj,
								Tiopiclist.class);
						if (array != null && !array.equals("")) {
							// 0 is View.VISIBLE.
							listview.setVisibility(0);
						} else {
							listview.setLoadEnable(true);
						}
						// Load-more replaces the list with the reply's tuilist rather than
						// appending it, and only when that list is non-empty; otherwise the
						// current rows stay.
						if (tiopl.getTuilist() != null
								&& !tiopl.getTuilist().equals("")) {
							ArrayList<TopicUser> arraytui = (ArrayList<TopicUser>) JSON
									.parseArray(tiopl.getTuilist(),
											TopicUser.class);
							if (arraytui != null && arraytui.size() > 0) {
								if (array != null) {
									array.clear();
								}
								hc.setdata(arraytui);
								array = arraytui;
							}
						}
						listview.onLoadComplete();
						hc.notifyDataSetChanged();
						listview.stopAnimation(1);
						break;
					case -1:
						if (statce == 1) {
							// Undoes the increment made in onLoad, e.g. a failed request for page
							// 2 puts the counter back to 1.
							ChooseTopicActivity.this.pageNo = ChooseTopicActivity.this.pageNo - 1;
							listview.onLoadComplete();
						}
						listview.setLoadEnable(true);
						listview.stopAnimation(2);
						if (msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(mAppContext);
						}
						break;
					}
					// The result size reported to the list is the total number of rows now held, 0
					// when nothing has been parsed yet.
					listview.setResultSize(array != null ? array.size() : 0);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		};
		task.execute();
	}

	@Override
	protected void initWidget() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_beck_LinearLayout:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoad() {
		// The counter is raised before the request, e.g. from 1 to 2, and sent as the string "2".
		pageNo = pageNo + 1;
		loadData(Util.getstrPrefarence(this, "jid", ""),
				Util.getstrPrefarence(this, "Uid", ""), 1, pageNo + "", true); // 获取新数据
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData(Util.getstrPrefarence(this, "jid", ""),
				Util.getstrPrefarence(this, "Uid", ""), 0, pageNo + "", false);// 获取新数据
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TopicUser topicuser = new TopicUser();
		// An empty list returns no result and just closes the screen.
		if (array.size() > 0) {
			// The clicked position is one more than the array index, so position 1 reads element
			// 0.
			topicuser.setName("#" + array.get(position - 1).getName() + "#");
			topicuser.setTopic_id(array.get(position - 1).getTopic_id());
			topicuser.setCount(array.get(position - 1).getCount());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", topicuser);
			intent.putExtra("bundle", bundle);
			// The caller receives result code 21 with the topic stored under "user" inside the
			// "bundle" extra.
			setResult(21, intent);
		}
		finish();
	}

}
