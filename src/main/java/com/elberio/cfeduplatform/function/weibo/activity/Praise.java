/*
 * Shows a paged list of users who praised posts for the account stored under "jid" and "Uid". It
 * first fills the list from cached page-1 JSON, then fetches page 1 in the background. loadData
 * runs an AsyncTask that calls mAppContext.getPraisedlist and returns the list in a Message whose
 * what is the statce argument (0 replace, 1 append), or -1 with the AppException. onPostExecute
 * then updates the shared array, the adapter and the list view. Pull-to-refresh and the reload
 * callback request page 1 again, while load-more raises pageNo first and lowers it again when that
 * fetch fails.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.PraisedUser;
import com.elberio.cfeduplatform.function.weibo.adapter.PraisedAdapter;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞
 */
public class Praise extends MyBaseActivity implements View.OnClickListener,AutoListView.OnRefreshListener,AutoListView.OnLoadListener,AdapterView.OnItemClickListener
{
	private FrameLayout back;
	private TextView title;
	private PraisedAdapter adapter=null;
	/**
	 * Shared by the async result handling, readDataCache, onItemClick and the adapter; onDestroy
	 * sets it to null, which is why the replace and append branches check it before use.
	 */
	List<PraisedUser> array=new ArrayList<PraisedUser>();
	private AppContext mAppContext;
	/**
	 * Last page requested by load-more; a page-1 refresh resets it to 1 only when that refresh
	 * returns rows.
	 */
	private int pageNo=1;
	private SuperListView lstv=null;
	private ImageView iv_news_back_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		this.setContentView(R.layout.comment_model);
		initView();
		readDataCache();
		loadData(Util.getstrPrefarence(this,"jid",""),Util.getstrPrefarence(this,"Uid",""),"1", 0,true);
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		iv_news_back_top = (ImageView)findViewById(R.id.iv_news_back_top);
		title=(TextView)findViewById(R.id.hand_textView1_name);
		title.setText(R.string.informatioc_praise);
		back=(FrameLayout)findViewById(R.id.hand_beck_LinearLayout);
		lstv=(SuperListView)findViewById(R.id.comment_superlistview);
		adapter=new PraisedAdapter(this);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		back.setOnClickListener(this);
		lstv.setOnItemClickListener(this);
		mAppContext=(AppContext) getApplicationContext();
		
		lstv.getAutoListView().setOnFirstVisibleItemListener(new AutoListView.OnFirstVisibleItemListener() {
			
			@Override
			public void OnFirstVisibleItem(int firstVisibleItem) {
				// The back-to-top button stays hidden for the first three rows, e.g. first visible
				// index 2 hides it and index 3 shows it.
				if(firstVisibleItem<3){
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
				// Retry path from the list's own error view: restarts the animation and refetches
				// page 1 with isRefresh false, unlike onCreate and onRefresh which pass true.
				loadData(Util.getstrPrefarence(getApplicationContext(), "jid", ""),Util.getstrPrefarence(getApplicationContext(), "Uid", ""),"1", 0,false);
			}
		});
		
		iv_news_back_top.setOnClickListener(this);
	}
	
	/**
	 * 读取缓存的数据
	 */
	private void readDataCache()
	{
		// onCreate calls this right after initView, which already sets mAppContext; the check
		// keeps the method usable if called earlier.
		if(mAppContext==null) mAppContext=(AppContext) getApplicationContext();
		// The key covers page 1 only. For example, jid "a" and Uid "7" give "getPraisedlista_7_1".
		String cacheKey="getPraisedlist"+Util.getstrPrefarence(this, "jid", "")+"_"+Util.getstrPrefarence(this, "Uid", "")+"_"+1;
		String result=(String) mAppContext.cache.readObject(cacheKey, AppContext.CACHE_TIME);
		// A null cache result leaves the list empty until the network load in onCreate completes.
		if(result!=null)
		{
			List<PraisedUser> jsonarray=JsonUtil.Jsonprise(result);
			// Only a non-empty parsed list replaces the rows, so an empty cached page never wipes
			// the list.
			if(jsonarray!=null&&jsonarray.size()>0)
			{
				lstv.setVisibility(View.VISIBLE);
				array.clear();
				array.addAll(jsonarray);
				adapter.setdata(array);
				lstv.setPositionView(0);
				lstv.getAutoListView().autoRefresh();
				
			}
		}
		
	}
	
