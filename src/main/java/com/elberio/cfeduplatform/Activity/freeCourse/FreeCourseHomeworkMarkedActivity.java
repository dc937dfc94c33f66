/*
 * Shows a teacher's marking of one homework submission and lets the student download the annotated
 * file. onCreate reads the course entities passed by the caller, binds the views, fills them from
 * the HomeWorkStateEntity nested under the "bundle" extra, and then attaches click listeners.
 * initData must run after initView because it writes into the bound TextViews and builds the
 * FileDownloadUtil that later clicks use. A tap on the file row runs a chain of checks before any
 * download: no file, file already on external storage, then network type. Leaving with entity
 * status "1" returns result code 99, through either the top bar or the hardware back key.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.app.DownloadManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.entity.freeCourse.HomeWorkStateEntity;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.FileUtils;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.PublicDialog.DialogCallBack1;
import com.elberio.cfeduplatform.util.TimeZoneUtil;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.FileDownloadUtil;

import java.io.File;

import m.framework.utils.Utils;

public class FreeCourseHomeworkMarkedActivity extends FreeCourseBaseActivity
		implements OnClickListener, FreeCourseInit, FreeCourseGetDataResourse {
	/**
	 * Marking record read in initData; the back handlers and the download path all read it, so it
	 * must be set before any click arrives.
	 */
	private HomeWorkStateEntity entity;

	private ImageButton topBarBack;

	private RadioButton bottomNotes;
	private RadioButton bottomComments;
	private RadioButton bottomAsks;

	private DownloadManager downloadManager;
	private final static String DL_ID = "downloadId";
	/**
	 * Taken from the entity's check path, which also names the saved file, so the URL and the
	 * local file name come from one value.
	 */
	private String markedFileDownloadUrl;
	private AppContext appContext;
	private TextView topBarTitle;
	private Button topBarButton;
	private TextView pingyu;
	private TextView score;
	private TextView teacherName;
	private TextView checkTime;
	private TextView textFileNote;

	private RelativeLayout homeworkFileLayout;

	/**
	 * Caller-supplied data from the SC_DATA, FC_DATA and CC_DATA extras; the bottom bar handlers
	 * read firstData and secondData.
	 */
	private FreeCourseEntity secondData;
	private FreeCourseEntity thirdData;
	private CourseEntity_New firstData;

	private LinearLayout addFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setTranslucentStatus();

		setContentView(R.layout.free_course_homework_marked);

		getDataFromUpper();

		initView();
		initData();
		initOnClick();
	}

	@Override
	public void initView() {

		topBarTitle = (TextView) findViewById(R.id.free_course_topbar_title);
		score = (TextView) findViewById(R.id.free_hmwk_details);
		teacherName = (TextView) findViewById(R.id.teachername);
		checkTime = (TextView) findViewById(R.id.time_homework_marked);
		pingyu = (TextView) findViewById(R.id.content_homework_marked);

		topBarButton = (Button) findViewById(R.id.free_course_topbar_button);
		topBarBack = (ImageButton) findViewById(R.id.free_course_topbar_back);

		// 底部导航
		bottomNotes = (RadioButton) findViewById(R.id.free_course_bottombar_notes);
		bottomComments = (RadioButton) findViewById(R.id.free_course_bottombar_comments);
		bottomAsks = (RadioButton) findViewById(R.id.free_course_bottombar_asks);
		homeworkFileLayout = (RelativeLayout) findViewById(R.id.free_hmwk_click_layout);
		addFile = (LinearLayout) findViewById(R.id.free_add_file);
		// The add-file row is hidden because this screen only downloads.
		addFile.setVisibility(View.GONE);
		textFileNote = (TextView) findViewById(R.id.free_hmwk_text_info);
		// This label is replaced in initData by the markefile_download string resource, because
		// initData runs after initView.
		textFileNote.setText("批注文件下载");

	}

	@Override
	public void initData() {
		appContext = (AppContext) getApplicationContext();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The entity sits in a Bundle nested under the "bundle" key, not directly in the
			// extras.
			entity = (HomeWorkStateEntity) bundle.getBundle("bundle")
					.getSerializable("entity");
			score.setText("成绩 : " + entity.getScore() + " 分");
			teacherName.setText(entity.getCheckusername());
			checkTime.setText(TimeZoneUtil.timeSatck2Date(
					entity.getAsstime(), "yyyy-MM-dd  HH:mm:ss"));
			// Escaped paragraph tags are stripped before the HTML conversion; for example
			// "&lt;p&gt;Good&lt;/p&gt;" becomes "Good", which is then shown after six non-breaking
			// spaces.
			pingyu.setText(getHtmlFromString(entity.getComment() == null ? null : entity.getComment().replaceAll("&lt;/p&gt;", "").replace("&lt;p&gt;", "")));
			markedFileDownloadUrl = entity.getCheckpath();
		}
		topBarTitle.setText("作业");
		topBarButton.setVisibility(View.GONE);
		textFileNote.setText(getString(R.string.markefile_download));// 批注
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// Bound to the check path when created; downloadMarkedFile sets the target file name again
		// before each download.
		downloadUtil = new FileDownloadUtil(this, downloadManager,
				entity.getCheckpath());
	}
	/** 在内容前加六个&nbsp;缩进后用Html.fromHtml()转为纯文本，空内容返回"" */
	private String  getHtmlFromString(String str){
		if(!Utils.isNullOrEmpty(str)){
			String  head="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			String  content=Html.fromHtml(head+str).toString();
			return content;
		}else{
			return "";
		}
	}

	@Override
	public void initOnClick() {
		topBarBack.setOnClickListener(this);
		bottomNotes.setOnClickListener(this);
		bottomComments.setOnClickListener(this);
		bottomAsks.setOnClickListener(this);
		homeworkFileLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each bottom bar entry packs course data from firstData (plus the secondData id for
		// notes) into a Bundle and hands it to the matching setBottom method.
		case R.id.free_course_bottombar_notes:
			Bundle noteBundle = new Bundle();
			noteBundle.putInt("cid", firstData.getCourseid());
			noteBundle.putInt("pid", firstData.getPlanid());
			noteBundle.putInt("vid", intF(secondData.getId()));
			setBottomNotes(noteBundle);
			break;
		case R.id.free_course_bottombar_asks:
			Bundle askBundle = new Bundle();
			askBundle.putString("title", firstData.getCoursename());
			askBundle.putBoolean("flag", true);
			setBottomAsks(askBundle);
			break;
		case R.id.free_course_bottombar_comments:
			Bundle commBundle = new Bundle();
			commBundle.putString("title", firstData.getCoursename());
			commBundle.putInt("cid", firstData.getCourseid());
			commBundle.putInt("pid", firstData.getPlanid());
			setBottomComments(commBundle);
			break;
		case R.id.free_course_topbar_back:// 顶部返回
			// Status "1" sets result code 99 before finishing; any other status finishes without
			// setting a result.
			if ("1".equals(entity.getStatus())) {
				setResult(99);
				finish();
			}
			finish();
			break;

		case R.id.free_hmwk_click_layout:
			// 作业文件的点击下载
			if ("".equals(entity.getCheckfile())) {
				ToastUtil.getInstance(this).showToast(getString(R.string.nofile));
				return;
			}

			// Local path: external storage root, then Constant.FILE_PATH, then the file name from
			// the check path. downloadMarkedFile saves under that same name, so a finished
			// download is found here next time.
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + Constant.FILE_PATH
					+ FileUtils.getFileName(entity.getCheckpath()));

			// 本地文件已存在，询问是否打开
			if (file.exists()) {
				PublicDialog pdialog = new PublicDialog(this, "文件已存在，是否打开？",
						"确定", "取消", true, 2);
				pdialog.showDialog(new DialogCallBack1() {

					@Override
					public void confirm() {
						Util.openFile(
								FreeCourseHomeworkMarkedActivity.this,
								FileUtils.getFileName(entity
										.getCheckpath()));
					}

					@Override
					public void cancle() {
					}
				});
				return;
			}

			// 无网络时提示设置网络
			if (appContext.getNetworkType() == 0) {
				Util.setNetworkMethod(this);
				break;
			}

			// 网络类型不为1时先弹框确认是否下载
			if (appContext.getNetworkType() != 1) {
				PublicDialog publicDialog = new PublicDialog(this, "是否下载该文件?",
						"下载", "取消", true, 2);
				publicDialog.showDialog(new DialogCallBack1() {
					@Override
					public void confirm() {
						downloadMarkedFile(markedFileDownloadUrl);
					}

					@Override
					public void cancle() {
						return;
					}
				});
			} else {
				downloadMarkedFile(markedFileDownloadUrl);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) with status "1" is consumed here, returning
		// 99; every other key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& "1".equals(entity.getStatus())) {
			setResult(99);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	FileDownloadUtil downloadUtil;
	/**
	 * Sets the target name from the check path, then starts the download with the given URL and a
	 * false flag.
	 */
	private void downloadMarkedFile(String markedUrl) {
		downloadUtil.setFileName(FileUtils.getFileName(entity.getCheckpath()));
		downloadUtil.executeDownloadFile(markedUrl, false);
	}

	@Override
	public void getDataFromUpper() {
		// Runs before initView and reads the three entities that the bottom bar handlers use
		// later.
		Bundle bundle = getIntent().getExtras();
		secondData = (FreeCourseEntity) bundle.getSerializable("SC_DATA");
		thirdData = (FreeCourseEntity) bundle.getSerializable("FC_DATA");
		firstData = (CourseEntity_New) bundle.getSerializable("CC_DATA");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing, such as the no-file message, when the screen is
		// destroyed.
		ToastUtil.getInstance(this).cancelToast();
	}
}
