/*
 * Shows a paged list of questions in one of two modes picked by the "flag" extra: the Q&A for one
 * course (courseName), fetched through AsyncTaskWenda into wendaItems, or the user's own asked or
 * answered questions, fetched through appContext.getCourseQuestion into items. onCreate binds
 * views, reads extras and attaches the matching adapter, then requests page 1. The AutoListView's
 * load and refresh listeners request the next page or page 1 again. Every result goes through
 * showQuestions or showCourseWenda, where state 0 replaces the list and state 1 appends to it. The
 * detail screen can return a new count for one course question, which handler writes into the
 * list.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CourseWendaAdapter;
import com.elberio.cfeduplatform.adapter.QuestionsAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asynctask.AsyncTaskWenda;
import com.elberio.cfeduplatform.entity.CourseWendaEntity;
import com.elberio.cfeduplatform.entity.MyWendaEntity;
import com.elberio.cfeduplatform.entity.QuestionListEntity;
import com.elberio.cfeduplatform.entity.QuestionsEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class MyWendaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout imgBack;
	private TextView title, tiwen, ftv, stv;
	private ImageView arrow;
	private LinearLayout choiseLayout;
	private AutoListView listView;
	private List<MyWendaEntity> data;
	private QuestionsAdapter adapter;
	private CourseWendaAdapter wendaAdapter;
	private List<QuestionsEntity> items;
	private List<CourseWendaEntity> wendaItems;

	private AppContext appContext;
	private int currentposition = -1;
	private QuestionListEntity questionListEntity;
	private String type = "1";// 问答类型：“1”为我提问的，“2”为我解答的。
	/**
	 * True selects course Q&A mode. It is read once from the intent in initData and decides which
	 * list, adapter and loader every later call uses.
	 */
	private boolean flag = false;
	private String courseName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.questions);
		initUI();
		initData();

		// Only one of the two lists exists in each mode, so the first fetch must match the adapter
		// that initData attached.
		if (flag) {
			AsyncTaskWenda asyncTaskWenda = new AsyncTaskWenda(this, listView, true, false);
			asyncTaskWenda.setCallback(new AsyncTaskWenda.WendaListCallback() {

				@Override
				public void callback(int state, int resultSize, QuestionListEntity listEntity) {
					showCourseWenda(state, listEntity);
				}
			});
			asyncTaskWenda.execute(courseName, "1", "0");
		} else {
			// State 0 makes the first page replace any rows and finish as a refresh.
			initDataOnLine(type, 0, "1", "20", true, false);
		}

	}

	private void initUI() {
		imgBack = (RelativeLayout) findViewById(R.id.back_questions);
		title = (TextView) findViewById(R.id.title_questions);
		tiwen = (TextView) findViewById(R.id.tiwen_questions);
		arrow = (ImageView) findViewById(R.id.arrow_questions);
		listView = (AutoListView) findViewById(R.id.questionList_questions);
		choiseLayout = (LinearLayout) findViewById(R.id.choise_question);
		ftv = (TextView) choiseLayout.findViewById(R.id.tiwen_question);
		ftv.setTextColor(getResources().getColor(R.color.blue));
		stv = (TextView) choiseLayout.findViewById(R.id.answer_question);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			// The real extras sit in a nested bundle under "bundle". If the intent has no extras,
			// flag stays false and courseName stays null.
			bundle = bundle.getBundle("bundle");
			flag = bundle.getBoolean("flag");
			courseName = bundle.getString("title");
		}

		// Only course mode shows the ask button. Own-questions mode makes the title open the
		// asked/answered chooser instead.
		if (flag) {
			tiwen.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
			title.setText(R.string.course_wenda);
			tiwen.setOnClickListener(this);
			wendaItems = new ArrayList<CourseWendaEntity>();
			wendaAdapter = new CourseWendaAdapter(this, wendaItems);
			listView.setAdapter(wendaAdapter);
		} else {
			title.setOnClickListener(this);
			ftv.setOnClickListener(this);
			stv.setOnClickListener(this);

			items = new ArrayList<QuestionsEntity>();
			adapter = new QuestionsAdapter(this, items);
			listView.setAdapter(adapter);
		}
		
		// The application object is cast to AppContext because initDataOnLine calls
		// getCourseQuestion on it.
		appContext = (AppContext) getApplicationContext();

		data = new ArrayList<MyWendaEntity>();
		data.add(new MyWendaEntity(getResources().getString(R.string.myAnswer), false));
		data.add(new MyWendaEntity(getResources().getString(R.string.myQuestion), true));

		listView.setOnItemClickListener(this);

		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if (flag) {
					AsyncTaskWenda asyncTaskWenda = new AsyncTaskWenda(MyWendaActivity.this, listView, true, false);
					asyncTaskWenda.setCallback(new AsyncTaskWenda.WendaListCallback() {

						@Override
						public void callback(int state, int resultSize, QuestionListEntity listEntity) {
							showCourseWenda(state, listEntity);
						}
					});
					// Next page number assumes 20 rows per page. For example, 40 loaded rows
					// request page 3.
					asyncTaskWenda.execute(courseName, (wendaItems.size() / 20 + 1) + "", "1");
				} else {
					// State 1 makes showQuestions append the rows and call onLoadComplete.
					loadMoreQuestion(type, 1, (items.size() / 20 + 1) + "", true, false);
				}
			}
		});
		
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if (flag) {
					AsyncTaskWenda asyncTaskWenda = new AsyncTaskWenda(MyWendaActivity.this, listView, false, true);
					asyncTaskWenda.setCallback(new AsyncTaskWenda.WendaListCallback() {

						@Override
						public void callback(int state, int resultSize, QuestionListEntity listEntity) {
							showCourseWenda(state, listEntity);
						}
					});
					asyncTaskWenda.execute(courseName, "1", "0");
				} else {
					// Refresh reloads page 1 of the currently selected type with state 0, so the
					// list is cleared when data arrives.
					refreshQuestionData(0, false, true);
				}
			}
		});

		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_questions:
			finish();
			break;
		case R.id.tiwen_questions:
			// Request code 5 is what onActivityResult checks to reload the course list after a
			// question is submitted.
			Intent intent = new Intent(MyWendaActivity.this, SubmitNewQuestionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", courseName);
			bundle.putInt("type", 1);
			bundle.putString("id", "");
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, 5);
			break;
		case R.id.title_questions:
			// bringToFront keeps the chooser drawn above the list, which shares its parent layout.
			choiseLayout.setVisibility(View.VISIBLE);
			choiseLayout.bringToFront();
			break;
		case R.id.tiwen_question:
			type = "1";
			title.setText(R.string.myAnswer);
			ftv.setTextColor(getResources().getColor(R.color.blue));
			stv.setTextColor(Color.BLACK);
			title.setText(getResources().getString(R.string.myQuestion));
			choiseLayout.setVisibility(View.GONE);
			// Switching type reloads page 1 with state 0, which replaces the other type's rows.
			initDataOnLine(type, 0, "1", "20", true, false);
			break;
		case R.id.answer_question:
			type = "2";
			title.setText(R.string.myQuestion);
			ftv.setTextColor(Color.BLACK);
			stv.setTextColor(getResources().getColor(R.color.blue));
			title.setText(getResources().getString(R.string.myAnswer));
			choiseLayout.setVisibility(View.GONE);
			initDataOnLine(type, 0, "1", "20", true, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 5 means the submit screen returned. Only course mode reloads, by refreshing page 1
		// after resetting the list's result size to -1.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			if (flag) {
				listView.setResultSize(-1);
				AsyncTaskWenda asyncTaskWenda = new AsyncTaskWenda(MyWendaActivity.this, listView, false, true);
				asyncTaskWenda.setCallback(new AsyncTaskWenda.WendaListCallback() {

					@Override
					public void callback(int state, int resultSize, QuestionListEntity listEntity) {
						showCourseWenda(state, listEntity);
					}
				});
				asyncTaskWenda.execute(courseName, "1", "0");
			}
		} else if (requestCode == 10 && resultCode == 10) {
			if (flag) {
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					bundle = bundle.getBundle("bundle");
					// The updated count is applied through handler, not directly, and only when
					// the returned extras are present.
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj = bundle;
					handler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * Runs getCourseQuestion off the UI thread with the stored "Uid" and "jid" preferences, which
	 * default to empty. The result is stored in questionListEntity, and the Message's what says 0
	 * for success or -1 with the AppException as obj.
	 */
	private void initDataOnLine(final String type, final int state, String page, String pagerows, boolean isReadDb,
			final boolean isRefresh) {
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();
				try {
					questionListEntity = appContext.getCourseQuestion(appContext,
							Util.getstrPrefarence(MyWendaActivity.this, "Uid", ""),
							Util.getstrPrefarence(MyWendaActivity.this, "jid", ""), type, page, pagerows, isReadDb,
							isRefresh, baseHandler);
					message.what = 0;

				} catch (AppException e) {
					message.what = -1;
					message.obj = e;
				}
				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// onDestroy sets items to null, so a reply that arrives after the screen is gone
				// is dropped here.
				if (null == items) {
					return;
				}
				switch (result.what) {
				case 0:
					showQuestions(state, questionListEntity);
					break;
				case -1:
					// On failure the list state is updated with zero new rows, then the exception
					// shows its own toast.
					Util.alterListViewState(state, 0, listView);
					if (result.obj instanceof AppException) {
						((AppException) result.obj).makeToast(getApplicationContext());
					}
					break;
				}
			}

		}.execute();
	}

	/**
	 * Accepts the data only when the response message equals the server's success string. An empty
	 * "list" or an empty parsed array counts as zero rows. Otherwise the rows are parsed from JSON
	 * into QuestionsEntity objects.
	 */
	private void showQuestions(int state, QuestionListEntity listEntity) {
		if (listEntity == null || !"参数正确！".equals(listEntity.getMessage())) {
			Util.alterListViewState(state, 0, listView);
			return;
		}
		if ("".equals(listEntity.getList())) {// "list": ""
			Util.alterListViewState(state, 0, listView);
		} else {
			String detailStr = listEntity.getList();
			List<QuestionsEntity> questions = FastJsonTool.getObjects(detailStr,
					QuestionsEntity.class);

			if (questions.size() > 0) {
				// State 0 is a first load or refresh, so old rows are dropped before the new page
				// is added.
				if (state == 0) {
					items.clear();
				}
				items.addAll(questions);
				adapter.notifyDataSetChanged();
				Util.alterListViewState(state, questions.size(), listView);
			} else {
				Util.alterListViewState(state, 0, listView);
			}
		}
		// Each path, including an early return, updates the list state. Only this tail ends the
		// loading or refreshing indicator.
		if (state == 1) {
			listView.onLoadComplete();
		} else if (state == 0) {
			listView.onRefreshComplete();
		}

	}

	/**
	 * Message 1 carries the bundle from the detail screen. The entity at "position" gets the new
	 * count as a string and is put back at the same index. Then the adapter is notified so the row
	 * redraws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int id = msg.what;
			switch (id) {
			case 1:
				Bundle bundle = (Bundle) msg.obj;
				final int count = bundle.getInt("count");
				final int position = bundle.getInt("position");
				CourseWendaEntity entity = wendaItems.get(position);
				entity.setCount(count + "");
				wendaItems.remove(position);
				wendaItems.add(position, entity);
				wendaAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Same flow as showQuestions, applied to the course list, with rows parsed as
	 * CourseWendaEntity.
	 */
	private void showCourseWenda(int state, QuestionListEntity listEntity) {
		if (listEntity == null || !"参数正确！".equals(listEntity.getMessage())) {
			Util.alterListViewState(state, 0, listView);
			return;
		}
		if ("".equals(listEntity.getList())) {// "list": ""
			Util.alterListViewState(state, 0, listView);
		} else {
			String detailStr = listEntity.getList();
			List<CourseWendaEntity> questions = FastJsonTool.getObjects(detailStr,
					CourseWendaEntity.class);

			if (questions.size() > 0) {
				if (state == 0) {
					wendaItems.clear();
				}
				wendaItems.addAll(questions);
				wendaAdapter.notifyDataSetChanged();
				Util.alterListViewState(state, questions.size(), listView);
			} else {
				Util.alterListViewState(state, 0, listView);
			}
		}
		if (state == 1) {
			listView.onLoadComplete();
		} else if (state == 0) {
			listView.onRefreshComplete();
		}
	}

	/**
	 * The first argument is passed as the question type, not a course id, and page size stays at
	 * 20.
	 */
	private void loadMoreQuestion(String cid, int state, String page, boolean isReadDb, boolean isRefresh) {
		initDataOnLine(cid, state, page, "20", isReadDb, isRefresh);
	}

	private void refreshQuestionData(int state, boolean isReadDb, boolean isRefresh) {
		initDataOnLine(type, state, "1", "20", isReadDb, isRefresh);
	}

	/**
	 * Sends the clicked entity as a Serializable with the mode and course name. It opens with
	 * request code 10, so onActivityResult can apply a changed count at the same position.
	 */
	private void showDetail(int position) {
		Intent intent = new Intent(MyWendaActivity.this, WentiPagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshow", flag);
		bundle.putString("cname", courseName);
		bundle.putInt("position", position);
		if (!flag) {
			bundle.putSerializable("entity", items.get(position));
		} else {
			bundle.putSerializable("entity", wendaItems.get(position));
		}
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, 10);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are shifted by one from the data index. With 3 rows, positions 1 to 3
		// open rows 0 to 2, and position 4, past the last row, is ignored.
		if (flag) {
			if (position - 1 == wendaItems.size()) {
				return;
			}
			showDetail(position - 1);
			currentposition = position - 1;
		} else {
			if (position - 1 == items.size()) {
				return;
			}
			showDetail(position - 1);
			currentposition = position - 1;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any pending toast is cancelled so it does not stay on screen after the activity closes.
		ToastUtil.getInstance(this).cancelToast();
		// Both lists are set to null so that late async callbacks, for example the check in
		// onPostExecute, can detect the closed screen.
		if (null != items) {
			items.clear();
			items = null;
		}
		
		if (null != wendaItems) {
			wendaItems.clear();
			wendaItems = null;
		}
	}
}
