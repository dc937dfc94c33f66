/*
 * Loads one user's team scores for a training chapter and shows them as an OperatorView in mode 2.
 * onCreateView reads the chapter and plan from the fragment arguments and starts an AsyncTask. In
 * the background the task calls AppContext.getTeamAcoreList, parses the score items and merges in
 * the in-group score records. onPostExecute, on the UI thread, builds the view or shows the
 * no-data layout. The parsed users and the built view stay in fields, so getUserEntitys and
 * getScores only have data after that task has finished.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.operate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.ProjectGrade;
import com.elberio.cfeduplatform.entity.RealdEntity;
import com.elberio.cfeduplatform.entity.UserEntity;
import com.elberio.cfeduplatform.entity.WeightEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.OperatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeCourseOperateGroupFragment extends Fragment
{

	private FreeCourseEntity	thirdData;								//三级的目录
	
	/**
	 * Course passed under "CC_DATA"; only its plan id is used, sent as pid.
	 */
	private CourseEntity_New firstData;
	
	/**
	 * Replaced on the background thread with the users parsed from the response's user field; read
	 * by callers through getUserEntitys.
	 */
	List<UserEntity> userEntitys = new ArrayList<UserEntity>();
	
	/**
	 * Score items parsed from the response's reald field; the background task replaces this list
	 * and hands it to onPostExecute through msg.obj.
	 */
	private List<RealdEntity> list = new ArrayList<RealdEntity>();
	
	private OperatorView operatorView;
	
	private LinearLayout root;
	
	private RelativeLayout loading;

	private RelativeLayout noMessage;
	
	/**
	 * Set to true once a result, success or error, has reached onPostExecute, so callers can tell
	 * that the first load has finished.
	 */
	private boolean isLoading = false;

	/**
	 * Parsed from the weight JSON's oneself field; it stays null when the weight is empty or not
	 * an integer.
	 */
	private Integer oneself;

	private AsyncTask<Void, Void, Message> asyncTask;
	private WeightEntity weightEntitys;

	private AppContext appContextp;
	
	/**
	 * Passed into getTeamAcoreList so that network code can report back; only what == 100 is acted
	 * on, by calling Util.setNetworkMethod, and every other code is ignored.
	 */
	public Handler baseHandler = new Handler()
	{
		@Override
		public void handleMessage (Message msg)
		{
			switch (msg.what)
			{
				// 网络连接错误
				case 100:
					Util.setNetworkMethod(getActivity());
				break;
				default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
		View view = View.inflate(getActivity(), R.layout.fragment_freefourse_operate_self, null);
        root = (LinearLayout) view.findViewById(R.id.root);
        loading = (RelativeLayout) view.findViewById(R.id.loading);
        noMessage = (RelativeLayout) view.findViewById(R.id.noMessage);
		
		// Arguments must be set before the fragment is shown; a missing entity leaves its id as an
		// empty string rather than failing.
		Bundle bundle = getArguments();
		thirdData = (FreeCourseEntity) bundle.getSerializable("FC_DATA");
		 firstData =  (CourseEntity_New) bundle.getSerializable("CC_DATA");
		 
		 String chapterid = "";
		 String pid = "";
		 if(thirdData != null)
		 {
			 chapterid = thirdData.getId();
		 }
		 if(firstData != null){
			 pid = firstData.getPlanid() + "";
		 }
		 
		 appContextp = (AppContext)getActivity().getApplicationContext();
		 
		 // Always asks for page "1" with isReadDb false and isRefresh true.
		 initDataOnLine(
				 chapterid, 
				 Util.getstrPrefarence(getActivity(), "Uid", ""), 
				 Util.getstrPrefarence(getActivity(), "jid", ""), 
				 pid, "1", false, true);
		return view;
	}

	/**
	 * 初始化网络数据
	 */
	private void initDataOnLine (final String chapterid, final String uid, final String jid, final String pid, final String pageNo, final boolean isReadDb, final boolean isRefresh)
	{
		// Kept in a field so that onDestroy can cancel it and onPostExecute can tell it was
		// cancelled.
		asyncTask = new AsyncTask<Void, Void, Message>()
				{
					@Override
					protected Message doInBackground (Void... params)
					{
						Message msg = new Message();
						try
						{
							ProjectGrade projectGrade = null;
							projectGrade = appContextp.getTeamAcoreList(
									appContextp, chapterid, uid, jid, pid, pageNo, isReadDb, isRefresh, baseHandler);
							String reald = "";
							String realdresult = "";
							String weight = "";
							if(projectGrade != null){
							reald = projectGrade.getReald();
							list.clear();
							// Replaces list with a new parsed list, so the clear above only
							// empties the old one.
							list = FastJsonTool.getObjects(reald, RealdEntity.class);
							
							weight = projectGrade.getWeight();
							if(weight == null || "".equals(weight))
							{
								
							}else{
								WeightEntity weightEntitys = FastJsonTool.getObject(weight, WeightEntity.class);
								if(weightEntitys != null){
									try {
										oneself = Integer.parseInt(weightEntitys.getOneself());
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								
							}
							
							realdresult = projectGrade.getRealdresult();
							if("".equals(realdresult))
							{
								
							}else{
								if(list != null){
									if("".equals(realdresult) ){
										
									}else{
										if(realdresult != null){
											
											//realdresult 以实训id为键，值为该实训的评分记录数组
											JSONObject objectJson =  new JSONObject(realdresult);
											// Merge pass: for each item, look up the records
											// stored under its id and copy the in-group score onto
											// it. Example: realdresult
											// {"12":[{"types":"2","score":"8"}]} sets realdscore
											// "8" on the item whose id is "12".
											int realdsize = list.size();
											for (int i = 0; i < realdsize; i++)
											{
												RealdEntity entity = list.get(i);
												if(entity != null){
													String id = entity.getId(); //实训id
													// optJSONArray returns null for an id with no
													// records, so such items keep their realdscore
													// unchanged.
													JSONArray realdresultArray = objectJson.optJSONArray(id);
													if(realdresultArray != null){ 
														int length = realdresultArray.length();
														for (int j = 0; j < length; j++)
														{ 
															JSONObject object = (JSONObject) realdresultArray.get(j);
															String types = object.getString("types");
															if("2".equals(types)){//组内评分
																entity.setRealdscore(object.getString("score")+"");
															}
														}
													}
												}
											}
										}
									}
								}
							}
							
							String user = projectGrade.getUser();
							userEntitys = FastJsonTool.getObjects(user, UserEntity.class);
							}
							
							// Success is reported even when projectGrade is null; list is then
							// left unchanged.
							msg.what = 1;//成功
							msg.obj = list;
						}
						catch (AppException e)
						{
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							// No obj is attached here, so onPostExecute shows the no-data view
							// without a toast.
							msg.what = -1;
						}
						return msg;
					}

					@Override
					protected void onPostExecute (Message msg)
					{
						super.onPostExecute(msg);
						// Results that come in after onDestroy, which nulls and cancels the task,
						// are dropped before any view is touched.
						if (asyncTask == null || asyncTask.isCancelled())
							return;
						isLoading = true;
						loading.setVisibility(View.INVISIBLE);
						ArrayList<RealdEntity> resultlist = msg.obj instanceof AppException ? null : (ArrayList<RealdEntity>) msg.obj;
						switch (msg.what)
						{
							case 1:
								if(resultlist.size() <= 0){//数据为空
									noMessage.setVisibility(View.VISIBLE);
									return;
								}else{
									int len = resultlist.size();
									for (int i = 0; i < len; i++)
									{
										RealdEntity entity = resultlist.get(i);
										// pid 0 marks a total row. Both branches turn the score
										// string into the float realValue that OperatorView uses.
										if (Integer.parseInt(entity.getPid()) == 0)
										{
											entity.setTotal(true);
											entity.setRealValue(Float.parseFloat(entity
													.getScore()));
											
										}
										else
										{
											entity.setTotal(false);
											entity.setRealValue(Float.parseFloat(entity
													.getScore()));
										}
									}
									
									// Mode 2 is the group view; the Mine fragment builds the same
									// view with mode 3.
									operatorView = new OperatorView(getActivity(), resultlist, 2);
									root.addView(operatorView);
								}
								
							break;
							case -1://访问出错
								noMessage.setVisibility(View.VISIBLE);
						
								if (msg.obj instanceof AppException)
								{
									((AppException) msg.obj).makeToast(appContextp);
								}
							break;
						}
	                    
					}
				};
				asyncTask.execute();
	}
	
	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		if (this.asyncTask != null)
		{
			// cancel(true) may interrupt the running request; nulling the field makes
			// onPostExecute return early.
			this.asyncTask.cancel(true);
			this.asyncTask = null;
		}
	}

	public boolean isLoading ()
	{
		return isLoading;
	}

	public void setLoading (boolean isLoading)
	{
		this.isLoading = isLoading;
	}

	public List<UserEntity> getUserEntitys ()
	{
		return userEntitys;
	}

	public void setUserEntitys (List<UserEntity> userEntitys)
	{
		this.userEntitys = userEntitys;
	}
	
	/**
	 * Only valid after a successful, non-empty load has created operatorView.
	 */
	public List<RealdEntity> getScores(){
		return operatorView.getScores();
		
	}
	
}
