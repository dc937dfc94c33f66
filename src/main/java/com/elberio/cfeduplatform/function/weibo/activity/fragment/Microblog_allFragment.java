/*
 * Shows a paged microblog feed in a pull-to-refresh list and lets the user switch between two
 * feeds. `type` "2" shows the main feed and "3" shows the user's own; the choice is saved in the
 * "ttype" preference. Each load runs in an AsyncTask that calls AppContext, and its result updates
 * the shared `array` and the adapter on the UI thread. While the main feed has items, a background
 * thread posts message 2 to `handler` every 60 seconds, which asks how many posts are newer than
 * `Weibo_id` and shows a banner. Rows open child screens with request code 21, and
 * `onActivityResult` writes the returned post back at `clickPosition`.
 */
package com.elberio.cfeduplatform.function.weibo.activity.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.ResultDel;
import com.elberio.cfeduplatform.entity.Userinfo;
import com.elberio.cfeduplatform.function.weibo.activity.Particulars;
import com.elberio.cfeduplatform.function.weibo.activity.PopupWindow.WeiBoAddPopWindow;
import com.elberio.cfeduplatform.function.weibo.activity.ReplyComment;
import com.elberio.cfeduplatform.function.weibo.activity.Topic;
import com.elberio.cfeduplatform.function.weibo.activity.Transmit;
import com.elberio.cfeduplatform.function.weibo.adapter.MicroblogAllAdapter;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博
 * 
 */
