/*
 * Loads the current user's own scores for a training chapter and shows them as an OperatorView in
 * mode 3. Arguments give the chapter and plan, and an AsyncTask fetches them with
 * AppContext.getTeamAcoreList. The background pass copies the teacher, self and student weights
 * onto every score item. It also merges in the teacher, in-group and self score records.
 * onPostExecute builds the view, or shows the no-data layout on an empty result or an error.
 * onDestroy cancels the task, so results that arrive later are ignored.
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

public class FreeCourseOperateMineFragment extends Fragment
{
	private FreeCourseEntity	thirdData;								//三级的目录
	/**
	 * Course passed under "CC_DATA"; only its plan id is used, sent as pid.
	 */
	private CourseEntity_New firstData;
	List<UserEntity> userEntitys = new ArrayList<UserEntity>();
	private List<RealdEntity> list = new ArrayList<RealdEntity>();
	private LinearLayout root;
	
	private RelativeLayout loading;
	
	private RelativeLayout noMessage;

	private Integer oneself;

	private AsyncTask<Void, Void, Message> asyncTask;

	private WeightEntity weightEntitys;

	private AppContext appContextp;
	
	/**
	 * Given to getTeamAcoreList; what == 100 calls Util.setNetworkMethod, and every other code is
	 * ignored.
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
		
		// Arguments must be present; a missing entity leaves its id as an empty string.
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
		// Kept in a field so onDestroy can cancel it and onPostExecute can see that it was
		// cancelled.
		asyncTask = new AsyncTask<Void, Void, Message>()
				{
					@Override
					protected Message doInBackground (Void... params)
					{
						Message msg = new Message();
						try
						{
							// A new list on each run; if projectGrade is null it is sent as empty,
							// and onPostExecute then shows the no-data view.
							List<RealdEntity> realdEntitys = new ArrayList<RealdEntity>();
							ProjectGrade projectGrade = null;
							projectGrade = appContextp.getTeamAcoreList(
									appContextp, chapterid, uid, jid, pid, pageNo, isReadDb, isRefresh, baseHandler);
							String reald = "";
							String realdresult = "";
							String weight = "";
							String teacher = "";
							// These locals hold the weight strings and stay empty when no
							// WeightEntity is parsed.
							String oneself = "";
							String student = "";
							if(projectGrade != null){
								reald = projectGrade.getReald();
								realdEntitys = FastJsonTool.getObjects(reald, RealdEntity.class);
								weight = projectGrade.getWeight();
								if("".equals(weight) &&  weight == null )
								{
									
								}else{
									WeightEntity weightEntity = FastJsonTool.getObject(weight, WeightEntity.class);
									if(weightEntity != null) {
										teacher = weightEntity.getTeacher();
										oneself  = weightEntity.getOneself();
										student = weightEntity.getStudent();
									}
								}
								realdresult = projectGrade.getRealdresult();
								if("".equals(realdresult))
								{
									
								}else{
									if(realdEntitys != null){
										if("".equals(realdresult) ){
											
										}else{
											if(realdresult != null){
												JSONObject objectJson =  new JSONObject(realdresult);
												int realdsize = realdEntitys.size();
												// Every item gets the same three weights. Each
												// record under the item's id then fills one score
												// field chosen by types: "1" teacher, "2" in-group,
												// "3" self. Example: records
												// [{"types":"1","score":"9","xscore":"4"},{"types":"3","score":"7","xscore":"5"}]
												// set teacherscore 9 and selfscore 7.
												for (int i = 0; i < realdsize; i++)
												{
													RealdEntity entity = realdEntitys.get(i);
													if(entity != null){
														String id = entity.getId(); //实训id
														entity.setTeacher(teacher);
														entity.setOneself(oneself);
														entity.setStudent(student);
														// Items with no records under their id get the
														// weights but no scores.
														JSONArray realdresultArray = objectJson.optJSONArray(id);
														if(realdresultArray != null){ 
															int length = realdresultArray.length();
															for (int j = 0; j < length; j++)
															{ 
																JSONObject object = (JSONObject) realdresultArray.get(j);
																String types = object.getString("types");
																if("1".equals(types)){//老师评分
																	entity.setTeacherscore(object.getString("score")+"");
																}else if("2".equals(types)){
																	//组内评分
																	entity.setTeamrscore(object.getString("score")+"");
																}else if("3".equals(types)){
																	//自评
																	entity.setSelfscore(object.getString("score")+"");
																}
																// xscore is written for every record whatever its
																// type, so the last record in the array decides it;
																// in the example above that gives 5.
																entity.setXscore(object.getString("xscore") + "");
															}
														}
													}
												}
											}
										}
									}
								}
								
							}
							msg.what = 1;//成功
							msg.obj = realdEntitys;
						}
						catch (AppException e)
						{
							// Case -1 shows the no-data view and the error toast.
							msg.what = -1;
							msg.obj = e;
							e.printStackTrace();
						}
						catch (JSONException e)
						{
							// No obj is attached, so case -1 shows the no-data view without a
							// toast.
							msg.what = -1;
							e.printStackTrace();
						}
						return msg;
					}

					@Override
					protected void onPostExecute (Message msg)
					{
						super.onPostExecute(msg);
						// Drops the result when onDestroy has already cancelled and nulled the
						// task.
						if (asyncTask == null || asyncTask.isCancelled())
							return;
						loading.setVisibility(View.INVISIBLE);
						// resultlist is null when obj is an AppException or was never set.
						List<RealdEntity> resultlist = msg.obj instanceof List ? (List<RealdEntity>) msg.obj : null;
						for (int i = 0; resultlist != null && i < resultlist.size(); i++)
						{
						}
						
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
										// pid 0 marks a total row; both branches parse score into
										// the float realValue shown by OperatorView.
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
									// Mode 3 is this fragment's own-score view, where the group
									// fragment uses mode 2.
									OperatorView operatorView = new OperatorView(getActivity(), resultlist, 3);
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
			// cancel(true) may interrupt the request; clearing the field makes a late
			// onPostExecute return early.
			this.asyncTask.cancel(true);
			this.asyncTask = null;
		}
	}

	
}
