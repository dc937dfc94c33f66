/*
 * Decides whether a free-course exam is taken or its score is shown, then hosts the matching
 * fragment under a shared top bar. onCreate reads the course entities and ids from the intent and
 * starts getFreeExamState. That method's background result picks the exam fragment or the score
 * fragment through openFunctionActivity. Fragment callbacks set the title, and handing in the
 * paper swaps the exam fragment for the score fragment. The type and isSubmit fields are set along
 * that path and steer what the top-bar back button and the hardware back key do, including the
 * 2006 result that carries the study log id.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeCourseExamFragment;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeCourseExamScoreFragment;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;

public class FreeCourseExamManagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created on the main thread and handed to the app context's exam-state lookup, which runs in
	 * the background task.
	 */
	private final Handler handler = new Handler();
	private RelativeLayout loading;
	private FrameLayout topBarBack;
	/**
	 * The action text acts as the hand-in button only on the exam page; it is hidden whenever the
	 * score page is shown.
	 */
	private TextView topBarTitle, topBarHandPaper;// 交卷
	private AppContext mAppContext;
	private CourseEntity_New firstData;
	private FreeCourseEntity secondData;
	/**
	 * Page currently shown: -1 until the state lookup returns, 1 for the exam fragment, 2 for the
	 * score fragment. Back handling treats every value other than 1, including -1, as the score
	 * page, so backing out while still loading just finishes.
	 */
	private int type = -1;
	private String pid, chapterid, uid;
	private FreeCourseExamFragment freeCourseExamFragment;
	private FreeCourseExamScoreFragment freeCourseExamScoreFragment;
	/**
	 * Set only when the paper is handed in during this visit, and only then does leaving return
	 * result 2006 with the log id. Opening straight onto the score page leaves it false.
	 */
	private boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.fragment_free_course_exam_layout);
		topBarBack = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		topBarBack.setOnClickListener(this);
		topBarTitle = (TextView) findViewById(R.id.hand_textView1_name);
		topBarHandPaper = (TextView) findViewById(R.id.hand_textView1_action);
		loading = (RelativeLayout) findViewById(R.id.loading);
		mAppContext = (AppContext) getApplication();
		// Assumes the intent carries extras; with none, getExtras gives null and the next line
		// throws.
		Bundle bundle = getIntent().getExtras();
		firstData = (CourseEntity_New) bundle.getSerializable("firstData");
		secondData = (FreeCourseEntity) bundle.getSerializable("secondData");
		pid = bundle.getString("pid");
		chapterid = bundle.getString("chapterid");
		uid = bundle.getString("uid");
		// 获取该考试测试状态，是否开始考试？是否交卷？
		getFreeExamState(pid, chapterid, uid, secondData);
	}

	/**
	 * 获取该考试测试状态
	 * 
	 * @param pid
	 * @param chapterid
	 * @param uid
	 */
	private void getFreeExamState(final String pid, final String chapterid, final String uid, final FreeCourseEntity function) {
		// Runs the state lookup off the main thread and packs the outcome in a Message: what 0
		// with the entity, or what -1 with the AppException.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					FreeCourseBaseInfoEntity freeExamEntity = mAppContext.getFreeCourseExamStateWithCache(mAppContext, pid, chapterid, uid, Url.FUNCTION_COURSE_FREEDOM_EXAM_STATE, true,
							handler);
					msg.what = 0;
					msg.obj = freeExamEntity;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// Runs on the main thread, so views and fragments can be touched here. A null
				// entity or a failed lookup closes the activity. A null isanswer hides the loading
				// view but opens no page.
				switch (result.what) {
				case 0:
					if (result.obj != null) {
						loading.setVisibility(View.GONE);
						FreeCourseBaseInfoEntity resultEntity = (FreeCourseBaseInfoEntity) result.obj;
						if (resultEntity.getIsanswer() != null) {
							// isanswer is converted with FreeCourseBaseActivity.intF. A value of 0
							// opens the exam page, and anything else, for example 1, opens the
							// score page.
							if (FreeCourseBaseActivity.intF(resultEntity.getIsanswer()) == 0) {
								/** 打开考试答题页面 **/
								openFunctionActivity(1, function, secondData, firstData);
							} else {
								/** 打开考试成绩页面 **/
								openFunctionActivity(2, function, secondData, firstData);
							}
						}
					} else {
						// 数据获取为空
						finish();
					}
					break;
				case -1:
					if (result.obj instanceof AppException) {
						finish();
					}
					break;
				}
			}
		}.execute();
	}

	/**
	 * 跳转要看的页面
	 */
	private void openFunctionActivity(int function, FreeCourseEntity course, FreeCourseEntity section, CourseEntity_New cc) {
		// Recording the page here lets onClick and onBackPressed choose the matching back
		// behaviour.
		type = function;
		final CourseEntity_New entity_New = cc;
		// Both fragments get this same bundle, including the score fragment created after hand-in.
		// As called from getFreeExamState, course and section are both secondData, so FC_DATA and
		// SC_DATA hold the same entity.
		Bundle bundle = new Bundle();
		bundle.putSerializable("FC_DATA", course);
		bundle.putSerializable("SC_DATA", section);
		bundle.putSerializable("CC_DATA", entity_New);
		if (function == 1) {
			topBarHandPaper.setText("交卷");
			topBarHandPaper.setTextColor((getResources().getColor(R.color.title_click_text_color)));
			// The hand-in text gets a click listener only on the exam page, and onClick forwards
			// that click to the exam fragment.
			topBarHandPaper.setOnClickListener(this);
			freeCourseExamFragment = new FreeCourseExamFragment();
			// 设置标题的回调
			freeCourseExamFragment.setTitleCallBack(new FreeCourseExamFragment.TitleCallBack() {
				@Override
				public void setTitleName(String titleName) {
					topBarTitle.setText(titleName);
				}
			});
			// 设置交卷后
			freeCourseExamFragment.setJiaoQuanCallBack(new FreeCourseExamFragment.JiaoQuanCallBack() {
				@Override
				public void jiaoQuan() {
					// After hand-in the activity switches to score mode: type 2 and isSubmit true
					// make either back path return the study log id.
					type = 2;
					isSubmit = true;
					freeCourseExamScoreFragment = new FreeCourseExamScoreFragment();
					topBarHandPaper.setVisibility(View.GONE);
					// 设置标题的回调
					freeCourseExamScoreFragment.setTitleCallBack(new FreeCourseExamScoreFragment.TitleCallBack() {
						@Override
						public void setTitleName(String titleName) {
							topBarTitle.setText(titleName);
						}
					});
					freeCourseExamScoreFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_course_exam, freeCourseExamScoreFragment).commit();
				}
			});
			freeCourseExamFragment.setArguments(bundle);
			// commitAllowingStateLoss lets the replace go through even if the async result arrives
			// after the activity's state was saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_course_exam, freeCourseExamFragment).commitAllowingStateLoss();
		} else {
			freeCourseExamScoreFragment = new FreeCourseExamScoreFragment();
			topBarHandPaper.setVisibility(View.GONE);
			// 设置标题的回调
			freeCourseExamScoreFragment.setTitleCallBack(new FreeCourseExamScoreFragment.TitleCallBack() {
				@Override
				public void setTitleName(String titleName) {
					topBarTitle.setText(titleName);
				}
			});
			freeCourseExamScoreFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_course_exam, freeCourseExamScoreFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_textView1_action:
			if (freeCourseExamFragment != null) {
				freeCourseExamFragment.handInExamPaper();
			}
			break;
		case R.id.hand_beck_LinearLayout:
			// On the exam page, back goes to the fragment's exitExam instead of closing, so the
			// fragment decides what happens to the unsubmitted paper.
			if (type == 1) {
				// 答题页面(点击返回  是否交卷)
				if (freeCourseExamFragment != null) {
					freeCourseExamFragment.exitExam();
				}
			} else {
				// 说明是查看成绩页面（直接退出 不需要提醒交卷）
				if (isSubmit) {
					if (freeCourseExamScoreFragment != null) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("TIME_LOG_ID", freeCourseExamScoreFragment.getStudyLogId());
						intent.putExtras(bundle);
						setResult(2006, intent);
					}
				}
				finish();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 重写物理键返回事件的处理
	 */
	@Override
	public void onBackPressed() {
		// Same branching as the top-bar back button, so the hardware key and the on-screen back
		// behave alike in each page state.
		if (type == 1) {
			// 答题页面(点击返回  是否交卷)
			if (freeCourseExamFragment != null) {
				freeCourseExamFragment.exitExam();
		}
		} else {
			// 说明是查看成绩页面（直接退出 不需要提醒交卷）
			if (isSubmit) {
			if (freeCourseExamScoreFragment != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("TIME_LOG_ID", freeCourseExamScoreFragment.getStudyLogId());
				intent.putExtras(bundle);
				setResult(2006, intent);
			}
		}
			finish();
		}
	}
}
