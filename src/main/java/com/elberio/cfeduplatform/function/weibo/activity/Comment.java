/*
 * Lists comments for a microblog account in a pull-to-refresh, load-more list and opens the
 * commented post when a row is tapped. onCreate registers a ConnectChangeReceiver built with
 * mHandler, builds the views, shows the cached first page, then downloads page 1. The account jid
 * comes from the launching intent when its "tag" flag is set and a "jid" extra is present,
 * otherwise from preferences. Every load goes through loadData, whose status code decides whether
 * the background result replaces (0) or extends (1) the shared `array` that the adapter and item
 * clicks use. Leaving by the header button or the back key starts the splash activity first when
 * this screen is the task root.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ScreenSplashActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.function.weibo.adapter.CommntAdapter;
import com.elberio.cfeduplatform.receiver.ConnectChangeReceiver;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

/**
 * 
 * 评论
 */
@SuppressLint("NewApi") 
public class Comment extends MyBaseActivity implements View.OnClickListener,AutoListView.OnRefreshListener,AutoListView.OnLoadListener,AdapterView.OnItemClickListener{
	private CommntAdapter adapter = null;
	/**
	 * Starts as an empty list and is cleared and set to null in onDestroy; the null checks in
	 * onPostExecute cover replies that arrive after that.
	 */
	ArrayList<ComlistUser> array = new ArrayList<ComlistUser>();
	/**
	 * Raised by onLoad, reset by onRefresh and the reload callback, and lowered on a failed
	 * load-more, but never below 1.
	 */
	private int pageNo = 1; // 请求的页数
	private SuperListView lstv=null; 
	private FrameLayout back;                   //返回按钮
	private TextView title;
	private AppContext mAppContext;
	private FrameLayout listviewFL;  //listview 的FrameLayout
	private ImageView iv_news_back_top; //返回顶部
	private ConnectChangeReceiver connectChangeReceiver; // 网络变化广播机制
	/**
	 * Set by readDataCache, downLoadData and the 98 message, then reused by onLoad, onRefresh and
	 * the reload callback.
	 */
	private String jid;
	public int j;
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                switch (msg.what) {
                // A message with what 98 carries a new jid as a String; the screen switches to it
                // and reloads page 1 with status 0, so the list is replaced.
                case 98:
                        jid=(String) msg.obj;
                        Comment.this.loadData(jid,
        						Util.getstrPrefarence(Comment.this, "Uid", ""), "1", 0, true);
                        break;
                default:
                        break;
                }
        }
	};
	/**
     * 注册广播
     */
    private void registBroadCast(){
    	// The receiver is given mHandler and this activity, and listens only for an action named
    	// after this class.
    	connectChangeReceiver = new ConnectChangeReceiver(mHandler,this);
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.elberio.cfeduplatform.function.weibo.activity.Comment");
    	registerReceiver(connectChangeReceiver, filter);
    }
    /**
     * 注销广播
     */
    private void unRegisterBroadcast(){
    	// The null check skips unregistering when registration never happened.
    	if(connectChangeReceiver != null){
    		unregisterReceiver(connectChangeReceiver);
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 设置无标题栏 */
        if(actionBar != null){
        	actionBar.hide();
        }
	    setContentView(R.layout.comment_model);
	    // initView must run before readDataCache, which fills the adapter and list that initView
	    // creates.
	    registBroadCast();
	    initView();
	    readDataCache();
	    this.downLoadData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The jid preference is parsed as an integer, with "0" used when it is absent, to reset
		// the unread comment count each time the screen resumes.
		Util.resetUnReadCount(this, "weibo_comment", Integer.valueOf(Util.getstrPrefarence(this, "jid", "0")));
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		iv_news_back_top = (ImageView) findViewById(R.id.iv_news_back_top);
		listviewFL = (FrameLayout) findViewById(R.id.listview_FrameLayout);
		title=(TextView) this.findViewById(R.id.hand_textView1_name);
		title.setText(R.string.informatioc_comment);
		back = (FrameLayout) this.findViewById(R.id.hand_beck_LinearLayout);
		lstv = (SuperListView) this.findViewById(R.id.comment_superlistview);
		adapter = new CommntAdapter(this);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);  //下拉刷新
		lstv.setOnLoadListener(this);
		back.setOnClickListener(this);
		lstv.setOnItemClickListener(this);
		mAppContext = (AppContext) getApplicationContext();
		lstv.getAutoListView().setOnFirstVisibleItemListener(new AutoListView.OnFirstVisibleItemListener() {
			
			@Override
			public void OnFirstVisibleItem(int firstVisibleItem) {
				// The back-to-top button is hidden while one of the first three rows (index 0 to
				// 2) is the first visible one, and shown once the list has scrolled past them.
				if(firstVisibleItem < 3){
					iv_news_back_top.setVisibility(View.GONE);
				}else{
					iv_news_back_top.setVisibility(View.VISIBLE);
				} 
			}
		});
		lstv.setCallBack(new SuperListView.SuperListViewCallBack() {
			
			@Override
			public void reload() { 
				// The list's reload callback starts the animation and requests page 1 again with
				// isRefresh false.
				lstv.startAnimation();
				pageNo = 1;
				loadData(jid, Util.getstrPrefarence(
						getApplicationContext(), "Uid", ""), "1", 0, false);
			}
		});
		iv_news_back_top.setOnClickListener(this);
	}	
	
	/**
	 * 读取缓存数据
	 */
	private void readDataCache(){
		 
		String result = null;
		ArrayList<ComlistUser> jsonarray = null;
		if (mAppContext == null) {
			mAppContext = (AppContext) getApplicationContext();
		}
		Intent intent = this.getIntent();
		if(intent != null){
			// jid is resolved the same way as in downLoadData, so the cache key and the first
			// request use the same account.
			if(intent.getBooleanExtra("tag", false)){
				String jidTemp = intent.getStringExtra("jid");
				if(jidTemp == null){
					jid = Util.getstrPrefarence(this, "jid", "");
				}else{
					jid = jidTemp;
				}
			}else{
				jid = Util.getstrPrefarence(this, "jid", "");
			}		
			
		}
		// Key of the cached first page, e.g. jid "5" and Uid "7" give "getComlist5_7_1".
		String cacheKey = "getComlist" + jid
				+ "_" + Util.getstrPrefarence(this, "Uid", "") + "_" + 1;
		result = (String) mAppContext.cache.readObject(cacheKey, AppContext.CACHE_TIME);
		if (result != null) {
			jsonarray = JsonUtil.JsonComlist(result); // 解析Json
			// Only a non-empty cached list replaces the rows, after which the list is asked to
			// start its automatic refresh.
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
	/**
	 * 下载数据
	 */
	private void downLoadData(){
		Intent intent = this.getIntent();
		if(intent != null){
			if(intent.getBooleanExtra("tag", false)){
				String jidTemp = intent.getStringExtra("jid");
				if(jidTemp == null){
					jid = Util.getstrPrefarence(getApplicationContext(),
							"jid", "");
				}else{
					jid = jidTemp;
				}
				loadData(jid, Util.getstrPrefarence(getApplicationContext(), "Uid", ""), "1", 0, true);
			}else{
				jid = Util.getstrPrefarence(getApplicationContext(),
						"jid", "");
				loadData(jid, Util.getstrPrefarence(getApplicationContext(), "Uid", ""), "1", 0, false);
			}		
			
		}
		
	}
	
	/**
	 * statce 0 replaces the rows and statce 1 appends them; isRefresh is passed straight to
	 * getComlist.
	 */
	private void loadData(final String jid, final String uid, final String pageNo,final int statce,final boolean isRefresh) {
		AsyncTask<Void, Void, Message> task = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					ArrayList<ComlistUser> arraym = mAppContext.getComlist(
							mAppContext, jid, uid, pageNo, networkHandler, isRefresh);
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
			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// A null result only re-enables loading and stops the animation with code 2,
				// leaving the rows unchanged.
				if (msg.obj == null) {
					lstv.setLoadEnable(true);
					lstv.stopAnimation(2);
				} else {
					switch (msg.what) {
					case 0:
						ArrayList<ComlistUser> result =(ArrayList<ComlistUser>) msg.obj;
						lstv.onRefreshComplete();
						// A refresh that returns no rows keeps the old rows and positions the view
						// with 1; otherwise the old rows are cleared first.
						if (result.size() > 0) {
							if(array != null){						
								array.clear();
							}	
							lstv.setPositionView(0);
						}else{
							lstv.setPositionView(1);
						}
						if(array != null){
							array.addAll(result);
							adapter.data(array);
						}
						// The result size given to the list is the size of the page just received,
						// not the total held.
						lstv.setResultSize(result.size());
						adapter.notifyDataSetChanged();
						lstv.stopAnimation(1);
						break;
					case 1:
						ArrayList<ComlistUser> result1 =(ArrayList<ComlistUser>) msg.obj;
						lstv.onLoadComplete();
						if (array != null) {
							// Load-more appends the page to the existing rows.
							array.addAll(result1);
							adapter.data(array);
						}
						lstv.setResultSize(result1.size());
						adapter.notifyDataSetChanged();
						lstv.stopAnimation(1);
						break;
					case -1:
						// The counter is lowered only above 1, e.g. a failed request for page 3
						// sets it back to 2, while a failed first page stays at 1.
						if (statce == 1 && Comment.this.pageNo > 1) {
							Comment.this.pageNo = Comment.this.pageNo - 1;
						}
						if (statce == 1) {
							lstv.onLoadComplete();
						}
						lstv.stopAnimation(2);
						lstv.setLoadEnable(true);
						if(msg.obj instanceof AppException){
						    ((AppException)msg.obj).makeToast(mAppContext);
					    }
						break;
						
					}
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
	public void onLoad() {
		// The counter is raised before the request, e.g. from 1 to 2.
		pageNo = pageNo + 1;
		loadData(jid, Util.getstrPrefarence(this, "Uid", ""), pageNo + "",1, false);     //获取新数据
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData(jid, Util.getstrPrefarence(this, "Uid", ""), "1",0, true);
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void initWidget() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_beck_LinearLayout:
			// When this screen is the root of its task, ScreenSplashActivity is started with the
			// extra "root" set to true before this screen finishes.
			if(this.isTaskRoot()){
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);  
				intent.setClass(getApplicationContext(),ScreenSplashActivity.class);
				intent.putExtra("root", true);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.iv_news_back_top:
			lstv.setSelection(0);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MicroblogUser user = new MicroblogUser();
		// The clicked position is one more than the array index, so position 1 reads element 0.
		ComlistUser cuser = array.get(position - 1);
		user.setUid(Util.getstrPrefarence(this, "Uid", ""));
		user.setWeibo_id(cuser.getWeibo_id());
		Intent intent1 = new Intent(this, Particulars.class);
		Bundle bundle1 = new Bundle();
		bundle1.putSerializable("user", user);
		// Particulars receives the current user's Uid and the comment's weibo id under "user",
		// plus type "1", inside the "bundle" extra.
		bundle1.putString("type", "1");
		intent1.putExtra("bundle", bundle1);
		startActivity(intent1);
	}
	 @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back finishes the screen the same way the back button in the header does.
            if(keyCode != KeyEvent.KEYCODE_BACK){
                    return super.onKeyDown(keyCode, event);
            }
            if(this.isTaskRoot()){
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Unlike the header button, this path also sets FLAG_ACTIVITY_NEW_TASK on the
                    // splash intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                    intent.setClass(getApplicationContext(),ScreenSplashActivity.class);
                    intent.putExtra("root", true);
                    startActivity(intent);
            }
            finish();
            // super.onKeyDown still runs after finish() has been called.
            return super.onKeyDown(keyCode, event);
    }
	 
	@Override
	protected void onDestroy() {
		// The rows are cleared and the reference is dropped, which later replies detect through
		// their null checks.
		if(array != null){
			array.clear();
			array = null;
		}
		if(mHandler != null){
			// Only pending messages with what 99 are removed before the receiver is unregistered.
			mHandler.removeMessages(99);
		}
		unRegisterBroadcast();
		super.onDestroy();
	}
}
