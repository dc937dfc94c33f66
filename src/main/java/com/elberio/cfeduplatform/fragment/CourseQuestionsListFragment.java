/*
 * Shows a paged list of course discussion questions for the user and course ids kept in
 * preferences under "Uid" and "jid". On creation it fills the list from a cached first page, then
 * starts a background request for page 1. Refresh, the reload callback and load-more all go
 * through initDataOnLine, whose status argument decides whether parsed rows replace ServerList (0)
 * or are appended to it (1). The page counter is shared between onLoad and the failure path.
 * onDestroy nulls ServerList, and onPostExecute then ignores any late result. Tapping a row passes
 * that entity to QuestionAndAnswerActivity.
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

/**
 * 课程讨论
 */
public class CourseQuestionsListFragment extends Fragment implements AdapterView.OnItemClickListener,AutoListView.OnRefreshListener,AutoListView.OnLoadListener {
	/**
	 * Only the latest request is held here. onStop and onDestroy cancel it, and onPostExecute
	 * drops a cancelled request and any result that arrives after onDestroy.
	 */
	private AsyncTask<Void, Void, Message> asyncTask;
	private AnswerListAdapter adapter;
	private SuperListView listView;
	private AppContext appContextp;
	/**
	 * Rows currently shown, handed to the adapter after every change; onPostExecute treats null
	 * here as the fragment having been destroyed.
	 */
	ArrayList<QuestionsAnswerEntity> ServerList = new ArrayList<QuestionsAnswerEntity>();
	/**
	 * Highest page requested so far, counted from 1; onLoad raises it before requesting and a
	 * failed load-more lowers it again.
	 */
	private int page=1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: init creates listView and adapter, which getCache writes to, and
		// appContextp must be set before initDataOnLine because its background task reads it.
		View v = inflater.inflate(R.layout.activity_auestions_viewpagerlist, null, false);
		init(v);
		appContextp = (AppContext) getActivity().getApplicationContext();
		listView.startAnimation();
		// Any cached page is shown at once; the network request that follows replaces it through
		// status 0.
		getCache("getAnswerlist2"+Util.getstrPrefarence(getActivity(), "Uid", "")+Util.getstrPrefarence(getActivity(), "jid", "")+"201");
		initDataOnLine("2", Util.getstrPrefarence(getActivity(), "Uid", ""),
				Util.getstrPrefarence(getActivity(), "jid", ""), "1", "20",
				false, true, 0);
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the visible rows each time the fragment resumes; no data is reloaded here.
		adapter.notifyDataSetChanged();
	}

	
	@Override
	public void onStop() {
		super.onStop();
		// A request still in flight when the fragment stops is cancelled and its result never
		// shown; nothing restarts it in onStart.
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		// Once ServerList is null, a result that finishes after destruction touches no views.
		if(ServerList!=null){
			ServerList.clear();
			ServerList=null;
		}
		if (baseHandler != null) {
			baseHandler=null;
		}
		ToastUtil.getInstance(getActivity()).cancelToast();
	}
	/**
	 * 初始化控件
	 */
	private void init(View v) {
		listView = (SuperListView)v.findViewById(R.id.superlistview);
		    adapter = new AnswerListAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnRefreshListener(this);
			listView.setOnLoadListener(this);
			listView.setCallBack(new SuperListView.SuperListViewCallBack() {
				@Override
				public void reload() {
					// Resets to page 1 and requests it with status 0, so the response replaces all
					// rows.
					listView.setPositionView(3);
					page=1;
					initDataOnLine("2", Util.getstrPrefarence(getActivity(), "Uid", ""),
							Util.getstrPrefarence(getActivity(), "jid", ""), "1", "20",
							false, true, 0);
				}
			});
	}

	/**
	 * Starts one background fetch and stores it in asyncTask, replacing any earlier task without
	 * cancelling it, so an earlier request can still deliver its result. On success statce becomes
	 * msg.what; an AppException turns msg.what into -1 and is carried in msg.obj.
	 */
	private void initDataOnLine(final String type, final String uid,
			final String jid, final String pageNo, final String pagerows,
			final boolean isReadDb, final boolean isRefresh, final int statce) {
		asyncTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					AnswerEntity surveyentity = appContextp.getAnswerlist(appContextp,type, uid, jid, pageNo, pagerows, isReadDb,isRefresh, baseHandler);
					msg.what = statce;
					msg.obj = surveyentity;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				if (ServerList != null && !isCancelled()) {
					if (msg != null) {
						// A failure returns here after the toast and stopAnimation(2) and leaves
						// the current rows as they were.
						if(msg.what==-1){
							if (msg.obj instanceof AppException) {
								((AppException) msg.obj).makeToast(appContextp);
							}
							// Undo onLoad's increment only if no refresh has reset page meanwhile:
							// page goes from 2 to 3 in onLoad, page 3 fails, page returns to 2,
							// and the next onLoad asks for 3 again.
							if(statce==1&&page==Integer.parseInt(pageNo)){
								page--;
							}
							if(statce==1){
								listView.onLoadComplete();
							}
							listView.stopAnimation(2);
							return;
						}
						AnswerEntity surveyentity = (AnswerEntity)msg.obj;
						ArrayList<QuestionsAnswerEntity> resultlist = new ArrayList<QuestionsAnswerEntity>();
						listView.stopAnimation(1);
						        if(surveyentity!=null){
							    String list = surveyentity.getList();
								// A null or empty list yields no rows: a refresh then calls
								// setPositionView(1), and a load-more appends nothing.
								if(!"".equals(list)&&list!=null){
										// getString throws on any missing key; the catch stops
										// parsing at that row, but rows already parsed stay in
										// resultlist and are still applied below.
										try {
											JSONArray rootobject = new JSONArray(list);
											if(rootobject!=null&&rootobject.length()>0){
												for(int i=0;i<rootobject.length();i++){
													   QuestionsAnswerEntity entity = new QuestionsAnswerEntity();
													   JSONObject object = rootobject.getJSONObject(i);
													    String uid=object.getString("uid");
														String id = object.getString("id")	;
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
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
					       }
							switch (msg.what) {
							case -1:
								if (msg.obj instanceof AppException) {
									((AppException) msg.obj).makeToast(appContextp);
								}
							    listView.setPositionView(2);
								break;
							case 0:
								ServerList.clear();
								ServerList.addAll(resultlist);
								adapter.upData(ServerList);
								listView.onRefreshComplete();
								if (resultlist.size() > 0) {
									listView.setPositionView(0);
								}else{
									listView.setPositionView(1);
								}
								break;
							// Load-more result: appends to the existing rows without clearing
							// them.
							case 1:
								ServerList.addAll(resultlist);
								adapter.upData(ServerList);
								listView.setPositionView(0);
								listView.onLoadComplete();
								break;
								
							default:
								break;
							}
							// Receives the row count from this response only, not the total now
							// shown.
							listView.setResultSize(resultlist.size());
					 }
				}
			}

		};
		asyncTask.execute(new Void[0]);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		QuestionsAnswerEntity entity;
		// For any view other than a WebView the position is shifted down by one before indexing
		// ServerList, so position 1 opens ServerList.get(0).
		if(ServerList!=null&&ServerList.size()>0){
			if(view instanceof  WebView){
				  entity = ServerList.get(position);	
		   }else{
			   entity = ServerList.get(position-1);	
		   }
			   Intent intent = new Intent(getActivity(),QuestionAndAnswerActivity.class);
			   Bundle  bundle = new Bundle();
			   bundle.putSerializable("QuestionsAnswerEntity", entity);
			   intent.putExtras(bundle);
			   // Started through the host activity, so request code 2006 is delivered to the
			   // activity's onActivityResult rather than this fragment's.
			   getActivity().startActivityForResult(intent, 2006);
		}
	}

	/* 下拉刷新 */
	@Override
	public void onRefresh() {
		// Resetting the page here means the next load-more asks for page 2.
		page=1;
		initDataOnLine("2", Util.getstrPrefarence(getActivity(), "Uid", ""),
				Util.getstrPrefarence(getActivity(), "jid", ""), "1", "20",
				false, true, 0);
	}

	/* 加载更多 */
	@Override
	public void onLoad() {
		// The counter is advanced before the request; onPostExecute rolls it back if that page
		// fails.
		page++;
		initDataOnLine("2", Util.getstrPrefarence(getActivity(),"Uid", ""),
				Util.getstrPrefarence(getActivity(), "jid", ""), page+"", "20",
				false, true, 1);
	}
	
	/**
	 * Passed to getAnswerlist with every request; a message with what 100 shows a
	 * network-unavailable notice, and other messages are ignored.
	 */
	public Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Util.showMsg(getActivity(), "网络不可用");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 读取本地缓存
	 */
	private void getCache(String cacheKey) {
		if(appContextp==null){
			appContextp = (AppContext) getActivity().getApplicationContext();
		}
		// The second argument is one hour written in milliseconds (3,600,000); a null result
		// leaves the list untouched.
		String result = (String) appContextp.cache.readObject(cacheKey, 60*60*1000);		
		if(result!=null){
			AnswerEntity surveyentity = FastJsonTool.getObject(result, AnswerEntity.class);
			ArrayList<QuestionsAnswerEntity> resultlist = new ArrayList<QuestionsAnswerEntity>();
			
			     String list = surveyentity.getList();
					if(!"".equals(list)&&list!=null){
							// Cached rows are applied only after every row parses: a JSONException
							// in any row skips the update entirely, unlike the network path, which
							// keeps the rows parsed before the failure.
							try {
								JSONArray rootobject = new JSONArray(list);
								if(rootobject!=null&&rootobject.length()>0){
									for(int i=0;i<rootobject.length();i++){
										   QuestionsAnswerEntity entity = new QuestionsAnswerEntity();
										   JSONObject object = rootobject.getJSONObject(i);
										    String uid=object.getString("uid");
											String id = object.getString("id")	;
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
									// An empty cached array leaves the current list and view state
									// as they were.
									if(resultlist.size()>0){
										ServerList.clear();
										ServerList.addAll(resultlist);
										adapter.upData(ServerList);
										listView.setPositionView(0);
										listView.getAutoListView().autoRefresh();
									}
								}
						
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
		       }	
	}
}
