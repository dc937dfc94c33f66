/*
 * Shows the posts that mention the user ("@我") as a paged list: a cached page 1 is shown first,
 * then AppContext.getAtmeList supplies network results on an AsyncTask. jid comes from the intent
 * extras "tag" and "jid" or else from preferences, while Uid always comes from preferences. Both
 * feed the cache key and every request. The handler is shared with the adapter, the popup window
 * and ConnectChangeReceiver. It reacts to what 1 (a delete result) and what 98 (a new jid, which
 * reloads page 1). The adapter's callback sends row actions to the reply, forward, topic and
 * detail screens. A reply or forward that comes back with code 21 triggers a refresh.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import com.elberio.cfeduplatform.entity.ResultDel;
import com.elberio.cfeduplatform.entity.TopicUser;
import com.elberio.cfeduplatform.function.weibo.activity.PopupWindow.WeiBoAddPopWindow;
import com.elberio.cfeduplatform.function.weibo.adapter.MicroblogAllAdapter;
import com.elberio.cfeduplatform.receiver.ConnectChangeReceiver;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FindMe extends MyBaseActivity implements View.OnClickListener,AutoListView.OnRefreshListener,AutoListView.OnLoadListener {

	// 0、定义相关控件
	/** 列表父布局 **/
	private FrameLayout listviewFL;
	/** 返回按钮 */
	private FrameLayout back;
	/** 返回顶部 */
	private ImageView iv_news_back_top;
	/** 标题 */
	private TextView title;
	/** 网络管理类 */
	private ConnectivityManager cwjManager;
	/**
	 * Built with the handler in onCreate and unregistered in onDestroy.
	 */
	private ConnectChangeReceiver connectChangeReceiver;

	/** 适配器 */
	private MicroblogAllAdapter adapter = null;
	/** 主数据源*/
	ArrayList<MicroblogUser> array = new ArrayList<MicroblogUser>();
	/** 页码*/
	private int pageNo = 1;
	/** 列表*/
	private SuperListView lstv = null;
	private AppContext mAppContext;
	/**
	 * Account id used in the cache key and in every request. It is set by readDataCache and
	 * downLoadData and replaced by handler message 98.
	 */
	private String jid;

	// 1、handler
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		// For what 1, msg.obj is a ResultDel. Status "1" removes the row at msg.arg2 from array,
		// which the adapter shares, and refreshes the list. Either way the server's message is
		// shown as a toast. For what 98, msg.obj is the new jid, and page 1 is loaded again as a
		// refresh.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if(msg.obj !=null){
					ResultDel del=(ResultDel) msg.obj;
					if ("1".equals(del.getStatus())) {
						array.remove(msg.arg2);
						adapter.notifyDataSetChanged();
						ToastUtil.getInstance(FindMe.this).showToast(del.getMessage());
					}else {
						ToastUtil.getInstance(FindMe.this).showToast(del.getMessage());
					}
				}
				break;
			case 98:
				jid = (String)msg.obj;
				pageNo = 1;
				loadData(jid, Util.getstrPrefarence(FindMe.this, "Uid", ""), "1", 0,true);
				break;
			}
		}
	};
	
	/**注册广播*/
    private void registBroadCast(){
    	connectChangeReceiver = new ConnectChangeReceiver(handler,this);
    	// The receiver gets only broadcasts sent with this exact action string.
    	IntentFilter filter = new IntentFilter("com.elberio.cfeduplatform.function.weibo.activity.FindMe");
    	this.registerReceiver(connectChangeReceiver,filter);
    }
    /**销毁广播接收者*/
    private void unRegisterBroadcast(){
    	// The null check makes onDestroy safe when registration never ran.
    	if(connectChangeReceiver != null){
    		this.unregisterReceiver(connectChangeReceiver);
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(actionBar!=null){
			actionBar.hide();
		}
		setContentView(R.layout.comment_model);


		// 1、控件初始化
		initView();
		// 2、加载本地缓存的数据
		readDataCache();
		// 4、从网络获取数据
		downLoadData();
		//5.广播注册
		registBroadCast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored jid must be numeric: Integer.valueOf throws NumberFormatException on any
		// other text. The default "0" applies only when the preference is missing.
		Util.resetUnReadCount(this, "atme", Integer.valueOf(Util.getstrPrefarence(this, "jid", "0")));
	}

	@Override protected void initData(){};
	@Override protected void initWidget(){};

	/** 控件初始化 **/
	private void initView() {
		iv_news_back_top = (ImageView)findViewById(R.id.iv_news_back_top);
		listviewFL = (FrameLayout) this.findViewById(R.id.listview_FrameLayout);
		// 获取网络管理类的实例
		cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();

		// 初始化相关控件
		title = (TextView) findViewById(R.id.hand_textView1_name);
		title.setText("@我");
		back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		lstv = (SuperListView)findViewById(R.id.comment_superlistview);
		// 微博信息适配器 初始化数据源适配器 begin
		adapter = new MicroblogAllAdapter(this,handler,"2",cwjManager,lstv.getAutoListView());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		//为控件绑定监听器
		back.setOnClickListener(this);
		adapter.setCallBack(new MicroblogAllAdapter.TrasmitCallBack() {
			@Override
			public void open(int i, MicroblogUser user, int position) {
				// 回复评论
				if (i == 1) {
					ComlistUser comuser=new ComlistUser();
					comuser.setUname(user.getUname());
					comuser.setComment_id(user.getWeibo_id());
					comuser.setReply_uid(user.getUid());
					comuser.setWeibo_id(user.getWeibo_id());
					comuser.setUid(user.getUid());
					Intent intent = new Intent(FindMe.this, ReplyComment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("User", comuser);
					intent.putExtra("bundle", bundle);
					startActivityForResult(
							intent,21);
				} else 
					// 转发
					if (i == 2) {
					Intent intent = new Intent(FindMe.this,
							Transmit.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 21);

				} 
					// 话题
					else if (i == 3) {
					// With an empty or null topic count, the post's detail screen opens instead of
					// the topic screen. Otherwise the topic name is wrapped in '#': "abc" becomes
					// "#abc#". Both paths finish this screen.
					if(("".equals(user.getTopicnum()))||(user.getTopicnum() ==null)){
						Intent intent = new Intent(FindMe.this,Particulars.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						FindMe.this.finish();
					}else {
					TopicUser topicuser=new TopicUser();
					topicuser.setName("#"+user.getTopicname()+"#");
					topicuser.setTopic_id(user.getTopic_id());
					topicuser.setCount(user.getTopicnum());
					Intent intent = new Intent(FindMe.this,TopicParticula.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", topicuser);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					FindMe.this.finish();
					}
				}
					// 弹出操作菜单
					else if (i == 4) {
					// The popup gets the same handler, the row position and the shared array. The
					// handler's what 1 branch removes the row at msg.arg2.
					new WeiBoAddPopWindow(FindMe.this, user, listviewFL, mAppContext, handler, position, "", array);
				} else 
					// 转到详情
					if (i == 5) {
					Intent intent = new Intent(FindMe.this,Particulars.class);
					Bundle bundle = new Bundle();
					bundle.putString("type", "1");
					bundle.putSerializable("user", user);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
						FindMe.this.finish();
					}
			}
		});
		// 微博信息适配器 初始化数据源适配器 end
		
		mAppContext = (AppContext)getApplicationContext();
		
		lstv.getAutoListView().setOnFirstVisibleItemListener(new AutoListView.OnFirstVisibleItemListener() {
			@Override
			public void OnFirstVisibleItem(int firstVisibleItem) {
				// The back-to-top button shows from first visible index 3 onward, as in the
				// follower list.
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
				lstv.startAnimation();
				pageNo = 1;
				// Reload asks for page 1 with isRefresh false, while pull-to-refresh passes true.
				loadData(jid,Util.getstrPrefarence(
						getApplicationContext(), "Uid", ""), "1", 0,false);//重新连接网络
			}
		});
		//为控件添加监听
		iv_news_back_top.setOnClickListener(this);
	}
	
	/**加载缓存数据*/
	private void readDataCache(){
		if (mAppContext==null) {
			mAppContext = ((AppContext)getApplicationContext());
		}
		// jid must be resolved before the cache key is built, because the key includes it. The
		// extra "jid" is used only when "tag" is true and the extra is present. Otherwise the
		// stored preference is used.
		Intent intent = this.getIntent();
		if(intent != null){
			boolean tag = intent.getBooleanExtra("tag", false);//判断用户信息
			if(tag){
				String jidTemp = intent.getStringExtra("jid");
				if(jidTemp != null){
					jid = jidTemp;
				}else{
					jid = Util.getstrPrefarence(this, "jid", "");
				}
			}else{
				jid = Util.getstrPrefarence(this, "jid", "");
			}
		}
		// Only page 1 is cached under this key, and readObject ignores entries older than one
		// hour.
		String cacheKey ="getAtmeList"+jid+"_"+Util.getstrPrefarence(
				this, "Uid", "")+"_1";
		ArrayList<MicroblogUser> jsonarray;
		String result = (String) mAppContext.cache.readObject(cacheKey, 60*60*1000);
		if (result!=null) {
			jsonarray = JsonUtil.JsonMicroblogsearchUser(result, "list");
			if ((jsonarray!=null)&&(jsonarray.size()>0)) {
				lstv.setVisibility(View.VISIBLE);
				array.clear();
				array.addAll(jsonarray);
				adapter.data(array);
				lstv.setPositionView(0);
				lstv.getAutoListView().autoRefresh();
			}
		}
	}
	
	private void downLoadData(){
		Intent intent = this.getIntent();
		if(intent != null){
			boolean tag = intent.getBooleanExtra("tag", false);//判断用户信息
			if(tag){
				String jidTemp = intent.getStringExtra("jid");
				if(jidTemp != null){
					jid = jidTemp;
				}else{
					jid = Util.getstrPrefarence(this, "jid", "");
				}
				// Only the "tag" path requests with isRefresh true. The plain path passes false.
				loadData(jid, Util.getstrPrefarence(this, "Uid", ""), "1", 0,true);
			}else{
				jid = Util.getstrPrefarence(this, "jid", "");
				loadData(jid, Util.getstrPrefarence(this, "Uid", ""), "1", 0,false);
			}
		}
	}
	
	/**
	 * state 0 replaces rows and state 1 appends them. The background step reports what = state
	 * with the list, or what = -1 with the AppException.
	 */
	private void loadData(final String jid,final String uid,final String pageNo,final int state,final boolean isRefresh){
		new AsyncTask<Void, Void, Message>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Message doInBackground(Void... params) {
				ArrayList<MicroblogUser> arraym ;
				Message msg = new Message();
				try {
					arraym = mAppContext.getAtmeList(mAppContext,jid,uid,pageNo,networkHandler,isRefresh);
					msg.what = state;
					msg.obj = arraym;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}
			
			@SuppressWarnings("unused")
			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// A null list without an exception re-enables loading and stops the animation with
				// code 2. pageNo is left as it is.
				if(msg.obj == null) {
					lstv.stopAnimation(2);
					lstv.setLoadEnable(true);
					if(state == 1) lstv.onLoadComplete();
           	 } else {
					// 出错时 msg.obj 为异常对象，不是列表
					ArrayList<MicroblogUser> result = msg.obj instanceof ArrayList ? (ArrayList<MicroblogUser>) msg.obj : null;
					if(result != null){
						switch (msg.what) {
							case -1:
								lstv.setLoadEnable(true);
								lstv.stopAnimation(2);
								if(msg.obj instanceof AppException) {
									((AppException)(msg.obj)).makeToast(mAppContext);
								}
								break;
							case 0:
								lstv.onRefreshComplete();
								// Non-empty results replace the rows. An empty result keeps the
								// old rows, re-enables loading and shows position view 1.
								// adapter.data is given 1 for a refresh and 2 for an append.
								if((result != null)&&(result.size() > 0)){
									if(array != null){
										array.clear();
									}
									lstv.setPositionView(0);
								}else{
									lstv.setLoadEnable(true);
									lstv.setPositionView(1);
								}
								if(array != null){
									array.addAll(result);
									adapter.data(array,1);
								}
								adapter.notifyDataSetChanged();
								lstv.stopAnimation(1);
								break;
							case 1:
								// An empty page only re-enables loading. pageNo keeps its
								// incremented value.
								if(result.size() == 0){
									lstv.setLoadEnable(true);
								}
								lstv.onLoadComplete();
								if(array != null){
									array.addAll(result);
									adapter.data(array,2);
								}
								adapter.notifyDataSetChanged();
								lstv.stopAnimation(1);
								break;
						}
						lstv.setResultSize(result.size());
						// obj is cleared once the rows have been copied into array.
						msg.obj = null;
					}else{
						lstv.setLoadEnable(true);
						lstv.stopAnimation(2);
						if(state == 1) lstv.onLoadComplete();
						if(msg.obj instanceof AppException) {
							((AppException)(msg.obj)).makeToast(mAppContext);
						}
					}
				}
			}
		}.execute();
	}

	@Override
	public void onLoad() {
		pageNo++;
		loadData(jid, Util.getstrPrefarence(
				this, "Uid", ""), pageNo+"", 1, true);
	}

	@Override
	public void onRefresh() {
		//刷新不需要页码自动增1
		pageNo = 1;
		loadData(jid, Util.getstrPrefarence(
				this, "Uid", ""), "1", 0, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hand_beck_LinearLayout:
				// When this screen is the root of its task, the splash activity is started with
				// "root" true before finishing, so leaving does not simply close the app.
				if(isTaskRoot()){//判断当前activity是否是整个应用的任务栈的根activity
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setClass(this.getApplicationContext(), ScreenSplashActivity.class);
					intent.putExtra("root", true);
					startActivity(intent);
				}
				this.finish();
				break;
			case R.id.iv_news_back_top:
				lstv.setSelection(0);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//评论回复、转发
		if((resultCode==21)&&(requestCode==21)){
			onRefresh();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen the same way the back button in the header does.
		if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}
		if(isTaskRoot()){//判断当前activity是否是整个应用的任务栈的根activity
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// This path adds FLAG_ACTIVITY_NEW_TASK to the splash intent, while the header back
			// button path does not.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(this.getApplicationContext(), ScreenSplashActivity.class);
			intent.putExtra("root", true);
			startActivity(intent);
		}
        this.finish();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		if(array != null){
			array.clear();
			array = null;
		}
		if(handler != null){
			// Pending 1 and 98 messages are removed before the handler is dropped, so none reach
			// handleMessage after the array has been nulled.
			handler.removeMessages(1);
			handler.removeMessages(98);
			handler = null;
		}
		this.unRegisterBroadcast();
		// Cancels any toast still showing from this screen.
		ToastUtil.getInstance(this).cancelToast();
		super.onDestroy();
	}
}
