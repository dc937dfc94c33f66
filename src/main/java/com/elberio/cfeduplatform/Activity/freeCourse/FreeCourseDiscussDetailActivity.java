/*
 * Displays the chapter name as the title and renders the chapter description into a WebView, both
 * taken from the FreeCourseBaseInfoEntity passed in the "discussEntity" extra; the back area
 * closes the screen.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.util.freeCourse.RichText;

/**
 *	 功能描述：三级列表详情类
 */
public class FreeCourseDiscussDetailActivity extends FreeCourseBaseActivity implements FreeCourseInit , FreeCourseGetDataResourse{
	private RelativeLayout back;
	private TextView headtitle;
	private WebView discussDetail;
	// 传递过来的实体类
	FreeCourseBaseInfoEntity discussEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();  
			
		setTranslucentStatus();
		setContentView(R.layout.free_course_discuss_detail);  // 布局
		// Read before initView and initData; when the extra is absent, initData leaves the title
		// and WebView empty.
		discussEntity = (FreeCourseBaseInfoEntity) getIntent().getSerializableExtra("discussEntity");
		getDataFromUpper();  // 获取接受上一个界面传递过来的参数
		// initView must come before initData, which writes into headtitle and discussDetail.
		initView();     // 初始化界面
		initData();     // 处理数据
		initOnClick();  // 点击事件
	}
	
	// 获取画面传值
	@Override
	public void getDataFromUpper() {
		
	}
	
	// 初始化界面
	@Override
	public void initView() {
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		headtitle = (TextView) findViewById(R.id.hand_textView1_text);
		discussDetail = (WebView) findViewById(R.id.discuss_tv_detail);
	}

	// 处理数据
	@Override
	public void initData() {
		if(discussEntity != null){
			headtitle.setText(discussEntity.getChaptername());
			RichText.RichTextByWebview(FreeCourseDiscussDetailActivity.this, discussEntity.getChapterbewrite(), discussDetail);
		}
		
		
	}

	// 注册点击事件
	@Override
	public void initOnClick() {
		// Back only finishes without setting a result, so the caller gets no 2003 result.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FreeCourseDiscussDetailActivity.this.finish();
			}
		});
	}
	
	// 销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is cleared of child views and destroyed, then the field is nulled.
		if(discussDetail != null){
			discussDetail.removeAllViews();
			discussDetail.destroy();
			discussDetail = null;
		}
	}

}
