/*
 * Loads the survey named by the ServerListEntity in the launching Intent and renders each question
 * as a TestPaperView in rootLayout. It then collects the answers and posts them back through
 * AppContext. A load runs on an AsyncTask. Its onPostExecute parses the statistics plan, decides
 * whether results may be shown, and hands the entity to formatSurveyData. formatSurveyData calls
 * addQuestionsListView for each question, which shares the count, fgxcount and fgflag fields to
 * number questions and place separators. onStop cancels an unfinished load and onRestart starts it
 * again. Submission builds JSON in getInvesKeys and sends it in getSubmitFreeInveResult.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.DosurveyEntity;
import com.elberio.cfeduplatform.entity.ServerListEntity;
import com.elberio.cfeduplatform.entity.SurveyStatisplanEntity;
import com.elberio.cfeduplatform.entity.SurveynActEntity;
import com.elberio.cfeduplatform.entity.TextPaperBean;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseInvesAllitemEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseInvesAllquesEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseInvesQuesEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.Tools;
import com.elberio.cfeduplatform.view.TestPaperView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoSurveyActivity extends FreeCourseBaseActivity implements
		View.OnClickListener, FreeCourseGetDataResourse, FreeCourseInit {

	private TextView topBarTitle;
	private RelativeLayout back;
	private TextView topBarSubmit;
	private LinearLayout rootLayout;
	private RelativeLayout loadLayout;
	/**
	 * Holds the running load so onStop can cancel it and onPostExecute can check whether it was
	 * cancelled.
	 */
	private AsyncTask<Void, Void, Message> asyncTask;

	private TextView invesDate;

	/**
	 * Its id is sent as pid for both loading and submitting; when it is null no load is started.
	 */
	private ServerListEntity Entity;
	private AppContext appContext;
	/**
	 * Values other than 1 make the answer keys visible, and only 2 adds the end-time check before
	 * results are shown.
	 */
	private int type = 1;//1:调查 2统计
	private List<TestPaperView> listTestPaperView = new ArrayList<>();
	private TestPaperView testPaperView;
	private TextView surveytitle;
	private LinearLayout examTitle;
	/**
	 * Stays 0 until the first section title is placed, then holds 1, so later new question types
	 * get a separator first.
	 */
	private int fgxcount = 0 ;//是否允许分割线，用于控制排序问题
	/**
	 * Each flag is set once, so each question type gets its section title only on its first
	 * question.
	 */
	private boolean[] fgflag = new boolean[3];//分割线类型 1：单选 2：多选 3:问答题
	/**
	 * Running question number used as the title prefix; it rises on every addQuestionsListView
	 * call.
	 */
	private int count=1;
	/**
	 * Set only when onStop interrupts an unfinished load, so onRestart reloads only in that case.
	 */
	private boolean loadCancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setTranslucentStatus();
		setContentView(R.layout.activity_dosurvey);
		// Must run before getDataFromUpper, because execute() calls onPreExecute at once and
		// start() needs loadLayout.
		initLoad();
		getDataFromUpper();
		initView();
		initData();
		initOnClick();
	}

	private void initLoad() {
		loadLayout = (RelativeLayout) findViewById(R.id.loading);
	}

	private void start() {
		loadLayout.setVisibility(View.VISIBLE);
	}

	private void stop() {
		loadLayout.setVisibility(View.GONE);
	}

	private void getFreeInveSubjectWithoutKey(final String pid,
			final String uid, final String jid, final boolean isReadDb,
			final boolean isRefresh, final int statce) {
		// The Message carries statce in what and the entity in obj on success, or -1 and the
		// AppException on failure.
		asyncTask = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					DosurveyEntity surveyentity=appContext.getDosurvey(appContext, pid, uid, jid,
							isReadDb, isRefresh, baseHandler);
					msg.what = statce;
					msg.obj = surveyentity;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// A cancelled task leaves the screen alone; onCancelled has already hidden the
				// loader.
				if (asyncTask.isCancelled()) {
					return;
				}
				if (result == null) {// 解析为空
					nullHttpToast();
					stop();
					return;
				}
				if (result.obj instanceof Exception) {
					nullHttpToast();
					stop();
					return;
				}
				try {
					DosurveyEntity resultEntity = (DosurveyEntity)result.obj;
					SurveyStatisplanEntity statisplanEntity=null;
					if(resultEntity!=null){
						String statisplan=resultEntity.getStatisplan();
						// statisplan is a JSON string; the title and the begin–end date line are
						// filled only when it is non-empty.
						if(statisplan!=null&&!"".equals(statisplan)){
							statisplanEntity=FastJsonTool.getObject(statisplan, SurveyStatisplanEntity.class);
							String inveDate = getString(R.string.inves_time)
									+ dateF(statisplanEntity.getBtime()) + "——"
									+ dateF(statisplanEntity.getEtime());
							 invesDate.setText(inveDate);
							 surveytitle.setText(statisplanEntity.getNames());
						}
						// viewres "1" always renders. Otherwise type 2 renders only after the end
						// time has passed, and any other type renders straight away.
						if(statisplanEntity!=null){
							if("1".equals(statisplanEntity.getViewres())){
								formatSurveyData(resultEntity);
							}else{
								if(type==2){
									// Etime is read as seconds and compared with the current time
									// divided by 1000. For example, an end of 500 and a now of 400
									// shows the dialog, while a now of 600 renders the data.
									String me = statisplanEntity.getEtime();
									// With no end time nothing is rendered and the loader is
									// hidden.
									if(me == null || me.length() == 0){
										stop();
										return;
									}
									Long ltime = Long.parseLong(me);
									Long nowtime =  new Date().getTime()/1000;
									if (nowtime <= ltime){
										// Both the confirm button and the back key close the
										// activity, so the user never sees the survey before it
										// ends.
										final PublicDialog dialog = new PublicDialog(DoSurveyActivity.this,
												"亲，调查活动结束后才能查看！", "确定", 1);
										dialog.showDialogOne(new PublicDialog.DialogCallBack2(){

											@Override
											public void confirm() {
												finish();
											}});
										// 监听对话框取消
										dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {// 按返回键
											@Override
											public void onCancel(DialogInterface dialog) {
												finish();
											}
										});											
									}else{
										formatSurveyData(resultEntity);
									}									
								}else{
									formatSurveyData(resultEntity);
								}								
							}
						}						
					}
					stop();
				} catch (NullPointerException e) {
					nullHttpToast();
					e.printStackTrace();
				}

				// Runs again so the loader also hides when a NullPointerException skipped the call
				// above.
				stop();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				start();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				stop();
			}

		};
		asyncTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only an unfinished task marks loadCancelled, so a load that already completed is not
		// repeated on restart.
		if (asyncTask != null) {
			if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
				loadCancelled = true;
			}
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (loadCancelled && Entity != null) {
			loadCancelled = false;
			// Uses the same arguments as getDataFromUpper, with uid and jid read again from
			// preferences.
			getFreeInveSubjectWithoutKey(Entity.getId(), Util.getstrPrefarence(DoSurveyActivity.this, "Uid",""), Util.getstrPrefarence(DoSurveyActivity.this, "jid", ""),  false, false, 0);
		}
	}

	public void formatSurveyData(DosurveyEntity resultEntity) {
		List<FreeCourseInvesAllquesEntity> freeCourseEntities = new ArrayList<FreeCourseInvesAllquesEntity>();
		// An unanswered survey parses allques and keeps the submit action. An answered one parses
		// askdet with submit disabled, and an empty askdet leaves the list empty so nothing is
		// rendered.
		if("0".equals(resultEntity.getReady())){//未做（调查）
			topBarSubmit.setText(getString(R.string.submit));
			freeCourseEntities=FastJsonTool.getObjects(resultEntity.getAllques(), FreeCourseInvesAllquesEntity.class);
		}else{//已做（查看统计/查看结果）
			topBarSubmit.setText("");
			topBarSubmit.setClickable(false);
			if(resultEntity.getAskdet()!=null&&!"".equals(resultEntity.getAskdet())){
				freeCourseEntities=FastJsonTool.getObjects(resultEntity.getAskdet(), FreeCourseInvesAllquesEntity.class);
			}
		}
		//相邻的同名分组只保留第一个名称
		int size = freeCourseEntities.size();
		// Walks backwards so each comparison uses the previous group's original name. For names A,
		// A, A this gives A, "", "", while a forward pass would compare "" with A and give A, "",
		// A.
		for(int i=size-1;i>=0;i--){
			if(i>0){
				FreeCourseInvesAllquesEntity preSurveyAllquesEntity = freeCourseEntities.get(i-1);
				FreeCourseInvesAllquesEntity posSurveyAllquesEntity = freeCourseEntities.get(i);
				if(preSurveyAllquesEntity.getNames().equals(posSurveyAllquesEntity.getNames())){
					posSurveyAllquesEntity.setNames("");
					freeCourseEntities.set(i, posSurveyAllquesEntity);
				}
			}
		}
		int coursesize = freeCourseEntities.size();
		for(int i=0;i<coursesize;i++){
			FreeCourseInvesAllquesEntity surveyAllquesEntity = freeCourseEntities.get(i);
			// Each group's ques field and each question's allitem field are JSON strings parsed
			// here into entities.
			List<FreeCourseInvesQuesEntity> surveyQuesEntities=FastJsonTool.getObjects(surveyAllquesEntity.getQues(), FreeCourseInvesQuesEntity.class);
			int quesSize = surveyQuesEntities.size();
			for(int q=0;q<quesSize;q++){
				List<FreeCourseInvesAllitemEntity> surveyAllitemEntities = FastJsonTool.getObjects(surveyQuesEntities.get(q).getAllitem(), FreeCourseInvesAllitemEntity.class);
				if(q==0){
					addQuestionsListView(rootLayout,surveyAllquesEntity,surveyQuesEntities.get(q),surveyAllitemEntities);
				}else{
					addQuestionsListView(rootLayout, null, surveyQuesEntities.get(q), surveyAllitemEntities);
				}
			}			
		}				
	}

	/**
	 * Fills a TextPaperBean from one question and its options, adds the matching TestPaperView to
	 * rootView and to listTestPaperView, and moves count on.
	 */
	private void addQuestionsListView(LinearLayout rootView, FreeCourseInvesAllquesEntity surveyAllquesEntity, FreeCourseInvesQuesEntity surveyQuesEntity, List<FreeCourseInvesAllitemEntity> surveyAllitemEntities) {
		TextPaperBean textPaperBean = new TextPaperBean();
		// Only ifmust "0" makes a question optional; any other value, null included, makes it
		// required.
		textPaperBean.setBiDaTi(("0".equals(surveyQuesEntity.getIfmust())) ? false : true);
		if(type==1){
			textPaperBean.setDisplayKey(false);
		}else{
			textPaperBean.setDisplayKey(true);
		}
		textPaperBean.setShitiId(surveyQuesEntity.getId());
		// For example, the third required question titled Name becomes "3.Name(必答题)".
		textPaperBean.setTitle(count + "." +Tools.resolveHtml((surveyQuesEntity.getNames())) 
				+ (textPaperBean.isBiDaTi() ? "(必答题)" :""));
		int ty=intF(surveyQuesEntity.getTypes());
		switch (ty) {
		case 3://问答题
			// For types 1, 1, 2, 3 the first question gets a title with no separator. The second
			// gets neither. The type-2 and type-3 questions each get a separator and a title.
			if(!fgflag[2]){
				fgflag[2] = true;
				if(fgxcount==0){
					fgxcount++;
				}else{
					addFenGeXian();
					fgxcount = 1;
				}
				textPaperBean.setTotalTitle(true);
			}else{
				textPaperBean.setTotalTitle(false);
			}
			// Type 7 marks a free-text question; the first item's askdet, when present, fills in
			// the earlier answer.
			textPaperBean.setType(7);
			if( surveyAllitemEntities != null && surveyAllitemEntities.size()>0){
				FreeCourseInvesAllitemEntity entity = surveyAllitemEntities.get(0);
				if( entity.getAskdet() != null && !"".equals(entity.getAskdet())){
					textPaperBean.setDaan2(entity.getAskdet());
				}
			}			
			testPaperView = new TestPaperView(DoSurveyActivity.this, textPaperBean,1);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);
			break;
		case 2://多选
			if(!fgflag[1]){
				fgflag[1] = true;
				if(fgxcount==0){
					fgxcount++;
				}else{
					addFenGeXian();
					fgxcount = 1;
				}
				textPaperBean.setTotalTitle(true);
			}else{
				textPaperBean.setTotalTitle(false);
			}
			textPaperBean.setType(2);
			int len2=surveyAllitemEntities.size();
			boolean[] daan2=new boolean[len2];
			String[] shiti2=new String[len2];
			String[] shiti2Id=new String[len2];
			for(int i=0;i<len2;i++){
				// Only a non-null value other than "0" counts as checked.
				daan2[i]=surveyAllitemEntities.get(i).getChecked()==null?false:("0".equals(surveyAllitemEntities.get(i).getChecked())?false:true);
				shiti2[i]=Tools.resolveHtml(surveyAllitemEntities.get(i).getDname());
				shiti2Id[i]=surveyAllitemEntities.get(i).getId();
			}
			textPaperBean.setXuanXiangId(shiti2Id);
			textPaperBean.setDaan1(daan2);
			textPaperBean.setShiti1(shiti2);
			testPaperView = new TestPaperView(DoSurveyActivity.this, textPaperBean,1);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);
			break;
		case 1:
			if(!fgflag[0]){
				fgflag[0] = true;
				if(fgxcount==0){
					fgxcount++;
				}else{
					addFenGeXian();
					fgxcount = 1;
				}
				textPaperBean.setTotalTitle(true);
			}else{
				textPaperBean.setTotalTitle(false);
			}
			// Single choice fills the same option arrays as multiple choice and differs only in
			// the type passed to the bean.
			textPaperBean.setType(1);
			int len=surveyAllitemEntities.size();
			boolean[] daan1=new boolean[len];
			String[] shiti1=new String[len];
			String[] shiti1Id=new String[len];
			for(int i=0;i<len;i++){
				daan1[i]= surveyAllitemEntities.get(i).getChecked()==null?false:(("0".equals(surveyAllitemEntities.get(i).getChecked())?false:true));
				shiti1[i]=Tools.resolveHtml(surveyAllitemEntities.get(i).getDname());
				shiti1Id[i]=surveyAllitemEntities.get(i).getId();
			}
			textPaperBean.setXuanXiangId(shiti1Id);
			textPaperBean.setDaan1(daan1);
			textPaperBean.setShiti1(shiti1);
			testPaperView = new TestPaperView(DoSurveyActivity.this, textPaperBean,1);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);
			break;
		default://0，类型异常，不做处理
			break;
		}
		// Also runs for unknown types, so a skipped question leaves a gap in the numbering, such
		// as 1, 2, 4.
		count++;		
	}

		/**
		 * Appends a full-width strip to rootLayout, with its height taken from the fengexian
		 * dimension and its colour from total_back_color.
		 */
		private void addFenGeXian(){
			LinearLayout la = new LinearLayout(DoSurveyActivity.this);
			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (int)(getResources().getDimension(R.dimen.fengexian)));
			la.setLayoutParams(params);
			la.setBackgroundColor(getResources().getColor(R.color.total_back_color));
			rootLayout.addView(la);								
		}

	@Override
	public void initView() {
		topBarTitle = (TextView) findViewById(R.id.hand_textView1_text);
		topBarTitle.setVisibility(View.VISIBLE);
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);	
		topBarSubmit = (TextView) findViewById(R.id.hand_textView1_action);	
		rootLayout = (LinearLayout) findViewById(R.id.fc_exam_questions_list);
		invesDate = (TextView) findViewById(R.id.fc_inves_date);
		examTitle = (LinearLayout) findViewById(R.id.exam_date);
		// Uses the same view id as topBarTitle, so the survey name replaces the top-bar title
		// text.
		surveytitle = (TextView) findViewById(R.id.hand_textView1_text);
	}

	@Override
	public void initData() {
		surveytitle.setVisibility(View.VISIBLE);
		invesDate.setVisibility(View.VISIBLE);
		examTitle.setVisibility(View.GONE);
	}

	@Override
	public void initOnClick() {
		back.setOnClickListener(this);
		topBarSubmit.setOnClickListener(this);
	}

	@Override
	public void getDataFromUpper() {
		appContext = (AppContext) getApplicationContext();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		Entity = (ServerListEntity) bundle
				.getSerializable("ServerListEntity");
		// Bundle.getInt returns 0 when the key is missing, which shows the keys but skips the
		// end-time check.
		type = bundle.getInt("type");
		if (Entity != null) {
			getFreeInveSubjectWithoutKey(Entity.getId(), Util.getstrPrefarence(DoSurveyActivity.this, "Uid",""), Util.getstrPrefarence(DoSurveyActivity.this, "jid", ""),  false, false, 0);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			finish();
			break;
		case R.id.hand_textView1_action:
			subimtInvestigateResult();
			break;
		default:
			break;
		}
	}
	
