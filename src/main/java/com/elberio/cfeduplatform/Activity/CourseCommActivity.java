/*
 * Shows the comments for one course in a paged pull-to-refresh list, and lets the user delete a
 * comment or open a screen to write a new one. The title, cid and pid arrive in a nested "bundle"
 * extra; onCreate binds the views, wires the listeners and then refreshes page 1. Refresh and
 * load-more both go through initDataOnline, which runs AsyncTaskCourseComm and hands a successful
 * result to showComments; showComments fills items and advances loadedPage. A delete runs on its
 * own background task after a confirmation dialog, and a successful return from the submit screen
 * starts a fresh refresh.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CommentAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskCourseComm;
import com.elberio.cfeduplatform.entity.CommentEntity;
import com.elberio.cfeduplatform.entity.CommentListEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class CourseCommActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private RelativeLayout back;
	private TextView newComment;
	private AutoListView listView;
	private AppContext appContext;
	private CommentAdapter adapter;
	private String title;
	/**
	 * cid and pid are not sent with the list fetch; they are only passed to the delete call and to
	 * the submit screen.
	 */
	private int cid;
	private int pid;
	/**
	 * Shared with the adapter, so each change here is followed by notifyDataSetChanged.
	 */
	private List<CommentEntity> items;
	private AsyncTaskCourseComm courseComm;
	/**
	 * Counts the pages since the last refresh that returned at least one comment; load-more asks
	 * for loadedPage + 1.
	 */
	private int loadedPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		initUI();
		initData();
		setOnlistener(listView);
		// A state of 0 means a refresh that replaces the list, and 1 means a load-more that
		// appends to it; the first load is a refresh of page 1.
		initDataOnline(0, 1, title, listView, false, true);
	}

	private void initUI() {
		back = (RelativeLayout) findViewById(R.id.back_comments);
		listView = (AutoListView) findViewById(R.id.comment_listview);
		listView.setDivider(null);
		newComment = (TextView) findViewById(R.id.submitComment_comments);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bundle=bundle.getBundle("bundle");
			title = bundle.getString("title");
			cid = bundle.getInt("cid");
			pid = bundle.getInt("pid");
		}
		appContext = (AppContext) getApplicationContext();
		items = new ArrayList<CommentEntity>();
		adapter = new CommentAdapter(this, items);
		listView.setAdapter(adapter);
		back.setOnClickListener(this);
		newComment.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void setOnlistener(final AutoListView listView) {
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// The next page follows the last page loaded, so removing comments does not
				// move it back.
				initDataOnline(1, loadedPage + 1, title, listView, true,
						false);
			}
		});
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initDataOnline(0, 1, title, listView, false, true);
			}
		});
      // The adapter reports the comment id and the row position of the comment to delete; both go
      // to the confirmation dialog.
      adapter.setCallback(new CommentAdapter.CommCallback() {
		@Override
		public void deleteComm(int commId,int position) {
			showLoging(CourseCommActivity.this, commId, position);
		}
      });
	}

	/**
	 * The task receives the course title and the page number as strings, in that order. Any
	 * exception or a false flag only resets the list state with a count of 0, so the list's
	 * contents stay as they were.
	 */
	private void initDataOnline(final int state, final int page,
			String courseType, final AutoListView lv, boolean isReadDb,
			boolean isRefresh) {
		// Cancelling the running fetch first keeps a single fetch in courseComm, so a refresh
		// started during a load-more replaces it.
		if (courseComm != null && !courseComm.isCancelled()) {
			courseComm.cancel(true);
			courseComm = null;
		}
		courseComm = new AsyncTaskCourseComm(this, isReadDb, isRefresh);
		courseComm.setCallback(new AsyncTaskInterface() {
			@Override
			public void callback(boolean flag, Object obj, AppException e) {
				if (e != null) {
					e.makeToast(getApplicationContext());
					Util.alterListViewState(state, 0, lv);
				} else if (flag) {
					showComments(state, (CommentListEntity) obj);
				} else {
					Util.alterListViewState(state, 0, lv);
				}
			}
		});
		courseComm.execute(
				new String[] { courseType, new StringBuilder(String.valueOf(page)).toString() });
	}

	/**
	 * The list changes only when the server message equals this exact text. A refresh clears the
	 * items first, so an empty list string or an empty page then leaves the list empty.
	 */
	private void showComments(int state, CommentListEntity listEntity) {
		if (listEntity!=null) {
			if ("参数正确！".equals(listEntity.getMessage())) {
				String detailStr = listEntity.getList();
				// Example: a refresh that returns 10 comments clears items, sets loadedPage to 0
				// and then to 1, so the next load-more asks for page 2.
				if (state == 0) {
					items.clear();
					loadedPage = 0;
					adapter.notifyDataSetChanged();
				}
				if (!"".equals(detailStr)) {
					List<CommentEntity> comm = FastJsonTool.getObjects(detailStr,
							CommentEntity.class);
					if (comm.size() > 0) {
						items.addAll(comm);
						loadedPage++;
						adapter.notifyDataSetChanged();
						// Only this branch passes a nonzero count, the number of comments just
						// added; every other outcome passes 0.
						Util.alterListViewState(state, comm.size(), listView);
					} else {
						Util.alterListViewState(state, 0, listView);
					}
				} else {
					Util.alterListViewState(state, 0, listView);
				}
				if (state == 1)
					listView.onLoadComplete();
				else if (state == 0)
					listView.onRefreshComplete();
			} else {
				Util.alterListViewState(state, 0, listView);
			}
		} else {
			Util.alterListViewState(state, 0, listView);
		}
	}
	
	/**
	 * Only confirm starts the delete, and it sends the activity's cid and pid as strings; cancel
	 * does nothing.
	 */
	public void showLoging(Context context,final int id,final int position) {
		final PublicDialog dialog = new PublicDialog(CourseCommActivity.this, "确认删除？",
				"确定", "取消", false, 2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {

			@Override
			public void confirm() {
				deleteComm(id, position,new StringBuilder(String.valueOf(cid)).toString(),new StringBuilder(String.valueOf(pid)).toString());
			}

			@Override
			public void cancle() {
			}
		});
	}
	
	/**
	 * position is the index the row had when the dialog was opened; the comment found there on
	 * confirm is the one removed when the delete returns, wherever it then sits.
	 */
	private void deleteComm(final int id,final int position,final String cid, final String pid) {
		final CommentEntity target = items.get(position);
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				// message.what is set to 0 in every case; obj holds the server reply, or stays
				// null if the call throws.
				Message message = new Message();
				SimpleEntity obj;
				try {
					obj = appContext.deleteCourseComment(appContext, 
							new StringBuilder(String.valueOf(id)).toString(), cid, pid, baseHandler);
					message.obj = obj;
				} catch (AppException e) {
					e.printStackTrace();
				}
				message.what = 0;
				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {
				case 0:
					// A null reply, from a thrown call, leaves the list as it is.
					if (result.obj != null) {
						// The comment is removed only when the reply message equals this exact
						// text; any other text shows a failure toast.
						if ("操作正确！".equals(((SimpleEntity) result.obj).getMessage())) {
							items.remove(target);
							adapter.notifyDataSetChanged();
						} else {
							ToastUtil.getInstance(CourseCommActivity.this).showToast("删除失败!");
						}
					}
					break;
				}
			}
		}.execute();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_comments:
			finish();
			break;
		// Passes cid, pid and title in the same nested "bundle" layout that initData reads, and
		// uses request code 0.
		case R.id.submitComment_comments:
			Intent intent = new Intent();
			intent.setClass(CourseCommActivity.this, SubmitNewCommActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("cid", cid);
			bundle.putInt("pid", pid);
			bundle.putString("title", title);
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, 0);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK clears the adapter's data, sets the list's result size
		// to -1 and reloads page 1 as a refresh.
		if (resultCode==RESULT_OK) {
			adapter.deleteData();
			listView.setResultSize(-1);
			initDataOnline(0, 1, title, listView, false, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any list fetch that is still pending, so its result does not arrive after the
		// screen is gone.
		if (courseComm != null && !courseComm.isCancelled()) {
			courseComm.cancel(true);
			courseComm = null;
		}
	}
	
}
