/*
 * Shows one homework assignment of a free course, lets the user hand it in either as an uploaded
 * file or as typed text, and reflects its grading state. onCreate reads three course entities from
 * the launching intent, binds views, then loads the assignment through AsyncTaskHomeworkInfo;
 * showInfo parses the returned JSON into a work type and status and hands off to selectLayout,
 * which picks the visible controls. Submitting goes through setTopButton: file work first needs a
 * finished upload (file browser result, then an AsyncHttpClient post that yields an attachment
 * id), text work needs non-empty input, and both end in postScore, which calls submitHomeWork off
 * the UI thread. A result code of 99 coming back reopens the form for a new submission.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskHomeworkInfo;
import com.elberio.cfeduplatform.entity.CommentListEntity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.SubWorkResultEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FileEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.entity.freeCourse.HomeWorkInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.HomeWorkStateEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.TimeZoneUtil;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.EditTextWatcher;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Callbacks for loading, uploading, clicking and returning from other screens all share the fields
 * below, chiefly type, uploadComplete, fid and stateEntity, so their values depend on which of
 * those paths has already run.
 */
public class FreeCourseHomeworkActivity extends FreeCourseBaseActivity implements View.OnClickListener, FreeCourseInit, FreeCourseGetDataResourse{

	private RelativeLayout topBarBack,jiantouRelativeLayout; // 顶部bar返回按钮和布局
	 
	private RadioButton bottomNotes, bottomComments, bottomAsks; // 底部笔记，评论，提问
	private TextView topBarSubmit, topBarTitle, homeworkTime, textScoreNote,
			homeworkFileName; // 顶部bar提交按钮
	private RelativeLayout loadLayout,homeworkScoreLayout; // 顶部加载但前布局
	private LinearLayout homeworkAddFile, homeworkFileLayout; // 添加文件
	private ImageView deleteImg, homeworkDeatilInfo; // 删除
	private EditText homeworkInput; // 作业内容
	private TextView homeworkDescribe;

	private PublicDialog loadingDialog; // 上传文件加载中...

	/**
	 * Filled from the intent extras by getDataFromUpper; their ids feed every network request and
	 * they are forwarded unchanged to the details and grading screens.
	 */
	private FreeCourseEntity thirdData, secondData;
	private CourseEntity_New firstData ;
	private AppContext appContextp;
	/**
	 * Attachment id taken from the upload response's "attachid"; for file work it is sent as the
	 * submission content.
	 */
	private int fid;
	/**
	 * Set true only after an upload response that carries an attachid, and reset by the delete
	 * button; setTopButton refuses file submission while it is false.
	 */
	private boolean uploadComplete = false;
	/**
	 * Feedback JSON parsed in showInfo; it drives selectLayout and is passed to the grading
	 * screen.
	 */
	private HomeWorkStateEntity stateEntity;
	/**
	 * True means the next tap on the arrow row expands the description; each tap flips it.
	 */
	private boolean isDetail = true;
	/**
	 * state holds the work status from the assignment info (0 not submitted, 1 submitted); status
	 * holds the grading status from the feedback, set in selectLayout.
	 */
	private int state = -1,status=-1;
	private AsyncTaskHomeworkInfo taskHomeworkInfo;
	private CommentListEntity listEntity;
	/**
	 * Either "files" or "richtext" as sent by the server; it stays null until showInfo runs, and
	 * setTopButton ignores any other value.
	 */
	private String type ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setPortraitScreen();
		super.setTranslucentStatus();

		setContentView(R.layout.free_course_homework);
		
		// loadLayout must exist before initDataOnline, which hands it to the info task.
		initLoad();
		
		// Must run before getFreeStartTime and initDataOnline, because both read ids from
		// firstData and thirdData.
		getDataFromUpper();
		
		initView();
		
		// initData uses views found in initView, so the two cannot swap.
		initData();
		
