/*
 * Lists field practice courses in an AutoListView, fetching pages from AppContext.getCourseList on
 * an AsyncTask with fixed request arguments. onCreate, pull-to-refresh and load-more all call
 * initDataOnLine, whose Message.what status (0 refresh, 1 load-more, -1 error) decides whether
 * fieldArrayList is replaced, extended or left alone. pageNo tracks the last requested load-more
 * page. Tapping a row wraps the practice into a course and a chapter and opens
 * FreeCourseOperateActivity.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.operate.FreeCourseOperateActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CourseListAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.FieldPractice;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;

public class FieldPracticeCourseListActivity extends BaseActivity implements
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private FrameLayout freeTopBack;
	private TextView freeTopTitle;
	private AppContext appContextp;
	

	private AutoListView courseList;
	private TextView freeTopButtn;
	
	/**
	 * After each change it is handed the same fieldArrayList through data().
	 */
	CourseListAdapter adapter;

	/**
	 * Owned by the activity; refresh replaces its contents and load-more extends them, while the
	 * list object itself stays the same.
	 */
	ArrayList<FieldPractice> fieldArrayList = new ArrayList<FieldPractice>();

	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courselist);
		initView();

		getIntent().getSerializableExtra("FC_NAME");
		
		initDate();
		// First load: page 1 with status 0, so it replaces the list; unlike onRefresh it passes
		// isRefresh false.
		initDataOnLine("103693", "9830","158", "1091", "1", false, false, 0);
		initOnClick();
	}

	private void initView() {
		freeTopBack = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		freeTopTitle = (TextView) findViewById(R.id.hand_textView1_name);
		freeTopButtn = (TextView) findViewById(R.id.hand_textView1_action);
		courseList = (AutoListView) findViewById(R.id.freecourse_listView);
		adapter = new CourseListAdapter(this);
		courseList.setAdapter(adapter);
		courseList.setOnRefreshListener(this);
		courseList.setOnLoadListener(this);
	}

	private void initDate() {
		appContextp= (AppContext) getApplicationContext();
		
		freeTopTitle.setText("\u8bfe\u7a0b\u5217\u8868");

		freeTopButtn.setVisibility(View.GONE);

	
	}

	private void initOnClick() {
		freeTopBack.setOnClickListener(this);
		courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the last position is the list footer
				if (fieldArrayList == null || fieldArrayList.size() == 0
						|| position == fieldArrayList.size() + 1) {
					return;
				}
				// Positions are one-based here: with 5 rows, positions 1 to 5 map to indexes 0 to
				// 4.
				FieldPractice field = fieldArrayList.get(position - 1);
				Intent intent = new Intent(
						FieldPracticeCourseListActivity.this,
						FreeCourseOperateActivity.class);
				
				// The training screen reads the practice as its course (plan pid) and its chapter (id).
				CourseEntity_New course = new CourseEntity_New();
				// pid must hold a decimal integer for parseInt.
				course.setPlanid(Integer.parseInt(field.getPid()));
				course.setCoursename(field.getCoursename());
				FreeCourseEntity chapter = new FreeCourseEntity();
				chapter.setId(field.getId());
				chapter.setCdetailtitle(field.getCoursename());
				chapter.setBewrite(field.getCourseinfo());
				Bundle bundle = new Bundle();
				bundle.putSerializable("firstData", course);
				bundle.putSerializable("secondData", chapter);
				// The same chapter object is passed under both the second and third keys.
				bundle.putSerializable("thirdData", chapter);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void initDataOnLine(final String chapterid ,final String uid, final String jid,
			final String pid, final String page, final boolean isReadDb,
			final boolean isRefresh, final int statce) {
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					// baseHandler comes from BaseActivity and is handed to the cache call.
					ArrayList<FieldPractice> ArrayList = appContextp
							.getCourseList(appContextp, chapterid, uid, jid, pid,
									page, isReadDb, isRefresh, baseHandler);
					msg.what = statce;
					msg.obj = ArrayList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// On error obj holds the exception, so the page falls back to an empty list and
				// setResultSize gets 0.
				ArrayList<FieldPractice> resultlist = msg.obj instanceof ArrayList
						? (ArrayList<FieldPractice>) msg.obj
						: new ArrayList<FieldPractice>();
				switch (msg.what) {
				case -1:
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(appContextp);
					}
					if (statce == 1) {
						// Undoes the increment made in onLoad, so the next load-more asks for the
						// same page again.
						pageNo = pageNo - 1;
						courseList.onLoadComplete();
					} else {
						courseList.onRefreshComplete();
					}
					break;

				case 0:
					// refresh
					fieldArrayList.clear();
					fieldArrayList.addAll(resultlist);
					// Refresh replaces all rows with the new page before the adapter is told.
					adapter.data(fieldArrayList);
					courseList.onRefreshComplete();
					break;
				case 1:
					// load more
					courseList.onLoadComplete();
					fieldArrayList.addAll(resultlist);
					adapter.data(fieldArrayList);
					break;
				}
				// Receives only this page's size, not the list total.
				courseList.setResultSize(resultlist.size());
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hand_beck_LinearLayout:
			FieldPracticeCourseListActivity.this.finish();
			break;

		}
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		// Always requests page 1 with status 0, matching the reset pageNo; a refresh asks the
		// server again rather than the cache.
		initDataOnLine("103693", "9830","158", "1091","1", false, true, 0);
	}

	@Override
	public void onLoad() {
		// Counts up on every load and steps back when that load fails. After two loads, page 3 is
		// requested.
		pageNo = pageNo + 1;
		initDataOnLine("103693", "9830", "158","1091", pageNo + "", false, false, 1);
	}
}
