/*
 * Lists a course section's attachment files and downloads or opens one when it is tapped. onCreate
 * runs in a fixed order. It reads the intent data first, which also calls the base class's
 * getFreeStartTime, and then looks up the views. Next it builds the empty adapter and download
 * helper, starts the online fetch whose callback fills the adapter, and finally sets the
 * item-click handler. The entities list is shared between the fetch callback and the click
 * handler, which indexes it by position. Leaving by either back path returns result 2006 with the
 * study log id.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.FileListBrowseAdapter;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskFolder;
import com.elberio.cfeduplatform.entity.CommentListEntity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FileEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.FileUtils;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.FileDownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 附件下载界面
 * 
 * */
public class FreeCourseFolderAcitvity extends FreeCourseBaseActivity implements FreeCourseInit, View.OnClickListener, FreeCourseGetDataResourse {

	private RelativeLayout topBarBack;
	private TextView topBarTitle, topBarButton;
	private ListView fileListBrowse;
	private FileListBrowseAdapter adapter;
	private AppContext appContext;
	private CourseEntity_New firstData;
	private FreeCourseEntity secondData;
	private FreeCourseEntity thirdData;
	private CommentListEntity listEntity;
	private AsyncTaskFolder asyncTaskFolder;
	private DownloadManager downloadManager;
	/**
	 * Initial download key given to FileDownloadUtil; each download replaces it with the file's
	 * derived name.
	 */
	private static final String DL_ID = "downloadId";
	/**
	 * Replaced by the parsed list when the fetch succeeds, and that same list is passed to the
	 * adapter, so the click handler indexes the list the adapter was last given.
	 */
	private List<FileEntity> entities;
	FileDownloadUtil downloadUtil;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setContentView(R.layout.free_course_folder);
		// appContext must be set before getDataFromUpper, which passes it to getFreeStartTime.
		appContext = (AppContext) getApplicationContext();
		getDataFromUpper();
		initView();
		// initData must come before initDataOnLine, because the fetch callback calls
		// adapter.updata and the adapter is created in initData.
		initData();
		initDataOnLine();
		initOnClick();
		clickToDownloadFile();
	}

	/**
	 * 获取数据 from 网络
	 */
	private void initDataOnLine() {
		// Fetches the folder listing for thirdData's id. An AppException shows its toast and
		// leaves the list unchanged. A success parses the folder JSON string into FileEntity
		// objects.
		asyncTaskFolder = new AsyncTaskFolder(FreeCourseFolderAcitvity.this);
		asyncTaskFolder.setInterface1(new AsyncTaskInterface() {
			@Override
			public void callback(boolean flag, Object obj, AppException e) {
				if (e != null) {
					e.makeToast(getApplicationContext());
					return;
				}
				if (flag) {
					listEntity = (CommentListEntity) obj;
					String str = listEntity.getFolder();
					// An empty folder string is skipped, which keeps the empty list created in
					// initData.
					if (!("").equals(str)) {
						entities = FastJsonTool.getObjects(str, FileEntity.class);
						adapter.updata(entities);
					}
				}
			}
		});
		asyncTaskFolder.execute(thirdData.getId());
	}

	@Override
	public void initView() {
		topBarTitle = (TextView) findViewById(R.id.hand_textView1_text);
		topBarBack = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		topBarButton = (TextView) findViewById(R.id.hand_textView1_action);
		fileListBrowse = (ListView) findViewById(R.id.folder_listview);
	}

	@Override
	public void initData() {
		topBarTitle.setText(thirdData.getCdetailtitle());
		topBarButton.setVisibility(View.GONE);
		// Starts with an empty list so the ListView has an adapter before the fetch returns.
		entities = new ArrayList<FileEntity>();
		adapter = new FileListBrowseAdapter(FreeCourseFolderAcitvity.this, entities);
		fileListBrowse.setAdapter(adapter);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		downloadUtil = new FileDownloadUtil(this, downloadManager, DL_ID);
	}

	private void clickToDownloadFile() {
		fileListBrowse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView position lines up with entities because the adapter was given that
				// same list.
				FileEntity entity = entities.get(position);
				showDownloadFileDialog(entity);
			}
		});
	}

	/**
	 * 显示下载文件对话框
	 * 
	 * @param entity
	 */
	private void showDownloadFileDialog(final FileEntity entity) {
		// Network type 0 blocks the download: message 100 goes to baseHandler and the method
		// returns.
		if (appContext.getNetworkType() == 0) {
			// 无网络不允许下载文件
			Util.msg(baseHandler, 100, "");
			return;
		} else {
			new StringBuilder(getString(R.string.download)).append(entity.getFileName()).append("?").toString();

			// 文件已存在，询问是否打开
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "com.elberio.cfeduplatform" + File.separator + "file" + File.separator + FileUtils
					.getFileName(entity.getFileName()));
			// A file that already exists is offered for opening instead of being downloaded again;
			// cancel does nothing.
			if (file.exists()) {
				final PublicDialog publicDialog = new PublicDialog(this, "文件已存在，是否打开？", "确定", "取消", true, 2);
				publicDialog.showDialog(new PublicDialog.DialogCallBack1() {

					@Override
					public void confirm() {
						// 打开文件
						Util.openFile(FreeCourseFolderAcitvity.this, FileUtils.getFileName(entity.getFileName()));
					}

					@Override
					public void cancle() {
					}
				});
			} else {
				// The same derived name is used as both the download key and the file name for
				// this download.
				downloadUtil.setDL_ID(FileUtils.getFileName(entity.getFileName()));
				downloadUtil.setFileName(FileUtils.getFileName(entity.getFileName()));
				downloadUtil.executeDownloadFile(entity.getFilePath(), false);
			}
		}
	}

	@Override
	public void initOnClick() {
		topBarBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Result code 2006 carries the study log id back to the caller, exactly as
			// onBackPressed does.
			bundle.putString("TIME_LOG_ID", getStudyLogId());
			intent.putExtras(bundle);
			setResult(2006, intent);
			finish();
			break;
		}
	}

	@Override
	public void getDataFromUpper() {
		Bundle bundle = getIntent().getExtras();
		firstData = (CourseEntity_New) bundle.getSerializable("firstData");
		secondData = (FreeCourseEntity) bundle.getSerializable("secondData");
		thirdData = (FreeCourseEntity) bundle.getSerializable("thirdData");
		// The course id int is turned into a string and planid goes through strF. Both firstData
		// and thirdData must be in the extras, or this line throws.
		getFreeStartTime(appContext, thirdData.getId(), strF(firstData.getPlanid()), new StringBuilder(String.valueOf(firstData.getCourseid())).toString());
	}

	/**
	 * 重写物理键返回事件的处理
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("TIME_LOG_ID", getStudyLogId());
		intent.putExtras(bundle);
		setResult(2006, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (asyncTaskFolder != null) {
			if (!asyncTaskFolder.isCancelled()) {
				// Cancels the running fetch with interruption allowed when the activity is
				// destroyed.
				asyncTaskFolder.cancel(true);
				asyncTaskFolder = null;
			}
		}
		if (entities != null) {
			entities.clear();
			entities = null;
		}
		ToastUtil.getInstance(this).cancelToast();
	}
}
