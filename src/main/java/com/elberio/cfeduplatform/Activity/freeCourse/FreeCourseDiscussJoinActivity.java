/*
 * Provides the form for posting a new discussion topic with a title and a description. Each text
 * field's EditTextWatcher reports a flag. The header's submit action is enabled, and shown in the
 * active colour, only while both latest flags are true. Submitting checks for empty input,
 * disables the button and posts in an AsyncTask through AppContext.submitDiscuss. On success the
 * screen sets result 2003 and finishes, which the caller uses to reload its list.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.SubDiscussEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.EditTextWatcher;

/**
 *	 功能描述：添加评议类,包括状态检查和状态处理
 *	 pid -- 计划id
 *	 jid -- jid
 *	 chapterid -- 知识点id
 *	 uid -- 用户id
 *	 title -- 标题
 *	 content -- 内容
 */
public class FreeCourseDiscussJoinActivity extends FreeCourseBaseActivity implements FreeCourseInit , View.OnClickListener
		{
	// 传递过来的实体类
	FreeCourseBaseInfoEntity discussEntity;
    // 顶部3个显示
	private RelativeLayout back;
	private TextView headtitle;
	private TextView headaction;
	
	// 2个输入框
	private EditText discussTitle;
	private EditText discussDescribe;
	// 上传内容
	private AppContext appContextp;
	// 2个开关
	private boolean titleFlag = false;
	/**
	 * Together with titleFlag, holds the latest watcher flag for each field; submit is enabled
	 * only when both are true.
	 */
	private boolean contentFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 竖屏
		setPortraitScreen();
		// 沉浸式
		setTranslucentStatus();
		setContentView(R.layout.free_course_discuss_join);  // 布局
		discussEntity = (FreeCourseBaseInfoEntity) getIntent().getSerializableExtra("discussEntity");  //一级接口函数的对象
		initView();
		initData();
		initOnClick();
	}

	// 销毁activity 清楚吐司
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除吐司
		ToastUtil.getInstance(this).cancelToast();
	}

	// 初始化界面
	@Override
	public void initView() {
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		headtitle = (TextView) findViewById(R.id.hand_textView1_text);
		headaction = (TextView) findViewById(R.id.hand_textView1_action);
		headaction.setTextColor(getResources().getColor(R.color.title_huise_text_color));
		// Submit starts greyed out and disabled until both watchers report true.
		headaction.setEnabled(false);
		discussTitle = (EditText) findViewById(R.id.discuss_et_title);
		discussTitle.addTextChangedListener(new EditTextWatcher(this) {
			
			@Override
			public void changeClick(boolean flag) {
				// Both watchers repeat the same check because either field can change the outcome,
				// e.g. a true title flag with a false description flag keeps submit disabled.
				titleFlag = flag;
				if(titleFlag && contentFlag){
					headaction.setTextColor(getResources().getColor(R.color.title_click_text_color));
					headaction.setEnabled(true);
				}else{
					headaction.setTextColor(getResources().getColor(R.color.title_huise_text_color));
					headaction.setEnabled(false);
				}
			}
		});
		discussDescribe = (EditText) findViewById(R.id.discuss_et_describe);
		
		discussDescribe.addTextChangedListener(new EditTextWatcher(this) {
			
			@Override
			public void changeClick(boolean flag) {
				contentFlag = flag;
				if(titleFlag && contentFlag){
					headaction.setTextColor(getResources().getColor(R.color.title_click_text_color));
					headaction.setEnabled(true);
				}else{
					headaction.setTextColor(getResources().getColor(R.color.title_huise_text_color));
					headaction.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void initData() {
		appContextp=(AppContext) getApplicationContext();
		headtitle.setVisibility(View.VISIBLE);
		headtitle.setText(getString(R.string.join_discuss));
		headaction.setVisibility(View.VISIBLE);
		headaction.setText(getString(R.string.submit_comment));
	}
	@Override
	public void initOnClick() {
		back.setOnClickListener(this);
		headaction.setOnClickListener(this);
	}
	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout: // 顶部的返回
			FreeCourseDiscussJoinActivity.this.finish();
			break;
		case R.id.hand_textView1_action: // 提交
			// 获取输入
			getInputDiscussString();
			break;
		default:
			break;
		}
		
	}
	
	// 获取输入
	private void getInputDiscussString() {
		String title = discussTitle.getText().toString();
		String discribe = discussDescribe.getText().toString();
		// The chapter id comes from the response the list screen forwarded, and the plan id from
		// its "Planid" string extra.
		String chapterid = discussEntity.getChapterid();
		// 添加计划id
		String pid = getIntent().getStringExtra("Planid");
		// The checks compare exact text, so a field holding only spaces passes them.
		if("".equals(title)){
			ToastUtil.getInstance(this).showToast("请输入话题名称");
		}else if("".equals(discribe)){
			ToastUtil.getInstance(this).showToast("请输入话题详情");
		}else{
			// Disabling submit before the request keeps a second tap from starting another post
			// while this one runs.
			headaction.setEnabled(false);
			// fid is always "0"; jid and uid come from stored preferences, with an empty string
			// when absent.
			postScore(pid , "0" , Util.getstrPrefarence(this, "jid", "") , chapterid , Util.getstrPrefarence(this, "Uid", "") , title , discribe);
		}
	}
	
    public void postScore(String pid , String fid , String jid , String chapterid , String uid , String title , String content) {  
    	new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				SubDiscussEntity entity = null;
				try {
					entity = appContextp.submitDiscuss(appContextp,pid , fid , jid , chapterid , uid , title , content, false, true,
							baseHandler);
				} catch (AppException e) {
					e.printStackTrace();
				}
				msg.what = 0;
				msg.obj = entity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// Re-enables submit from the current flags, so edits made during the request still
				// decide its state.
				headaction.setEnabled(titleFlag && contentFlag);
					if(result.obj != null){
						SubDiscussEntity entity = (SubDiscussEntity) result.obj;
						String status = entity.getStatus();
						if("1".equals(status)){
							// Status "1" with an empty discussrid shows the server message and
							// keeps the screen open; a non-empty id counts as success.
							if("".equals(entity.getDiscussrid())){
								ToastUtil.getInstance(FreeCourseDiscussJoinActivity.this).showToast(entity.getMessage());
							}else{
								ToastUtil.getInstance(FreeCourseDiscussJoinActivity.this).showToast("数据提交成功");
    	            			// 2003 is the result code the list screen checks before reloading
    	            			// page one.
    	            			setResult(2003 , new Intent());
								FreeCourseDiscussJoinActivity.this.finish();
							}
						}else{
							ToastUtil.getInstance(FreeCourseDiscussJoinActivity.this).showToast(entity.getMessage());
						}
						
					}
			}
		}.execute();
}
}
