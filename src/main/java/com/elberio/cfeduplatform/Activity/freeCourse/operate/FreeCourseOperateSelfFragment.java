/*
 * Shows one learner's score items for a course chapter, loaded once in the background when the
 * view is created. The chapter id and plan id come from the fragment arguments, and
 * AppContext.getTeamAcoreList returns a ProjectGrade whose reald, weight and realdresult JSON
 * strings are parsed on the worker thread. onPostExecute runs on the UI thread: it either shows
 * noMessage or flags each item as a total row and adds an OperatorView to root. getScores reads
 * back from that view. onDestroy cancels the task, and onPostExecute checks for that before
 * touching any view.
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

public class FreeCourseOperateSelfFragment extends Fragment {
	private LinearLayout root;
	private RelativeLayout loading;
	private RelativeLayout noMessage;
	private FreeCourseEntity thirdData;
	private CourseEntity_New firstData;
	private AsyncTask<Void, Void, Message> asyncTask;
	private AppContext appContextp;
	private WeightEntity weightEntitys;
	private Integer oneself;
	private OperatorView operatorView;
	/**
	 * Holds the items handed to OperatorView; it is cleared and refilled on each successful load.
	 */
	private List<RealdEntity>list=new ArrayList<RealdEntity>();
	public FreeCourseOperateSelfFragment() {
		super();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_freefourse_operate_self, null);
		root=(LinearLayout)view.findViewById(R.id.root);
		loading=(RelativeLayout)view.findViewById(R.id.loading);
		noMessage=(RelativeLayout)view.findViewById(R.id.noMessage);
		Bundle bundle=getArguments();
		thirdData=(FreeCourseEntity)bundle.getSerializable("FC_DATA");
		firstData=(CourseEntity_New) bundle.getSerializable("CC_DATA");
		String chapterid ="";
		if(thirdData != null){
			chapterid = thirdData.getId();
		}
		String pid = "";
		if(firstData !=null){
			pid = firstData.getPlanid()+"";
		}
		
		appContextp = (AppContext) getActivity()
				.getApplicationContext();
		// statce 0 is copied into msg.what on success, which routes the result to case 0 in
		// onPostExecute.
		initDataOnLine(chapterid, Util.getstrPrefarence(getActivity(), "Uid",""),Util.getstrPrefarence(getActivity(), "jid",""), pid, "1", false, true, 0);
		return view;
	}

	/**
	 * Truncates toward zero to one decimal: "7.86" gives 78.6, cast to 78, so 7.8. An unparseable
	 * or null string gives 0.
	 */
	private double dealOne(String d){
		double t = 0;
		try {
			t = Double.parseDouble(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int)(t*10)/10.0;
	}
	private void initDataOnLine(final String chapterid,final String uid,final String jid,final String pid, final String pageNo,final boolean isReadDb,final boolean isRefresh,final int statce) {
		asyncTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					// baseHandler is passed in so this call can post messages back to the UI;
					// handleMessage acts only on what 100.
					ProjectGrade projectGrade = appContextp
							.getTeamAcoreList(appContextp, chapterid, uid,jid,pid, pageNo, isReadDb, isRefresh, baseHandler);
					List<RealdEntity> realdEntitys=new ArrayList<RealdEntity>();
					if(projectGrade!=null){
						String reald=projectGrade.getReald();
						realdEntitys=FastJsonTool.getObjects(reald, RealdEntity.class);
						String weight=projectGrade.getWeight();
						// weightEntitys and oneself are fields written on the worker thread. arg2
						// below carries oneself to the UI side.
						weightEntitys=FastJsonTool.getObject(weight, WeightEntity.class);		
						// oneself stays null when no weight or no numeric oneself is returned, and
						// arg2 then falls back to 0.
						if(weightEntitys!=null){
							try {
								oneself=Integer.parseInt(weightEntitys.getOneself());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						String realdresult=projectGrade.getRealdresult();
						// Item scores are merged only when realdresult is non-empty and the reald
						// list parsed.
						if(!"".equals(realdresult) && realdEntitys!=null && !"".equals(realdresult) && realdresult!=null){
							JSONObject objectJson = new JSONObject(realdresult);
							int realsize=realdEntitys.size();
							for(int i=0;i<realsize;i++){
								RealdEntity entity = realdEntitys.get(i);
								if(entity!=null){
									String id=entity.getId();
									// realdresult maps item ids to arrays of result objects.
									// optJSONArray returns null for a missing id, so that item
									// keeps its own values.
									JSONArray realdresultArray=objectJson.optJSONArray(id);
									if(realdresultArray!=null){
										int length=realdresultArray.length();
										for(int j=0;j<length;j++){
											// For an id "12" holding [{"types":"3","score":"8"}],
											// item 12 gets realdscore "8". If several entries have
											// types "3", the last one wins. A missing "types" or
											// "score" key throws JSONException, which is handled
											// below.
											JSONObject object=(JSONObject)realdresultArray.get(j);
											String types=object.getString("types");
											if("3".equals(types)){
												entity.setRealdscore(object.getString("score")+"");
											}
										}
									}
								}
							}
						}
					}
						msg.what = statce;  
			            msg.obj = realdEntitys;
			            msg.arg2=oneself!=null?oneself:0;
				} catch (AppException e) {
					e.printStackTrace();
					// -1 makes onPostExecute show noMessage. The AppException travels in obj so it
					// can be shown as a toast.
					msg.what = -1;
					msg.obj = e;
				} catch (JSONException e) {
					e.printStackTrace();
					// obj stays null here, so only noMessage is shown.
					msg.what = -1;
				}
				return msg;
			}
			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// onDestroy sets asyncTask to null, so a result that arrives after the fragment is
				// destroyed is dropped.
				if (asyncTask == null || asyncTask.isCancelled()) {
					return;
				}
				loading.setVisibility(View.INVISIBLE);
				@SuppressWarnings("unchecked")
				ArrayList<RealdEntity> resultlist = msg.obj instanceof ArrayList ? (ArrayList<RealdEntity>) msg.obj : null;
				switch (msg.what) {
				case -1:
					noMessage.setVisibility(View.VISIBLE);
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(appContextp);
					}
					break;
				case 0:
					if (resultlist.size() > 0) {
						list.clear();
						list.addAll(resultlist);
						int len=list.size();
						for(int i=0;i<len;i++){
							RealdEntity entity=list.get(i);
							// A pid of 0 marks a top-level total row. Both kinds start with
							// realValue equal to the parsed score.
							if(Integer.parseInt(entity.getPid())==0) {
								entity.setTotal(true);
								entity.setRealValue(Float.parseFloat(entity.getScore()));
							}else{
								entity.setTotal(false);
								entity.setRealValue(Float.parseFloat(entity.getScore()));
							}
						}
						// The view is created only when at least one item came back. Until then
						// operatorView is null, so getScores needs a successful load first.
						operatorView=new OperatorView(getActivity(),list,1);
						root.addView(operatorView);
					}else {
						noMessage.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * Runs on the main thread. what 100 calls Util.setNetworkMethod, and every other code is
	 * ignored.
	 */
	public Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Util.setNetworkMethod(getActivity());
				break;
			default:
				break;
			}
		}
	};

	public List<RealdEntity> getScores(){
		return operatorView.getScores();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}

	}
}
