/*
 * Fetches a survey's summary in the background and shows its results inside a free-course screen.
 * onCreateView reads three serialized entities from the fragment arguments, starts the survey
 * request and binds the views. When the request finishes, the fragment fills in the survey time
 * span and passes the survey name to an optional TitleCallBack. It then either adds a
 * CustomFreeChart per question to rootLayout or shows a dialog that closes the activity with
 * result 2006. The task is kept in asyncTask so that onDestroy can cancel it.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseInvesAllitemEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseInvesAllquesEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseInvesQuesEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.Tools;
import com.elberio.cfeduplatform.view.customFreeView.CustomFreeChart;

import java.util.Date;
import java.util.List;

/**
 * Description:自由选课调查结果Fragment
 * 
 */
public class FreeCourseInvestigateResultFragment extends FreeBaseFragment
		implements OnClickListener, FreeCourseGetDataResourse, FreeCourseInit {

	private View view;
	private RadioButton bottomNotes, bottomComments, bottomAsks;
	private RelativeLayout examTime, topInfo, bt;
	private LinearLayout rootLayout, dateLayout;
	private TextView invesDate;
	private RelativeLayout loadLayout;
	/**
	 * Running question number put in front of each rendered title. It starts at 1, rises once per
	 * addQuestionsListView call and is never reset, so every rendered question gets a distinct
	 * prefix.
	 */
	private int count = 1;

	/* SC_DATA */
	private FreeCourseEntity secondData;
	/* FC_DATA */
	private FreeCourseEntity thirdData;
	/* CC_DATA */
	private CourseEntity_New firstData;
	/* 异步任务 */
	private AsyncTask<Void, Void, Message> asyncTask;
	/**
	 * Set in getDataFromUpper and read by the background task to load survey data.
	 */
	private AppContext appContext;

	/**
	 * 初始化
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.free_course_investigate,
				null);
		// getDataFromUpper starts the async request before initView binds rootLayout and
		// invesDate. This works because onPostExecute is posted to the main thread, which is still
		// busy inside onCreateView.
		initLoad();
		getDataFromUpper();
		initView();
		initData();
		initOnClick();
		return view;
	}

	@Override
	protected void initWidget(View view) {

	}

	/**
	 * Hides the exam time, top info and bottom bar sections of the shared layout, which this
	 * results screen does not use.
	 */
	private void initLoad() {
		examTime = (RelativeLayout) view.findViewById(R.id.exam_times);
		examTime.setVisibility(View.GONE);
		topInfo = (RelativeLayout) view.findViewById(R.id.top_info);
		topInfo.setVisibility(View.GONE);
		bt = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		bt.setVisibility(View.GONE);
	}

	/**
	 * Description: 添加到下方的视图
	 * 
	 * @param rootView
	 * @param surveyAllquesEntity
	 * @param surveyQuesEntity
	 * @param surveyAllitemEntities
	 */
	@SuppressWarnings("deprecation")
	private void addQuestionsListView(
			LinearLayout rootView,
			FreeCourseInvesAllquesEntity surveyAllquesEntity,
			FreeCourseInvesQuesEntity surveyQuesEntity,
			List<FreeCourseInvesAllitemEntity> surveyAllitemEntities) {
		// Prefixes the number to the HTML-resolved title before the chart is built, so the chart
		// sees the numbered text. For example, the third question "Name" becomes "3.Name".
		surveyQuesEntity.setNames(count + "."
				+ Tools.resolveHtml(surveyQuesEntity.getNames()));
		// Types 1 and 2 both add a chart; any other type adds nothing but still advances count.
		int type = intF(surveyQuesEntity.getTypes());
		switch (type) {
		case 1:
			CustomFreeChart chartSingle = new CustomFreeChart(getActivity(),
					surveyAllquesEntity, surveyQuesEntity, surveyAllitemEntities);
			rootView.addView(chartSingle);
			break;
		case 2:
			CustomFreeChart chartMultiple = new CustomFreeChart(getActivity(),
					surveyAllquesEntity, surveyQuesEntity, surveyAllitemEntities);
			rootView.addView(chartMultiple);
			break;
		default:
			break;
		}
		count++;
	}

	@Override
	public void initView() {
		bottomNotes = (RadioButton) view
				.findViewById(R.id.free_course_bottombar_notes);
		bottomComments = (RadioButton) view
				.findViewById(R.id.free_course_bottombar_comments);
		bottomAsks = (RadioButton) view
				.findViewById(R.id.free_course_bottombar_asks);

		rootLayout = (LinearLayout) view
				.findViewById(R.id.fc_exam_questions_list);
		invesDate = (TextView) view.findViewById(R.id.fc_inves_date);
		dateLayout = (LinearLayout) view.findViewById(R.id.exam_date);
	}

	@Override
	public void initData() {
		// Shows the survey date text in black and hides the separate date row.
		invesDate.setVisibility(View.VISIBLE);
		invesDate.setTextColor(Color.BLACK);
		dateLayout.setVisibility(View.GONE);
	}

	@Override
	public void initOnClick() {

	}

	/**
	 * Description: 获得上个活动传递过来的信息
	 * */
	@Override
	public void getDataFromUpper() {
		// The arguments must carry CC_DATA and FC_DATA, since firstData and thirdData are
		// dereferenced immediately to build both requests. SC_DATA is only stored.
		appContext = (AppContext) getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		secondData = (FreeCourseEntity) bundle.getSerializable("SC_DATA");
		thirdData = (FreeCourseEntity) bundle.getSerializable("FC_DATA");
		firstData = (CourseEntity_New) bundle.getSerializable("CC_DATA");
		/** 请求调查题目 */
		/* 第一个参数为计划ID,第二个为科目ID */
		getFreeInveSubjectWithKey(strF(firstData.getPlanid()),
				thirdData.getId(),
				Util.getstrPrefarence(getActivity(), "Uid", ""));
		/* 请求考试时间段 */
		getFreeStartTime(appContext, thirdData.getId(),
				strF(firstData.getPlanid()),
				new StringBuilder(String.valueOf(firstData.getCourseid()))
						.toString(), networkHandler);
	}

	/**
	 * Description: 调查题目简介
	 * 
	 * @param pid
	 *            计划ID
	 * @param chapterid
	 *            科目ID
	 * @param uid
	 *            用户ID
	 */

	private void getFreeInveSubjectWithKey(final String pid,
			final String chapterid, final String uid) {
		// Kept in a field so that onDestroy can cancel the request if the fragment goes away
		// first.
		asyncTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				FreeCourseBaseInfoEntity resultEntity = null;
				try {

					// The outcome is packed into a Message: what 0 carries the entity, and what -1
					// carries the AppException so it can be shown on the main thread.
					resultEntity = appContext
							.getFreeCourseInvesKeyWithCache(appContext, pid,
									chapterid, uid,
									Url.FUNCTION_COURSE_FREEDOM_INVES_SUBJECT_KEY, true,
									networkHandler);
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
				// Runs on the main thread, so touching views and showing toasts or dialogs here is
				// allowed.
				switch (result.what) {
				case -1:
					if (result.obj instanceof AppException) {
						((AppException) result.obj)
								.makeToast(getActivity()
										.getApplicationContext());
					}
					break;
				case 0:
					try {
						FreeCourseBaseInfoEntity resultEntity = (FreeCourseBaseInfoEntity) result.obj;
						// Builds the label from the inves_time string, the formatted start time, a
						// "——" separator and the formatted end time.
						String inveDate = getString(R.string.inves_time)
								+ dateF(resultEntity.getStime()) + "——"
								+ dateF(resultEntity.getEtime());
						invesDate.setText(inveDate);
						if(titleCallBack != null){
							titleCallBack.setTitleName(resultEntity.getSurveyname());
						}
						if (resultEntity != null) {
							// A viewres of "1" shows the results right away. Otherwise the results
							// appear only once the end time, in seconds, has passed.
							if ("1".equals(resultEntity.getViewres())) {
								formatSurveyData(resultEntity);
							} else {
								String me = resultEntity.getEtime();
								if (me != null && me.length() != 0) {
									// Now is divided by 1000 to compare seconds with seconds. With
									// an etime of 1000, a current time of 1001 renders the charts,
									// while 1000 or less shows the dialog. An empty or null etime
									// does neither.
									Long ltime = Long.parseLong(me);
									Long nowtime = (new Date().getTime()) / 1000;
									if (nowtime > ltime) {
										formatSurveyData(resultEntity);
									} else {
										// Both the confirm and cancel paths return result 2006
										// with TIME_LOG_ID and finish the activity, so the caller
										// always gets the study log id back.
										final PublicDialog dialog = new PublicDialog(
												getActivity(),
												"亲，调查活动结束后才能查看！", "确定", 1);
										dialog.showDialogOne(new PublicDialog.DialogCallBack2() {
											@Override
											public void confirm() {
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putString(
														"TIME_LOG_ID",
														getStudyLogId());
												intent.putExtras(bundle);
												getActivity()
														.setResult(
																2006,
																intent);
												getActivity().finish();
											}
										});
										// Covers dismissal by back press, which would otherwise
										// skip confirm and leave the activity open without a
										// result.
										dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putString(
														"TIME_LOG_ID",
														getStudyLogId());
												intent.putExtras(bundle);
												getActivity()
														.setResult(
																2006,
																intent);
												getActivity().finish();
											}
										});
									}
								}
							}
						}
					} catch (NullPointerException e) {
						// Only a NullPointerException is caught here, so a missing field stops
						// filling the screen partway without crashing.
						e.printStackTrace();
					}
					break;
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		};
		asyncTask.execute();
	}

	/**
	 * Parses the allques JSON into question groups and blanks a group name to "0" when it equals
	 * the group before it. For each question in each group, it then parses the options and adds a
	 * chart.
	 */
	public void formatSurveyData(FreeCourseBaseInfoEntity resultEntity) {
		/* 格式化数据 */
		List<FreeCourseInvesAllquesEntity> freeCourseEntities = FastJsonTool
				.getObjects(resultEntity.getAllques(),
						FreeCourseInvesAllquesEntity.class);
		
		int size = freeCourseEntities.size();
		// Walks backwards so each comparison reads the predecessor before that predecessor can be
		// changed. Names A, A, A become A, "0", "0".
		for(int i = size - 1 ; i >= 0; i--){
			if(i > 0){
				FreeCourseInvesAllquesEntity preSurveyAllquesEntity = freeCourseEntities.get(i - 1);
				FreeCourseInvesAllquesEntity posSurveyAllquesEntity = freeCourseEntities.get(i);
				/* 对比前后两个标题，若相同则不显示 */
				if(preSurveyAllquesEntity.getNames().equals(posSurveyAllquesEntity.getNames())){
					posSurveyAllquesEntity.setNames("0");
					freeCourseEntities.set(i, posSurveyAllquesEntity);
				}
			}
		}
		
		// Rendering order follows group order and then question order, and count numbers the
		// questions in that sequence.
		for (FreeCourseInvesAllquesEntity surveyAllquesEntity : freeCourseEntities) {
			List<FreeCourseInvesQuesEntity> surveyQuesEntities = FastJsonTool
					.getObjects(surveyAllquesEntity.getQues(),
							FreeCourseInvesQuesEntity.class);
			for (FreeCourseInvesQuesEntity surveyQuesEntity : surveyQuesEntities) {

				/* 每题有几个选项 */
				List<FreeCourseInvesAllitemEntity> surveyAllitemEntities = FastJsonTool
						.getObjects(surveyQuesEntity.getAllitem(),
								FreeCourseInvesAllitemEntity.class);
				addQuestionsListView(rootLayout, surveyAllquesEntity,
						surveyQuesEntity, surveyAllitemEntities);

				for (FreeCourseInvesAllitemEntity surveyAllitemEntity : surveyAllitemEntities) {

				}
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/* 取消异步任务 */
		if (asyncTask != null && !asyncTask.isCancelled()) {
			// Cancels with interruption and drops the reference, so a late result is not delivered
			// to a destroyed fragment.
			asyncTask.cancel(true);
			asyncTask = null;
		}
		// Clears any pending toast, such as one raised by a failed request.
		ToastUtil.getInstance(getActivity()).cancelToast();
	}
	
	/**
	 * Optional; a caller must set it before the request finishes to receive the survey name.
	 */
	private TitleCallBack titleCallBack;
	
	public void setTitleCallBack(TitleCallBack titleCallBack){
		this.titleCallBack = titleCallBack;
	}
	
	/**
	 * Receives the survey name once it has loaded, so the host can show it as a title.
	 */
	public interface TitleCallBack{
		void setTitleName(String titleName);
	}

}
