/*
 * Loads the survey for one free-course chapter, draws one answerable view per question and submits
 * the answers. onCreateView reads the chapter and course entities from the fragment arguments and
 * starts a background fetch. When the fetch completes on the main thread, formatSurveyData unpacks
 * the nested JSON groups and questions, and addQuestionsListView turns each question into a
 * TestPaperView. Each view is appended both to the layout and to listTestPaperView. On submit,
 * getInvesKeys walks that list in display order to build one JSON payload, which
 * getSubmitFreeInveResult posts in the background before it notifies the host callback and sets
 * the activity result.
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
import com.elberio.cfeduplatform.view.TestPaperView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费大学调查Fp
 * 
 */
public class FreeCourseInvestigateFragment extends FreeBaseFragment implements View.OnClickListener,
		FreeCourseGetDataResourse, FreeCourseInit {

	public static final String KEY_TYPE = "types";
	public static final String KEY_QID = "qid";
	public static final String KEY_MUST = "if_must";

	/**
	 * Both host callbacks are optional: they are injected through the public setters, and every
	 * use checks them for null first.
	 */
	private TitleCallBack titleCallBack;
	private JiaoQuanCallBack jiaoQuanCallBack;
	private AsyncTask<Void, Void, Message> asyncTask;
	private Thread updateThread;
	private RadioButton bottomNotes;
	private RadioButton bottomComments;
	private RadioButton bottomAsks;
	private AppContext appContext;
	private LinearLayout examTitle;
	private RelativeLayout topInfo;
	private RelativeLayout bt;
	private RelativeLayout timeLayout;
	private RelativeLayout loadLayout;
	private TextView invesDate;
	private LinearLayout rootLayout;
	private View view;
	/**
	 * Running question number shown in titles; it starts at 1 and is incremented once per
	 * addQuestionsListView call.
	 */
	private int count = 1;

	/**
	 * Passed into every AppContext request so those calls can post back to the thread that created
	 * this fragment.
	 */
	private Handler handler = new Handler();

	/** 试题视图 */
	private TestPaperView testPaperView;
	private CourseEntity_New firstData;
	private FreeCourseEntity thirdData;
	private FreeCourseEntity secondData;
	private PublicDialog publicDialog;

	/**
	 * The call order matters. initLoad must run before getDataFromUpper, because execute() runs
	 * onPreExecute at once and start() needs loadLayout. initData depends on thirdData, which
	 * getDataFromUpper sets. invesDate is bound in initView before the fetch's onPostExecute can
	 * run, since that callback is queued on the main thread until onCreateView returns.
	 */
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.free_course_investigate, null);

		initLoad();
		getDataFromUpper();
		initView();
		initData();
		initOnClick();
		return view;
	}

	private void initLoad() {
		loadLayout = (RelativeLayout) view.findViewById(R.id.loading);
	}

	private void start() {
		loadLayout.setVisibility(View.VISIBLE);
	}

	private void stop() {
		loadLayout.setVisibility(View.GONE);
	}

	/**
	 * Creates the submit-progress dialog lazily on first use and reuses it; the submit task's
	 * completion and cancel paths dismiss it.
	 */
	private void showDialog() {
		if (publicDialog == null) {
			publicDialog = new PublicDialog(getActivity(), "正在提交!", 0);
		}

		publicDialog.showDialogNo();
	}

	/**
	 * 
	 * 获取调查问题
	 * 
	 */
	private void getFreeInveSubjectWithoutKey(final String chapterid) {
		// Kept in a field so onDestroy can cancel this fetch; the fetched entity travels to the
		// main thread in msg.obj.
		asyncTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				FreeCourseBaseInfoEntity resultEntity = appContext.getFreeCourseContentWithCache(appContext, chapterid,
						true, Url.FUNCTION_COURSE_FREEDOM_INVES_SUBJECT, handler);
				msg.obj = resultEntity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				try {
					// A null entity or missing field surfaces here as a NullPointerException,
					// which is caught so the loading overlay is still hidden below.
					FreeCourseBaseInfoEntity resultEntity = (FreeCourseBaseInfoEntity) result.obj;
					// Builds the label as the localized prefix plus the start and end times joined
					// by a long dash.
					String inveDate = getString(R.string.inves_time) + dateF(resultEntity.getStime()) + "——"
							+ dateF(resultEntity.getEtime());
					invesDate.setText(inveDate);
					if (null != titleCallBack) {
						titleCallBack.setTitleName(resultEntity.getSurveyname());
					}
					// Question views are built only after the header text is set, appending to
					// rootLayout in server order.
					formatSurveyData(resultEntity);
					stop();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				stop();
			}

			protected void onPreExecute() {
				super.onPreExecute();

				start();
			};

			// Hides the loading overlay when onDestroy cancels the fetch, because onPostExecute
			// does not run for a cancelled task.
			protected void onCancelled() {
				super.onCancelled();
				stop();
			};
		};
		asyncTask.execute();
	}

	/**
	 * 
	 * 格式化调查内容
	 * 
	 * 
	 */
	public void formatSurveyData(FreeCourseBaseInfoEntity resultEntity) {
		// The allques string is a JSON array of question groups; each group's ques field and each
		// question's allitem field are further JSON arrays, parsed one level at a time.
		List<FreeCourseInvesAllquesEntity> freeCourseEntities = FastJsonTool.getObjects(resultEntity.getAllques(),
				FreeCourseInvesAllquesEntity.class);
		int size = freeCourseEntities.size();
		// Walks backwards so each comparison sees the unmodified name of the earlier group. For
		// names A, A, A, index 2 becomes "0", then index 1 becomes "0", giving A, 0, 0. A forward
		// walk would compare the changed "0" and yield A, 0, A.
		for (int i = size - 1; i >= 0; i--) {
			if (i > 0) {
				FreeCourseInvesAllquesEntity preSurveyAllquesEntity = freeCourseEntities.get(i - 1);
				FreeCourseInvesAllquesEntity posSurveyAllquesEntity = freeCourseEntities.get(i);
				if (preSurveyAllquesEntity.getNames().equals(posSurveyAllquesEntity.getNames())) {
					posSurveyAllquesEntity.setNames("0");
					freeCourseEntities.set(i, posSurveyAllquesEntity);
				}
			}
		}

		// Every question of every group becomes one view, so the count of views equals the total
		// number of questions across all groups.
		for (FreeCourseInvesAllquesEntity surveyAllquesEntity : freeCourseEntities) {
			List<FreeCourseInvesQuesEntity> surveyQuesEntities = FastJsonTool.getObjects(
					surveyAllquesEntity.getQues(), FreeCourseInvesQuesEntity.class);
			for (FreeCourseInvesQuesEntity surveyQuesEntity : surveyQuesEntities) {
				List<FreeCourseInvesAllitemEntity> surveyAllitemEntities = FastJsonTool.getObjects(
						surveyQuesEntity.getAllitem(), FreeCourseInvesAllitemEntity.class);
				addQuestionsListView(rootLayout, surveyAllquesEntity, surveyQuesEntity, surveyAllitemEntities);
			}
		}
	}

	/**
	 * Stays 0 until the first section header is placed and is 1 afterwards; it ensures no divider
	 * comes before the first section.
	 */
	private int fgxcount = 0;

	/**
	 * Appends a full-width strip, with height from the fengexian dimension and background
	 * total_back_color, to separate two question-type sections.
	 */
	private void addFenGeXian() {
		LinearLayout la = new LinearLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.fengexian));
		la.setLayoutParams(params);
		la.setBackgroundColor(getResources().getColor(R.color.total_back_color));
		rootLayout.addView(la);
	}

	/**
	 * One flag per question type (index 0 single choice, 1 multiple choice, 2 essay), marking
	 * whether that type's first question, which carries the section header, has been placed.
	 */
	private boolean[] fgflag = new boolean[3];

	/**
	 * 添加试题到屏幕上
	 * 
	 */
	private void addQuestionsListView(LinearLayout rootView, FreeCourseInvesAllquesEntity surveyAllquesEntity,
			FreeCourseInvesQuesEntity surveyQuesEntity, List<FreeCourseInvesAllitemEntity> surveyAllitemEntities) {

		/** 试题实体 */
		TextPaperBean textPaperBean = new TextPaperBean();
		// A question is required unless ifmust is null or "0"; required questions get a suffix in
		// the title and are enforced in getInvesKeys.
		textPaperBean.setBiDaTi(!(surveyQuesEntity.getIfmust() == null || "0".equals(surveyQuesEntity.getIfmust())));
		textPaperBean.setDisplayKey(false);
		textPaperBean.setShitiId(surveyQuesEntity.getId());
		textPaperBean.setTitle(count + "." + Tools.resolveHtml(surveyQuesEntity.getNames())
				+ (textPaperBean.isBiDaTi() ? "(必答题)" : ""));
		// Types 1 to 3 are handled below; any other value adds no view, yet count still advances,
		// so numbering continues past it.
		int ty = intF(surveyQuesEntity.getTypes());

		switch (ty) {
		// 单选题
		case 1:

			// The first question of each type gets the section header, and a divider if it is not
			// the first section. For types 1, 1, 3, 2, question 1 gets a header only, question 2
			// gets neither, and questions 3 and 4 each get a divider plus a header.
			if (!fgflag[0]) {
				fgflag[0] = true;
				if (fgxcount == 0) {
					fgxcount++;
				} else {
					addFenGeXian();
					fgxcount = 1;
				}

				textPaperBean.setTotalTitle(true);
			} else {
				textPaperBean.setTotalTitle(false);
			}

			textPaperBean.setType(1);
			int len = surveyAllitemEntities.size();

			boolean[] daan1 = new boolean[len];
			String[] shiti1 = new String[len];
			String[] shiti1Id = new String[len];
			// An option counts as preselected unless checked is null or "0"; option texts and ids
			// share one index, so answers map back to option ids.
			for (int i = 0; i < len; i++) {
				daan1[i] = !(surveyAllitemEntities.get(i).getChecked() == null || "0".equals(surveyAllitemEntities.get(
						i).getChecked()));
				shiti1[i] = Tools.resolveHtml(surveyAllitemEntities.get(i).getDname());
				shiti1Id[i] = surveyAllitemEntities.get(i).getId();
			}
			textPaperBean.setXuanXiangId(shiti1Id);
			textPaperBean.setDaan1(daan1);
			textPaperBean.setShiti1(shiti1);
			// Adding to the list and to the layout in the same step keeps submission order
			// identical to on-screen order.
			testPaperView = new TestPaperView(getActivity(), textPaperBean, 5);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);

			break;

		// 多选题
		case 2:

			if (!fgflag[1]) {
				fgflag[1] = true;
				if (fgxcount == 0) {
					fgxcount++;
				} else {
					addFenGeXian();
					fgxcount = 1;
				}

				textPaperBean.setTotalTitle(true);
			} else {
				textPaperBean.setTotalTitle(false);
			}
			// The multiple-choice branch fills the same three arrays as single choice and differs
			// only in the type value.
			textPaperBean.setType(2);
			int len2 = surveyAllitemEntities.size();

			boolean[] daan2 = new boolean[len2];
			String[] shiti2 = new String[len2];
			String[] shiti2Id = new String[len2];
			for (int i = 0; i < len2; i++) {
				daan2[i] = !(surveyAllitemEntities.get(i).getChecked() == null || "0".equals(surveyAllitemEntities.get(
						i).getChecked()));
				shiti2[i] = Tools.resolveHtml(surveyAllitemEntities.get(i).getDname());
				shiti2Id[i] = surveyAllitemEntities.get(i).getId();
			}
			textPaperBean.setXuanXiangId(shiti2Id);
			textPaperBean.setDaan1(daan2);
			textPaperBean.setShiti1(shiti2);
			testPaperView = new TestPaperView(getActivity(), textPaperBean, 5);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);

			break;
		// 问答题
		case 3:

			if (!fgflag[2]) {
				fgflag[2] = true;
				if (fgxcount == 0) {
					fgxcount++;
				} else {
					addFenGeXian();
					fgxcount = 1;
				}

				textPaperBean.setTotalTitle(true);
			} else {
				textPaperBean.setTotalTitle(false);
			}
			// Essay questions use view type 7 and carry no options; a stored answer, if any, comes
			// from the first item only.
			textPaperBean.setType(7);
			// 问答题同样只有一个答案，所以取数组的第一个值
			if (surveyAllitemEntities != null && surveyAllitemEntities.size() > 0) {
				FreeCourseInvesAllitemEntity entity = surveyAllitemEntities.get(0);
				if (entity.getAskdet() != null && !"".equals(entity.getAskdet()))
					textPaperBean.setShiti2(Tools.resolveHtml(entity.getAskdet()));
			}
			testPaperView = new TestPaperView(getActivity(), textPaperBean, 5);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);
			break;
		}

		// Incremented after the switch, whichever branch ran.
		count++;
	}

	@Override
	public void initView() {
		bottomNotes = (RadioButton) view.findViewById(R.id.free_course_bottombar_notes);
		bottomComments = (RadioButton) view.findViewById(R.id.free_course_bottombar_comments);
		bottomAsks = (RadioButton) view.findViewById(R.id.free_course_bottombar_asks);

		rootLayout = (LinearLayout) view.findViewById(R.id.fc_exam_questions_list);
		topInfo = (RelativeLayout) view.findViewById(R.id.top_info);
		// The top info, bottom bar and timer areas of the shared layout are hidden; the survey
		// shows only its date line and questions.
		topInfo.setVisibility(View.GONE);
		bt = (RelativeLayout) view.findViewById(R.id.bottom_layout);
		bt.setVisibility(View.GONE);
		timeLayout = (RelativeLayout) view.findViewById(R.id.exam_times);
		timeLayout.setVisibility(View.GONE);
		invesDate = (TextView) view.findViewById(R.id.fc_inves_date);
		examTitle = (LinearLayout) view.findViewById(R.id.exam_date);

	}

	@Override
	public void initData() {
		// Sets the chapter title at once; once the fetch finishes, it is replaced by the survey
		// name from the server.
		if (titleCallBack != null)
			titleCallBack.setTitleName(thirdData.getCdetailtitle());
		invesDate.setVisibility(View.VISIBLE);
		examTitle.setVisibility(View.GONE);
	}

	@Override
	protected void initWidget(View parentView) {
	}

	@Override
	public void initOnClick() {
		bottomNotes.setOnClickListener(this);
		bottomComments.setOnClickListener(this);
		bottomAsks.setOnClickListener(this);
	}

	@Override
	public void getDataFromUpper() {
		// Needs arguments under SC_DATA, FC_DATA and CC_DATA; thirdData's id is the chapter id
		// used for both requests below.
		appContext = (AppContext) getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		secondData = (FreeCourseEntity) bundle.getSerializable("SC_DATA");
		thirdData = (FreeCourseEntity) bundle.getSerializable("FC_DATA");
		firstData = (CourseEntity_New) bundle.getSerializable("CC_DATA");
		getFreeInveSubjectWithoutKey(thirdData.getId());
		getFreeStartTime(appContext, thirdData.getId(), strF(firstData.getPlanid()), firstData.getCourseid() + "",
				handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void back() {
		showLoging();
	}

	/**
	 * Returns the study log id to the calling activity under TIME_LOG_ID with result code 2006; it
	 * does not finish the activity.
	 */
	private void backDate() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("TIME_LOG_ID", getStudyLogId());
		intent.putExtras(bundle);
		getActivity().setResult(2006, intent);
	}

	/**
	 * Only the confirm button finishes the activity; cancel leaves the survey open with its
	 * answers intact.
	 */
	public void showLoging() {
		PublicDialog dialog = new PublicDialog(getActivity(), "亲，是否放弃本次调查？", "确定", "取消", false, 2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			@Override
			public void confirm() {
				getActivity().finish();
			}

			@Override
			public void cancle() {
			}
		});
	}

	public void subimtInvestigateResult() {
		// A network type of 0 is treated as offline, shown with the no-connection toast, and
		// nothing is submitted.
		if (appContext.getNetworkType() != 0) {
			getSubmitFreeInveResult(getInvesKeys());
		} else {
			ToastUtil.getInstance(getActivity()).showToast(getString(R.string.null_http_toast));
		}
	}

	public void setJiaoQuanCallBack(JiaoQuanCallBack jiaoQuanCallBack) {
		this.jiaoQuanCallBack = jiaoQuanCallBack;
	}

	/**
	 * Filled by addQuestionsListView in display order; it is the only source of answers at submit
	 * time.
	 */
	private List<TestPaperView> listTestPaperView = new ArrayList<TestPaperView>();

	/**
	 * Produces the submit body: plan, course, chapter, and the stored jid and Uid preferences,
	 * then one entry per question keyed by its id.
	 */
	private String getInvesKeys() {
		JSONObject object = new JSONObject();
		try {
			object.put("npid", firstData.getPlanid());
			object.put("cid", firstData.getCourseid());
			object.put("chapterid", thirdData.getId());
			object.put("jid", Util.getstrPrefarence(getActivity(), "jid", ""));
			object.put("uid", Util.getstrPrefarence(getActivity(), "Uid", ""));
			int resultsize = listTestPaperView.size();
			for (int i = 0; i < resultsize; i++) {
				TestPaperView testPaperView = listTestPaperView.get(i);
				TextPaperBean textPaperBean = testPaperView.getTextPaperBean();
				// Stops at the first required question the view reports as unanswered and returns
				// the sentinel "-1" instead of JSON.
				if (textPaperBean.isBiDaTi() && !testPaperView.isDaTi()) {
					ToastUtil.getInstance(getActivity()).showToast("存在必答题未填写!");
					return "-1";
				}
				// Questions with the same id overwrite each other, so the payload holds one answer
				// per id.
				object.put(textPaperBean.getShitiId(), testPaperView.getDaan());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If put throws, the exception is logged and the fields added so far are still returned.
		return object.toString();
	}

	/**
	 * 
	 * 提交调查结果
	 * 
	 */
	private void getSubmitFreeInveResult(final String data) {
		// The sentinel from getInvesKeys ends submission here, so no request is sent.
		if ("-1".equals(data)) {
			ToastUtil.getInstance(getActivity()).showToast("您有必答题没有作答！");
		} else {
			new AsyncTask<Void, Void, Message>() {
				@Override
				protected Message doInBackground(Void... params) {
					Message msg = new Message();
					try {
						FreeCourseBaseInfoEntity resultEntity = appContext.getFreeCourseInvesSubmitResultWithCache(
								appContext, data, true, handler);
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
					// The fragment may have been detached while the request ran; without an
					// activity, neither toasts nor navigation can run.
					if (getActivity() == null) {
						return;
					}
					switch (result.what) {
					// Failure path: closes the progress dialog, shows the exception's own toast,
					// then asks whether to abandon the survey.
					case -1:
						if (publicDialog != null) {
							publicDialog.dimissShow();
						}
						if (result.obj instanceof AppException) {
							((AppException) result.obj).makeToast(getActivity().getApplicationContext());
						}
						back();
						break;
					case 0:
						if (publicDialog != null) {
							publicDialog.dimissShow();
						}
						if (result.obj != null) {
							FreeCourseBaseInfoEntity entity = (FreeCourseBaseInfoEntity) result.obj;
							// Only issub equal to "1" counts as accepted and triggers the host
							// callback; any other value shows the failure toast.
							if (entity.getIssub() != null && "1".equals(entity.getIssub())) {
								ToastUtil.getInstance(getActivity()).showToast("数据提交成功！");
								if (null != jiaoQuanCallBack) {
									jiaoQuanCallBack.jiaoQuan();
								}
							} else {
								ToastUtil.getInstance(getActivity()).showToast("数据提交失败！");
							}
						}
						// The study log id is returned whenever the request completed, accepted or
						// not.
						backDate();
						break;
					}
				}

				protected void onPreExecute() {
					super.onPreExecute();
					showDialog();
				};

				protected void onCancelled() {
					super.onCancelled();
					if (publicDialog != null) {
						publicDialog.dimissShow();
					}
				};
			}.execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stop();
		// Only the fetch task is tracked; cancelling it sends the fetch through onCancelled rather
		// than onPostExecute.
		if (asyncTask != null && !asyncTask.isCancelled()) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if (updateThread != null && updateThread.isAlive()) {
			updateThread.stop();
			updateThread = null;
		}
		ToastUtil.getInstance(getActivity()).cancelToast();
	}

	public void setTitleCallBack(TitleCallBack titleCallBack) {
		this.titleCallBack = titleCallBack;
	}

	// ------------------------------------------------------
	// 调查时的标题回调
	public interface TitleCallBack {
		public void setTitleName(String title);
	}

	// ------------------------------------------------------
	// 提交成功后的回调
	public interface JiaoQuanCallBack {
		public void jiaoQuan();
	}
}
