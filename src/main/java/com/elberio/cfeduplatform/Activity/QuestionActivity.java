/*
 * Lists the user's entries in one of two modes in a paged, pull-to-refresh list, with a drop-down
 * of two labels to switch modes. The type field holds the mode ("1" or "2") and is sent with every
 * fetch. initDataOnLine calls appContext.getCourseQuestion on a background thread for 20 rows per
 * page and hands the reply to showQuestions, where state 0 replaces items and state 1 appends to
 * it. Tapping a row opens WentiPagerActivity, but only in mode "1".
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.QuestionsAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.MyWendaEntity;
import com.elberio.cfeduplatform.entity.QuestionListEntity;
import com.elberio.cfeduplatform.entity.QuestionsEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class QuestionActivity extends BaseActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	private RelativeLayout imgBack;
	private TextView title, ftv, stv;
	private LinearLayout choiseLayout;
	/**
	 * Mode sent to the server: the ftv label sets "1" and the stv label sets "2", and load-more
	 * and refresh reuse whatever value is current.
	 */
	private String type = "1";
	private AutoListView listView;
	private AppContext appContext;
	private List<QuestionsEntity> items;
	private List<MyWendaEntity> data;
	private QuestionsAdapter adapter;
	/**
	 * Index in items of the last opened row, -1 until a row is tapped.
	 */
	private int currentposition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questions);
		initUI();
		initData();
		// Initial load: mode "1", state 0, page "1", 20 rows.
		initDataOnLine(type, 0, "1", "20");

	}

	private void initUI() {
		imgBack = (RelativeLayout) findViewById(R.id.back_questions);
		title = (TextView) findViewById(R.id.title_questions);
		listView = (AutoListView) findViewById(R.id.questionList_questions);
		choiseLayout = (LinearLayout) findViewById(R.id.choise_question);
		ftv = (TextView) choiseLayout.findViewById(R.id.tiwen_question);
		// ftv starts highlighted to match the initial mode "1".
		ftv.setTextColor(getResources().getColor(R.color.blue));
		stv = (TextView) choiseLayout.findViewById(R.id.answer_question);

	}

	private void initData() {

		appContext = (AppContext) getApplicationContext();

		items = new ArrayList<QuestionsEntity>();
		data = new ArrayList<MyWendaEntity>();
		data.add(new MyWendaEntity(getResources().getString(R.string.myAnswer),
				false));
		data.add(new MyWendaEntity(
				getResources().getString(R.string.myQuestion), true));

		adapter = new QuestionsAdapter(QuestionActivity.this, items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		// The page is items.size() / 20 + 1. For example, 0 items give page 1, and both 20 and 25
		// items give page 2.
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// 获取更多
				loadMoreQuestion(type, 1, (items.size() / 20 + 1) + "");
			}
		});

		// Refresh keeps the current mode and restarts at page 1 with state 0.
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				refreshQuestionData(0);
			}
		});

		imgBack.setOnClickListener(this);
		title.setOnClickListener(this);
		ftv.setOnClickListener(this);
		stv.setOnClickListener(this);
	}

	private void refreshQuestionData(final int state) {
		initDataOnLine(type, state, "1", "20");
	}

	private void showDetail(final int position) {
		QuestionsEntity entity = items.get(position);
		Intent intent = new Intent(QuestionActivity.this,
				WentiPagerActivity.class);
		Bundle bundle = new Bundle();
		// The entity goes under key "entity" inside the extra named "bundle"; isshow false marks a
		// QuestionsEntity.
		bundle.putSerializable("entity", entity);
		bundle.putBoolean("isshow", false);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_questions:
			finish();
			break;
		// Tapping the title shows the mode picker above the list.
		case R.id.title_questions:
			choiseLayout.setVisibility(View.VISIBLE);
			choiseLayout.bringToFront();
			break;

		// Each mode button sets type, swaps the highlight, hides the picker and reloads page 1
		// with state 0 so the list is replaced; the second setText decides the shown title.
		case R.id.tiwen_question:
			type = "1";
			title.setText(R.string.myAnswer);
			ftv.setTextColor(getResources().getColor(R.color.blue));
			stv.setTextColor(Color.BLACK);
			title.setText(getResources().getString(R.string.myQuestion));
			choiseLayout.setVisibility(View.GONE);
			initDataOnLine(type, 0, "1", "20");
			break;
		case R.id.answer_question:
			type = "2";
			title.setText(R.string.myQuestion);
			ftv.setTextColor(Color.BLACK);
			stv.setTextColor(getResources().getColor(R.color.blue));
			title.setText(getResources().getString(R.string.myAnswer));
			choiseLayout.setVisibility(View.GONE);
			initDataOnLine(type, 0, "1", "20");
			break;
		}
	}

	private void initDataOnLine(final String type, final int state,
			final String page, final String pagerows) {
		// Tasks are neither kept nor cancelled. Each one passes its own result to its
		// onPostExecute in the returned message.
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... arg0) {
				Message message = new Message();
				try {

					message.obj = appContext.getCourseQuestion(
							appContext,
							Util.getstrPrefarence(QuestionActivity.this, "Uid",
									""),
							Util.getstrPrefarence(QuestionActivity.this, "jid",
									""), type, page, pagerows, false, true,
							baseHandler);
					message.what = 0;
				} catch (AppException e) {
					message.what = -1;
					message.obj = e;
				}
				return message;
			}

			// On failure the list state is updated as if zero rows arrived and the exception shows
			// a toast. On success the reply is shown only if it is non-null and items has not been
			// set to null by onDestroy.
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {

				case -1:
					Util.alterListViewState(state, 0, listView);
					if (result.obj instanceof AppException) {
						((AppException) result.obj)
								.makeToast(getApplicationContext());
					}
					break;
				case 0:
					QuestionListEntity listEntity = (QuestionListEntity) result.obj;
					if (listEntity != null && items != null) {
						showQuestions(state, listEntity);
					}
					break;

				}
			}
		}.execute();
	}

	/**
	 * Only a reply whose message equals the expected success text is used. An empty list string or
	 * an empty parse result means zero rows, and for state 0 items is cleared only when new rows
	 * arrived. The completion callbacks run for state 1 or 0 only when the message matched.
	 */
	private void showQuestions(int state, QuestionListEntity listEntity) {
		if (listEntity != null
				&& "参数正确！".equals(listEntity.getMessage())) {
			if("".equals(listEntity.getList())){
				Util.alterListViewState(state, 0, listView);
			}
			else{
				String detailStr = listEntity.getList();
				List<QuestionsEntity> questions = FastJsonTool
						.getObjects(detailStr, QuestionsEntity.class);
				if (questions.size() > 0) {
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
			if (state == 1) {

				listView.onLoadComplete();
			} else if (state == 0) {

				listView.onRefreshComplete();
			}

		} else {

			Util.alterListViewState(state, 0, listView);
		}

	}

	/**
	 * cid is passed as the type argument, so the caller gives the current mode.
	 */
	private void loadMoreQuestion(final String cid, final int state,
			final String page) {
		initDataOnLine(cid, state, page, "20");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position - 1 is the item index; the row just past the last item is skipped, and rows
		// open only in mode "1".
		if (position - 1 != items.size()) {

			if ("1".equals(type)) {
				showDetail(position - 1);
				currentposition = position - 1;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		final ToastUtil toastUtil = ToastUtil.getInstance(this);
		toastUtil.cancelToast();
		// items becomes null, which the success branch of initDataOnLine checks, so a late reply
		// is dropped.
		if (items != null) {
			items.clear();
			items = null;
		}
		if (data != null) {
			data.clear();
			data = null;
		}
	}

}