		getFreeStartTime(appContextp, thirdData.getId(), strF(firstData.getPlanid()), firstData.getCourseid()+"");
		
		initOnClick();
		
		initDataOnline();
	}
	
	/**
	 * 加载
	 */
	private void initLoad(){
		loadLayout = (RelativeLayout) findViewById(R.id.loading); 
	}
	/**
	 * Shows the loading overlay; postScore calls it before submitting and stop() hides it again.
	 */
	private void start(){
		loadLayout.setVisibility(View.VISIBLE);
	}
	private void stop(){
		loadLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void initView() {
		jiantouRelativeLayout=(RelativeLayout)findViewById(R.id.free_hmwk_detailinfo_rel);
		topBarTitle = (TextView) findViewById(R.id.hand_textView1_text);
		topBarBack = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		topBarSubmit = (TextView) findViewById(R.id.hand_textView1_action);
		homeworkTime = (TextView) findViewById(R.id.free_homework_time); // 作业时间
		homeworkAddFile = (LinearLayout) findViewById(R.id.free_add_file); // 添加文件
		bottomNotes = (RadioButton) findViewById(R.id.free_course_bottombar_notes);
		bottomComments = (RadioButton) findViewById(R.id.free_course_bottombar_comments);
		bottomAsks = (RadioButton) findViewById(R.id.free_course_bottombar_asks);
		deleteImg = (ImageView) findViewById(R.id.delete_homework);
		homeworkInput = (EditText) findViewById(R.id.free_homework_input);
		// EditTextWatcher reports through changeClick whether the input allows submitting; the
		// submit button's colour and enabled state follow that flag.
		homeworkInput.addTextChangedListener(new EditTextWatcher(this){

			@Override
			public void changeClick(boolean canClick) {
				if(canClick){
					topBarSubmit.setTextColor(getResources().getColor(R.color.title_click_text_color));
					topBarSubmit.setEnabled(true);
				}else{
					topBarSubmit.setTextColor(getResources().getColor(R.color.title_huise_text_color));
					topBarSubmit.setEnabled(false);
				}				
			}
			
		});
		homeworkDescribe = (TextView) findViewById(R.id.free_homework_describe);
		homeworkDeatilInfo = (ImageView) findViewById(R.id.free_hmwk_detailinfo);
		homeworkScoreLayout =(RelativeLayout)findViewById(R.id.free_hmwk_click_layout);
		// The score banner stays hidden until selectLayout or a successful submission shows it.
		homeworkScoreLayout.setVisibility(View.GONE);
		textScoreNote = (TextView) findViewById(R.id.free_hmwk_text_info);
		homeworkFileLayout = (LinearLayout) findViewById(R.id.free_hmwk_file_layout);
		homeworkFileName = (TextView) findViewById(R.id.free_hmwk_file_name);

		deleteImg.setOnClickListener(this);

	}

	@Override
	public void initData() {
		appContextp = (AppContext) getApplicationContext();
		topBarSubmit.setText("提交");
		// Initial banner text; selectLayout and postScore replace it once the real grading state
		// is known.
		textScoreNote.setText("已评分，点击进行查看");
		// 此处默认是上传附件
		homeworkAddFile.setVisibility(View.VISIBLE);
		topBarSubmit.setTextColor(getResources().getColor(
				R.color.title_click_text_color));
		topBarSubmit.setEnabled(true);
		homeworkFileLayout.setVisibility(View.GONE);
		homeworkFileLayout.setOnClickListener(this);
	}

	@Override
	public void initOnClick() {
		
		topBarSubmit.setOnClickListener(this);
		topBarBack.setOnClickListener(this);
		homeworkAddFile.setOnClickListener(this);

		// 以下为底部控件，笔记，评论，提问
		bottomNotes.setOnClickListener(this);
		bottomComments.setOnClickListener(this);
		bottomAsks.setOnClickListener(this);

		homeworkAddFile.setOnClickListener(this);
		
		jiantouRelativeLayout.setOnClickListener(this);
		homeworkDescribe.setOnClickListener(this);
	}
	
	private void initDataOnline(){
		// The task receives loadLayout, so the overlay can be tied to the request; on an exception
		// a toast is shown, on success the result is cast to CommentListEntity.
		taskHomeworkInfo = new AsyncTaskHomeworkInfo(this, loadLayout);
		taskHomeworkInfo.setTaskInterface(new AsyncTaskInterface() {
			
			@Override
			public void callback(boolean taskIsSuccess, Object result,
					AppException e) {
				if(e != null){
					e.makeToast(getApplicationContext());
				}else if(taskIsSuccess){
					listEntity = (CommentListEntity) result;
					showInfo(listEntity);
				}
			}
		});
		// Both ids are passed as strings: the plan id from firstData and the assignment id from
		// thirdData.
		taskHomeworkInfo.execute(
				firstData.getPlanid()+"", 
				thirdData.getId()+"");
	}

	/**
	 * 立即更新界面信息
	 */
	private void showInfo(CommentListEntity listEntity){
		String work=listEntity.getWork();
		// An empty work string skips every update, leaving the defaults set in initData.
		if(!"".equals(work)){
			HomeWorkInfoEntity entity=FastJsonTool.getObject(work, HomeWorkInfoEntity.class);
			String feedBack=entity.getFeedback();
			
			topBarTitle.setText(entity.getWorkname());
			// Jsoup parses the HTML description and keeps only its text, so tags never show in the
			// TextView.
			homeworkDescribe.setText(Jsoup.parse(entity.getWorkdescs()).text());
			// Start and end timestamps are both formatted as yyyy-MM-dd and joined with a dash to
			// show the submission window.
			homeworkTime.setText("作业提交时间 : " + TimeZoneUtil.timeSatck2Date(entity.getStime(), "yyyy-MM-dd")+" — "
					+ TimeZoneUtil.timeSatck2Date(entity.getEtime(), "yyyy-MM-dd"));
			
			type = entity.getType();
			// type为 files，则上传作业的形式为文件
			if ("files".equals(type)) {
				homeworkAddFile.setVisibility(View.VISIBLE);
				topBarSubmit.setTextColor(getResources().getColor(
						R.color.title_click_text_color));
				topBarSubmit.setEnabled(true);
				 homeworkInput.setVisibility(View.GONE);
			} else if ("richtext".equals(type)) {
				homeworkAddFile.setVisibility(View.GONE);
				homeworkInput.setVisibility(View.VISIBLE);
				topBarSubmit.setTextColor(getResources().getColor(
						R.color.title_huise_text_color));
				topBarSubmit.setEnabled(false);
			}
			
			
			// If the feedback does not parse into an entity, selectLayout is skipped and only the
			// type-based layout above stays in effect.
			stateEntity=FastJsonTool.getObject(feedBack, HomeWorkStateEntity.class);
			String stateInt=entity.getStatus();
			// Integer.valueOf throws NumberFormatException for a non-numeric status string, and
			// nothing here catches it.
			state=Integer.valueOf(stateInt);
			if(stateEntity != null){
				selectLayout(type, state, stateEntity);
			}
		}
		
		
		
	}
	
	/**
	 * 选择显示的layout
	 * 
	 * @param type
	 * @param status
	 *            作业的状态，0代表提交，1代表评论
	 * @param data
	 */
	private void selectLayout(String type, int status,HomeWorkStateEntity data) {
		// The parameter status is the work status from showInfo; the local state declared below is
		// the grading status from the feedback, and it shadows the field of the same name.
		if (data != null) {
			// Below API level 16 View.setBackground does not exist, so the older
			// setBackgroundDrawable call is used instead.
			int jidu=Build.VERSION.SDK_INT;
			int state = Integer.valueOf(data.getStatus());
			this.status=state;
			// type为 files，则上传作业的形式为文件
			if ("files".equals(type)) {
				// 还未提交作业
				if (status == 0) {
					// Not submitted yet: the add-file control and an enabled submit button are
					// shown, and the attached-file row is hidden.
					topBarSubmit.setVisibility(View.VISIBLE);
					homeworkAddFile.setVisibility(View.VISIBLE);
					topBarSubmit.setTextColor(getResources().getColor(
							R.color.title_click_text_color));
					topBarSubmit.setEnabled(true);
					homeworkFileLayout.setVisibility(View.GONE);
				} else if (status == 1) {
					// 已经提交作业
					topBarSubmit.setVisibility(View.GONE);
					homeworkAddFile.setVisibility(View.GONE);
					homeworkFileLayout.setVisibility(View.VISIBLE);
					homeworkFileName.setText(data.getContent());
					deleteImg.setVisibility(View.GONE);
					// 1、2已评分 ； 0，没有评分
					switch (state) {
					case 1:
						homeworkScoreLayout.setVisibility(View.VISIBLE);
						if(jidu <16)
						{
							homeworkScoreLayout.setBackgroundDrawable
							(getResources().getDrawable(R.drawable.blue_bg));
						}
						else{
							homeworkScoreLayout.setBackground(getResources().getDrawable(R.drawable.blue_bg));
						}
						textScoreNote.setText(getResources().getString(R.string.finishiPingfen));
						homeworkScoreLayout.setOnClickListener(this);
						break;
					case 2:
						homeworkScoreLayout.setVisibility(View.VISIBLE);
						if(jidu <16)
						{
							homeworkScoreLayout.setBackgroundDrawable
							(getResources().getDrawable(R.drawable.blue_bg));
						}
						else{
							homeworkScoreLayout.setBackground(getResources().getDrawable(R.drawable.blue_bg));
						}
						textScoreNote.setText(getResources().getString(R.string.finishiPingfen));
						homeworkScoreLayout.setOnClickListener(this);
						break;
					case 0:
						homeworkScoreLayout.setVisibility(View.VISIBLE);
						homeworkScoreLayout.setBackgroundColor(getResources().getColor(R.color.tota_title_back_color));
						textScoreNote.setText(R.string.notPingfen);
						break;
					default:
						break;
					}
				}
			} else if ("richtext".equals(type)) {
				// 还未提交作业
				if (status == 0) {
					topBarSubmit.setVisibility(View.VISIBLE);
					// For unsubmitted text work the submit button's enabled state is left to the
					// text watcher.
					homeworkInput.setVisibility(View.VISIBLE);
				} else if (status == 1) {
					// 已经提交作业
					topBarSubmit.setVisibility(View.GONE);
					homeworkInput.setText(data.getContent());
					// Making the input non-focusable shows the submitted text read-only.
					homeworkInput.setFocusable(false);
					// 1、2已评分 ； 0，没有评分
					switch (state) {
					case 1:
						homeworkScoreLayout.setVisibility(View.VISIBLE);
						if(jidu <16)
						{
							homeworkScoreLayout.setBackgroundDrawable
							(getResources().getDrawable(R.drawable.blue_bg));
						}
						else{
							homeworkScoreLayout.setBackground(getResources().getDrawable(R.drawable.blue_bg));
						}
						textScoreNote.setText(getResources().getString(R.string.finishiPingfen));
						homeworkScoreLayout.setOnClickListener(this);
						break;
					case 2:
						homeworkScoreLayout.setVisibility(View.VISIBLE);
						if(jidu <16)
						{
							homeworkScoreLayout.setBackgroundDrawable
							(getResources().getDrawable(R.drawable.blue_bg));
						}
						else{
							homeworkScoreLayout.setBackground(getResources().getDrawable(R.drawable.blue_bg));
						}
						textScoreNote.setText(getResources().getString(R.string.finishiPingfen));
						homeworkScoreLayout.setOnClickListener(this);
						break;
					case 0:
						homeworkScoreLayout.setVisibility(View.VISIBLE);
						homeworkScoreLayout.setBackgroundColor(getResources()
								.getColor(R.color.tota_title_back_color));
						textScoreNote.setText(R.string.notPingfen);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
    public void onBackPressed() {
    	// Hands the study log id back with result code 2006, the same result the top-bar back
    	// button sends.
    	Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("TIME_LOG_ID", getStudyLogId());
		intent.putExtras(bundle);
		setResult(2006, intent);
    	FreeCourseHomeworkActivity.this.finish();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same result and finish as onBackPressed.
		case R.id.comm_relativelayout:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("TIME_LOG_ID", getStudyLogId());
			intent.putExtras(bundle);
			setResult(2006, intent);
			FreeCourseHomeworkActivity.this.finish();
			break;

		case R.id.hand_textView1_action: // 发布,提交
			setTopButton();
			break;
			
		case R.id.free_hmwk_detailinfo_rel:
			// When expanding, the arrow points up and the description shows all its lines; when
			// collapsing, the arrow points down and the description is cut to two lines.
			if(isDetail){
				homeworkDeatilInfo.setBackgroundResource(R.drawable.jiantou_shang);
				homeworkDescribe.setMaxLines(Integer.MAX_VALUE);
			}else{
				homeworkDeatilInfo.setBackgroundResource(R.drawable.jiantou_xia);
				homeworkDescribe.setMaxLines(2);
			}
			
			isDetail = !isDetail;
			break;
			
		case R.id.free_homework_describe: // 作业详情
			// The title and the already tag-stripped description text are forwarded along with all
			// three course entities.
			Intent details = new Intent(this, FreeCourseHomeworkDetailsActivity.class);
			details.putExtra("HW_TITLE", topBarTitle.getText().toString());
			details.putExtra("HW_DETAIL", homeworkDescribe.getText().toString());
			details.putExtra("FC_DATA", thirdData);
			details.putExtra("SC_DATA", secondData);
			details.putExtra("CC_DATA", firstData);
			startActivity(details);
			break;

		case R.id.delete_homework: // 删除文件
			// Deleting only resets the flag and the layout; fid keeps its old value, but
			// setTopButton will not send it while uploadComplete is false.
			uploadComplete = false;
			deleteUploadFile(); 
			break;  
		case R.id.free_add_file:
			getAddFile();	
			break;

		case R.id.free_hmwk_click_layout:
			// 查看评分
			markingHomeworkDetail(stateEntity);
			break;
		// Any other clicked view with this listener, including the three bottom radio buttons and
		// the attached-file row, is routed to openBottomBar.
		default:
			openBottomBar(v, firstData, secondData.getId());
			break;
		}
	}

	/**
	 * 删除已上传的文件
	 */
	private void deleteUploadFile() {
		homeworkFileLayout.setVisibility(View.GONE);
		homeworkAddFile.setVisibility(View.VISIBLE);
		topBarSubmit.setTextColor(getResources().getColor(
				R.color.title_click_text_color));
		topBarSubmit.setEnabled(true);
	}
	
	/**
	 * 跳转到作业评分详情界面
	 * @param data 作业详情数据
	 */
	private void markingHomeworkDetail(HomeWorkStateEntity data) {
		// The grading entity travels inside a nested bundle under "bundle"; request code 2 is
		// used, and a result code of 99 is handled in onActivityResult.
		Bundle bb = new Bundle();
		bb.putSerializable("entity", data);

		Intent intent = new Intent(FreeCourseHomeworkActivity.this,
				FreeCourseHomeworkMarkedActivity.class);
		intent.putExtra("bundle", bb);
		intent.putExtra("FC_DATA", thirdData);
		intent.putExtra("SC_DATA", secondData);
		intent.putExtra("CC_DATA", firstData);
		startActivityForResult(intent, 2);
	}




	private void uploadFile(final FileEntity entity)
			throws FileNotFoundException {
		// A fresh dialog is used for each upload: it is shown when the request starts and
		// dismissed in both the success and failure callbacks.
		final PublicDialog dialog=new PublicDialog(this, "文件上传中，请稍后!", 0);
				
		String filePath = entity.getFilePath();
		File file = new File(filePath);
		long length = file.length();
		// A missing file or a zero-length file only produces a toast, and no request is sent.
		if (!file.exists() || length <= 0) {
			// 显示错误提示
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			ToastUtil.getInstance(this).showToast("文件不存在");
		} else {
			
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Multipart form fields: the user id from preferences and the file itself under
			// "workfile".
			params.put("uid", Util.getstrPrefarence(this, "Uid", ""));
			params.put("workfile", file);
			client.post(Url.FUNCTION_COURSE_FREEDOM_HOMEWORK_UPLOAD, params,
					new JsonHttpResponseHandler() {
						
						@Override
						public void onStart() {
							dialog.showDialogNo();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							dialog.dismiss();
							if (null != loadingDialog
									&& loadingDialog.isShowing()) {
								loadingDialog.cancel();
							}
							homeworkFileLayout.setEnabled(true);
							ToastUtil.getInstance(FreeCourseHomeworkActivity.this)
									.showToast("上传失败");
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							dialog.dismiss();

							if (null != loadingDialog) {
								loadingDialog.cancel();
							}
							try {
								// The server reports an unsupported format through the message
								// text of a successful response; in that case no attachment id is
								// read and uploadComplete stays false.
								if ("文件格式不支持".equals(response
										.getString("message"))) {
									homeworkFileLayout.setEnabled(true);
									ToastUtil.getInstance(FreeCourseHomeworkActivity.this)
											.showToast("文件格式不支持");
								} else {
									homeworkFileLayout.setEnabled(true);
									if (!"".equals(response)) {
										// A missing attachid makes getInt throw JSONException,
										// which lands in the catch below with an "upload failed"
										// toast and leaves uploadComplete unchanged.
										fid = response.getInt("attachid");
										uploadComplete = true;
										ToastUtil.getInstance(FreeCourseHomeworkActivity.this)
												.showToast("上传完成");
									}
									// On success the add control gives way to the file row, which
									// shows the chosen file name.
									homeworkAddFile.setVisibility(View.GONE);
									try {
										String fileName = new String(entity
												.getFileName().getBytes(),
												"utf-8");
										homeworkFileName.setText(fileName);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									homeworkFileLayout
											.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.getInstance(FreeCourseHomeworkActivity.this)
										.showToast("上传失败");
							}

						}

						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							super.onProgress(bytesWritten, totalSize);
						}

					});
		}
	}
	
	//获得文件
	private void getAddFile() {
		showAddFileDialog();
	}
	
	private void setTopButton() {
		// 此处type为files时，默认是上传文件
		if ("files".equals(type)) {
			if (!uploadComplete) {
				ToastUtil.getInstance(this).showToast("请先上传文件!");
			} else {
				postScore(firstData.getPlanid()+"",thirdData.getId(),
						Util.getstrPrefarence(this, "Uid", ""),Util.getstrPrefarence(this, "jid", ""),fid+"");
			}
		} else if ("richtext".equals(type)) {
			// 此处Type为richtext时，默认为提交文本信息
			String homeworkText = homeworkInput.getText().toString();
			if ("".equals(homeworkText)) {
				ToastUtil.getInstance(this).showToast("作业内容不能为空！");
			} else {
				postScore(firstData.getPlanid()+"", thirdData.getId(),
						Util.getstrPrefarence(this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""),homeworkText);
			}
		}
	}

	/**
	 * 提交用户作业
	 * @param pid 课程ID
	 * @param chapterid 作业ID
	 * @param uid 登陆用户的ID
	 * @param jid 企业ID
	 * @param content 作业内容(文件id或文本信息)
	 */
	public void postScore(final String pid, final String chapterid,final String uid,final String jid,final String content) {
		
		new AsyncTask<Void, Void, Message>() {
			private AppException error;

			@Override
			protected Message doInBackground(Void... params) {
				// what is always 0; obj is the submit result, or null when submitHomeWork threw.
				Message msg = new Message();

				SubWorkResultEntity entity = null;
				// An AppException is kept for onPostExecute, which shows it. entity stays null.
				try {
					entity = appContextp.submitHomeWork(appContextp, pid, chapterid, uid, jid, content,true, true, baseHandler);
				} catch (AppException e) {
					e.printStackTrace();
					error = e;
				}
				msg.what = 0;
				msg.obj = entity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// issub "1" switches the screen to submitted and not-graded: the submit, add and
				// delete controls are hidden and the input is locked. issub "0" only shows the
				// server's message. A null result shows the saved exception, if there is one.
				if(result.obj != null){
					SubWorkResultEntity entity=(SubWorkResultEntity)result.obj;
					if("1".equals(entity.getIssub())){
						homeworkFileLayout.setEnabled(true);
						topBarSubmit.setVisibility(View.GONE);
						homeworkScoreLayout.setVisibility(View.VISIBLE);
						homeworkAddFile.setVisibility(View.GONE);
						homeworkScoreLayout.setBackgroundColor(getResources().getColor(R.color.text_gray));
						textScoreNote.setText(R.string.notPingfen);
						homeworkInput.setFocusable(false);
						deleteImg.setVisibility(View.GONE);
						
					}else if("0".equals(entity.getIssub())){
						ToastUtil.getInstance(FreeCourseHomeworkActivity.this).showToast(entity.getMessage());
					}
				}else if(error != null){
					error.makeToast(getApplicationContext());
				}
				// Hides the overlay started in onPreExecute on every outcome.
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

	private void showAddFileDialog() {
		Intent intent = new Intent(this, FileBrowserActivity.class);
		// Request code 2001; the browser is expected to answer with result code 2000 and a
		// FileEntity under "HW_ADD_FILE".
		startActivityForResult(intent, 2001);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the file browser's 2001/2000 pair starts an upload.
		if (requestCode == 2001
				&& resultCode == 2000) {
			FileEntity entity = (FileEntity) intent.getSerializableExtra("HW_ADD_FILE");
			try {
				uploadFile(entity);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else if(resultCode==99)
		{
			homeworkScoreLayout.setVisibility(View.GONE);
			if ("files".equals(type)) {
				homeworkFileLayout.setOnClickListener(this);
				topBarSubmit.setVisibility(View.VISIBLE);
				deleteImg.setVisibility(View.VISIBLE);
			} else if ("richtext".equals(type)) {
				// Reversing the lock from selectLayout so the submitted text can be edited again
				// before resubmitting.
				homeworkInput.setFocusable(true);
				homeworkInput.setFocusableInTouchMode(true);
				homeworkInput.requestFocus(); 
				homeworkInput.findFocus();
				topBarSubmit.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void getDataFromUpper() {
		// getExtras returns null when the intent carries no extras, so callers must supply all
		// three serialized entities under these keys.
		Bundle bundle = getIntent().getExtras();
		firstData = (CourseEntity_New) bundle.getSerializable("firstData");
		secondData = (FreeCourseEntity) bundle.getSerializable("secondData");
		thirdData = (FreeCourseEntity) bundle.getSerializable("thirdData");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the overlay, cancels the info task with interruption if it is still live, and
		// cancels any pending toast.
		stop();
		if(taskHomeworkInfo != null){
			if(!taskHomeworkInfo.isCancelled()){
				taskHomeworkInfo.cancel(true);
				taskHomeworkInfo = null;
			}
		}
		
		ToastUtil.getInstance(this).cancelToast();

		
	}
}
