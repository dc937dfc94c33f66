package com.elberio.cfeduplatform.Activity.freeCourse.Interface;

/**
 * 获取上一个界面传递过来的数据
 */
public interface FreeCourseGetDataResourse {

	/**
	 * 从Intent的extras(fragment为getArguments())中读取上一个界面传过来的实体和参数，
	 * 必要时据此开始加载网络数据；调用时机由实现类决定(多数在initView之前)
	 */
	void getDataFromUpper();
}
