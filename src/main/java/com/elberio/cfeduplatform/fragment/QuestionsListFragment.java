/*
 * Shows a paged list of question-and-answer entries for the Uid and jid stored in preferences. On
 * view creation it first fills the list from a cached response, if one exists, and then requests
 * page one online. Pull-to-refresh and the reload callback repeat that first-page request, and
 * reaching the list end requests the next page. Each request runs in an AsyncTask that calls
 * getAnswerlist; the message's what selects whether parsed entries replace (0) or extend (1)
 * ServerList, which the adapter and item clicks share. baseHandler, handed to each request, shows
 * a network notice on message 100.
 */
package com.elberio.cfeduplatform.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.QuestionAndAnswerActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.AnswerListAdapter;
import com.elberio.cfeduplatform.entity.AnswerEntity;
import com.elberio.cfeduplatform.entity.QuestionsAnswerEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsListFragment extends Fragment implements AdapterView.OnItemClickListener,AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private SuperListView listView;
	private AnswerListAdapter adapter; 
	/**
	 * Shared by the adapter, item clicks and both parse paths; onDestroy sets it to null, which
	 * onPostExecute checks before touching it.
	 */
	ArrayList<QuestionsAnswerEntity> ServerList = new ArrayList<QuestionsAnswerEntity>();
	/**
	 * Last page requested: refresh and reload reset it to 1, onLoad increments it before asking,
	 * and a failed load decrements it, so after page 2 a failed request for 3 leaves it at 2.
	 */
	private int page=1;
	private AppContext appContextp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		View v = inflater.inflate(com.elberio.cfeduplatform.R.layout.activity_auestions_viewpagerlist, null, false);
		init(v);
		// Must be set before initDataOnLine runs, because doInBackground reads it; getCache also
		// sets it when it is null.
		appContextp = (AppContext) getActivity().getApplicationContext();   
		listView.startAnimation();
		// The key is "getAnswerlist1" + Uid + jid + "201", so each user and jid pair keeps its own
		// cached list.
		getCache("getAnswerlist1"+Util.getstrPrefarence(getActivity(), "Uid", "")+Util.getstrPrefarence(getActivity(), "jid", "")+"201");
		//获取数据源  第一页20条数据      
		initDataOnLine("1",Util.getstrPrefarence(getActivity(), "Uid", ""),Util.getstrPrefarence(getActivity(), "jid", ""),"1", "20",false,true,0); 
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		adapter.notifyDataSetChanged();
	}
	private void init(View v){
		listView = (SuperListView) v.findViewById(R.id.superlistview); 
		adapter = new AnswerListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.startAnimation();
		listView.setCallBack(new SuperListView.SuperListViewCallBack() {
			@Override
			public void reload() {
				listView.setPositionView(3);
				page=1;
				initDataOnLine("1",Util.getstrPrefarence(getActivity(), "Uid", ""),Util.getstrPrefarence(getActivity(), "jid", ""),"1", "20",false,true,0); 
			}
		});
	}
	
	
	
	private AsyncTask<Void, Void, Message> asyncTask;
	/**
	 * The five strings and two flags go straight to getAnswerlist; statce becomes msg.what on
	 * success, choosing replace (0) or append (1). Each call overwrites asyncTask, so onStop and
	 * onDestroy cancel only the newest task.
	 */
	private void initDataOnLine(final String event,final String uid,final String jid,final String nextpage,final String pagersize, final boolean isReadDb,final boolean isCache,final int statce){
		asyncTask = new AsyncTask<Void, Void, Message>(){
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try{
					// An AppException becomes what -1 with the exception as obj, so onPostExecute
					// branches on the type of obj.
					AnswerEntity surveyentity = appContextp.getAnswerlist(appContextp,event, uid, jid,nextpage, pagersize, isReadDb,isCache,baseHandler);
					msg.what = statce;
					msg.obj = surveyentity; 
				}catch(AppException e){
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				// A cancelled task, or one finishing after destroy has cleared the list, stops here.
				if(isCancelled() || ServerList == null){
					listView.stopAnimation(1);
					return;
				}
				if(msg == null){
					listView.startAnimation();
					return;
				}
				if(msg.obj instanceof Exception){
					if(msg.obj instanceof AppException){
						((AppException)msg.obj).makeToast(appContextp);
					}
					listView.stopAnimation(2);
					// A failed load-more undoes onLoad's increment so the same page is asked for
					// next time; any other failure only ends the refresh.
					if(statce == 1){
						page--;
						listView.onLoadComplete();
					}else{
						listView.onRefreshComplete();
					}
				}else{
					AnswerEntity surveyentity = (AnswerEntity) msg.obj;
					ArrayList<QuestionsAnswerEntity> resultlist = new ArrayList<QuestionsAnswerEntity>();
					listView.stopAnimation(1);
					if(surveyentity != null){
						String list = surveyentity.getList();
						// The list field is a JSON array string; getString throws when any of the
						// eleven keys is missing, which stops the loop but keeps the entries
						// already added to resultlist.
						if(list!=null&&!"".equals(list)){
							try {  
								JSONArray rootobject = new JSONArray(list);
								if(rootobject!=null&&rootobject.length()>0){
									for(int i=0;i<rootobject.length();i++){
										QuestionsAnswerEntity entity =new QuestionsAnswerEntity();  
										JSONObject object = rootobject.getJSONObject(i);
										String uid = object.getString("uid");
										String id = object.getString("id");
										entity.setId(id+"");
										entity.setUid(uid);
										entity.setFid(object.getString("fid")+"");
										entity.setCount(object.getString("count")+"");
										entity.setUname(object.getString("uname")+"");
										entity.setFaceimg(object.getString("faceimg")+"");
										entity.setJid(object.getString("jid")+"");
										entity.setType(object.getString("type")+"");
										entity.setComment(object.getString("comment")+"");
										entity.setVid(object.getString("vid")+"");
										entity.setCtime(object.getString("ctime")+"");
										
										resultlist.add(entity);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} 
						} 
					}
					switch (msg.what) {
					case 0:
						// Replace mode: position view 0 when entries arrived, 1 when the page came
						// back empty.
						ServerList.clear();
						ServerList.addAll(resultlist);
						adapter.upData(ServerList);
						listView.onRefreshComplete(); 
						if(resultlist.size()>0){
							listView.setPositionView(0);
						}else{
							listView.setPositionView(1);
						}
						break;
					case 1:
						// Append mode adds the new page after the entries already shown.
						ServerList.addAll(resultlist);
						adapter.upData(ServerList);
						listView.onLoadComplete();
						break;
					case -1:
						if(msg.obj instanceof AppException){
							((AppException)msg.obj).makeToast(appContextp);
							listView.stopAnimation(2); 
						}
						break;
					}
					// Reported even when zero, after either mode.
					listView.setResultSize(resultlist.size());
				}
			}
		};
		asyncTask.execute(); 
	}

	@Override
	public void onStop() {
		super.onStop();
		if(asyncTask != null){
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// For rows that are not a WebView the position is one past the entry, so position 1 maps
		// to ServerList entry 0.
		if(ServerList!=null&&ServerList.size()>0){
			QuestionsAnswerEntity entity = null;
			if (view instanceof WebView){
			 entity = ServerList.get(position);
			 }else{
			 entity = ServerList.get(position-1);
			 }
        	Intent intent= new Intent(getActivity(),QuestionAndAnswerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("QuestionsAnswerEntity", entity);
			intent.putExtras(bundle);
			// Started through the host activity with request code 2006, so that activity, not this
			// fragment, receives the result.
			getActivity().startActivityForResult(intent, 2006);
		}
	}
	
	@Override
	public void onRefresh() {
		page=1;
		//获取数据源  第一页20条数据      
		initDataOnLine("1",Util.getstrPrefarence(getActivity(), "Uid", ""),Util.getstrPrefarence(getActivity(), "jid", ""),"1", "20",false,true,0); 
			
	}

	@Override
	public void onLoad() {
		page++;
		// Page travels as a string, e.g. "2" after the first load-more; mode 1 appends.
		initDataOnLine("1",Util.getstrPrefarence(getActivity(), "Uid", ""),Util.getstrPrefarence(getActivity(), "jid", ""),page+"", "20",false,true,1); 
	}
	@Override
		public void onDestroy() {
			super.onDestroy();
			if(asyncTask != null){
				asyncTask.cancel(true);
				asyncTask = null;
			}
			if(ServerList!=null){
				ServerList.clear();
				ServerList=null;
			}
			if(baseHandler !=null){
				// Drops a pending network notice so it is not shown after the fragment is gone.
				baseHandler.removeMessages(100);
				baseHandler = null; 
			}
			ToastUtil.getInstance(getActivity()).cancelToast(); 
		}
		
	public Handler baseHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				Util.showMsg(getActivity(), "网络不可用");
				break;

			default:
				break;
			}
		};
	};	
	
	/**
	 * Reads a cached string no older than CACHE_TIME, converts it with FastJsonTool, and parses
	 * its list field as the online path does. Unlike that path, a JSONException here skips the
	 * update entirely, since the update sits inside the try. Only a non-empty result replaces
	 * ServerList and triggers an automatic refresh.
	 */
	private void getCache(String cacheKey){
		if(appContextp == null){
			appContextp = (AppContext) getActivity().getApplicationContext();
		}
		String result=(String) appContextp.cache.readObject(cacheKey,AppContext.CACHE_TIME);
		if(result!=null){
			AnswerEntity surveyentity=FastJsonTool.getObject(result,AnswerEntity.class);
			if(surveyentity!=null){
				String list =surveyentity.getList();
				ArrayList<QuestionsAnswerEntity> resultlist = new ArrayList<QuestionsAnswerEntity>();
				if(list!=null&&!"".equals(list)){
					try {  
						JSONArray rootobject = new JSONArray(list);
						if(rootobject!=null&&rootobject.length()>0){
							for(int i=0;i<rootobject.length();i++){
								QuestionsAnswerEntity entity =new QuestionsAnswerEntity(); 
								JSONObject object = rootobject.getJSONObject(i);
								String uid = object.getString("uid");
								String id = object.getString("id");
								entity.setId(id+"");
								entity.setUid(uid);
								entity.setFid(object.getString("fid")+"");
								entity.setCount(object.getString("count")+"");
								entity.setUname(object.getString("uname")+"");
								entity.setFaceimg(object.getString("faceimg")+"");
								entity.setJid(object.getString("jid")+"");
								entity.setType(object.getString("type")+"");
								entity.setComment(object.getString("comment")+"");
								entity.setVid(object.getString("vid")+"");
								entity.setCtime(object.getString("ctime")+"");
								resultlist.add(entity);
							}
							if(resultlist.size()>0){
								ServerList.clear();
								ServerList.addAll(resultlist);
								adapter.upData(ServerList);
								listView.setPositionView(0);
								// Cached rows are shown at once, and this starts a refresh so they
								// are then replaced with online data.
								listView.getAutoListView().autoRefresh();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}
		}
	}

}
