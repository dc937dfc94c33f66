package com.elberio.cfeduplatform.Activity.freeCourse.Interface;

/**
 * 免费课程各界面的初始化步骤：先取控件，再填数据，最后注册点击事件。
 * 实现类在onCreate(或onCreateView)里按initView、initData、initOnClick的顺序自行调用。
 */
public interface FreeCourseInit {

	/**
	 * 初始化界面：findViewById取得各控件，不处理数据
	 */
	void initView();

	/**
	 * 处理数据：把传入或加载的数据填到initView取得的控件上，需在initView之后调用
	 */
	void initData();

	/**
	 * 注册点击事件：给控件设置监听
	 */
	void initOnClick();
}
