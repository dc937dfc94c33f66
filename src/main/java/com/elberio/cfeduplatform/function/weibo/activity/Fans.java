/*
 * Shows a paged list of users, either the people the user follows (type "1") or the user's
 * followers, in two steps. It first fills the list from a cached page-1 response, then asks
 * AppContext.getContfoltlist for fresh data on an AsyncTask. loadData's state argument picks what
 * happens on the UI thread: 0 replaces the rows (refresh), 1 appends them (load more), and -1
 * marks a thrown AppException. The array list is handed to the adapter through adapter.data and is
 * the rows it shows. The pageNo field tracks the last page asked for, and it is rolled back when a
 * load-more request fails or returns nothing.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.FansUser;
import com.elberio.cfeduplatform.function.weibo.adapter.FansAdapter;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;
import java.util.List;

public class Fans extends MyBaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener,View.OnClickListener{
	
	private ArrayList<FansUser> array=new ArrayList<FansUser>();//主数据源
	private TextView name;//标题名称
	/**
	 * Starts at 1 and is set back to 1 on refresh and reload. onLoad raises it before the request,
	 * and loadData lowers it again for a failed or empty load-more. loadData's own pageNo
	 * parameter is a separate string, so Fans.this.pageNo is used to reach this field.
	 */
	private int pageNo = 1;//页码
	private String type;//功能名称;区分关注、粉丝
	private String uid;//用户id号
	private FansAdapter adapter =  null;//分装微博列表适配器
	private SuperListView lstv = null;//加载数据列表
	private AppContext mAppContext;//全局变量
	private ImageView iv_news_back_top;//返回顶部按钮
	// 0、定义相关控件
	/** 列表父布局 **/
	private FrameLayout listviewFL;
	/** 返回按钮 **/
	private FrameLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(actionBar!=null){
			actionBar.hide();
		}
		setContentView(R.layout.comment_model);
		// 1、获取数据
		Bundle bundle = getIntent().getBundleExtra("bundle");
		type = bundle.getString("type"); // =1：我关注的人，其他：关注我的人
		uid = bundle.getString("uid"); // 用户id
		// 2、控件初始化
		init();

		// 3、加载本地缓存的数据
		readDataCache();
		// 4、从网络获取数据
		loadData(Util.getstrPrefarence(
				getApplicationContext(), "jid", ""), uid, "1", 0,true);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initWidget() {
		
	}

	/** 初始化实例 **/
	private void init() {
		iv_news_back_top = (ImageView)findViewById(R.id.iv_news_back_top);
		name =(TextView) findViewById(R.id.hand_textView1_name);
		// The same type string is passed to FansAdapter, so the title and the rows follow the one
		// value read from the intent bundle.
		if ("1".equals(type)) {
			name.setText(R.string.user_info_attention);
		}else {
			name.setText(R.string.user_info_fasn);
		}
		listviewFL = (FrameLayout) this.findViewById(R.id.listview_FrameLayout);
		back =(FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		lstv = (SuperListView)findViewById(R.id.comment_superlistview);
		adapter = new FansAdapter(this,type);//初始化数据源适配器
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		//为控件绑定监听器
		back.setOnClickListener(this);
		mAppContext = (AppContext)getApplicationContext();
		
		lstv.getAutoListView().setOnFirstVisibleItemListener(new AutoListView.OnFirstVisibleItemListener() {
			@Override
			public void OnFirstVisibleItem(int firstVisibleItem) {
				// The back-to-top button appears only once the first visible index reaches 3.
				// Index 2 hides it and index 3 shows it.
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
				// Reload restarts at page 1 as a refresh (state 0), the same request onCreate
				// makes.
				lstv.startAnimation();
				pageNo = 1;
				loadData(Util.getstrPrefarence(
						getApplicationContext(), "jid", ""), uid, "1", 0,true);
			}
		});
		iv_news_back_top.setOnClickListener(this);
	}
	
	/**加载缓存数据*/
	private void readDataCache(){
		if (mAppContext==null) {
			mAppContext = ((AppContext)getApplicationContext());
		}
		String cacheKey ="getContfoltlist"+Util.getstrPrefarence(
				this, "jid", "")+"_"+uid+"_1_"+type;
		List<FansUser> jsonarray;
		// Key matches page 1 of getContfoltlist for this jid, uid and list type. Entries older
		// than 60*60*1000 ms, one hour, are not returned.
		String result = (String) mAppContext.cache.readObject(cacheKey, 60*60*1000);
		if (result!=null) {
			jsonarray = JsonUtil.Jsonfasn(result);
			// A missing, unparsable or empty cache entry leaves the list as it is, and the network
			// load from onCreate fills it instead.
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
	
	/**
	 * Posts a Message whose what is the state and whose obj is the returned list. On AppException,
	 * what is -1 and obj is the exception.
	 */
	private void loadData(final String jid,final String uid,final String pageNo,final int state,final boolean isRefresh){
		new AsyncTask<Void, Void, Message>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Message doInBackground(Void... params) {
				ArrayList<FansUser> arrayf ;
				Message msg = new Message();
				try {
					// Runs off the UI thread. type comes from the activity field, not from a
					// parameter.
					arrayf = mAppContext.getContfoltlist(mAppContext,jid,uid,pageNo, type,networkHandler,isRefresh);
					msg.what = state;
					msg.obj = arrayf;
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
				// A null list without an exception is handled like a failure. For load-more the
				// page increment is undone: pageNo 3, onLoad makes it 4, and a null result sets it
				// back to 3, so the next onLoad asks for page 4 again.
				if(msg.obj == null) {
					listviewFL.setVisibility(View.VISIBLE);
					lstv.setLoadEnable(true);
					lstv.stopAnimation(2);
					if(state == 1) lstv.onLoadComplete();
					if(state == 1 && Fans.this.pageNo > 1) Fans.this.pageNo--;
           	 } else {
					// 出错时 msg.obj 为异常对象，不是列表
					ArrayList<FansUser> result = msg.obj instanceof ArrayList ? (ArrayList<FansUser>) msg.obj : null;
					switch (msg.what) {
						case -1:
							lstv.stopAnimation(2);
							lstv.setLoadEnable(true);
							if(state == 1) lstv.onLoadComplete();
							if(state == 1 && Fans.this.pageNo > 1) Fans.this.pageNo--;
							if(msg.obj instanceof AppException) {
								((AppException)(msg.obj)).makeToast(mAppContext);
							}
							break;
						case 0:
							listviewFL.setVisibility(View.VISIBLE);
							lstv.onRefreshComplete();
							// A non-empty refresh clears the old rows before adding the new ones.
							// An empty refresh keeps the old rows, because addAll of nothing
							// changes nothing, and sets position view 1 instead of 0.
							if(result.size() > 0){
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
							lstv.setResultSize(result.size());
							adapter.notifyDataSetChanged();
							lstv.stopAnimation(1);
							break;
						case 1:
							lstv.onLoadComplete();
							// An empty page ends paging, so pageNo goes back to the last page that
							// had rows.
							if(result.size() == 0 && Fans.this.pageNo > 1) Fans.this.pageNo--;
							if(array != null){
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
		}.execute();
	}

	@Override
	public void onLoad() {
		pageNo++;
		loadData(Util.getstrPrefarence(
				this, "jid", ""), uid, pageNo+"", 1, true);
	}

	@Override
	public void onRefresh() {
		pageNo=1;
		loadData(Util.getstrPrefarence(
				this, "jid", ""), uid, pageNo+"", 0, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_beck_LinearLayout:
			this.finish();
			break;
		case R.id.iv_news_back_top:
			lstv.setSelection(0);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The array is nulled here. The array != null checks in onPostExecute then skip adding
		// rows if a task finishes after the screen is destroyed.
		if(array != null){
			array.clear();
			array = null;
		}
		super.onDestroy();
	}
}
