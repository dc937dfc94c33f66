package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.SubmitNewCommActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CommentAdapter;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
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
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments tab of the free course: lists the course's comments (title, cid and pid from the
 * arguments) 20 a page, deletes one on request and opens the form for a new one.
 */
public class FreeCourseCommentFragment extends BaseFragment {
	private SuperListView listview;
	private CommentAdapter adapter;
	private List<CommentEntity> items;
	private AppContext appContext;
	private AsyncTaskCourseComm courseComm;
	private String title;
	private int cid;
	private int pid;
	private int loadedPage;

	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 设置网络方式
				Util.setNetworkMethod(getActivity());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.free_course_comments, null);
		initWidget(view);
		listview.startAnimation();
		initData();
		setOnlistener(listview.getAutoListView());
		initDataOnline(0, 1, false, true);
		return view;
	}

	@Override
	protected void initWidget(View view) {
		listview = (SuperListView) view.findViewById(R.id.comment_superlistview);
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			title = bundle.getString("title");
			cid = bundle.getInt("cid");
			pid = bundle.getInt("pid");
		}
		appContext = (AppContext) getActivity().getApplicationContext();
		items = new ArrayList<CommentEntity>();
		adapter = new CommentAdapter(getActivity(), items);
		listview.setAdapter(adapter);
		listview.setCallBack(new SuperListView.SuperListViewCallBack() {
			@Override
			public void reload() {
				listview.startAnimation();
				initDataOnline(0, 1, false, true);
			}
		});
	}

	private void setOnlistener(AutoListView lv) {
		lv.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// The next page follows the last page loaded, so removing comments does not move it
				// back.
				initDataOnline(1, loadedPage + 1, true, false);
			}
		});
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initDataOnline(0, 1, false, true);
			}
		});
		adapter.setCallback(new CommentAdapter.CommCallback() {
			@Override
			public void deleteComm(int commId, int position) {
				showLoging(commId, position);
			}
		});
	}

	/**
	 * state 0 replaces the list with page 1, state 1 appends the next page. Only the newest fetch
	 * is kept.
	 */
	private void initDataOnline(final int state, int page, boolean isReadDb, boolean isRefresh) {
		if (courseComm != null && !courseComm.isCancelled()) {
			courseComm.cancel(true);
			courseComm = null;
		}
		courseComm = new AsyncTaskCourseComm(getActivity(), isReadDb, isRefresh);
		courseComm.setCallback(new AsyncTaskInterface() {
			@Override
			public void callback(boolean flag, Object obj, AppException e) {
				if (getActivity() == null) {
					return;
				}
				if (e != null) {
					e.makeToast(getActivity().getApplicationContext());
					Util.alterListViewState(state, 0, listview.getAutoListView());
					listview.stopAnimation(2);
				} else {
					showComments(state, (CommentListEntity) obj);
				}
			}
		});
		courseComm.execute(new String[] { title, String.valueOf(page) });
	}

	private void showComments(int state, CommentListEntity listEntity) {
		if (listEntity != null && "参数正确！".equals(listEntity.getMessage())) {
			String detailStr = listEntity.getList();
			List<CommentEntity> comm = null;
			if (detailStr != null && !"".equals(detailStr)) {
				comm = FastJsonTool.getObjects(detailStr, CommentEntity.class);
			}
			if (comm != null && comm.size() > 0) {
				if (state == 0) {
					items.clear();
					loadedPage = 0;
				}
				items.addAll(comm);
				loadedPage++;
				adapter.notifyDataSetChanged();
				Util.alterListViewState(state, comm.size(), listview.getAutoListView());
			} else {
				Util.alterListViewState(state, 0, listview.getAutoListView());
			}
			if (state == 1) {
				listview.onLoadComplete();
			} else {
				listview.onRefreshComplete();
			}
		} else {
			Util.alterListViewState(state, 0, listview.getAutoListView());
		}
		// Shows the list, or the empty view when there is no comment.
		listview.stopAnimation(1);
	}

	private void showLoging(final int id, final int position) {
		PublicDialog dialog = new PublicDialog(getActivity(), "确认删除？", "确定", "取消", false, 2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			@Override
			public void confirm() {
				deleteComm(id, position);
			}

			@Override
			public void cancle() {
			}
		});
	}

	/**
	 * The comment at position is taken when the delete starts, so a refresh or load-more before
	 * the reply cannot change which row is removed.
	 */
	private void deleteComm(final int id, final int position) {
		final CommentEntity comment = items.get(position);
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();
				try {
					message.obj = appContext.deleteCourseComment(appContext, String.valueOf(id),
							String.valueOf(cid), String.valueOf(pid), baseHandler);
				} catch (AppException e) {
					e.printStackTrace();
				}
				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				if (result.obj != null && getActivity() != null) {
					if ("操作正确！".equals(((SimpleEntity) result.obj).getMessage())) {
						items.remove(comment);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.getInstance(getActivity()).showToast("删除失败!");
					}
				} else if (getActivity() != null) {
					ToastUtil.getInstance(getActivity()).showToast("删除失败!");
				}
			}
		}.execute();
	}

	/**
	 * 发表评论：打开评论表单，提交成功后从第1页重新加载
	 */
	public void addNewComment() {
		Intent intent = new Intent(getActivity(), SubmitNewCommActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("cid", cid);
		bundle.putInt("pid", pid);
		bundle.putString("title", title);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			adapter.deleteData();
			loadedPage = 0;
			listview.setResultSize(-1);
			initDataOnline(0, 1, false, true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (courseComm != null && !courseComm.isCancelled()) {
			courseComm.cancel(true);
			courseComm = null;
		}
		ToastUtil.getInstance(getActivity()).cancelToast();
	}
}
