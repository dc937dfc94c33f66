/*
 * Shows a paged list of exams split into an unfinished tab (type 0) and a finished tab (type 1),
 * fetching pages through AppContext.getExamWithCache on an AsyncTask. Tab switches,
 * pull-to-refresh, load-more, the list's reload callback and a return from the question screen all
 * go through initDataOnLine, which stores its task in asyncTask; only the task still held there
 * applies its result. Message.what carries the status: 1 appends a page, 0 and 2 replace the list,
 * -1 reports an AppException. The handler passed into the cache call replaces the list when it
 * receives a message with what 12349.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.ExamAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.ExamEntity;
import com.elberio.cfeduplatform.entity.freeCourse.ExamTestlistEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;
import java.util.List;

public class ExamActivity extends BaseActivity implements FreeCourseInit,
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		AdapterView.OnItemClickListener {

	private TextView topTitle;
	private RelativeLayout back;
	private RelativeLayout mLeftLayout;
	private TextView mLeftText;
	private RelativeLayout mRightLayout;

	private TextView mRightText;
	private SuperListView superListView;
	/**
	 * Reset to 1 by onRefresh and recomputed from the list size by onLoad; tab switches pass page
	 * "1" directly.
	 */
	private int pageNum = 1;
	private ArrayList<ExamTestlistEntity> examList;
	private ExamAdapter adapter;

	/**
	 * Read on the background thread, where it is sent to getExamWithCache as a string.
	 */
	private int type = 0; // 0: unfinished exams, 1: finished exams
	/**
	 * One flag per tab: the first selection of a tab loads with status 2 and fixed flags, and
	 * later selections use the caller's flags with status 0.
	 */
	private boolean[] isFirst = { true, true };
	private RelativeLayout relativeLayoutRight;
	private RelativeLayout relativeLayoutLeft;
	private AppContext appContext;
	/**
	 * Latest started load; onPostExecute compares itself with this field to ignore superseded or
	 * cancelled loads.
	 */
	private AsyncTask<Void, Void, Message> asyncTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.exam_main);
		// Drops the window background so only the layout's own backgrounds are drawn.
		getWindow().setBackgroundDrawable(null);
		// initView must run first, because initData sets texts on the views it finds and attaches
		// the adapter to superListView.
		initView();
		initData();
		initOnClick();
	}

	@Override
	public void initView() {
		topTitle = (TextView) findViewById(R.id.hand_textView1_text);
		topTitle.setVisibility(View.VISIBLE);
		// These title and tab texts are replaced by the exam texts in initData.
		topTitle.setText(getString(R.string.survey));

		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		mLeftLayout = (RelativeLayout) findViewById(R.id.track_left_layout);
		mLeftLayout.setOnClickListener(this);
		mLeftText = (TextView) findViewById(R.id.track_left_txt);
		mLeftText.setText(getString(R.string.nosurvey));

		mRightLayout = (RelativeLayout) findViewById(R.id.track_right_layout);
		mRightLayout.setOnClickListener(this);
		mRightText = (TextView) findViewById(R.id.track_right_txt);
		mRightText.setText(getString(R.string.surveyed));
		relativeLayoutRight = (RelativeLayout) findViewById(R.id.relativeLayout_right);
		relativeLayoutLeft = (RelativeLayout) findViewById(R.id.relativeLayout_left);
		superListView = (SuperListView) findViewById(R.id.superlistview);
		superListView.setOnRefreshListener(this);
		superListView.setOnLoadListener(this);
		superListView.setOnItemClickListener(this);
		// Reload shows position view 3 and reloads whichever tab is active, using the left
		// indicator's visibility as the tab marker.
		superListView.setCallBack(new SuperListView.SuperListViewCallBack() {
			@Override
			public void reload() {
				superListView.setPositionView(3);
				if (relativeLayoutLeft.getVisibility() == View.VISIBLE) {
					setMiddleLeftView(false, true);
				} else {
					setMiddleRightView(false, true);
				}
			}
		});
		back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		topTitle.setText(getString(R.string.exam));
		mLeftText.setText(getString(R.string.exam_unfinished));
		mRightText.setText(getString(R.string.exam_finished));
		examList = new ArrayList<ExamTestlistEntity>();
		adapter = new ExamAdapter(ExamActivity.this, examList);
		superListView.setAdapter(adapter);
		appContext = (AppContext) getApplicationContext();
		// Starts on the unfinished tab; isFirst[0] is still true, so this first load uses status
		// 2.
		setMiddleLeftView(false, true);
	}

	@Override
	public void initOnClick() {
		mLeftLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
	}

	/**
	 * Switches to the unfinished exams tab and loads its list.
	 */
	private void setMiddleLeftView(boolean isReadDb, boolean isRefresh) {
		// Type must be set before the load starts, because the background task reads it when
		// building the request.
		this.type = 0;
		adapter.setType(type);
		mLeftText
				.setTextColor(getResources().getColor(R.color.select_text_color));
		mRightText
				.setTextColor(getResources().getColor(R.color.unselect_text_color));
		// The indicator visibility also tells the reload callback which tab is active.
		relativeLayoutRight.setVisibility(View.INVISIBLE);
		relativeLayoutLeft.setVisibility(View.VISIBLE);
		if (isFirst[0]) {
			isFirst[0] = false;
			// Page "1" with 20 rows per page, the same page size that onLoad uses to compute the
			// next page.
			initDataOnLine(Url.EXAM_UNFINISHED, "1", "20", false, true,
					2);
		} else {
			initDataOnLine(Url.EXAM_UNFINISHED, "1", "20", isReadDb,
					isRefresh, 0);
		}
	}

	/**
	 * Switches to the finished exams tab and loads its list.
	 */
	private void setMiddleRightView(boolean isReadDb, boolean isRefresh) {
		this.type = 1;
		adapter.setType(type);
		mRightText
				.setTextColor(getResources().getColor(R.color.select_text_color));
		mLeftText
				.setTextColor(getResources().getColor(R.color.unselect_text_color));
		relativeLayoutRight.setVisibility(View.VISIBLE);
		relativeLayoutLeft.setVisibility(View.INVISIBLE);
		if (isFirst[1]) {
			isFirst[1] = false;
			initDataOnLine(Url.EXAM_FINISHED, "1", "20", false, true,
					2);

		} else {
			initDataOnLine(Url.EXAM_FINISHED, "1", "20", isReadDb,
					isRefresh, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.comm_relativelayout:
			finish();
			break;
		case R.id.track_left_layout:
			// Ignores taps on the tab already shown; cancelling the pending task keeps its result
			// from landing on the new tab.
			if (type != 0) {
				if(asyncTask!=null){
					asyncTask.cancel(true);
				}
				setMiddleLeftView(false, true);
			}
			break;
		case R.id.track_right_layout:
			if (type != 1) {
				if(asyncTask!=null){
					asyncTask.cancel(true);
				}
				setMiddleRightView(false, true);
			}
			break;

		}
	}

	/**
	 * Loads one page of the exam list.
	 * 
	 * @param url
	 * @param page
	 * @param pagerows
	 */
	private void initDataOnLine(final String url, final String page,
			final String pagerows, final boolean isReadDb,
			final boolean isRefresh, final int statce) {
		// Replaces the field, so any older task still running fails the asyncTask == this check
		// when it finishes.
		asyncTask = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				// Missing preferences fall back to the empty default and are sent as they are.
				String uid = Util.getstrPrefarence(appContext, "Uid", "");
				String jid = Util.getstrPrefarence(appContext, "jid", "");
				try {
					ExamEntity examEntity = appContext.getExamWithCache(
							appContext, url, type + "", uid, jid, page, pagerows, isReadDb,
							isRefresh, handler, statce);
					// The status code travels back to onPostExecute so it knows whether to append
					// or replace.
					msg.what = statce;
					msg.obj = examEntity;
				} catch (AppException e) {
					// Failure is marked with -1 and the exception is carried in obj for its toast.
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				// Only the most recent task started, as held in the field, applies its result.
				if (asyncTask == this && !isCancelled()) {
					if (msg.what == -1) {
						if (msg.obj instanceof AppException) {
							((AppException) msg.obj)
									.makeToast(getApplicationContext());
						}
						// A failure shows the exception's toast, ends the pending refresh or
						// load-more and stops the animation with code 2; success paths use code 1.
						if (statce == 1) {
							superListView.onLoadComplete();
						} else {
							superListView.onRefreshComplete();
						}
						superListView.stopAnimation(2);
					} else {

						ExamEntity examEntity = (ExamEntity) msg.obj;
						// Stays empty when the entity is null or its list string is null or empty;
						// otherwise the JSON string is parsed into entities.
						List<ExamTestlistEntity> resultlist = new ArrayList<ExamTestlistEntity>();
						if (examEntity != null) {
							String list = examEntity.getList();
							if (list != null && list.length() > 0) {
								resultlist = FastJsonTool.getObjects(list,
										ExamTestlistEntity.class);
							}
						}
						switch (msg.what) {
						case -1:
							if (msg.obj instanceof AppException) {
								((AppException) msg.obj).makeToast(appContext);
							}
							break;
						case 1:
							// load more
							examList.addAll(resultlist);
							adapter.notifyDataSetChanged();
							superListView.onLoadComplete();
							break;
						case 0:
						case 2:
							// refresh
						if (examEntity != null) {
							if (examList != null) {
								examList.clear();
								examList.addAll(resultlist);
							}
							adapter.notifyDataSetChanged();
							if (resultlist.size() > 0) {
								superListView
										.setPositionView(0);
							} else {
								superListView
										.setPositionView(1);
							}
						}
						superListView.onRefreshComplete();
						break;
						default:
						break;
						}
						// Receives the size of this page only, not the whole list.
						superListView.setResultSize(resultlist.size());
						superListView.stopAnimation(1);
					}
				} else if (statce == 1) {
					// A load-more that a newer load replaced still ends, so more can be loaded.
					superListView.onLoadComplete();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		};
		asyncTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Nulling the field also makes a task that finishes late fail the asyncTask == this check.
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 and replaces the list (status 0).
		pageNum = 1;
		if (type == 1) {
			initDataOnLine(Url.EXAM_FINISHED, pageNum + "", "20", false, true,
					0);
		} else {
			initDataOnLine(Url.EXAM_UNFINISHED, pageNum + "", "20", false, true,
					0);
		}
	}

	@Override
	public void onLoad() {
		// Integer division: with 40 rows, 40/20+1 = 3; with 45 rows, 45/20+1 = 3 as well.
		pageNum = examList.size() / 20 + 1;
		if (type == 1) {
			// Load-more passes isReadDb true, isRefresh false and status 1 so the page is
			// appended.
			initDataOnLine(Url.EXAM_FINISHED, pageNum + "", "20", true, false,
					1);
		} else {
			initDataOnLine(Url.EXAM_UNFINISHED, pageNum + "", "20", true,
					false, 1);
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// 2010 is the request code used when opening an unfinished exam; only result code 2011
		// triggers a reload of page 1 of the current tab.
		if (arg0 == 2010 && arg1 == 2011) {
			if (type == 0) {
				initDataOnLine(Url.EXAM_UNFINISHED, "1", "20", false, true, 0);
			} else {
				initDataOnLine(Url.EXAM_FINISHED, "1", "20", false, true, 0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 
		// Positions are offset by one: position 1 maps to examList index 0, and position 0 is
		// ignored.
		if (examList != null && examList.size() >= 1 && position - 1 >= 0) {
			ExamTestlistEntity entity = examList.get(position - 1);
			// A dialog is shown instead of opening the exam when e_big_exam is set and below
			// exam_count (e.g. 2 of 3), or when the message equals the exam_2 string.
			if ((entity.getE_big_exam() != -1 && entity.getE_big_exam() < entity
					.getExam_count())
					|| (entity.getMessage() != null && getString(
							R.string.exam_2).equals(entity.getMessage()))) {
				PublicDialog dialog = new PublicDialog(this,
						getString(R.string.exam_1), "\u786e\u5b9a", 1);
				dialog.showDialogOne(null);
			} else {
				Intent intent = new Intent(this, ExamQuestionActivity.class);
				intent.putExtra("BUNDLE", entity);
				switch (type) {
				// Unfinished exams open for a result with request code 2010 so onActivityResult
				// can reload the list.
				case 0:
					intent.putExtra("EX_STATE", type);
					intent.putExtra("course", 2);
					startActivityForResult(intent, 2010);
					break;
				// Finished exams do not open; a dialog shows the credit, and it can be closed by
				// touching outside it.
				case 1:
					String message = "\u4eb2\uff0c\u4f60\u5df2\u7ecf\u901a\u8fc7\u8be5\u6b21\u8003\u8bd5\uff0c\u8003\u8bd5\u6210\u7ee9\uff1a"+entity.getCredit()+"\uff01";
					PublicDialog dialog = new PublicDialog(this,
							message, "\u53d6\u6d88", 1);
					dialog.setOutsideClick(true);
					dialog.showDialogOne(null);
					break;
				}
			}
		}

	}
	@Override
	protected void onDestroy() {
		// Cancels any toast still showing and empties the list before the activity goes away.
		ToastUtil.getInstance(this).cancelToast();
		if (examList != null) {
			examList.clear();
			examList = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Created with the default constructor while the activity is built, so handleMessage runs on
	 * the main thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Replaces the list the same way a refresh does in onPostExecute, but without checking
			// asyncTask.
			case 12349:
				ExamEntity examEntity = (ExamEntity) msg.obj;
				List<ExamTestlistEntity> resultlist = new ArrayList<ExamTestlistEntity>();
				if (examEntity != null) {
					String list = examEntity.getList();
					if (list != null && list.length() > 0) {
						resultlist = FastJsonTool.getObjects(list,
								ExamTestlistEntity.class);
					}
				}
				if (examEntity != null) {
					if (examList != null) {
						examList.clear();
						examList.addAll(resultlist);
					}
					adapter.notifyDataSetChanged();
					if (resultlist.size() > 0) {
						superListView.setPositionView(0);
					} else {
						superListView.setPositionView(1);
					}
				}
				superListView.onRefreshComplete();
				superListView.setResultSize(resultlist.size());
				superListView.stopAnimation(1);
				break;
			}
		}
	};
}
