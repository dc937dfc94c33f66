/*
 * Shows another user's profile: a list header with avatar, name, gender, title, location, follow
 * and fan counts and a follow button, above a paged list of that user's microblogs. onCreate reads
 * the profile's Uid and Jid from the intent bundle, fetches the user record twice through
 * loadUser, shows any cached first page, then requests page 1 fresh. Network work runs on
 * AsyncTasks or plain threads. The follow threads post ResultFans to handler, which also takes
 * delete results for list items. pageNo, array and the adapter are shared by the refresh,
 * load-more, reload and activity-result paths.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.ResultDel;
import com.elberio.cfeduplatform.entity.ResultFans;
import com.elberio.cfeduplatform.entity.TopicUser;
import com.elberio.cfeduplatform.entity.Userinfo;
import com.elberio.cfeduplatform.function.weibo.activity.PopupWindow.WeiBoAddPopWindow;
import com.elberio.cfeduplatform.function.weibo.adapter.MicroblogAllAdapter;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

/**
 * 他人信息 
 */
@SuppressLint("NewApi")
public class OthersUserIinfo extends MyBaseActivity implements View.OnClickListener, AutoListView.OnLoadListener {
	
	// === Model
	private int pageNo = 1;// 页码
	// === Variable	
	private TextView title;
	/**
	 * Wraps an AutoListView; paging, the header, the back-to-top listener and reload all go
	 * through this one view.
	 */
	private SuperListView lstv = null;	
	private FrameLayout back;
	private ImageView iv_news_back_top;
	private MicroblogAllAdapter adapter = null;
	/**
	 * Backing list given to the adapter and to the favourite pop-up window. A refresh replaces its
	 * contents, a load-more appends, and onDestroy clears and nulls it, which is why the result
	 * paths test it for null.
	 */
	ArrayList<MicroblogUser> array = new ArrayList<MicroblogUser>();
	private ImageView face;
	private TextView fasn_num,attention_num,gender,name,shenfenmsg_tv,geography;
	/**
	 * uid and jid belong to the profile owner and come from the intent bundle; both stay null if
	 * no bundle was passed. The signed-in user's ids are read from preferences instead.
	 */
	private String uid;
	private String jid;
	//关注数 ，粉丝数
	private LinearLayout fasnLL,attentionLL;
	//头部关注 FrameLayout view
	private FrameLayout attentionFL;
	//头部关注textview
	private TextView add_attention;	
	private RelativeLayout RelativeLayoutpic;
	private  AsyncBitmapLoader asyncBitmapLoader;
	//当前用户信息
	Userinfo user=null;
	//添加关注线程
	Thread addThr;
	//判断当前人是否关注头部用户信息线程
	Thread getFowThr;
	//软件全局变量类
	private AppContext mAppContext;
	ConnectivityManager cwjManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏ActionBar  	
		if (actionBar!= null) {actionBar.hide();}	
		setContentView(R.layout.others_user_info);		
		// init must run first: it sets uid, jid, lstv, adapter and mAppContext, which every load
		// below uses.
		this.init(); // 初始化控件
		// 第一步：添加头部数据
		loadUser(jid,uid,"1", false,false );
		// 第二步：读取缓存
		this.readDataCache();
		// 第三步：刷新数据
	    loadUser(jid,uid,"1", false,true );		
		// Both loadUser calls above run asynchronously: the first passes isRefresh false and the
		// second true, and each success repaints the header through satdata. This request fetches
		// page 1 with statce 0, so its result replaces whatever readDataCache put in the list.
		this.loadData(jid,uid,"1", true,0);
	}

	/**
	 * 初始化
	 */
	private void init() {
		iv_news_back_top=(ImageView)findViewById(R.id.iv_news_back_top);
		cwjManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		// The ids arrive inside a nested Bundle stored under the extra "bundle", the same shape
		// this activity uses when it starts other screens.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			this.uid = bundle.getString("Uid");
			this.jid = bundle.getString("Jid");
		}
		title=(TextView)findViewById(R.id.hand_textView1_name);
		title.setText("个人信息");
		// 实例化控件
		this.lstv = (SuperListView) this.findViewById(R.id.comment_superlistview); 
		lstv.getAutoListView().setPageSize(15);
		lstv.getAutoListView().setForbidTouch(true);
		this.back=(FrameLayout)findViewById(R.id.hand_beck_LinearLayout);	
		// The header is inflated without a parent and added to the list, so it scrolls with the
		// microblogs and its views must be looked up on hearderViewLayout, not on the activity.
		View hearderViewLayout = LayoutInflater.from(this).inflate(R.layout.others_user_listhead, null);
		//关注
		attentionFL=(FrameLayout)hearderViewLayout.findViewById(R.id.others_user_info__add_attention_FrameLayout);
		add_attention=(TextView)hearderViewLayout.findViewById(R.id.others_user_info__add_attention_textView1);		
		face=(ImageView)hearderViewLayout.findViewById(R.id.others_user_info_userface);		
		fasn_num=(TextView)hearderViewLayout.findViewById(R.id.others_user_info_fasn_tv);
		attention_num=(TextView)hearderViewLayout.findViewById(R.id.others_user_info__attention_tv);
		gender=(TextView)hearderViewLayout.findViewById(R.id.others_user_info_gender);
		name=(TextView)hearderViewLayout.findViewById(R.id.user_name_textView2);
		geography=(TextView)hearderViewLayout.findViewById(R.id.others_user_info_geography);
	    shenfenmsg_tv=(TextView)hearderViewLayout.findViewById(R.id.inputs_textView1);
	    // Looked up on the activity layout rather than the header; it is the anchor given to
	    // WeiBoAddPopWindow.
	    RelativeLayoutpic=(RelativeLayout)findViewById(R.id.FrameLayoutpic);
	    //关注数，粉丝LL
	    fasnLL=(LinearLayout)hearderViewLayout.findViewById(R.id.others_userinfo_fasn_LL);
	    attentionLL=(LinearLayout)hearderViewLayout.findViewById(R.id.others_userinfo_attention_LL);
	    //添加到listview头部
	    lstv.addHeaderView(hearderViewLayout);
		// The adapter gets handler, whose case 1 removes array item msg.arg2 when a ResultDel
		// reports status "1".
		adapter = new MicroblogAllAdapter(this, handler,"3",cwjManager,lstv.getAutoListView());
		lstv.setAdapter(adapter);
		mAppContext = (AppContext) getApplicationContext();
		lstv.setOnLoadListener(this);	
		//关注
		fasnLL.setOnClickListener(this);
		attentionLL.setOnClickListener(this);
		// Screens opened for a result use request code 21; onActivityResult reloads page 1 when
		// one comes back with result code 21.
		adapter.setCallBack(new MicroblogAllAdapter.TrasmitCallBack() {
			@Override
			public void open(int type, MicroblogUser microblogUser,
					int position) {
				// 转发评论
				if (type == 2) {
					Intent intent = new Intent(OthersUserIinfo.this, Transmit.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", microblogUser);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 21);
				}
				// 进入评论
				else if (type == 3) {
					// 进入话题
					if (!"".equals(microblogUser.getTopicnum()) && microblogUser.getTopicnum() != null) {
						TopicUser users = new TopicUser();
						users.setName("#" + microblogUser.getTopicname() + "#");
						users.setTopic_id(microblogUser.getTopic_id());
						users.setCount(microblogUser.getTopicnum());
						Intent intent = new Intent(OthersUserIinfo.this,TopicParticula.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", users);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						finish();
						}else {
						Intent intent = new Intent(OthersUserIinfo.this,	Particulars.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", microblogUser);
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, 21);
						}
				}
				// 收藏
				else if (type == 4) {
					// 1没有收藏 0收藏
					WeiBoAddPopWindow addPopWindow = new WeiBoAddPopWindow(OthersUserIinfo.this,microblogUser, RelativeLayoutpic, mAppContext, handler, position, "",array);
					if (addPopWindow.isShowing()) {
						addPopWindow.dismiss();
					}
				}
				// 全文
				else if (type == 5) {
					Intent intent = new Intent(OthersUserIinfo.this, Particulars.class);
					Bundle bundle = new Bundle();
					// The extra "type" "1" is what sets this full-text route apart from the
					// comment route to the same Particulars screen.
					bundle.putString("type", "1");
					bundle.putSerializable("user", microblogUser);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 21);

				}
				// 回复评论
				else if (type == 1) {
					// Replies target the microblog itself: the weibo id doubles as comment_id, and
					// the author's uid fills both reply_uid and uid.
					ComlistUser user = new ComlistUser();
					user.setUname(microblogUser.getUname());
					user.setComment_id(microblogUser.getWeibo_id());
					user.setReply_uid(microblogUser.getUid());
					user.setWeibo_id(microblogUser.getWeibo_id());
					user.setUid(microblogUser.getUid());
					Intent intent = new Intent(OthersUserIinfo.this,ReplyComment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("User", user);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 21);

				}
			}

		});
		//对头部关注进行监听
		add_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request runs on its own thread and posts the parsed ResultFans as message 3.
				// The button text picks follow or unfollow, so it must hold one of the four
				// literals below for any request to be sent; handler case 3 then rewrites the text
				// from the reply.
				addThr=new Thread(new Runnable() {
					@Override
					public void run() {
					String strattentin	=null;
					ResultFans  fans=null;
					//未关注时			
					if (add_attention.getText().equals("+关注")||add_attention.getText().equals("未关注")) {
						strattentin	= mAppContext.Isattention(
								mAppContext,
								Util.getstrPrefarence(OthersUserIinfo.this, "jid",""),
								Util.getstrPrefarence(OthersUserIinfo.this, "Uid",""), uid, "1",
								networkHandler);
					}
					//已关注或互相关注
					 else if (add_attention.getText().equals("已关注")||add_attention.getText().equals("互相关注")) {
							strattentin	= mAppContext.Cancelattention(
								mAppContext,Util.getstrPrefarence(OthersUserIinfo.this, "jid", ""),
								Util.getstrPrefarence(OthersUserIinfo.this,"Uid", ""), uid, "1",networkHandler);
					}
					fans= JSONObject.parseObject(strattentin,ResultFans.class);
					Util.msg(handler, 3, fans);
										
					}
				});
				addThr.start();
			}
		});
		back.setOnClickListener(this);
		//监听滑动到顶部的返回顶部按钮是否显示
		lstv.getAutoListView().setOnFirstVisibleItemListener(new AutoListView.OnFirstVisibleItemListener() {
			@Override
			public void OnFirstVisibleItem(int firstVisibleItem) {
				// Indexes 0 to 2 hide the back-to-top button; scrolling so that index 3 or later
				// is first shows it.
				if(firstVisibleItem<3){
					iv_news_back_top.setVisibility(View.GONE);			
				}else{
				   iv_news_back_top.setVisibility(View.VISIBLE);
				}
			}
		});
		//重新加载
		   lstv.setCallBack(new SuperListView.SuperListViewCallBack() {
			// Reload restarts at page 1 with isRefresh false and statce 0, so the results replace
			// the list.
			public void reload() {
				try {					
					lstv.startAnimation();
					pageNo = 1;
					loadData(jid,uid,"1",false,0);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//返回顶部
		iv_news_back_top.setOnClickListener(this);
	}

	/**
	 * 设置数据
	 */
	private void satdata() {
		// The loader hands back a bitmap at once when it already has one, which is set directly;
		// otherwise the callback sets it later. Both paths round the image with toRoundBitmap.
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(getApplicationContext());
		Bitmap bitmap=asyncBitmapLoader.loadBitmap(face, Url.userInfo+user.getPic(), new AsyncBitmapLoader.ImageCallBack() {
			public void imageLoad(ImageView imageView, Bitmap b) {
				imageView.setImageBitmap(ImageUtils.toRoundBitmap(b));
			}
		}, 50,50, false);
		if(bitmap!=null){
			face.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
			face.postInvalidate();
		}
		AppContext.showImage(this,face, Url.userInfo+user.getPic());
		name.setText(user.getUname());
		title.setText(user.getUname());
				// Only "0" shows female; any other value, null included, shows male.
				if("0".equals(user.getSex())){	
					gender.setText("女");
				}else{
					gender.setText("男");
				}	
		shenfenmsg_tv.setText(user.getVftitle()+"");
		attention_num.setText(user.getAttentioncount()+"");
		fasn_num.setText(user.getFanscount()+"");
		geography.setText(user.getLocation());		
		// Uid is the signed-in user's id from preferences, compared with the profile owner's uid.
		String Uid=Util.getstrPrefarence(OthersUserIinfo.this,"Uid", "");
		//调用方法判断当前人是否关注头部用户信息主人，	如果是直接蒋关注按钮隐藏，如果不是调用接口得到是否关注信息
		if(uid.equals(Uid)){
			attentionFL.setVisibility(View.GONE);
		}else{
			getFowThr=new Thread(new Runnable() {			   
				@Override
				public void run() {
					String strattentin=mAppContext.GetFowusor(mAppContext, Util.getstrPrefarence(OthersUserIinfo.this, "Uid",""), uid, networkHandler);
					//接口返回的数据实体
					ResultFans  fans=JSONObject.parseObject(strattentin,ResultFans.class);
					// handler is nulled in onDestroy, so a reply that lands after the activity is
					// gone skips the post.
					if(handler!=null){
						Util.msg(handler, 4, fans);
					}					
				}
			});
			getFowThr.start();
		}
	}

	/**
	 * 读取缓存数据
	 */
	private void readDataCache() {
		if(mAppContext == null){
			mAppContext = (AppContext) getApplicationContext();
		}
		// 缓存Key
		String key = "getUserIinfoList" + Util.getstrPrefarence(this, "jid","") + "_" + this.uid + "_1";
		String result = (String) mAppContext.cache.readObject(key,AppContext.CACHE_TIME); // 读取缓存数据
		ArrayList<MicroblogUser> jsonarray;
		// A missing or empty cached list leaves the view untouched; a hit replaces array and shows
		// the list before the network result arrives.
		if(result!=null){
			jsonarray = JsonUtil.JsonMicroblogOtherUser(result,"weibolist");
		if (jsonarray != null && jsonarray.size() > 0) {
			lstv.setVisibility(View.VISIBLE);
			this.array.clear();
			this.array.addAll(jsonarray);
			this.adapter.data(this.array);
			lstv.setPositionView(0);
			}
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param jid
	 * @param uid
	 * @param pageNo			
	 * @param isRefresh
	 * @param statce
	 *            [0：刷新|1:加载更多]
	 */
	private void loadData(final String jid, final String uid,final String pageNo,final boolean isRefresh,final int statce) {
		// 开启异步任务
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				// 获取消息对象
				Message msg = new Message();
				try {
					// The request uses the signed-in jid from preferences and the profile uid.
					// statce is copied into msg.what so onPostExecute picks refresh (0) or
					// load-more (1); an AppException turns it into -1.
					ArrayList<MicroblogUser> arraym = mAppContext.getUserIinfoList(mAppContext,
							Util.getstrPrefarence(OthersUserIinfo.this, "jid", ""), uid, pageNo,isRefresh,networkHandler);						
					msg.what = statce; // 封装标识
					msg.obj = arraym; // 获取结果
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
				// 无结果时停止动画并启用加载
				if(msg.obj == null){
					// A null list without an exception ends here: the animation stops in state 2
					// and paging is re-enabled, with pageNo left as it was.
					lstv.stopAnimation(2); // 动画停止
					lstv.setLoadEnable(true); // 加载启用
					return;
				}				
				// 处理消息
				switch (msg.what) {
				case 0: // 刷新数据
					@SuppressWarnings("unchecked")
					ArrayList<MicroblogUser> result = (ArrayList<MicroblogUser>) msg.obj;
					lstv.onRefreshComplete(); // 刷新完成
					// A non-empty refresh clears array before adding, so page 1 replaces the list.
					// An empty refresh keeps the old items and only switches the list to position
					// view 1.
					if (result != null && result.size() > 0) {
						// 判断集合是否为空
						if (array != null) {
							array.clear(); // 清空数据
						}
						lstv.setPositionView(0); // 获取视图
					}else {
						lstv.setPositionView(1);// 获取视图
					}
					// 填充集合数据
					if (array != null) {
						array.addAll(result);
						adapter.data(array); // 绑定数据
					}
					lstv.setResultSize(result.size()); // 传入结果数量
					lstv.stopAnimation(1); // 停止动画
					break;
				case 1: // 加载数据
					@SuppressWarnings("unchecked")
					ArrayList<MicroblogUser> result2 = (ArrayList<MicroblogUser>) msg.obj;
					// Load-more adds the new page after the existing items without clearing them.
					lstv.onLoadComplete(); // 加载完成
					// 填充集合数据

					if (array != null) {
						array.addAll(result2);
						adapter.data(array); // 绑定数据
					}

					lstv.setResultSize(result2.size()); // 传入结果数量
					lstv.stopAnimation(1); // 停止动画
					break;
				case -1:
					lstv.stopAnimation(2); // 加载错误
					// Only a failed load-more rolls the page back: if onLoad raised pageNo from 2
					// to 3 and the request fails, it returns to 2, so the next onLoad asks for
					// page 3 again.
					if (statce == 1) {
						OthersUserIinfo.this.pageNo--;
					}
					lstv.setLoadEnable(true); // 加载启用
					if(msg.obj instanceof AppException)
						((AppException)msg.obj).makeToast(mAppContext);					
					break;
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();

	}
	/*加载用户信息	
	 * @param type*/
	private void loadUser(final String jid, final String uid, final String type,final boolean isReadDb,final boolean isRefresh) {
		// 开启异步任务
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				// 获取消息对象
				Message msg = new Message();
				try {
					// user is a field written here on the background thread and read by satdata on
					// the main thread after the task posts back. Any exception is caught, but only
					// an AppException shows a toast.
					user = mAppContext.GetUserInfo(mAppContext, jid, uid, type,isRefresh,networkHandler);
					msg.what = 1; // 封装标识
					msg.obj = user; // 获取结果
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// 无结果时启用加载
				if (msg.obj == null) {
					lstv.setLoadEnable(true); // 加载启用
					return;
				}
				// 处理消息
				switch (msg.what) {
				case 1:
					// Each successful load, cached or refreshed, repaints the header and, on
					// another user's profile, starts a new follow-state thread that replaces
					// getFowThr.
					satdata();
					break;
				case -1:
					lstv.setLoadEnable(true); // 加载启用
					if (msg.obj instanceof AppException)
						((AppException) msg.obj).makeToast(mAppContext);
					break;
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();

	}
	
	@Override
	protected void initData() {
	}

	@Override
	protected void initWidget() {
	}
	@Override
	public void onClick(View v) {
		// The fans and following rows open the same Fans screen for the profile uid, told apart by
		// type "2" and "1".
		int id = v.getId();
		switch (id) {
		case R.id.hand_beck_LinearLayout:
			this.finish();
			break;
		case R.id.iv_news_back_top:
			lstv.setSelection(0);
			break;		
		case R.id.others_userinfo_fasn_LL:
			Intent intent3 = new Intent(this, Fans.class);
			Bundle bundle3 = new Bundle();
			bundle3.putString("type", "2");
			bundle3.putString("uid", uid);
			intent3.putExtra("bundle", bundle3);
			startActivity(intent3);
			
			break;
		case R.id.others_userinfo_attention_LL:
			Intent intent4 = new Intent(this, Fans.class);
			Bundle bundle4 = new Bundle();
			bundle4.putString("uid", uid);
			bundle4.putString("type", "1");
			intent4.putExtra("bundle", bundle4);
			startActivity(intent4);
			
			break;
		default:
			break;
		}

	}
	@Override
	public void onLoad() {
		// The counter is raised before the request, so the first load-more asks for page 2.
		// onActivityResult and the reload reset it to 1, and a failed load-more steps it back.
		++this.pageNo; // 页码自增+1
		this.loadData(jid,uid, this.pageNo + "", false, 1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// interrupt()线程中断
		//添加关注线程
		if(addThr != null&& addThr.isAlive()){ 
			// Interrupting only sets the thread's flag; a request already in progress can still
			// finish. Nulling handler and array below is what lets the late-result paths that
			// check them skip their work.
			addThr.interrupt();		
		}
		//判断当前人是否关注头部用户信息线程
		if(getFowThr != null&& getFowThr.isAlive()){ 
			getFowThr.interrupt();		
		}
		if (array != null) {
			array.clear();
			array = null;
		}		
		if(handler!= null){
			handler=null;	
		}
		ToastUtil.getInstance(OthersUserIinfo.this).cancelToast();
	}
	/*页面加载完成调用*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, not requestCode, so any child screen returning 21 triggers a
		// fresh page 1.
		if (resultCode == 21) {
			pageNo = 1;
			loadData(jid,uid,pageNo + "", true, 0);
		}

	}
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean onKeyDownvalue = false;
			// Only the first press of back finishes and consumes the event; repeats from a held
			// key and all other keys go to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finish();
				onKeyDownvalue = true;
			} else {
				onKeyDownvalue = super.onKeyDown(keyCode, event);
				}
			return onKeyDownvalue;
			}
	/**
	 * 接口数据回调
	 */
	Handler handler = new Handler(){
		// Runs on the main thread. Message 1 carries a delete result, 3 the reply to a follow or
		// unfollow click, and 4 the current follow state fetched by satdata.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//删除微博信息
			case 1:
				if(msg.obj==null){
					 ToastUtil.getInstance(OthersUserIinfo.this).showToast("删除失败");
					 return;
				 }else{
					 ResultDel del = (ResultDel) msg.obj;
					 if("1".equals(del.getStatus())){
						 // arg2 is the position of the deleted microblog in array; a failing
						 // status only shows the server's message.
						 array.remove(msg.arg2);
						 adapter.notifyDataSetChanged(); 
						 ToastUtil.getInstance(OthersUserIinfo.this).showToast(del.getMessage());
					 }else{
						 ToastUtil.getInstance(OthersUserIinfo.this).showToast(del.getMessage());
					 }					 
				 }
				break;
				//关注信息回调
			case 3:
				if(msg.obj==null){
					ToastUtil.getInstance(OthersUserIinfo.this).showToast("操作失败");	
					return;
				}else{
				ResultFans fans=(ResultFans)msg.obj;
					//2，互相关注，3，未关注，如果1，则是粉丝
					if("2".equals(fans.getTmpy())){
						add_attention.setText("已关注");					
					}else if("3".equals(fans.getTmpy())){
						add_attention.setText("+关注");
					}else if("1".equals(fans.getTmpy())){
						add_attention.setText(R.string.attention);
					}else if("0".equals(fans.getTmpy())){
						add_attention.setText("未关注");
					}
				}				
				break;
			//判断当前用户已关注状态回调
			case 4:
				// Unlike case 3, a null reply here shows no toast and leaves the button's
				// visibility as it was.
				ResultFans fan=(ResultFans)msg.obj;
				if(fan!=null){
					//显示头部关注布局				
					attentionFL.setVisibility(View.VISIBLE);
					//2，互相关注，3，未关注，如果1，则是粉丝
					if("2".equals(fan.getTmpy())){
						add_attention.setText("已关注");					
					}else if("3".equals(fan.getTmpy())){
						add_attention.setText("+关注");
					}else if("1".equals(fan.getTmpy())){
						add_attention.setText(R.string.attention);
					}else if("0".equals(fan.getTmpy())){
						add_attention.setText("未关注");
					}
				}
				break;
			}
		};
	};	
}