	/**
	 * 加载数据
	 * @param jid 
	 * @param uid 
	 * @param pageNo 页码
	 * @param statce 0 刷新，1 加载更多
	 * @param isRefresh 
	 */
	private void loadData(final String jid,final String uid, final String pageNo, final int statce, final boolean isRefresh){
		AsyncTask<Void, Void, Message> task=new AsyncTask<Void, Void, Message>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
			
			@Override
			protected Message doInBackground(Void... params) 
			{
				// Used only to carry what/obj from doInBackground to onPostExecute; it is never
				// sent through a Handler.
				Message msg=new Message();
				try 
				{
					List<PraisedUser> result=mAppContext.getPraisedlist(mAppContext,jid,uid,pageNo,networkHandler,isRefresh);
					msg.what=statce;
					msg.obj=result;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}
				return msg;
			}
			
			@Override
			protected void onPostExecute(Message msg)
			{
				super.onPostExecute(msg);
				
				// A null list is handled like a failure: a load-more request rolls its page back,
				// e.g. pageNo 3 returns to 2, so the next load-more asks for page 3 again.
				if(msg.obj==null)
				{
					if(statce==1) Praise.this.pageNo--;
					lstv.setLoadEnable(true);
					lstv.stopAnimation(2);
				}else{
					switch (msg.what)
					{
					
					case 0:
						List<PraisedUser> result=(List<PraisedUser>) msg.obj;
						lstv.onRefreshComplete();
						// Only a non-empty refresh clears the old rows and resets pageNo to 1; an
						// empty refresh keeps the current rows, appends nothing and uses position
						// view 1 instead of 0.
						if(result.size()>0){
							if(array!=null){
								array.clear();
								}
							Praise.this.pageNo=1;
							lstv.setPositionView(0);
						}else{
							lstv.setPositionView(1);
						}
						if(array!=null){
							array.addAll(result);
							adapter.setdata(array);
						}
						// Tells the list how many rows this page returned.
						lstv.setResultSize(result.size());
						adapter.notifyDataSetChanged();
						lstv.stopAnimation(1);
						break;
					case 1:
						ArrayList<PraisedUser> nextList=(ArrayList<PraisedUser>) msg.obj;
						lstv.onLoadComplete();
						if(array!=null){
							array.addAll(nextList);
							adapter.setdata(array);
						}
						lstv.setResultSize(nextList.size());
						adapter.notifyDataSetChanged();
						lstv.stopAnimation(1);
						break;
					case -1:
						// Same rollback as a null result, after which the exception shows its own
						// toast.
						if(statce==1) Praise.this.pageNo--;
						lstv.setLoadEnable(true);
						lstv.stopAnimation(2);
						if(msg.obj instanceof AppException)
						{
							((AppException)msg.obj).makeToast(mAppContext);
						}
						break;
					default:
						break;
					}
				}
			}
		};
		task.execute();
	}
	
	@Override
	public void onLoad() {
		// Raised before the request so loadData gets the next page, e.g. after page 1 this asks
		// for "2".
		pageNo++;
		loadData(Util.getstrPrefarence(this,"jid",""),Util.getstrPrefarence(this, "Uid", ""),pageNo+"", 1,false);
	}
	@Override
	public void onRefresh() {
		loadData(Util.getstrPrefarence(this,"jid",""),Util.getstrPrefarence(this, "Uid", ""),"1", 0,true);
	}
	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void initWidget() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MicroblogUser user=new MicroblogUser();
		// List positions sit one past the array index, so tapping position 1 opens array element
		// 0.
		PraisedUser cuser= array.get(position-1);
		user.setUid(Util.getstrPrefarence(this, "Uid", ""));
		user.setWeibo_id(cuser.getWeibo_id());
		// Particulars receives the viewer's Uid and the praised post's id in a MicroblogUser, plus
		// type "1", all inside the "bundle" extra.
		Intent intent=new Intent(this,Particulars.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("user",user );
		bundle.putString("type", "1");
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Clears and releases the row list; later async results skip their array updates because
		// of the null checks.
		if(array!=null){
			array.clear();
			array=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_beck_LinearLayout:
			finish();
			break;
		case R.id.iv_news_back_top:
			lstv.setSelection(0);
		default:
			break;
		}
	}
}