private void subimtInvestigateResult(){
	// A network type of 0 shows the no-network toast and sends nothing.
	if(appContext.getNetworkType()==0){
		ToastUtil.getInstance(this).showToast(getString(R.string.null_http_toast));
	}else{
		getSubmitFreeInveResult(getInvesKeys());
	}
}
/**
 * Builds {"pid","uid","jid","xuan":{question id: answer}} in view order. It stops at the first
 * required question that is unanswered, shows a toast and returns "-1".
 */
private String getInvesKeys(){
	JSONObject object=new JSONObject();
	try {
		object.put("pid", Entity.getId());
		object.put("uid", Util.getstrPrefarence(DoSurveyActivity.this,"Uid",""));
		object.put("jid", Util.getstrPrefarence(DoSurveyActivity.this,"jid",""));
		JSONObject jsonarray=new JSONObject();
		int resultsize= listTestPaperView.size();	
		for(int i=0;i<resultsize;i++){
			TestPaperView testPaperView = listTestPaperView.get(i);	
			TextPaperBean textPaperBean=testPaperView.getTextPaperBean();
			if(textPaperBean.isBiDaTi()){
				if(testPaperView.isDaTi()){
					
				}else{
					ToastUtil.getInstance(this).showToast("存在必答题未填写!");
					// getSubmitFreeInveResult treats "-1" as a signal to send nothing.
					return "-1";
				}
			}
			jsonarray.put(textPaperBean.getShitiId(), testPaperView.getDaan());	
		}
		object.put("xuan", jsonarray);	
		
	} catch (JSONException e) {
		
		e.printStackTrace();
	}
	// If a JSONException is thrown, the object built up to that point is still returned.
	return object.toString();
}

	private void getSubmitFreeInveResult(final String data) {
		Log.e("test", data);
		if(!"-1".equals(data)){
			new AsyncTask<Void, Void, Message>() {

				@Override
				protected Message doInBackground(Void... params) {
					Message msg = new Message();
					SurveynActEntity resultEntity=new SurveynActEntity();
					try {
						// On AppException the exception is posted instead, so onPostExecute
						// can report the failure.
						resultEntity = appContext.subMainact(appContext,data,
							false, true, baseHandler);
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						return msg;
					}
					msg.obj = resultEntity;
					return msg;
				}

				@Override
				protected void onPostExecute(Message result) {
					// The failure path sets only obj, so the exception check must come before the
					// cast below.
					if (result.obj instanceof Exception) {
						nullHttpToast();
						stop();
						return;
					}
					SurveynActEntity resultEntity=(SurveynActEntity)result.obj;
					// An empty status or any status other than "1" just shows the server message.
					// "1" sets result code 2006 for the caller and closes the screen.
					if("".equals(resultEntity.getStatus())){
						
						ToastUtil.getInstance(DoSurveyActivity.this).showToast(resultEntity.getMessage());
					}else{
						if("1".equals(resultEntity.getStatus())){//成功
							setResult(2006);
							DoSurveyActivity.this.finish();
							ToastUtil.getInstance(DoSurveyActivity.this).showToast(resultEntity.getMessage());
						}else{
							ToastUtil.getInstance(DoSurveyActivity.this).showToast(resultEntity.getMessage());
						}
					}
					stop();					
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					start();
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					stop();
				}

			}.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any toast still showing before the activity is torn down.
		ToastUtil.getInstance(this).cancelToast();
		super.onDestroy();
	}
}
