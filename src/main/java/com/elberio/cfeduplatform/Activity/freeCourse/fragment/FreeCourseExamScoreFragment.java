/*
 * Displays the graded result of a free-course exam. On creation the fragment reads two serialized
 * course entities from its arguments. It starts a background request for the exam result and an
 * inherited start-time request, and shows a loading layout while it waits. When the result arrives
 * on the main thread, it fills the score header and appends one TestPaperView per question to a
 * vertical list, placing a header and separator where a new qtype group begins. Question numbering
 * and group flags are fields that are never reset, so they carry over across every question added
 * to this fragment.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.TextPaperBean;
import com.elberio.cfeduplatform.entity.freeCourse.ExamTestlistEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.Tools;
import com.elberio.cfeduplatform.view.TestPaperView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only exam result screen; the click handler is registered on the bottom-bar buttons but does
 * nothing.
 */
public class FreeCourseExamScoreFragment extends FreeBaseFragment implements View.OnClickListener,FreeCourseGetDataResourse,FreeCourseInit{

	private View view;
	private RadioButton bottomBarNotes; //笔记
	private RadioButton bottomBarComments; //留言
	private RadioButton bottomBarAsks; //提问
	private CourseEntity_New firstData;
	private FreeCourseEntity thirdData;
	private AppContext appContext;
	private LinearLayout rootLayout;
	private TextView examGetScore;
	private RelativeLayout examGetScoreLayout;
	private RelativeLayout bottomLayout;
	private TextView totalScore;
	private TextView passScore;
	private TextView examTimes;
	private RelativeLayout loadLayout;
	/**
	 * Kept so onDestroy can cancel the result request if it is still running.
	 */
	private AsyncTask<Void, Void, Message> asyncTask;
	private RelativeLayout topInfo;
	private TitleCallBack titleCallBack;
	/**
	 * Running 1-based question number shared by every question type; addQuestionsListView
	 * increments it once per question it handles.
	 */
	private int count = 1;
	private TestPaperView testPaperView;
	/**
	 * Created with the looper of the thread that constructs the fragment and passed to both
	 * AppContext requests.
	 */
	private Handler handler=new Handler();
	/**
	 * Collects every question view in the order it was added to the list.
	 */
	private List<TestPaperView> listTestPaperView = new ArrayList<TestPaperView>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initLoad must run before getDataFromUpper because execute() calls onPreExecute
		// synchronously, and that calls start(), which needs loadLayout. The widgets from initView
		// are in place before onPostExecute, because that callback is posted to the main thread
		// after this method returns.
		view = View.inflate(getActivity(), R.layout.free_course_exam, null);
		initLoad();
		getDataFromUpper();
		initView();
		initData();
		initOnClick();
		return view;
	}
	
	private void initLoad(){
		loadLayout = (RelativeLayout) view.findViewById(R.id.loading);
		topInfo = (RelativeLayout) view.findViewById(R.id.top_info);
		// The top info block stays hidden for the whole life of this screen.
		topInfo.setVisibility(View.GONE);
	}

	private void start() {
		loadLayout.setVisibility(View.VISIBLE);
	}

	private void stop() {
		loadLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void initView() {
		bottomBarNotes = (RadioButton) view.findViewById(R.id.free_course_bottombar_notes);//笔记
		bottomBarComments = (RadioButton) view.findViewById(R.id.free_course_bottombar_comments);//留言
		bottomBarAsks = (RadioButton) view.findViewById(R.id.free_course_bottombar_asks);//提问
		rootLayout = (LinearLayout) view.findViewById(R.id.fc_exam_questions_list);
		examGetScore = (TextView) view.findViewById(R.id.fc_exam_getscore);
		examGetScoreLayout = (RelativeLayout) view.findViewById(R.id.fc_exam_getscore_layout);
		bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		bottomLayout.setVisibility(View.GONE);
		totalScore = (TextView) view.findViewById(R.id.fc_exam_total_score);
		passScore = (TextView) view.findViewById(R.id.fc_exam_pass_score);
		examTimes = (TextView) view.findViewById(R.id.fc_exam_time);
	}

	@Override
	public void initData() {
		examGetScoreLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void initOnClick() {
		bottomBarNotes.setOnClickListener(this);
		bottomBarComments.setOnClickListener(this);
		bottomBarAsks.setOnClickListener(this);
	}

	@Override
	public void getDataFromUpper() {
		// The arguments must hold both FC_DATA and CC_DATA; a missing bundle or entry throws a
		// NullPointerException here.
		appContext = (AppContext) getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		thirdData = (FreeCourseEntity) bundle.getSerializable("FC_DATA");
		firstData = (CourseEntity_New) bundle.getSerializable("CC_DATA");
		getFreeExamResult(strF(firstData.getPlanid()),thirdData.getId());
		getFreeStartTime(appContext, thirdData.getId(), strF(firstData.getPlanid()), firstData.getCourseid()+"",handler);
	}
	
	/**
	 * 免费培训考试成绩查询
	 */
	private void getFreeExamResult(final String pid,final String chapterid){
		asyncTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				// The Message is only a result holder: what 0 carries the entity, and what -1
				// carries the AppException.
				Message msg = new Message();
				try {
					// The user id comes from the "Uid" preference, which defaults to an empty
					// string.
					FreeCourseBaseInfoEntity resultEntity = appContext.getFreeCourseInvesKeyWithCache(appContext, pid, chapterid,
							Util.getstrPrefarence(getActivity().getApplicationContext(),"Uid", ""),
							Url.FUNCTION_COURSE_FREEDOM_EXAM_RESULT,true,handler);
					msg.what = 0;
					msg.obj = resultEntity;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// Only an AppException produces a toast in the failure branch; other result codes
				// fall through to default and do nothing.
				switch (result.what) {
				case -1:
					if(result.obj instanceof AppException)
						((AppException) result.obj).makeToast(getActivity().getApplicationContext());
					break;
				case 0:
					try {
						// A successful call with no entity hides the loader and leaves the score
						// views empty.
						if(null == result.obj){
							stop();
							return;
						}
						FreeCourseBaseInfoEntity resultEntity = (FreeCourseBaseInfoEntity) result.obj;
						// An empty status shows the server message, returns result code 2006 with
						// the study log id under TIME_LOG_ID, and closes the activity without
						// building the question list.
						if(resultEntity.getStatus().equals("")){
							ToastUtil.getInstance(getActivity().getApplicationContext()).showToast(resultEntity.getMessage());
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("TIME_LOG_ID", getStudyLogId());
							intent.putExtras(bundle);
							getActivity().setResult(2006, intent);
							getActivity().finish();
							return;
						}
						formatExamData(resultEntity);
						stop();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					stop();
					break;

				default:
					break;
				}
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
	
	/**
	 * Cuts a decimal string down to its integer part without rounding: "85.5" gives "85", "100"
	 * stays "100", and null or "" gives "".
	 */
	private String getIntFromFloat(String score){
		if(score == null || "".equals(score)){
			score = "";
		}else{
			if(score.contains(".")){
				score = score.substring(0, score.indexOf("."));
			}
		}
		
		return score;
	}
	
	private void formatExamData(FreeCourseBaseInfoEntity resultEntity){
		// testlist is a JSON string that holds one JSON array string for each question group.
		ExamTestlistEntity testlistEntity = FastJsonTool.getObject(resultEntity.getTestlist(), ExamTestlistEntity.class);
		if(titleCallBack != null){
			titleCallBack.setTitleName(resultEntity.getTestname());
		}
		// Total score, pass score and elapsed time are shown truncated to integers, while the
		// earned score is shown exactly as the server sent it.
		totalScore.setText(getIntFromFloat(resultEntity.getSumscore())+getString(R.string.pass_score_d));
		passScore.setText(getIntFromFloat(resultEntity.getPassscore())+getString(R.string.pass_score_d));
		examTimes.setText(getIntFromFloat(resultEntity.getElapse())+getString(R.string.exam_time_d));
		examGetScore.setText(getString(R.string.get_score)+resultEntity.getScore()+getString(R.string.fen));
		boolean isDisplay;
		if(intF(resultEntity.getIsanswer()) == 0) {
			isDisplay = false;
		}else {
			isDisplay = true;
		}
		// Groups are added in the fixed order dan, duo, pan, lunshu, shangchuan. Each question's
		// own qtype, not the group it came from, chooses how addQuestionsListView renders it.
		if(testlistEntity.getDan() != null){
			List<ExamTestlistEntity> danEntities = FastJsonTool.getObjects(testlistEntity.getDan(), ExamTestlistEntity.class);
			if(danEntities != null){
				for(ExamTestlistEntity danEntity:danEntities){
					// Each question's option list is decoded from its qxuanxiang JSON.
					List<ExamTestlistEntity> danItem = FastJsonTool.getObjects(danEntity.getQxuanxiang(), ExamTestlistEntity.class);
					addQuestionsListView(rootLayout, testlistEntity,danEntity,danItem,isDisplay);
				}
			}
		}
		if(testlistEntity.getDuo() != null){
			List<ExamTestlistEntity> duoEntities = FastJsonTool.getObjects(testlistEntity.getDuo(), ExamTestlistEntity.class);
			if(duoEntities != null){
				for(ExamTestlistEntity duoEntity:duoEntities){
					List<ExamTestlistEntity> duoItem = FastJsonTool.getObjects(duoEntity.getQxuanxiang(), ExamTestlistEntity.class);
					addQuestionsListView(rootLayout, testlistEntity,duoEntity,duoItem,isDisplay);
				}
			}
		}
		if(testlistEntity.getPan() != null){
			List<ExamTestlistEntity> panEntities = FastJsonTool.getObjects(testlistEntity.getPan(), ExamTestlistEntity.class);
			if(panEntities != null){
				for(ExamTestlistEntity panEntity:panEntities){
					List<ExamTestlistEntity> panItem = FastJsonTool.getObjects(panEntity.getQxuanxiang(), ExamTestlistEntity.class);
					addQuestionsListView(rootLayout, testlistEntity,panEntity,panItem,isDisplay);
				}
			}
		}
		if(testlistEntity.getLunshu() != null){
			List<ExamTestlistEntity> lunshuEntities = FastJsonTool.getObjects(testlistEntity.getLunshu(), ExamTestlistEntity.class);
			if(lunshuEntities != null){
				for(ExamTestlistEntity lunshuEntity:lunshuEntities){
					// These groups pass no option list, so their questions must be of qtype 4 or
					// 5; the option-based cases call size() on the list.
					addQuestionsListView(rootLayout, testlistEntity,lunshuEntity,null,isDisplay);
				}
			}
		}
		if(testlistEntity.getShangchuan() != null){
			List<ExamTestlistEntity> shangchuanEntities = FastJsonTool.getObjects(testlistEntity.getShangchuan(), ExamTestlistEntity.class);
			if(shangchuanEntities != null){
				for(ExamTestlistEntity shangchuanEntity:shangchuanEntities){
					addQuestionsListView(rootLayout, testlistEntity,shangchuanEntity,null,isDisplay);
				}
			}
		}
		
	}

	/**
	 * fgxcount becomes 1 once the first group header has been placed. fgflag[t-1] records whether
	 * qtype t has already received its header.
	 */
	private int fgxcount = 0 ;
	private boolean[] fgflag = new boolean[5];
	
	/**
	 * Appends a full-width bar with the height of the fengexian dimension to rootLayout as a
	 * visual break between question groups.
	 */
	private void addFenGeXian(){
		LinearLayout la = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.fengexian));
		la.setLayoutParams(params);
		la.setBackgroundColor(getResources().getColor(R.color.total_back_color));
		rootLayout.addView(la);
	}

	/**
	 * Turns one question entity into a TextPaperBean, adds a TestPaperView built in mode 4 to
	 * rootView, and then advances count.
	 */
	private void addQuestionsListView(LinearLayout rootView,ExamTestlistEntity testlistEntity, ExamTestlistEntity typeEntity,
			List<ExamTestlistEntity> itemEntites,
			boolean isDisplay) {
		int ty;
		int len;
		// A null question returns before count is incremented, so numbering skips nothing.
		if(null == typeEntity) return;
			TextPaperBean textPaperBean = new TextPaperBean();
			textPaperBean.setBiDaTi(false);
			textPaperBean.setDisplayKey(true);
			if(textPaperBean.isDisplayKey()){
				textPaperBean.setZhenZhengDaan(typeEntity.getQdaan());
			}
			textPaperBean.setShitiId(typeEntity.getQid());
			textPaperBean.setPosition(count-1);
			// Builds a title such as "3.(5)text" from the running number, the score parsed as a
			// double and truncated (so "5.0" becomes 5), and the question text with HTML resolved.
			// A non-numeric score throws NumberFormatException.
			textPaperBean.setTitle(count+"."+"("+(int)Double.parseDouble(typeEntity.getScore())+")"+Tools.resolveHtml(typeEntity.getQuestions()));
			// qtype selects the rendering. Values 1 to 5 each have a case; any other value adds no
			// view but still uses up a question number.
			ty = intF(typeEntity.getQtype());
			switch (ty) {
				case 1:
					// Only the first question of each qtype gets the group header. The first
					// header of all adds no separator. Every later first-of-type header, for
					// example type 2 after type 1, is preceded by addFenGeXian.
					if(!fgflag[0]){
						fgflag[0] = true;
						if(fgxcount == 0)
							fgxcount ++ ;
						else{
							addFenGeXian();
							fgxcount = 1;
						}
						textPaperBean.setTotalTitle(true);
					}else{
						textPaperBean.setTotalTitle(false);
					}
					textPaperBean.setType(1);
					len = itemEntites.size();
					boolean [] daan1 = new boolean[len];
					String [] shiti1 = new String[len];
					for(int i = 0 ; i < len; i++){
						if(textPaperBean.isDisplayKey()){
							// For a single-choice question, userchoose holds the 1-based chosen
							// index: "2" marks only option index 1, and null marks none.
							daan1[i] = (typeEntity.getUserchoose() != null && String.valueOf(i+1).equals(typeEntity.getUserchoose()));
						}else{
							daan1[i] = false;
						}
						shiti1[i] = Tools.resolveHtml(itemEntites.get(i).getXuanzhe());
					}
					textPaperBean.setDaan1(daan1);
					textPaperBean.setShiti1(shiti1);
					testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
					listTestPaperView.add(testPaperView);
					rootView.addView(testPaperView);
					break;
				case 2:
					if(!fgflag[1]){
						fgflag[1] = true;
						if(fgxcount == 0)
							fgxcount ++ ;
						else{
							addFenGeXian();
							fgxcount = 1;
						}
						textPaperBean.setTotalTitle(true);
					}else{
						textPaperBean.setTotalTitle(false);
					}
					textPaperBean.setType(2);
					len = itemEntites.size();
					boolean[] daan2 = new boolean[len] ;
					String[] shiti2 = new String[len];
					try {
						for(int i = 0 ; i < len;i ++){
							daan2[i] = false;
							shiti2[i] = Tools.resolveHtml(itemEntites.get(i).getXuanzhe());
						}
						// For a multiple-choice question, userchoose is a JSON object whose keys
						// are 1-based option numbers. For example, {"1":..,"3":..} marks indexes 0
						// and 2. A null value is treated as an empty object.
						JSONObject jsonObject = new JSONObject(typeEntity.getUserchoose() == null ? "{}" : typeEntity.getUserchoose());
						if(textPaperBean.isDisplayKey()){
							Iterator<String> iterator =jsonObject.keys();
							while (iterator.hasNext()){
								// A key that is not numeric throws NumberFormatException. A key
								// greater than the option count throws an index exception, and
								// JSONException does not catch either one.
								daan2[Integer.parseInt(iterator.next())-1] = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					textPaperBean.setDaan1(daan2);
					textPaperBean.setShiti1(shiti2);
					testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
					listTestPaperView.add(testPaperView);
					rootView.addView(testPaperView);
					break;
				case 3:
					if(!fgflag[2]){
						fgflag[2] = true;
						if(fgxcount == 0)
							fgxcount ++ ;
						else{
							addFenGeXian();
							fgxcount = 1;
						} 
						textPaperBean.setTotalTitle(true);
					}else{
						textPaperBean.setTotalTitle(false);
					}
					textPaperBean.setType(3);
					len = itemEntites.size();
					boolean[] daan3 = new boolean[len];
					String[] shiti3 = new String[len];
					for(int i = 0 ; i < len;i++){
						daan3[i] = false;
						shiti3[i] = Tools.resolveHtml(itemEntites.get(i).getXuanzhe());
					}
					if(textPaperBean.isDisplayKey()){
						// For a true-or-false question, there must be at least two options. "1"
						// marks the first option, and any other value, including null, marks the
						// second.
						if(typeEntity.getUserchoose() != null && "1".equals(typeEntity.getUserchoose())){
							daan3[0] = true ;
							daan3[1] = false;
						}else{
							daan3[1] = true ;
							daan3[0] = false;
						}
					}
					textPaperBean.setDaan1(daan3);
					textPaperBean.setShiti1(shiti3);
					testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
					listTestPaperView.add(testPaperView);
					rootView.addView(testPaperView);
					break;
				case 4:
					if(!fgflag[3]){
						fgflag[3] = true;
						if(fgxcount == 0)
							fgxcount ++ ;
						else{
							addFenGeXian();
							fgxcount = 1;
						}
						textPaperBean.setTotalTitle(true);
					}else{
						textPaperBean.setTotalTitle(false);
					}
					textPaperBean.setType(4);
					// For a text-answer question, the user's answer is stored as daan2, and no
					// options are built.
					if(typeEntity.getUserchoose() != null || "".equals(typeEntity.getUserchoose())){
						textPaperBean.setDaan2(typeEntity.getUserchoose());
					}
					testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
					listTestPaperView.add(testPaperView);
					rootView.addView(testPaperView);
					break;
				case 5:
					if(!fgflag[4]){
						fgflag[4] = true;
						if(fgxcount == 0)
							fgxcount ++ ;
						else{
							addFenGeXian();
							fgxcount = 1;
						}
						textPaperBean.setTotalTitle(true);
					}else{
						textPaperBean.setTotalTitle(false);
					}
					textPaperBean.setType(5);
					// Type 5 uses the entity's name field as daan2 instead of userchoose.
					if(typeEntity.getName() != null || "".equals(typeEntity.getName())){
						textPaperBean.setDaan2(typeEntity.getName());
					}
					testPaperView = new TestPaperView(getActivity(), textPaperBean, 4);
					listTestPaperView.add(testPaperView);
					rootView.addView(testPaperView);
					break;
			}
			// Runs after every qtype, including values without a matching case.
			count++;
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onDestroy() {
		// A running request is cancelled with interruption; onCancelled then hides the loader
		// instead of onPostExecute running.
		if (asyncTask != null && !asyncTask.isCancelled()) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		stop();
		// Dismisses any toast from ToastUtil that is still showing, so it does not outlive the
		// fragment.
		ToastUtil.getInstance(getActivity()).cancelToast();
		super.onDestroy();
	}

	/**
	 * Lets the host set its title to the exam name. It is called only if it was registered before
	 * the result arrives; otherwise the title is skipped.
	 */
	public interface TitleCallBack{
		void setTitleName(String titleName);
	}

	public void setTitleCallBack(TitleCallBack titleCallBack) {
		this.titleCallBack = titleCallBack;
	}

	@Override
	protected void initWidget(View view) {
	}
	
}
