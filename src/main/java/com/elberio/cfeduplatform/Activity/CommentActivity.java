package com.elberio.cfeduplatform.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CommentAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CommentEntity;
import com.elberio.cfeduplatform.entity.CommentListEntity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程评论页面
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView newComment;
	private AutoListView listView;
	private RelativeLayout back;
	private List<CommentEntity> items;
	private CommentAdapter adapter;
	private AppContext appContext;
	private CommentListEntity listEntity;
	private CourseEntity_New courseEntity;
	private int loadedPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		initUI();
		initData();
		// The first load uses state 0 (replace the list), page "1", 20 rows, no local store, and
		// marks it as a refresh.
		initDataOnLine(0, "1", "20", false, true);
		
	}
	private void initUI() {
		back = (RelativeLayout) findViewById(R.id.back_comments);
		listView = (AutoListView) findViewById(R.id.comment_listview);
		listView.setDivider(null);
		newComment = (TextView) findViewById(R.id.submitComment_comments);
		newComment.setVisibility(View.GONE);
	}
	
	private void initData() {
		appContext = (AppContext) getApplicationContext();
		items = new ArrayList<CommentEntity>();
		adapter = new CommentAdapter(this, items);
		adapter.setCallback(new CommentAdapter.CommCallback() {
			@Override
			public void deleteComm(int commId, int position) {
				showLoging(CommentActivity.this, commId, position, "", "");
			}
		});
		listView.setAdapter(adapter);
		//加载下一页数据
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
                // The next page follows the last page loaded, so removing comments does not
                // move it back.
                loadMoreComment(1,(loadedPage+1)+"");
			}
		});
		//刷新，重新加载下第一页数据
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
                // State 0 clears the list before the first page is added back.
                refreshCommentData(0);
			}
		});
		back.setOnClickListener(this);
		newComment.setOnClickListener(this);
	}
	
	
	@Override
	public String toString() {
		return "CommentActivity [newComment=" + newComment + ", listView=" + listView + ", back=" + back + ", items="
				+ items + ", adapter=" + adapter + ", appContext=" + appContext + ", listEntity=" + listEntity
				+ ", courseEntity=" + courseEntity + "]";
	}
	private void loadMoreComment(int state,String page){
		// Load-more reads with isReadDb true and isRefresh false, the reverse of a refresh.
		initDataOnLine(state, page, "20", true, false);
	}
	private void refreshCommentData(int state){
		initDataOnLine(state, "1", "20", false, true);
	}
	/**
	 * state selects how results merge: 0 replaces the list and ends a refresh, and 1 appends and
	 * ends a load-more.
	 */
	private void initDataOnLine(final int state,final String page,final String pagerows,final boolean isReadDb,final boolean isRefresh){
		new AsyncTask<Void,Void,Message>(){

			@Override
			protected Message doInBackground(Void... arg0) {
				Message message = new Message();
				try {
					// listEntity is a field written on the worker thread and read in
					// onPostExecute. If the call throws, it is set to null, and
					// showComments still runs because what is always 0.
					listEntity = appContext.getMyComments(appContext,Util.getstrPrefarence(CommentActivity.this,"Uid",""), 
							Util.getstrPrefarence(CommentActivity.this,"jid",""), page , pagerows, isReadDb, isRefresh,baseHandler);
				} catch (Exception e) {
					e.printStackTrace();
					listEntity = null;
				}
				message.what = 0;
				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {
				case 0:
					showComments(state,listEntity);
					break;
				default:
					break;
				}
			}
			
		}.execute();
	}
	
	/**
	 * 网络删除评论
	 */
	private void deleteComm(final int id,final int position,final String cid,final String pid){
		final CommentEntity target = items.get(position);
		new AsyncTask<Void,Void,Message>(){

			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();
				try {
					SimpleEntity obj = appContext.deleteCourseComment(appContext, id+"", cid, pid, baseHandler);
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
				if(items == null){
					return;
				}
				switch (result.what) {
				case 0:
					if(result.obj!=null){
						// A comment is removed only when the server message matches this exact
						// text. A null result, as after an exception, shows nothing.
						if("操作正确！".equals(((SimpleEntity)result.obj).getMessage())){
							// The comment found at position on confirm is removed, wherever it
							// now sits.
							items.remove(target);
							adapter.notifyDataSetChanged();
						}else{
							ToastUtil.getInstance(CommentActivity.this).showToast("删除失败!");
						}
					}
					break;
				default:
					break;
				}
			}
			
		}.execute();
	}
	/**
	 * 评论数据展示
	 * @param listEntity
	 */
	private void showComments(final int state,CommentListEntity listEntity){
		if(items == null){
			return;
		}
		if(listEntity!=null){
			// Results are shown only when the message equals this text.
			if("参数正确！".equals(listEntity.getMessage())){
				String detailStr = listEntity.getList();
				// Only a refresh clears the list; a load-more appends.
				if(state==0){
					items.clear();
					loadedPage = 0;
					adapter.notifyDataSetChanged();
				}
				if(!"".equals(detailStr)){
					List<CommentEntity> comm = FastJsonTool.getObjects(detailStr, CommentEntity.class);
					// An empty page and an empty list string both report 0 rows to
					// alterListViewState.
					if(comm.size()>0){
						items.addAll(comm);
						loadedPage++;
						adapter.notifyDataSetChanged();
						Util.alterListViewState(state, comm.size(),listView);
					}else{
						Util.alterListViewState(state, 0,listView);
					}
				}else{
					Util.alterListViewState(state, 0,listView);
				}
				if(state==1){
					listView.onLoadComplete();
				}else if(state==0){
					listView.onRefreshComplete();
				}
				
			}else{
				Util.alterListViewState(state, 0,listView);
			}
		}else{
			Util.alterListViewState(state, 0, listView);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. On it, the adapter data is dropped and the first page is
		// reloaded.
		if(resultCode==-1){
			adapter.deleteData();
			listView.setResultSize(-1);
			initDataOnLine(0, "1", "20", false, true);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回
		case R.id.back_comments:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	public void showLoging(Context context,final int id,final int position,final String cid,final String pid)
	{
		PublicDialog dialog = new PublicDialog(CommentActivity.this, "确认删除？", "确定", "取消", false, 2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			
			@Override
			public void confirm() {
				deleteComm(id,position,cid,pid);
			}

			@Override
			public void cancle() {
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(items != null)
		{
			items.clear();
			// items is set to null here, so any code that runs afterwards and touches it must
			// check for null.
			items = null;
		}
		
	}
	
}
