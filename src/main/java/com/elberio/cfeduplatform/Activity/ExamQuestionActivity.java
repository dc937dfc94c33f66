/*
 * Runs one exam screen: it reads launch extras, then either loads a course paper to sit, loads a
 * finished exam's score, or fetches a free-course paper. Each paper's questions become
 * TestPaperView rows in rootLayout, kept in order in listTestPaperView. A one-second tick on
 * uiHandler counts the time used and hands the paper in automatically when examTime runs out. On
 * hand-in, answers are gathered into a JSON object keyed by question id and submitted in the
 * background, and the screen then switches to the score layout. The isEnding, isJiaoJuan and
 * canExit flags coordinate the timer, the exit dialog and the result code returned to the caller
 * (2013 with a "pass" extra when courseTypes is 101, otherwise 2011).
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.FileBrowserActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.ExamEntity;
import com.elberio.cfeduplatform.entity.TextPaperBean;
import com.elberio.cfeduplatform.entity.freeCourse.ExamTestlistEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FileEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.Tools;
import com.elberio.cfeduplatform.view.TestPaperView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamQuestionActivity extends FreeCourseBaseActivity implements FreeCourseInit,
		FreeCourseGetDataResourse, View.OnClickListener, TestPaperView.UploadCallBack {

	/**FrameLayout*/
	private FrameLayout topBarBack;

	/**ImageView*/
	private ImageView userImg;

	/**RelativeLayout*/
	private RelativeLayout loadLayout;
	private RelativeLayout timerLayout;
	private RelativeLayout scoreLayout;
	private RelativeLayout finishLayout;
	private RelativeLayout submitLayout;
	private RelativeLayout bt;
	private RelativeLayout newFooterLayout;
	private RelativeLayout back;

	/**LinearLayout*/
	private LinearLayout footerLayout;
	private LinearLayout passLayout;
	private LinearLayout getLayout;
	private LinearLayout rootLayout;
	private LinearLayout oldFooterLayout;
	private LinearLayout oldTitleLayout;

	/**TextView*/
	private TextView arouseWords;
	private TextView topBarTitle;
	private TextView topBarHandPaper;
	private TextView newCountdown;
	private TextView usedTime;
	private TextView ownScore;
	private TextView userName;
	private TextView newTime;
	private TextView newPass;
	private TextView newFinish;
	private TextView newTotal;
	private TextView topBarBackImg;

	/**
	 * Background fetch of a free-course paper, started only when the "course" extra is 1.
	 */
	private android.os.AsyncTask<Void, Void, Message> asyncTask;
	private AsyncBitmapLoader asyncBitmapLoader;

	/**
	 * Submission task; newFinish is disabled while it runs and re-enabled when it fails.
	 */
	private AsyncTask<Void, Void, Message> asyncTaskSubmit;
	private AsyncTask<Void, Void, Message> asyncTaskBeginExamSocre;
	private AsyncTask<Void, Void, Message> asyncTaskLookExamSocre;

	private TestPaperView testPaperView;

	private AppContext appContext;

	/**基础数据 list*/
	private List<Map<String, Object>> keys;

	/**
	 * While true, timer ticks keep being scheduled but add no time. It is set when time runs out,
	 * on pause and while the exit dialog is open. When it is set, showLoging hands in without
	 * asking about unanswered questions.
	 */
	private boolean isEnding = false; // 记录定时任务是刚否完成
	/**
	 * One-based number shown in each question title. Its value minus one is stored as the bean
	 * position, which onActivityResult uses as an index into listTestPaperView.
	 */
	private int count = 1;
	private boolean isDisplay = false;
	/**
	 * Set by the submit click. When true, exitEaxm sets the result and finishes without the
	 * confirm dialog.
	 */
	private boolean canExit = false; // 退出考试标志
	/**
	 * 是否已经作答完成
	 */
	private boolean isJiaoJuan = false;

	/**
	 * upperData comes from the launch bundle. middleData is the loaded paper, and its enumber,
	 * sid, signature and stime are sent back with the answers.
	 */
	private ExamTestlistEntity upperData, middleData;

	private int type,courseTypes;
	private int courseFlag = 0;
	private int examTime;// 考试总时间（分钟）*60 -->（秒）
	private int timeUsedInSec;// 已经答题的时间（秒）
	private int timeUnusedInSec;// 剩余的时间（秒）
	/**
	 * Filled only on the free-course path and sent as strings with the submission; they stay 0 on
	 * the course path.
	 */
	private int pid = 0;
	private int cid = 0;
	private String timeUsed;
	private String haveUsedTime;

	private Bitmap bitmap;
	private PublicDialog publicDialog;
	/**
	 * Set after submission by comparing the score with the pass mark, and returned as the "pass"
	 * extra when courseTypes is 101.
	 */
	private boolean ifpass=false;

	/**
	 * One view per rendered question, in display order. getExamKeys reads answers from it and
	 * onActivityResult finds upload targets in it.
	 */
	private List<TestPaperView> listTestPaperView = new ArrayList<TestPaperView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.exam_questions);
		initView();
		initData();
		getDataFromUpper();
		initOnClick();
	}

	private boolean stopSendMsg = false;

	/**
	 * Message 1 is the countdown tick: each tick re-posts itself one second later until the paper
	 * is handed in (isJiaoJuan), so exactly one chain runs per startTime. Message 290 re-enables
	 * the finish button.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (!isJiaoJuan) {
					if (!isEnding)
						addTimeUsed();
					// onDestroy nulls uiHandler, and this check then stops the chain from
					// re-posting.
					if (uiHandler != null) {
						uiHandler.sendEmptyMessageDelayed(1, 1000);
					}
				}
			}else if(msg.what==290){
				newFinish.setEnabled(true);
			}
		}
	};

	/**
	 * Loads the stored score of an exam already taken and shows it in ownScore. The two flags are
	 * passed through unchanged to the cache-aware AppContext call.
	 */
	private void lookExamSocre(final String id, final boolean isReadDb,
			final boolean isRefresh) {
		asyncTaskLookExamSocre = new AsyncTask<Void, Void, Message>() {
			ExamEntity examEntity;

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					examEntity = appContext.getExamScoreWithCache(appContext,
							id, isReadDb, isRefresh, baseHandler);
					msg.obj = examEntity;
				} catch (AppException e) {
					msg.obj = (Exception) e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				// A cancelled task only hides the loader, so no views are touched after the screen
				// has finished.
				if (asyncTaskLookExamSocre.isCancelled()) {
					stop();
				} else {
					if (msg == null) {
						stop();
					} else if (msg.obj instanceof Exception) {
						stop();
					} else {
						if (msg.obj != null) {
							ExamEntity e = (ExamEntity) msg.obj;
							// Success needs both a non-empty message and status "1". An empty
							// credit shows the exam_score_null text instead of a number, and any
							// other reply shows its message as a toast.
							if (e.getMessage().length() > 0
									&& e.getStatus().equals("1")) {
								if (e.getCredit().length() <= 0) {
									ownScore.setText(getString(R.string.exam_score_null));
								} else {
									ownScore.setText(formatScore(e.getCredit()));
								}
							} else {
								ToastUtil.getInstance(appContext).showToast(
										e.getMessage());
							}
						}
						stop();
					}
				}
			}
		};
		asyncTaskLookExamSocre.execute();
	}

	/**
	 * Starts a course exam from its exam id and record id. onPreExecute shows the loader, and the
	 * reply either blocks the exam or builds the paper.
	 */
	private void loadExamBegin(final String exam, final String cid,
			final boolean isReadDb, final boolean isRefresh) {
		asyncTaskBeginExamSocre = new AsyncTask<Void, Void, Message>() {
			ExamTestlistEntity examEntity;

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					examEntity = appContext.getExamBeginWithCache(appContext,
							exam, cid, isReadDb, isRefresh, baseHandler);
					msg.obj = examEntity;
				} catch (AppException e) {
					msg.obj = (Exception) e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				if (asyncTaskBeginExamSocre.isCancelled()) {
					stop();
				} else {
					if (msg == null) {
						stop();
					} else if (msg.obj instanceof Exception) {
						stop();
					} else {
						if (msg.obj != null) {
							ExamTestlistEntity entity = (ExamTestlistEntity) msg.obj;
							// A reply whose message equals the exam_2 string does not build a
							// paper: a one-button dialog shows exam_1, and both confirming and
							// cancelling it close the screen.
							if(entity.getMessage()!=null&&getString(R.string.exam_2).equals(entity.getMessage())){
								PublicDialog dialog = new PublicDialog(ExamQuestionActivity.this,
										getString(R.string.exam_1),"确定",1);
								dialog.showDialogOne(new PublicDialog.DialogCallBack2() {

									@Override
									public void confirm() {
										ExamQuestionActivity.this.finish();
									}
								});
								dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										ExamQuestionActivity.this.finish();
									}
								});
							}else{
								initExamBegin(entity);
							}
						}
						stop();
					}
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
		asyncTaskBeginExamSocre.execute();
	}
	/**
	 * Drops everything from the first dot on, so "60.00" becomes "60"; a string without a dot is
	 * returned unchanged.
	 */
	private String dealString(String string){
		if(string.contains(".")){
			int x=string.indexOf(".");
			if(x!=-1){
				string=string.substring(0,x);
			}
		}
		return string;
	}

	/**
	 * 习题界面数据绑定
	 * 
	 * @param testlistEntity
	 */
	private void initExamBegin(ExamTestlistEntity testlistEntity) {
		// Stored even when null, since handInExamPaper later reads the submission fields from it.
		middleData = testlistEntity;
		if (testlistEntity != null) {
			topBarTitle.setText(testlistEntity.getEname());
			// Any exception while formatting the three labels is swallowed, so a missing field
			// leaves that label as it was and the paper is still built.
			try {
				newTotal.setText(dealString(testlistEntity.getFullscore())
						+ getString(R.string.pass_score_d));
				newPass.setText(dealString(testlistEntity.getEfen())
						+ getString(R.string.pass_score_d));
				newTime.setText(dealString(testlistEntity.getDtime())
						+ getString(R.string.exam_time_d));
			} catch (Exception e) {
			}
			// Minutes to seconds: a dtime of "30" gives examTime 1800, which addTimeUsed counts
			// against.
			examTime = intF(testlistEntity.getDtime()) * 60;
			startTime();
			// shitiarr is a JSON string. Its dan, duo, pan, lunshu and chuan fields each hold a
			// JSON array of questions, added in that fixed order, so question numbers run through
			// the groups in that order. Only the first three groups parse a qxuanxiang option
			// list; the last two pass null.
			if (testlistEntity.getShitiarr() != null) {
				ExamTestlistEntity shitiarrEntities = FastJsonTool.getObject(
						testlistEntity.getShitiarr(),
						ExamTestlistEntity.class);
				if (shitiarrEntities != null) {
					List<ExamTestlistEntity> danEntities = FastJsonTool
							.getObjects(shitiarrEntities.getDan(),
									ExamTestlistEntity.class);
					if (danEntities != null) {
						for (ExamTestlistEntity danEntity : danEntities) {
							List<ExamTestlistEntity> danItem = FastJsonTool
									.getObjects(danEntity.getQxuanxiang(),
											ExamTestlistEntity.class);
							addQuestionsListView(rootLayout,
									shitiarrEntities, danEntity, danItem);
						}
					}
				}
				if (shitiarrEntities != null) {
					List<ExamTestlistEntity> duoEntities = FastJsonTool
							.getObjects(shitiarrEntities.getDuo(),
									ExamTestlistEntity.class);
					if (duoEntities != null) {
						for (ExamTestlistEntity duoEntity : duoEntities) {
							List<ExamTestlistEntity> duoItem = FastJsonTool
									.getObjects(duoEntity.getQxuanxiang(),
											ExamTestlistEntity.class);
							addQuestionsListView(rootLayout,
									shitiarrEntities, duoEntity, duoItem);
						}
					}
				}
				if (shitiarrEntities != null) {
					List<ExamTestlistEntity> panEntities = FastJsonTool
							.getObjects(shitiarrEntities.getPan(),
									ExamTestlistEntity.class);
					if (panEntities != null) {
						for (ExamTestlistEntity panEntity : panEntities) {
							List<ExamTestlistEntity> panItem = FastJsonTool
									.getObjects(panEntity.getQxuanxiang(),
											ExamTestlistEntity.class);
							addQuestionsListView(rootLayout,
									shitiarrEntities, panEntity, panItem);
						}
					}
				}
				if (shitiarrEntities != null) {
					List<ExamTestlistEntity> lunshuEntities = FastJsonTool
							.getObjects(shitiarrEntities.getLunshu(),
									ExamTestlistEntity.class);
					if (lunshuEntities != null) {
						for (ExamTestlistEntity lunshuEntity : lunshuEntities) {
							addQuestionsListView(rootLayout,
									shitiarrEntities, lunshuEntity, null);
						}
					}
					if (shitiarrEntities != null) {
						List<ExamTestlistEntity> shangchuanEntities = FastJsonTool
								.getObjects(shitiarrEntities.getChuan(),
										ExamTestlistEntity.class);
						if (shangchuanEntities != null) {
							for (ExamTestlistEntity shangchuanEntity : shangchuanEntities) {
								addQuestionsListView(rootLayout,
										shitiarrEntities, shangchuanEntity,
										null);
							}
						}
					}
				}
				// The submit button becomes clickable only once a paper with a shitiarr has been
				// laid out.
				submitLayout.setEnabled(true);
			}
		}
	}

	/**
	 * Together these add a section title to the first question of each qtype and a divider before
	 * every section except the first. For example, qtypes 1, 1, 2 give question 1 a title with no
	 * divider, question 2 nothing, and question 3 a divider and then a title. Types 4 and 5 both
	 * use fgflag[4], so they share one section.
	 */
	private int fgxcount = 0;
	private boolean[] fgflag = new boolean[5];

	/**
	 * Adds a full-width strip whose height is the fengexian dimension, filled with
	 * total_back_color, as a divider between sections.
	 */
	private void addFenGeXian() {
		LinearLayout la = new LinearLayout(this);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.fengexian));
		la.setLayoutParams(params);
		la.setBackgroundColor(getResources().getColor(R.color.total_back_color));
		rootLayout.addView(la);
	}

	/**
	 * 习题提交
	 */
	private void submitExamKey(final String enumber, final String sid,
			final String signature, final String stime, final String xuan,
			final boolean isReadDb, final boolean isRefresh) {
		// msg.what is 1 with the server entity on success, or -1 with the AppException on failure;
		// onPostExecute branches on it.
		asyncTaskSubmit = new AsyncTask<Void, Void, Message>() {
			ExamEntity res;

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					ExamEntity examEntity = appContext
							.getExamSubmitWithCache(appContext, enumber, sid,
									signature, stime, xuan, isReadDb,
									isRefresh, baseHandler, pid + "", cid + "");
					msg.what = 1;
					msg.obj = examEntity;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				if (asyncTaskSubmit.isCancelled()) {
					stop();
				} else {
					switch (msg.what) {
					case -1:
						// Re-enabling the finish button after a failed call lets the user try
						// again.
						newFinish.setEnabled(true);
						stop();
						break;
					case 1:
						if (msg.obj != null) {
							res = (ExamEntity) msg.obj;
							
							// Pass or fail compares the two values as floats: a fenshu of "59.5"
							// against an efen of "60" gives ifpass false and the exam_lose_words
							// text.
							if(res.getFenshu()!=null&&res.getEfen()!=null)
							{
								float score=Float.valueOf(res.getFenshu());
								float pScore=Float.valueOf(res.getEfen());
							if(score<pScore)
							{
								ifpass=false;
								arouseWords.setText(getString(R.string.exam_lose_words));
							}else{
								ifpass=true;
							arouseWords.setText(getString(R.string.exam_win_words));
							}
							
							}
							// 是否显示得分 1-显示考试得分
							if (res.getE_display_cj() != null
									&& res.getE_display_cj().equals("1")) {
								ownScore.setText(formatScore(res
										.getFenshu())
										+ getString(R.string.fen));
								// haveUsedTime is the mm:ss text from the last timer tick before
								// submission.
								usedTime.setText(haveUsedTime);
							} else {
								getLayout.setVisibility(View.INVISIBLE);
								usedTime.setText(haveUsedTime);
							}
							// Turns the exam screen into the result screen: the top back button is
							// replaced by the comm_relativelayout button, the exam footer is
							// hidden and the score panel is shown.
							topBarTitle.setText(getString(R.string.exam_result));
							topBarBack.setVisibility(View.GONE);
							back.setVisibility(View.VISIBLE);
							back.setOnClickListener(ExamQuestionActivity.this);
							newFooterLayout.setVisibility(View.GONE);
							scoreLayout.setVisibility(View.VISIBLE);
							if (bitmap == null)
								bitmap = Util.getImageFromAssetsFile(
										ExamQuestionActivity.this,
										"exam_score_bg.png");
							// Build.VERSION.SDK is the API level as a string. Level 16 and up use
							// setBackground; older levels use the deprecated
							// setBackgroundDrawable.
							if (Integer.valueOf(Build.VERSION.SDK) >= 16) {
								scoreLayout.setBackground(new BitmapDrawable(
										bitmap));
							} else {
								@SuppressWarnings("deprecation")
								BitmapDrawable bmpDraw = new BitmapDrawable(
										bitmap);
								scoreLayout.setBackgroundDrawable(bmpDraw);
							}
							topBarHandPaper.setVisibility(View.GONE);
							Util.showUserImg(getApplication(), userImg,
									asyncBitmapLoader, false);
							userName.setText(Util.getstrPrefarence(
									getApplication(), "uname", ""));
							stop();
						} else {
							ToastUtil.getInstance(appContext).showToast(
									"提交失败!");
							newFinish.setEnabled(true);
							stop();
						}
						break;
					}
					// Closes the "正在提交" dialog opened by showDialog, whatever the outcome.
					if (publicDialog != null) {
						publicDialog.dimissShow();
					}
				}
			}

			@Override
			protected void onPreExecute() {
				// Disabled before the call so a second tap cannot start another submission while
				// this one runs.
				newFinish.setEnabled(false);
				super.onPreExecute();
			}

			@Override
			protected void onCancelled() {
				// 提交取消
				stop();
				super.onCancelled();
			}
		};
		asyncTaskSubmit.execute();
	}

	/**
	 * Only a finishing screen cancels its tasks: one that is just hidden (home, a locked screen)
	 * goes on loading the paper and handing it in, as nothing would start them again.
	 * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which hides the
	 * loader. Nulling the fields lets a later start create new tasks.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing()) {
			return;
		}
		if (asyncTaskLookExamSocre != null) {
			asyncTaskLookExamSocre.cancel(true);
			asyncTaskLookExamSocre = null;
		}
		if (asyncTaskBeginExamSocre != null) {
			asyncTaskBeginExamSocre.cancel(true);
			asyncTaskBeginExamSocre = null;
		}
		if (asyncTaskSubmit != null) {
			asyncTaskSubmit.cancel(true);
			asyncTaskSubmit = null;
		}
	}

	/**
	 * Pads a one-character score with a leading space, then cuts any decimal part. So "8" becomes
	 * " 8", "85.5" becomes "85" and "5.0" becomes "5".
	 */
	private String formatScore(String score) {
		if (score.length() < 2) {
			score = " " + score;
		}
		if (score.contains(".")) {
			return score.substring(0, score.indexOf("."));
		} else {
			return score;
		}
	}

	@Override
	/**
	 * 接收从上级传递的参数
	 */
	public void getDataFromUpper() {
		Bundle bundle = getIntent().getExtras();
		courseFlag = bundle.getInt("course");
		if (courseFlag == 2) {
			upperData = (ExamTestlistEntity) bundle
					.getSerializable("BUNDLE");
			type = bundle.getInt("EX_STATE");
			switch (type) {
			case 0:// 标志为非考完状态，开始考试
				loadExamBegin(upperData.getExamid(), upperData.getId(), false,
						true);
				scoreLayout.setVisibility(View.GONE);
				break;
			case 1:// 标志已考完，查看成绩
				topBarTitle.setText(getString(R.string.exam_look));
				lookExamSocre(upperData.getId(), false, false);
				scoreLayout.setVisibility(View.VISIBLE);
				// The score background is read from assets once and kept in bitmap, which
				// submission reuses and onDestroy recycles.
				if (bitmap == null)
					bitmap = Util.getImageFromAssetsFile(
							ExamQuestionActivity.this, "exam_score_bg.png");
				if (Integer.valueOf(Build.VERSION.SDK) >= 16) {
					scoreLayout.setBackground(new BitmapDrawable(bitmap));
				} else {
					@SuppressWarnings("deprecation")
					BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
					scoreLayout.setBackgroundDrawable(bmpDraw);
				}
				passLayout.setVisibility(View.GONE);
				topBarHandPaper.setVisibility(View.GONE);
				break;
			}
		} else if (courseFlag == 1) {
			pid = bundle.getInt("pid");
			cid = bundle.getInt("cid");
			String exam = bundle.getString("exam");
			String sid = bundle.getString("sid");
			courseTypes=bundle.getInt("type");
			// The fetch sends "2" when courseTypes is 100 and "1" for every other value.
			String type;
			if(courseTypes==100){
				type="2";
			}else{
				type="1";
			}
			// An exam extra of exactly "0" shows the no-exam dialog; any other value, including
			// null, goes on to fetch.
			if (!"0".equals(exam)) {
				getFreeInveSubjectWithoutKey(pid + "", Util.getstrPrefarence(
						this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""),
						cid + "", exam, sid, type, false, false, 0);
			} else {
				quit();
			}
		}
	}

	/**
	 * The dialog cannot be closed by an outside touch or the back key, so its confirm button,
	 * which finishes the screen, is the only way out.
	 */
	private void quit(){
		PublicDialog publicDialog=new PublicDialog(ExamQuestionActivity.this,
				"该课程没有考核！", "确定",1);
		publicDialog.setCanceledOnTouchOutside(false);
		publicDialog.setForbidBack(true);
		publicDialog.showDialogOne(new PublicDialog.DialogCallBack2(){
			
			@Override
			public void confirm() {
				finish();
			}});
	}
	
	@Override
	public void initView() {
		// The back button shown on the result screen starts invisible and is shown by a successful
		// submission.
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		back.setVisibility(View.INVISIBLE);
		loadLayout = (RelativeLayout) findViewById(R.id.loading);
		topBarBack = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		topBarTitle = (TextView) findViewById(R.id.hand_textView1_name);
		topBarHandPaper = (TextView) findViewById(R.id.hand_textView1_action);
		rootLayout = (LinearLayout) findViewById(R.id.fc_exam_questions_list);

		timerLayout = (RelativeLayout) findViewById(R.id.fc_exam_basetimer);
		topBarTitle.requestFocus();
		// 考试成绩界面
		scoreLayout = (RelativeLayout) findViewById(R.id.exam_score);
		ownScore = (TextView) findViewById(R.id.exam_score_get_score);
		usedTime = (TextView) findViewById(R.id.exam_score_pass_score);
		userImg = (ImageView) findViewById(R.id.exam_user_img);
		userName = (TextView) findViewById(R.id.exam_user_name);
		arouseWords = (TextView) findViewById(R.id.exam_arouse_words);// 鼓励词
		topBarBackImg = (TextView) findViewById(R.id.what_is_this);
		passLayout = (LinearLayout) findViewById(R.id.exam_pass_layout);
		getLayout = (LinearLayout) findViewById(R.id.exam_get_layout);
		// 新结尾布局
		newCountdown = (TextView) findViewById(R.id.exam_new_countdown); // 倒计时
		newFinish = (TextView) findViewById(R.id.exam_new_finish); // 交卷
		newTotal = (TextView) findViewById(R.id.exam_total_score);
		newPass = (TextView) findViewById(R.id.exam_pass_score);
		newTime = (TextView) findViewById(R.id.exam_time);
		// 原结尾布局
		submitLayout = (RelativeLayout) findViewById(R.id.submit_exam);
		bt = (RelativeLayout) findViewById(R.id.bottom_layout);
		// finishLayout and footerLayout are looked up inside bottom_layout rather than across the
		// whole window.
		finishLayout = (RelativeLayout) bt.findViewById(R.id.finish_bottom);
		finishLayout.setVisibility(View.VISIBLE);
		// Stays disabled until initExamBegin has laid out a paper.
		submitLayout.setEnabled(false);
		newFooterLayout = (RelativeLayout) findViewById(R.id.exam_footer_layout);

		oldFooterLayout = (LinearLayout) findViewById(R.id.traditional_footer);
		footerLayout = (LinearLayout) bt.findViewById(R.id.traditional_footer);
		footerLayout.setVisibility(View.GONE);
		oldTitleLayout = (LinearLayout) findViewById(R.id.exam_title);
	}

	@Override
	public void initData() {
		newFinish.setEnabled(false);
		newFooterLayout.setVisibility(View.VISIBLE);
		oldTitleLayout.setVisibility(View.GONE);
		oldFooterLayout.setVisibility(View.GONE);
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(getApplicationContext());
		appContext = (AppContext) getApplicationContext();
		keys = new ArrayList<Map<String, Object>>();
		topBarHandPaper.setVisibility(View.INVISIBLE);
		topBarBack.setVisibility(View.VISIBLE);
		topBarBackImg.setText("退出考试");
		timerLayout.setVisibility(View.GONE);
	}

	@Override
	public void initOnClick() {
		topBarBack.setOnClickListener(this);
		topBarHandPaper.setOnClickListener(this);
		timerLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
	}

	/**
	 * 加载
	 */
	private void start() {
		loadLayout.setVisibility(View.VISIBLE);
	}

	private void stop() {
		loadLayout.setVisibility(View.GONE);
	}

	/**
	 * 习题列表主要代码
	 * 
	 * @param rootView
	 * @param testlistEntity
	 * @param itemEntites
	 */
	private void addQuestionsListView(LinearLayout rootView,
			ExamTestlistEntity testlistEntity, ExamTestlistEntity typeEntity,
			List<ExamTestlistEntity> itemEntites) {
		// Builds a TextPaperBean for one question and adds a TestPaperView for it. The title is
		// "count.(score)text", so count 3 with qfenshu "5.0" gives "3.(5)…"; the int cast
		// truncates "2.5" to 2.
		TextPaperBean textPaperBean = new TextPaperBean();
		textPaperBean.setBiDaTi(false);
		textPaperBean.setDisplayKey(false);
		textPaperBean.setShitiId(typeEntity.getQid());
		textPaperBean.setPosition(count - 1);
		textPaperBean.setTitle(count
				+ "."
				+ "("
				+ (int) (Double.parseDouble(typeEntity.getQfenshu()))
				+ ")"
				+ Tools.resolveHtml(typeEntity.getQuestions()));

		// qtype 1 to 3 are choice questions built from the option list, 4 is an essay with a text
		// answer and 5 is a file upload.
		int ty = intF(typeEntity.getQtype());
		switch (ty) {
		case 1:
			if (!fgflag[0]) {
				fgflag[0] = true;
				if (fgxcount == 0)
					fgxcount++;
				else {
					addFenGeXian();
					fgxcount = 1;
				}
				textPaperBean.setTotalTitle(true);
			} else
				textPaperBean.setTotalTitle(false);
			// 单选题
			textPaperBean.setType(1);
			int len = itemEntites.size();
			boolean[] daan1 = new boolean[len];
			String[] shiti1 = new String[len];
			for (int i = 0; i < len; i++) {
				// Key display was switched off just above, so every entry here is false. With it
				// on, an option whose daan is neither null nor "0" would be marked.
				if (textPaperBean.isDisplayKey()) {
					daan1[i] = (itemEntites.get(i).getDaan() != null && !"0"
							.equals(itemEntites.get(i).getDaan()));
				} else {
					daan1[i] = false;
				}
				shiti1[i] = Tools.resolveHtml(itemEntites.get(i)
						.getXuanzhe());
			}
			textPaperBean.setDaan1(daan1);
			textPaperBean.setShiti1(shiti1);
			testPaperView = new TestPaperView(this, textPaperBean,
					2);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);
			break;
		case 2:
			if (!fgflag[1]) {
				fgflag[1] = true;
				if (fgxcount == 0)
					fgxcount++;
				else {
					addFenGeXian();
					fgxcount = 1;
				}
				textPaperBean.setTotalTitle(true);
			} else
				textPaperBean.setTotalTitle(false);
			// 多选题
			textPaperBean.setType(2);

			int len2 = itemEntites.size();
			boolean[] daan2 = new boolean[len2];
			String[] shiti2 = new String[len2];
			for (int i = 0; i < len2; i++) {
				if (textPaperBean.isDisplayKey()) {
					daan2[i] = (itemEntites.get(i).getDaan() != null && !"0"
							.equals(itemEntites.get(i).getDaan()));
				} else {
					daan2[i] = false;
				}
				shiti2[i] = Tools.resolveHtml(itemEntites.get(i)
						.getXuanzhe());
			}
			textPaperBean.setDaan1(daan2);
			textPaperBean.setShiti1(shiti2);
			testPaperView = new TestPaperView(this, textPaperBean,
					2);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);
			break;
		case 3:
			if (!fgflag[2]) {
				fgflag[2] = true;
				if (fgxcount == 0)
					fgxcount++;
				else {
					addFenGeXian();
					fgxcount = 1;
				}
				textPaperBean.setTotalTitle(true);
			} else
				textPaperBean.setTotalTitle(false);
			// 判断题
			textPaperBean.setType(3);

			int len3 = itemEntites.size();
			boolean[] daan3 = new boolean[len3];
			String[] shiti3 = new String[len3];
			for (int i = 0; i < len3; i++) {
				if (textPaperBean.isDisplayKey()) {
					daan3[i] = (itemEntites.get(i).getDaan() != null && !"0"
							.equals(itemEntites.get(i).getDaan()));
				} else {
					daan3[i] = false;
				}
				shiti3[i] = Tools.resolveHtml(itemEntites.get(i)
						.getXuanzhe());
			}
			textPaperBean.setDaan1(daan3);
			textPaperBean.setShiti1(shiti3);
			testPaperView = new TestPaperView(this, textPaperBean,
					2);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);
			break;
		case 4:// 论述
			if (!fgflag[4]) {
				fgflag[4] = true;
				if (fgxcount == 0)
					fgxcount++;
				else {
					addFenGeXian();
					fgxcount = 1;
				}
				textPaperBean.setTotalTitle(true);
			} else
				textPaperBean.setTotalTitle(false);
			textPaperBean.setType(4);
			if (typeEntity.getDaan() != null || "".equals(typeEntity.getDaan())) {
				textPaperBean.setDaan2(Tools.resolveHtml(typeEntity.getDaan())
						);
			}
			testPaperView = new TestPaperView(this, textPaperBean,
					2);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);
			break;
		case 5:// 上传
			if (!fgflag[4]) {
				fgflag[4] = true;
				if (fgxcount == 0)
					fgxcount++;
				else {
					addFenGeXian();
					fgxcount = 1;
				}
				textPaperBean.setTotalTitle(true);
			} else
				textPaperBean.setTotalTitle(false);
			textPaperBean.setType(5);
			if (typeEntity.getDaan() != null || "".equals(typeEntity.getDaan())) {
				textPaperBean.setShiti2(Tools.resolveHtml(typeEntity
						.getDaan()));
			}
			testPaperView = new TestPaperView(this, textPaperBean,
					2);
			// Upload questions call back into upload, which opens the file picker for this
			// question.
			testPaperView.setUploadCallBack(this);
			listTestPaperView.add(testPaperView);
			rootView.addView(testPaperView);
			break;
		// Unknown qtypes add no view, but count still advances below.
		default:
			break;
		}
		count++;
	}

	/**
	 * 点击交卷方法
	 */
	private void handInExamPaper() {
		// A network type of 0 shows the null_http_toast message and submits nothing; this is also
		// the path taken when the timer runs out.
		if (appContext.getNetworkType() != 0) {
			String enumber = middleData.getEnumber();
			String sid = middleData.getSid();
			String signature = middleData.getSignature();
			String stime = middleData.getStime();
			getExamKeys(enumber, sid, signature, stime);
		} else {
			ToastUtil.getInstance(this).showToast(
					getString(R.string.null_http_toast));
		}
	}

	/**
	 * Setting isJiaoJuan stops the timer chain at its next tick. The dialog is created once and
	 * reused on later submissions.
	 */
	private void showDialog() {
		isJiaoJuan = true;
		if (publicDialog == null) {
			publicDialog = new PublicDialog(this,
					"正在提交!", 0);
		}
		publicDialog.showDialogNo();
	}

	/**
	 * 获取考试中的用户选择的参数
	 */
	private void getExamKeys(final String enumber, final String sid,
			final String signature, final String stime) {
		JSONObject object = new JSONObject();
		List<Object> nullList = new ArrayList<Object>();
		int len = listTestPaperView.size();
		for (int i = 0; i < len; i++) {
			TestPaperView testPaperView = listTestPaperView.get(i);
			TextPaperBean textPaperBean = testPaperView.getTextPaperBean();
			Object data = testPaperView.getDaan();
			if (!testPaperView.isDaTi()) {// 未答题目
				nullList.add(data);
			} else {
				try {
					object.put(textPaperBean.getShitiId(), data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Any unanswered question routes through showLoging for confirmation; a fully answered
		// paper is submitted at once.
		if (nullList.size() > 0) {
			showLoging(this, enumber, sid, signature, stime, object.toString());
		} else {
			submitExamKey(enumber, sid, signature, stime, object.toString(),
					false, true);
			showDialog();
		}
	}

	/**
	 * 答题判断
	 * 
	 * @param context
	 */
	public void showLoging(Context context, final String enumber,
			final String sid, final String signature, final String stime,
			final String jsonarray) {
		// isEnding is true once time has run out, so an automatic hand-in submits without asking.
		if (isEnding) {
			submitExamKey(enumber, sid, signature, stime, jsonarray, false,
					true);
			showDialog();
		} else {
			String noticeMsg = "亲，您还有试题未答，是否交卷？";
				PublicDialog dialog=new PublicDialog(this,noticeMsg, "确定", "取消",true, 2);
				dialog.showDialog(new PublicDialog.DialogCallBack1() {
					
					@Override
					public void confirm() {
						// 直接提交
						submitExamKey(enumber, sid, signature, stime, jsonarray, false,
								true);
						showDialog();
					}
					
					// Cancelling leaves the exam running and submits nothing.
					@Override
					public void cancle() {
					}
				});
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.fc_exam_basetimer:// 考试倒计时时间
			if (isDisplay) {
				isDisplay = false;
			} else {
				isDisplay = true;
			}
			break;
		// Leaving from the result screen: courseTypes 101 returns 2013 with the pass flag, and
		// every other type returns 2011.
		case R.id.comm_relativelayout:
			if(courseTypes==101){
				Intent intent=new Intent();
				intent.putExtra("pass", ifpass);
				setResult(2013,intent);
			}else{
				setResult(2011);
			}	
			finish();
			break;
		case R.id.hand_beck_LinearLayout:
			exitEaxm();
			break;
		case R.id.submit_exam:// 提交试卷
			// Marked before handing in, so a later back press leaves without the confirm dialog.
			canExit = true;
			handInExamPaper();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出考试
	 */
	private void exitEaxm() {
		// Before hand-in and while the timer still counts, canExit is reset so the user is asked
		// first.
		if (!isEnding && !isJiaoJuan) {
			canExit = false;
		}
		// Counting is paused while the dialog is open. Cancelling by touch or by button clears the
		// flag, and confirming sets the result and finishes.
		isEnding = true;
			if (!canExit) {
				PublicDialog dialog=new PublicDialog(this,
						"您确定退出考试吗？", "确定", "取消",true, 2);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						isEnding = false;
					}
				});
				dialog.showDialog(new PublicDialog.DialogCallBack1() {
					
					@Override
					public void confirm() {
						notifyUpdateList();
						finish();
					}
					
					@Override
					public void cancle() {
						isEnding = false;
					}
				});
			} else {
				if(courseTypes==101){
					Intent intent=new Intent();
					intent.putExtra("pass", ifpass);
					setResult(2013,intent);
				}else{
					setResult(2011);
				}
				finish();
			}
	
	}

	@Override
	public void onBackPressed() {
		exitEaxm();
	}

	/**
	 * 101 returns 2013 with the pass flag; other course types return 2011 with the EX_STATE value
	 * the screen was opened with.
	 */
	private void notifyUpdateList() {
		if(courseTypes==101){
			Intent intent=new Intent();
			intent.putExtra("pass", ifpass);
			setResult(2013,intent);
		}else{
			Intent intent = new Intent();
			intent.putExtra("EX_STATE", type);
			setResult(2011, intent);
		}
	}

	// 定时器：开始
	private void startTime() {
		// Removing pending ticks first keeps one tick chain running even when startTime is called
		// twice, as on the free-course path.
		uiHandler.removeMessages(1);
		uiHandler.sendEmptyMessageDelayed(1, 1000);
		isEnding = false;
	}

	// 结束
	private void stopTime() {
		isEnding = true;
		timeUsedInSec = 0;
	}
	
	/**
	 * Called once per second by uiHandler. With examTime 1800, tick 1795 shows the end_exam toast
	 * and tick 1800 hands the paper in.
	 */
	public void addTimeUsed() {
		++timeUsedInSec;
		if (examTime-timeUsedInSec ==5) {
			ToastUtil.getInstance(this).showToast(getString(R.string.end_exam));
		} else if (examTime-timeUsedInSec <= 0) {// 时间到
			// 定时交卷
			isEnding = true;
			handInExamPaper();
		}
		// Remaining time is clamped at zero, which also stops further counting through isEnding.
		timeUnusedInSec = examTime -timeUsedInSec;
		if(timeUnusedInSec <= 0){
			timeUnusedInSec = 0;
			isEnding = true;
		}
		// Both texts are mm:ss; 125 seconds gives "02:05".
		timeUsed = getMin(timeUnusedInSec) + ":" + getSec(timeUnusedInSec);
		haveUsedTime = getMin(timeUsedInSec) + ":" + getSec(timeUsedInSec);
		newCountdown.setText(timeUsed);
	}

	/**
	 * Whole minutes, zero-padded below ten; 3600 seconds gives "60".
	 */
	public CharSequence getMin(int mesc) {
		int min = mesc / 60;
		if (min < 10) {
			return "0" + min;
		} else {
			return String.valueOf(min);
		}
	}

	/**
	 * Seconds within the minute, zero-padded: 65 gives "05".
	 */
	public CharSequence getSec(int mesc) {
		int sec = mesc % 60;
		if (sec < 10) {
			return "0" + sec;
		} else {
			return String.valueOf(sec);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Time spent away from the screen is not counted; onResume lets the ticks count again.
		isEnding = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isEnding = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(this).cancelToast();
		stopTime();
		// Releases the score background read from assets; nulling it keeps anything from drawing
		// the recycled bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
		// Nulling the handler field ends the tick chain, because the next tick finds it null and
		// does not re-post.
		if (uiHandler != null) {
			uiHandler = null;
		}
		if (keys != null) {
			keys.clear();
			keys = null;
		}
		// Sets the result once more as the screen is destroyed.
		notifyUpdateList();
	}

	/**
	 * 附件选择
	 */
	private void requestExamFile(TextPaperBean bean) {
		// The bean travels to FileBrowserActivity and comes back in the result. Its position says
		// which question receives the file.
		Intent intent = new Intent(this, FileBrowserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("EX_CONTENT", bean);
		intent.putExtras(bundle);
		startActivityForResult(intent, 2002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2002 with result code 2000 is handled. The returned bean's position indexes
		// listTestPaperView, and the chosen file is uploaded through that view.
		if (requestCode == 2002
				&& resultCode == 2000) {
			Bundle bundle = data.getExtras();
			FileEntity fileEntity = (FileEntity) bundle
					.getSerializable("HW_ADD_FILE");
			TextPaperBean textPaperBean = (TextPaperBean) bundle
					.getSerializable("EX_CONTENT");
			if (fileEntity == null) {
				ToastUtil.getInstance(this).showToast(
						getString(R.string.file_toast));
			} else {
				try {
					listTestPaperView.get(textPaperBean.getPosition()).uploadExamFile(this, fileEntity);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtil.getInstance(this).showToast(
							getString(R.string.file_toast));
				}
			}
		}
	}

	@Override
	public void upload(TextPaperBean bean) {
		requestExamFile(bean);
	}

	/**
	 * The first ACTION_DOWN of the back key (repeat count 0) sets the result before onBackPressed
	 * runs exitEaxm.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			notifyUpdateList();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 获取考试
	 */
	private void getFreeInveSubjectWithoutKey(final String pid, final String uid,
			final String jid, final String cid, final String exam,
			final String sid, final String types, final boolean isReadDb,
			final boolean isRefresh, final int statce) {
		// Unlike the other tasks, this fetch catches no AppException in the background; a null
		// entity just leaves the screen without a paper.
		asyncTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				ExamTestlistEntity courseExamentity = appContext.getExam(
						appContext, pid, uid, jid, cid, exam, sid, types,
						isReadDb, isRefresh, baseHandler);
				msg.obj = courseExamentity;
				return msg;

			}

			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				try {
					ExamTestlistEntity resultEntity = (ExamTestlistEntity) result.obj;
					if (resultEntity != null) {
						topBarTitle.setText(resultEntity.getEname());
						// The total is fixed at "100" here, but initExamBegin below sets these
						// labels again from the same entity, taking the total from its fullscore
						// field.
						newTotal.setText("100" + getString(R.string.pass_score_d));
						newPass.setText(dealString(resultEntity.getEfen())
								+ getString(R.string.pass_score_d));
						newTime.setText(dealString(resultEntity.getDtime())
								+ getString(R.string.exam_time_d));
						examTime = intF(resultEntity.getDtime()) * 60;
						startTime();
						initExamBegin(resultEntity);
					}
					stop();
				} catch (NullPointerException e) {
					nullHttpToast();
					e.printStackTrace();
				}
				stop();
			}

			protected void onPreExecute() {
				super.onPreExecute();
				start();
			}

			protected void onCancelled() {
				super.onCancelled();
				stop();
			}
		};
		asyncTask.execute();
	}

}