public class Microblog_allFragment extends BaseFragment implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener, View.OnTouchListener {
	private TextView  microblog, topic_tv, microblog_tv, myweibo,newweibo,web_num;
	/**
	 * `microblog_ll` is the drop-down feed menu. Wherever the code hides it, it also calls
	 * `superListView.setDispatchTouch(false)`; opening it from the title calls
	 * `setDispatchTouch(true)`.
	 */
	private LinearLayout microblog_ll, micoblog_ll, topic_ll,newweibo_ll,myweibo_ll;
	private RelativeLayout back,arrdown;
    private ImageView iv_news_back_top,arrdownicon;
    private RelativeLayout relativelayoutSuperlistview;
	/**
	 * Feed selector passed to `getLearnCircleList` and used in the cache key; the new-post polling
	 * and `Weibo_id` tracking happen only for "2".
	 */
	private String type = "2";
	private AppContext mAppContext;
	private ConnectivityManager cwjManager;
	private MicroblogAllAdapter adapter = null;
	/**
	 * One list instance backs the adapter and is handed to `WeiBoAddPopWindow`. Page-1 loads clear
	 * and refill it in place, later pages append to it, and delete and result handling edit it by
	 * index.
	 */
	private ArrayList<MicroblogUser> array = new ArrayList<MicroblogUser>();
	/**
	 * Page number, counted from 1. `onRefresh` resets it to 1, and `onLoad` increments it before
	 * requesting.
	 */
	private int pageNo = 1;
	private SuperListView superListView = null;
	private PublicDialog loading;
	/**
	 * Id of the first post after a page-1 load of feed "2"; sent as the last seen id when counting
	 * new posts.
	 */
	private String Weibo_id=null;
	/**
	 * Keeps the polling loop alive. It is cleared when leaving the screen or when there is nothing
	 * to poll, and set again in `onStart` and `onActivityResult`.
	 */
	private boolean judge = true;
	private Userinfo user = null;
	/**
	 * Task references are kept so each post-step can check `isCancelled` and `onDestroy` can
	 * cancel them.
	 */
	private AsyncTask<Void, Void, Message> loadWeibonum;
	private AsyncTask<Void, Void, Message> loadData;
	private AsyncTask<Void, Void, Message> loadCountnew;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.microblog_all, null);
		// Widgets must exist first, because `getCache` fills the adapter created in `setlisv`.
		initWidget(view); 
		// `initWidget` has already run `update`, so `type` holds the saved preference here. For
		// example, jid "a", Uid "7", type "2" gives the key "getLearnCircleLista_7_2_1".
		getCache("getLearnCircleList"+Util.getstrPrefarence(getActivity(), "jid", "")+"_"+Util.getstrPrefarence(getActivity(), "Uid", "")+"_"+type+"_1"); 
		// If the cache left `array` empty, the first pass clears `judge` and the thread exits
		// after one sleep.
		this.run1();//启动循环刷新新微博
		superListView.getAutoListView().setPageSize(15);
		return view;
	}
	/**
	 * Row index last opened from the adapter callback; `onActivityResult` reads it.
	 */
	int clickPosition;
	/**
	 * Fetches user info off the UI thread. On success it stores `user` and resets the title from
	 * the "uname" preference. On failure the message carries what -1 and the exception, and the
	 * post-step ignores it.
	 */
	public void loadUser(final String jid,final String uid,final String pageNo,final boolean isReadDb,final boolean isRefresh){
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					user = mAppContext.GetUserInfo(mAppContext, jid, uid, pageNo, isRefresh,networkHandler);
					msg.obj = user;
					msg.what = 1;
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
				if (msg.obj != null) {
					if(msg.what==1){
						user = (Userinfo)msg.obj;

						microblog_tv.setText(Util.getstrPrefarence(getActivity(), "uname", ""));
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
	protected void initData() {
		loadUser(Util.getstrPrefarence(getActivity(), "jid", ""),Util.getstrPrefarence(getActivity(), "Uid", ""),"1",false,true);
		
	}
	
	@Override
	protected void initWidget(View view) {
	     // The dialog, `mAppContext` and `cwjManager` are set before `setlisv`, because the
	     // adapter is built with `cwjManager`.
	     relativelayoutSuperlistview =(RelativeLayout)view.findViewById(R.id.relativelayout_superlistview);
      loading = new PublicDialog(getActivity(), getString(R.string.loading_text), 0);
		mAppContext = (AppContext) getActivity().getApplicationContext();
		cwjManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(getActivity().CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		back = (RelativeLayout) view.findViewById(R.id.microblog_all_hand_imageView1);
		microblog_tv = (TextView) view.findViewById(R.id.microblogall_textView);
		String uname = Util.getstrPrefarence(getActivity(), "uname", "");
		microblog_tv.setText(uname);
		microblog = (TextView) view.findViewById(R.id.microblog_all_microblog_textView2);
		microblog_ll = (LinearLayout) view.findViewById(R.id.microblog_allmicroblog_LinearLayout);
		topic_tv = (TextView) view.findViewById(R.id.microblog_all_topic_textView4);
		topic_ll = (LinearLayout) view.findViewById(R.id.microblog_all_topic_LinearLayout);
		micoblog_ll = (LinearLayout) view.findViewById(R.id.microblog_all_microblog_LinearLayout);
		myweibo = (TextView) view.findViewById(R.id.microblog_all_mymicroblog_name);
		newweibo = (TextView) view.findViewById(R.id.Countnew_textView1);
		newweibo_ll = (LinearLayout) view.findViewById(R.id.Countnew_LinearLayout);
		myweibo_ll = (LinearLayout) view.findViewById(R.id.microblog_all_mymicroblog_LinearLayout);
		arrdown=(RelativeLayout)view.findViewById(R.id.microblogall_arrowdownRelativeLayout);
		arrdownicon=(ImageView)view.findViewById(R.id.microblogall_arrowdown);
		
		arrdown.setOnClickListener(this);
		microblog.setOnClickListener(this);
		topic_tv.setOnClickListener(this);
		microblog_tv.setOnClickListener(this);
		micoblog_ll.setOnClickListener(this);
		topic_ll.setOnClickListener(this);
		myweibo.setOnClickListener(this);
		back.setOnClickListener(this);
		newweibo.setOnClickListener(this);
		newweibo_ll.setOnClickListener(this);
		this.setlisv(view);
		// This must follow `setlisv`, which is where `iv_news_back_top` is looked up.
		iv_news_back_top.setOnClickListener(this);
		
	}
	private void setlisv(View view){
		iv_news_back_top = (ImageView) view.findViewById(R.id.iv_news_back_top);
		superListView = (SuperListView) view.findViewById(R.id.superlistview);
	//列表分发触摸时收起顶部菜单
	 superListView.setEvent(new SuperListView.dispacherEvent() {
		
		@Override
		public void dispacherEvent(boolean handler) {
			if(handler){
				if(microblog_ll.isShown()){
					microblog_ll.setVisibility(View.GONE);
					superListView.setDispatchTouch(false);//superListView点击不可用
				}
			}
		}
	});
	  //当listview不可见时，隐藏microblog_ll
		superListView.getAutoListView().setOnAutoListViewInVisible(new AutoListView.OnAutoListViewInVisible() {
			
			@Override
			public void invisible() {
				// INVISIBLE keeps the panel's space in the layout, and `isShown` then reports
				// false.
				microblog_ll.setVisibility(View.INVISIBLE);
				
			}
		});
		// The fragment's `handler` is passed here and to `WeiBoAddPopWindow`. `handleMessage` case
		// 1 expects a `ResultDel` in `obj` and the row index in `arg2`.
		adapter = new MicroblogAllAdapter(getActivity(),handler,"",cwjManager,superListView.getAutoListView());
		superListView.setClickable(true);
		superListView.setAdapter(adapter);
		superListView.setOnRefreshListener(this);
		superListView.setOnLoadListener(this);
		Intent intent = getActivity().getIntent();
		if(intent!=null){
			// Picks the feed from the saved preference and starts a page-1 network load; its
			// result later replaces whatever `getCache` shows.
			update();
			
		}
		
		superListView.setOnTouchListener(this);
		superListView.getAutoListView().setOnFirstVisibleItemListener(new AutoListView.OnFirstVisibleItemListener() {
			@Override
			public void OnFirstVisibleItem(int firstVisibleItem) {
				// The back-to-top button appears from the fourth row on: index 2 hides it, index 3
				// shows it.
				if(firstVisibleItem < 3){
	        		iv_news_back_top.setVisibility(View.GONE);
	        	}else{
	        		iv_news_back_top.setVisibility(View.VISIBLE);
	        	}
			}
		});
		//点击重新加载
		superListView.setCallBack(new SuperListView.SuperListViewCallBack() {
			@Override
			public void reload() {
				// The reload callback reloads page 1 through `setdata`, so `pageNo` is left as it
				// is.
				superListView.startAnimation();
				setdata();
			}
		});
		
		adapter.setCallBack(new MicroblogAllAdapter.TrasmitCallBack() {
			
			@Override
			public void open(int action,MicroblogUser user,int position) {
				// Action codes: 1 opens comment, 2 opens forward, 3 opens details, 4 opens the
				// popup and 5 opens details with an extra "type". Every screen uses request code
				// 21, which `onActivityResult` requires.
				microblog_ll.setVisibility(View.GONE);
				superListView.setDispatchTouch(false);
				clickPosition =  position;
				//跳转到评论
				if(action == 1){
					// The comment target is the post itself: both `comment_id` and `weibo_id` take
					// the post id, and both `reply_uid` and `uid` take the author.
					ComlistUser comuser = new ComlistUser();
					comuser.setUname(user.getUname());
					comuser.setComment_id(user.getWeibo_id());
					comuser.setReply_uid(user.getUid());
					comuser.setWeibo_id(user.getWeibo_id());
					comuser.setUid(user.getUid());
					comuser.setComment(user.getComment());
					Intent revertIntent = new Intent(getActivity(),ReplyComment.class);
					Bundle b = new Bundle();
					b.putSerializable("User", comuser);
					revertIntent.putExtra("bundle", b);
					startActivityForResult(revertIntent,21);
					microblog_ll.setVisibility(View.GONE);
					superListView.setDispatchTouch(false);
					judge = false;
					// Tells `onActivityResult` to bump the comment counter; action 2 sets 2 for
					// the forward counter.
					clickType =  1;
				}
				//跳转转发
						else if(action == 2){
						Intent intent = new Intent(getActivity(),Transmit.class);
						Bundle b = new Bundle();
						b.putSerializable("user", user);
						intent.putExtra("bundle", b);
						startActivityForResult(intent,21);
						microblog_ll.setVisibility(View.GONE);
						superListView.setDispatchTouch(false);
						judge = false;
						clickType =  2;
					}
					//跳转至详细页面
					else if(action == 3){
						Intent intent = new Intent(getActivity(),Particulars.class);
						Bundle b = new Bundle();	
						b.putSerializable("user", user);
						intent.putExtra("bundle", b);
						startActivityForResult(intent,21);
						judge = false;
						microblog_ll.setVisibility(View.GONE);
						superListView.setDispatchTouch(false);
						
				}
					else if(action ==4){
						// The popup gets the row position and `array`, so a delete can come back
						// as message 1 and be removed by index.
						new WeiBoAddPopWindow(getActivity(), user, relativelayoutSuperlistview,mAppContext,handler,position,"",array);
					}
					else if(action==5){
						Intent intent = new Intent(getActivity(),Particulars.class);
						Bundle b = new Bundle();	
						b.putSerializable("user", user);
						intent.putExtra("bundle", b);
						b.putString("type", "1");		
						startActivityForResult(intent,21);
						microblog_ll.setVisibility(View.GONE);
						superListView.setDispatchTouch(false);
					}
				
			}
		});
		
	}
		public void update(){
			// Does nothing until `setlisv` has created the list.
			if(superListView!=null){
				superListView.setPositionView(3);
				// Only "2" and "3" trigger a refresh. Any other saved value is still stored in
				// `type`, but the list is left untouched.
				type = Util.getstrPrefarence(getActivity(), "ttype", "2");
				if(type.equals("2")){
					String uname = Util.getstrPrefarence(getActivity(), "uname", "");
					microblog_tv.setText(uname);
					microblog_ll.setVisibility(View.GONE);
					superListView.setDispatchTouch(false);
					type = "2";
					onRefresh();
				}
				else if(type.equals("3")){
					microblog_tv.setText("我的微博");
					microblog_ll.setVisibility(View.GONE);
					superListView.setDispatchTouch(false);
					type = "3";
					onRefresh();
				}
			}
		}
//判断fragment是否存活
	@Override
	public void onStart() {
		super.onStart();
		// `onStop` nulls `thread`, so a new poller starts only after a stop; otherwise the running
		// loop just sees `judge` set again.
		judge = true;
		if(thread==null){
			run1();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.microblog_all_hand_imageView1:
			// Clearing `judge` lets the poller exit on its next wake.
			judge=false;
			getActivity().finish();
			break;
		case R.id.iv_news_back_top:
			superListView.setSelection(0);
			break;
		case R.id.microblog_all_microblog_textView2:
			
				microblog_tv.setText(Util.getstrPrefarence(getActivity(), "uname", ""));
				micoblog_ll.setBackgroundResource(R.drawable.weibo_item);
				// `setBackground` exists from API 16; older devices use the deprecated
				// `setBackgroundDrawable`.
				if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
					myweibo_ll.setBackground(null);
				}else{
					myweibo_ll.setBackgroundDrawable(null);	
				}
			
				microblog_ll.setVisibility(View.GONE);
				superListView.setDispatchTouch(false);
				
				type = "2";
				// Saving "ttype" makes `update` and the next cache key use this feed. The loading
				// dialog shown below is dismissed by the `loadData` post-step.
				Util.saveStrPreference(getActivity(), "ttype", "2");
				setdata();//刷新数据
				 if(loading!=null){
			    	  loading.showDialogNo();
			      }
			break;
		case R.id.microblog_all_mymicroblog_name:
			microblog_tv.setText("我的微博");
			if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
				micoblog_ll.setBackground(null);
			}else{
				micoblog_ll.setBackgroundDrawable(null);	
			}
			myweibo_ll.setBackgroundResource(R.drawable.weibo_item);
			microblog_ll.setVisibility(View.GONE);
			superListView.setDispatchTouch(false);
			type = "3";
			Util.saveStrPreference(getActivity(), "ttype", "3");
          // The new-post banner applies only to feed "2", so it is hidden when switching to "3".
          newweibo_ll.setVisibility(View.GONE);
          setdata();
          if(loading!=null){
	    	  loading.showDialogNo();
	      }//刷新数据
			break;
		case R.id.microblog_all_topic_textView4:
			judge=false;
			Util.intent(getActivity(), Topic.class);
			microblog_ll.setVisibility(View.GONE);
			superListView.setDispatchTouch(false);
				
			break;
		case R.id.microblog_all_topic_LinearLayout:
			judge=false;
			Util.intent(getActivity(), Topic.class);
			microblog_ll.setVisibility(View.GONE);
			superListView.setDispatchTouch(false);
			// Unlike the topic text, this entry also finishes the host activity.
			getActivity().finish();
				
			break;
		
		case R.id.Countnew_textView1:
			// Hides the new-post banner and reloads page 1, which also records a new `Weibo_id`
			// for feed "2".
			newweibo.setVisibility(View.GONE);
			newweibo_ll.setVisibility(View.GONE);
			superListView.setPositionView(0);
			superListView.getAutoListView().autoRefresh();
			setdata();
			break;
		case R.id.Countnew_LinearLayout:
			newweibo.setVisibility(View.GONE);
			newweibo_ll.setVisibility(View.GONE);
			superListView.setPositionView(0);
			superListView.getAutoListView().autoRefresh();
			setdata();
			break;
		case R.id.microblog_all_microblog_LinearLayout:
			microblog_ll.setVisibility(View.GONE);
			superListView.setDispatchTouch(false);
			
			break;
		case R.id.microblogall_textView:
			// The title toggles the menu. When opening it, the row for the current `type` is
			// highlighted and touch dispatch is turned on so a list touch can close it.
			if(microblog_ll.isShown()){
				microblog_ll.setVisibility(View.GONE);
				superListView.setDispatchTouch(false);
			}else{
				if(type.equals("2")){
					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
						myweibo_ll.setBackground(null);
					}else{
						myweibo_ll.setBackgroundDrawable(null);	
					}
					
					micoblog_ll.setBackgroundResource(R.drawable.weibo_item);
				}else if(type.equals("3")){
					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
						micoblog_ll.setBackground(null);
					}else{
						micoblog_ll.setBackgroundDrawable(null);	
					}
					myweibo_ll.setBackgroundResource(R.drawable.weibo_item);
				}
				
				microblog_ll.setVisibility(View.VISIBLE);
				superListView.setFocusableInTouchMode(false);
				superListView.setDispatchTouch(true);
			}
			break;
		case R.id.microblogall_arrowdownRelativeLayout:
			// Same toggle as the title, but opening from here does not change touch dispatch or
			// focus.
			if(microblog_ll.isShown()){
				microblog_ll.setVisibility(View.GONE);
				superListView.setDispatchTouch(false);
			}else{
				if(type.equals("2")){
					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
						myweibo_ll.setBackground(null);
					}else{
						myweibo_ll.setBackgroundDrawable(null);	
					}
					
					micoblog_ll.setBackgroundResource(R.drawable.weibo_item);
				}else if(type.equals("3")){
					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 16) {
						myweibo_ll.setBackground(null);
					}else{
						myweibo_ll.setBackgroundDrawable(null);	
					}
					myweibo_ll.setBackgroundResource(R.drawable.weibo_item);
				}
				microblog_ll.setVisibility(View.VISIBLE);
			}
			
			break;
		
		default:
			break;
		}
	}
    /**
     * Message codes: 1 is a delete result, 2 is a polling tick from `run1`, and 99 dismisses the
     * loading dialog.
     */
    private Handler handler = new Handler(){
   	 @Override
   	 public void handleMessage(android.os.Message msg) {
   		 if(handler != null){
   			 switch (msg.what) {
   			 case 1://处理刪除微博
   				if(msg.obj==null){
   					ToastUtil.getInstance(getActivity()).showToast("删除失败");								
				}else{
					ResultDel del = (ResultDel)msg.obj;
					if("1".equals(del.getStatus())){
						// Removes the row at the index the sender put in `arg2`, then redraws the
						// list.
						array.remove(msg.arg2);
						adapter.notifyDataSetChanged();
						ToastUtil.getInstance(getActivity()).showToast(del.getMessage());								
					}else{
						ToastUtil.getInstance(getActivity()).showToast("删除失败");								
					}
				}
				break;
			case 2://查询最后的weibo_id判断新微博
				// Counts posts newer than the newest id seen on the last page-1 load.
				loadCountnew(Weibo_id);
				break;
			case 99:
				
				if(loading!=null){
			    	  loading.dismiss();
			      }
				break;
			}
   		 }
   	 }
    };

	
	/**
	 * 加载网络微博总数
	 */
	public void loadWeibonum(){
		// Fetches the post total as JSON. Only status "1" writes "contweibo" into `web_num`; JSON
		// errors are printed and dropped.
		loadWeibonum = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					String countweibo = mAppContext.getCountweibo(mAppContext, Util.getstrPrefarence(getActivity(), "jid", ""),Util.getstrPrefarence(getActivity(), "Uid", ""),networkHandler);
					msg.obj = countweibo;
					msg.what = 1;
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
				if(!loadWeibonum.isCancelled()){
				if (msg.obj != null) {
					if(msg.what==1){
						try {
							JSONObject objet = new JSONObject(msg.obj.toString());
							if(objet.getString("status").equals("1")){
								String contweibo = objet.getString("contweibo");
								web_num.setText(contweibo);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if(msg.what==-1){
						// Only `AppException` failures show a toast; other exceptions are silent.
						if((msg.obj instanceof AppException))
							((AppException) msg.obj).makeToast(mAppContext);
					}
				}
				}
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		loadWeibonum.execute();
	}
	
	/**
	 * 异步加载微博数据
	 * @param jid
	 * @param type
	 * @param uid
	 * @param statce
	 */
	public void loadData(final String jid, final String type,final  String uid,final String pageNo, final boolean isReadDb,final boolean isRefresh,final int statce){
		// `statce` picks the handling: 0 replaces the list with page 1, and 1 appends a later
		// page. Failures come back as -1 with the `AppException`.
		loadData = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					ArrayList<MicroblogUser> arraym = mAppContext.getLearnCircleList(mAppContext,jid, type,uid,pageNo,"",isReadDb,isRefresh,networkHandler);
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
				// `onDestroy` cancels this field and sets it to null, so late results are dropped.
				if(loadData==null||loadData.isCancelled())
					return;
				if (msg.obj == null) {
					// An empty result is handled like a failure: the animation stops with code 2
					// and loading is enabled again.
					superListView.stopAnimation(2);
					superListView.setLoadEnable(true);
				} else {
					switch (msg.what) {
					case -1:
						superListView.stopAnimation(2);
						superListView.setLoadEnable(true);
						if(msg.obj instanceof AppException){
							((AppException) msg.obj).makeToast(mAppContext);
						}
						break;
					case 0:
						ArrayList<MicroblogUser> result = (ArrayList<MicroblogUser>) msg.obj;
						superListView.onRefreshComplete();
						if(result!=null&&result.size()>0){
							superListView.setVisibility(View.VISIBLE);
						}
						
						if(array!=null){
							// Clearing and refilling in place keeps the same list instance shared
							// with the adapter and the popup.
							array.clear();
							array.addAll(result);
							adapter.data(array,1);
							if(type.equals("2")&&array.size()>0){
								// The newest id is tracked only for feed "2". The banner is hidden
								// because its count was relative to the old id.
								Weibo_id=array.get(0).getWeibo_id();
								if(newweibo_ll.isShown()){
								newweibo_ll.setVisibility(View.GONE);
								}
							}
						}
						if(handler!=null){
							// `handler` is null after `onDestroy`, so the dismiss message is
							// skipped then.
							Util.msg(handler, 99, "");
						}
						superListView.setResultSize(result.size());
						superListView.stopAnimation(1);
						break;

					case 1:
						ArrayList<MicroblogUser> result2 = (ArrayList<MicroblogUser>) msg.obj;
						// Case 1 appends the next page to the rows already shown.
						superListView.onLoadComplete();
						if(array!=null){
					    	array.addAll(result2);
					    	adapter.data(array,2);
						}
						superListView.setResultSize(result2.size());
						superListView.stopAnimation(1);
						break;   
					}
					// Any non-null result closes the dialog opened by a menu switch.
					if(loading.isShowing())
						loading.dismiss();
				}

			}
			
		};
		loadData.execute();
	}
	
	/**
	 * Asks how many posts are newer than `lastId`. A count above zero shows the banner, so "4"
	 * reads "有4条新微博，点击更新". Zero leaves the banner as it was.
	 */
	public void loadCountnew(final String lastId){
		loadCountnew = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					String countnew = mAppContext.getCountnew(mAppContext, Util.getstrPrefarence(getActivity(), "jid", ""), Util.getstrPrefarence(getActivity(), "Uid", ""), lastId);
					msg.obj = countnew;
					msg.what = 1;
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
				if(!loadCountnew.isCancelled()){
				if (msg.obj != null) {
					if(msg.what==1){
					
						try {
							JSONObject objet = new JSONObject(msg.obj.toString());
							String count = objet.getString("count");
				         // A non-numeric count throws here, and the broad catch below ignores it.
				         int size=Integer.parseInt(count);
				         if(size>0){
				        	 newweibo_ll.setVisibility(View.VISIBLE);
                        newweibo.setVisibility(View.VISIBLE);
                        newweibo.setText("有"+count+"条新微博，点击更新");
				         }
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					} else if(msg.what==-1){
						
							// On failure, list loading is enabled again and an `AppException`
							// shows a toast.
							superListView.setLoadEnable(true);
							if((msg.obj instanceof AppException)){
								((AppException) msg.obj).makeToast(mAppContext);
						}
					}
				}
				}
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		loadCountnew.execute();
	}

	@Override
	public void onLoad() {
		// Clears any refresh state before paging.
		superListView.onRefreshComplete();
		superListView.stopAnimation(1);
		// Incremented before the call: after page 1 this requests "2". It is appended with
		// `statce` 1 and `isReadDb` false.
		++pageNo;
		
		loadData(Util.getstrPrefarence(getActivity(), "jid", ""), type,Util.getstrPrefarence(getActivity(), "Uid", ""), pageNo+"", false, true,1);
	}

	@Override
	public void onRefresh() {
		// Only this path reads the local store (`isReadDb` true) and resets `pageNo`.
		pageNo = 1;
		loadData(Util.getstrPrefarence(getActivity(), "jid", ""), type,Util.getstrPrefarence(getActivity(), "Uid", ""), "1", true, true,0);
		   
	}
	/**
	 * 刷新第一页数据
	 */
	public void setdata(){
		// Like `onRefresh`, but it neither reads the store nor resets `pageNo`.
		loadData(Util.getstrPrefarence(getActivity(), "jid", ""), type,Util.getstrPrefarence(getActivity(), "Uid", ""), "1", false, true,0);
	}
	
	/**
	 * The current poller. The loop ends when `judge` clears or this field stops pointing at that
	 * thread, either because stop or destroy set it to null or because `run1` replaced it.
	 */
	Thread thread;
	
    /**
     * Each pass posts message 2 only while the feed is "2" and has rows; otherwise it clears
     * `judge`, and the loop ends after the 60-second sleep.
     */
    public void run1(){   
    	thread=new Thread(){
    		@Override
    		public void run() {
    			while (judge && thread == this) {
					try {
						if(array.size()>0&&type.equals("2")){
							Util.msg(handler, 2, "");
						}else{
							judge=false;
						}
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
    	};
    	thread.start();  
    } 

	@Override
	public void onStop() {
		super.onStop();
		if(thread!=null){
			// Nulling the field lets `onStart` start a fresh poller.
			thread.interrupt();
			thread = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(thread!=null){
			thread.interrupt();
			thread = null;
		}
		if(handler!=null){
			// With `handler` null, later post-steps skip their messages.
			handler = null;
		}
		if(loadWeibonum!=null){
			// Cancelling makes each post-step's `isCancelled` check skip UI updates.
			loadWeibonum.cancel(true);
			loadWeibonum=null;
		}
		if(loadData!=null){
			loadData.cancel(true);
			loadData=null;
		}
		if(loadCountnew!=null){
			loadCountnew.cancel(true);
			loadCountnew=null;
		}		
		ToastUtil.getInstance(getActivity()).cancelToast();
		
	}
	public void setLinearLayout(LinearLayout location) {
		// Replaces the menu panel that every show and hide call acts on.
		this.microblog_ll = location;
	}
	
	public void hideTop(){
		// Null checks let this run before the view is built.
		if(microblog_ll!=null)microblog_ll.setVisibility(View.GONE);
		if(superListView!=null)superListView.setDispatchTouch(false);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returns false so the list still handles every touch itself.
		return false;
	}
	/**
	 * 1 means comment and 2 means forward; it chooses which counter `onActivityResult` increments.
	 */
	int clickType =0;
	@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	        judge = true;
	        // Acts only when both request and result codes are 21. If a "user" extra came back, it
	        // replaces the row. A "num" extra is then incremented, so "5" becomes "6", and stored
	        // as the comment or forward count.
	        if ((requestCode == 21) && (resultCode == 21)) {
	        	if(array==null||array.size()<=0){
	        		return;
	        	}
	        	// Guards against the list having shrunk since the row was opened.
	        	if(clickPosition>=array.size())return;
	        	MicroblogUser clickuser = array.get(clickPosition);
	        	if (data != null) {
	        		String num = data.getStringExtra("num");
	        		MicroblogUser newclickuser = (MicroblogUser) data.getSerializableExtra("user");
	        		if(newclickuser!=null){
	        			array.remove(clickPosition);
	        			array.add(clickPosition, newclickuser);
	        			clickuser = newclickuser;
	        			adapter.data(array);
	        		}
	        		if(!"".equals(num)&&num!=null){
	        			int clicknum = Integer.parseInt(num);
	        			clicknum++;
	        			if(clickType==1){//评论
	        				clickuser.setComment(clicknum+"");
	        				
	        			}else if(clickType==2){//转发
	        				clickuser.setTranspond(clicknum+"");
	        			}
	        			array.remove(clickPosition);
        				array.add(clickPosition, clickuser);
        				adapter.data(array);
	        		}
	        	}
	        }
	        
	    }
	private void getCache(String cache) {
		// `mAppContext` is set on demand here in case `initWidget` has not set it.
		if(mAppContext == null)
			mAppContext = (AppContext) getActivity().getApplicationContext();
		// Returns a cached JSON string no older than `AppContext.CACHE_TIME`, or null.
		String result = (String) mAppContext.cache.readObject(cache, AppContext.CACHE_TIME);//取cache中的数据
		if(result != null){
			superListView.setPositionView(0);
			superListView.getAutoListView().autoRefresh();
			ArrayList<MicroblogUser> jsonarray = JsonUtil.JsonMicroblogUser(result, "wlist");
			// The rows are replaced only when the "wlist" array parsed to at least one post.
			if(jsonarray!=null&&jsonarray.size()>0){
				superListView.setVisibility(View.VISIBLE);
				array.clear();
				array.addAll(jsonarray);
				adapter.data(array,1);
			}
		}
	}
	

}
