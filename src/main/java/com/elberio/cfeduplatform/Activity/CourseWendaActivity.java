/*
 * Shows a course's questions in a paging, pull-to-refresh list and lets the user post a new
 * question from an editor in the same screen. Every list load goes through initDataOnLine, which
 * keeps one background task at a time, fetches a page for the stored Uid and jid preferences and
 * passes the result to showQuestions, which replaces (state 0) or appends (state 1) rows in the
 * items list behind the adapter. The tiwen label doubles as the mode flag, so its text decides
 * whether a click opens the editor or submits it. A successful submit goes back to the list and
 * reloads page 1.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.QuestionsAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.QuestionListEntity;
import com.elberio.cfeduplatform.entity.QuestionReplyEntity;
import com.elberio.cfeduplatform.entity.QuestionsEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

import m.framework.utils.Utils;

public class CourseWendaActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Rows shown by the adapter; showQuestions changes it and then notifies the adapter, and
	 * onDestroy sets it to null, which saveReply's result handler checks for.
	 */
	private List<QuestionsEntity> items;
	private QuestionsAdapter adapter;
	private ImageView back;// 返回
	private TextView title;// 问答
	private TextView tiwen;// 提问
	private AutoListView listview;
	/**
	 * Only the list load is held here, so a new load can cancel the one still running; the submit
	 * task in saveReply is not stored.
	 */
	private AsyncTask<Void, Void, Message> asyncTask;
	private AppContext appContext;
	/**
	 * Written on the background thread in saveReply and read in its onPostExecute; null there
	 * means the submit threw.
	 */
	private SimpleEntity responce;// 返回对象
	private RelativeLayout createWenda;
	private String cname;// 课程名称
	private EditText con;//内容
    /**
     * Null until the editor is first opened; built from the class name plus the Uid preference, so
     * Uid "42" gives "CourseWendaActivity42".
     */
    private String cacheKey=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initUI must look up the views before initData attaches the adapter and listeners, and
		// the first load of page 1 with 20 rows runs last as a refresh (state 0).
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_wenda);
		initUI();
		initData();
		setAutoListListener();
		initDataOnLine("1", 0, "1", "20");
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.wenda_coursewenda);
		tiwen = (TextView) findViewById(R.id.new_wenda_coursewenda);
		back = (ImageView) findViewById(R.id.back_coursewenda);
		listview = (AutoListView) findViewById(R.id.questionList_coursewenda);
		listview.setDivider(null);
		createWenda = (RelativeLayout) findViewById(R.id.addCourseWenda_layout);
		con = (EditText) findViewById(R.id.newwenda_coursewenda);
	}

	private void initData() {
		appContext = (AppContext) getApplicationContext();
		items = new ArrayList<QuestionsEntity>();
		adapter = new QuestionsAdapter(this, items);
		listview.setAdapter(adapter);
		back.setOnClickListener(this);
		tiwen.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		
	}

	private void setAutoListListener() {
		listview.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Integer division, so 45 loaded rows give 45 / 20 + 1 = 3, appended as page 3.
				initDataOnLine("1", 1, (items.size() / 20 + 1) + "", "20");
			}
		});
		// Pull-to-refresh always reloads page 1 with state 0, so the current rows are replaced
		// rather than appended.
		listview.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initDataOnLine("1", 0, "1", "20");
			}
		});
	}

	/**
	 * Index into items of the last opened question, that is the clicked position minus one; -1
	 * until a row is clicked.
	 */
	private int currentposition = -1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_coursewenda:
			// While the label reads the save string the editor is open, so back only returns to
			// the list instead of closing the screen.
			if (getResources().getString(R.string.save).equals(tiwen.getText().toString())) {
				tiwen.setText(R.string.course_tiwen);
				listview.setVisibility(View.VISIBLE);
				createWenda.setVisibility(View.GONE);
			} else {
				finish();
			}
			break;
		case R.id.new_wenda_coursewenda:
			if (getResources().getString(R.string.course_tiwen).equals(tiwen.getText().toString())) {
				tiwen.setText(R.string.save);
				listview.setVisibility(View.GONE);
				createWenda.setVisibility(View.VISIBLE);
				// The key is built before appContext.content runs so the editor is filled from
				// this user's entry.
				cacheKey="CourseWendaActivity"+Util.getstrPrefarence(this, "Uid", "");
				appContext.content(cacheKey, con);
			} else {
				String content = con.getText().toString();
				// Only exactly empty text is rejected; text made of spaces is submitted.
				if("".equals(content)){
					ToastUtil.getInstance(this).showToast("内容不能为空!");
					return;
				}
				saveReply("", "1", cname, content);
			}
			break;
		default:
			break;
		}
	}

	private void initDataOnLine(final String type, final int state,
			final String page, final String pagerows) {
		// cancel(true) keeps an older load's onPostExecute from running, so a stale page cannot
		// land after a newer one.
		if (asyncTask != null && (!asyncTask.isCancelled())) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		asyncTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				// doInBackground hands its result over through msg.obj; what is 0 on
				// success and -1 when an AppException is caught.
				Message msg = new Message();
				try {
					msg.obj = appContext.getCourseQuestion(appContext, Util
							.getstrPrefarence(CourseWendaActivity.this, "Uid",
									""), Util.getstrPrefarence(
							CourseWendaActivity.this, "jid", ""), type, page,
							pagerows, false, true, baseHandler);
					msg.what = 0;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {
				case 0:
					showQuestions(state, (QuestionListEntity) result.obj);
					break;
				case -1:
					// A failed load reports zero new rows for this state before showing the
					// exception's toast.
					Util.alterListViewState(state, 0, listview);
					if (result.obj instanceof AppException) {
						((AppException) result.obj)
								.makeToast(getApplicationContext());
					}
					break;
				default:
					break;
				}
			};
		};
		asyncTask.execute();
	}

	private void showQuestions(int state, QuestionListEntity listEntity) {
		// Success is recognised only by this exact message text; a null entity or any other
		// message is handled like a page with no rows.
		if (listEntity != null
				&& ("参数正确！").equals(listEntity.getMessage())) {
			// A refresh clears the current rows first.
			if (state == 0) {
				items.clear();
				adapter.notifyDataSetChanged();
			}
			// An empty list string means the page has no rows, so only the list state is updated.
			if ("".equals(listEntity.getList())) {
				Util.alterListViewState(state, 0, listview);
			} else {
				String detailStr = listEntity.getList();
				List<QuestionsEntity> tiwens = FastJsonTool.getObjects(
						detailStr, QuestionsEntity.class);
				if (tiwens.size() > 0) {
					items.addAll(tiwens);
					adapter.notifyDataSetChanged();
					// The count passed is the size of this page, not the total held in items.
					Util.alterListViewState(state, tiwens.size(), listview);
				} else {
					Util.alterListViewState(state, 0, listview);
				}
			}
			// Load or refresh completion is signalled only on the success path.
			if(state==1){
				listview.onLoadComplete();
			}else if(state==0){
				listview.onRefreshComplete();
			}
		} else {
			Util.alterListViewState(state, 0, listview);
		}
	}

	/**
	 * 发送问题提问
	 * 
	 * @param id
	 *            问题id
	 * @param type
	 *            类型
	 * @param title
	 *            标题（课程名称）
	 * @param comment
	 *            评论的内容
	 */
	private void saveReply(final String id, final String type,
			final String title, final String comment) {
		// This task is not cancelled in onDestroy, so onPostExecute returns early once items has
		// been set to null.
		new AsyncTask<QuestionReplyEntity, Void, Message>() {
			@Override
			protected Message doInBackground(QuestionReplyEntity... params) {
				Message message = new Message();
				try {
					responce = appContext.submitCourseQuestion(appContext,
							Util.getstrPrefarence(CourseWendaActivity.this,
									"Uid", ""), Util.getstrPrefarence(
									CourseWendaActivity.this, "jid", ""), id,
							type, title, comment, baseHandler);
					message.what = 0;
				} catch (Exception e) {
					responce = null;
					e.printStackTrace();
				}
				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				if (items == null) {
					return;
				}

				switch (result.what) {
				case 0:
					if (responce == null) {
						ToastUtil.getInstance(CourseWendaActivity.this)
								.showToast("提交失败!");
						break;
					}
					// Only this exact message resets the editor; any other reply leaves it open
					// with no toast.
					if ("操作成功！".equals(responce.getMessage())) {
						con.setText("");
						appContext.clena(cacheKey);
						tiwen.setText(R.string.course_tiwen);
						listview.setVisibility(View.VISIBLE);
						createWenda.setVisibility(View.GONE);
						 items.clear();
						adapter.notifyDataSetChanged();
						listview.setResultSize(-1);
						// After clearing the rows, page 1 is loaded again as a refresh so the new
						// question appears.
						initDataOnLine("1", 0, "1", "20");
					}

					break;
				default:
					break;
				}
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is shifted down by one before indexing items, so position 1 opens
		// items[0].
		showDetail(position - 1);
		currentposition = position - 1;
	}

	private void showDetail(int position) {
		QuestionsEntity obj = items.get(position);
		Intent intent = new Intent(this, WentiPagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", obj);
		bundle.putBoolean("isshow", false);
		intent.putExtra("bundle", bundle);
		bundle.putString("cname", cname);
		startActivity(intent);
	}

	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(this).cancelToast();
		// Cancelling the load and nulling items stops late results from touching the list after
		// the screen is gone.
		if (asyncTask != null && (!asyncTask.isCancelled())) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if (items != null) {
			items.clear();
			items = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press with text in the editor, the text is handed to
		// appContext.savecon under cacheKey and the screen finishes, consuming the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				String text = con.getText().toString();
				if(!Utils.isNullOrEmpty(text)){
					appContext.savecon(con.getText().toString(), cacheKey);
					finish();
					return true;
				}
				
		}
		// Any other back press also finishes, and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
