/*
 * Provides a shared base for the free-course screens. onCreate hides the title bar and records the
 * display size and density in static fields, and helper methods fix the orientation. Bottom-bar
 * taps go through openBottomBar, which packs course ids or the course name into a Bundle and opens
 * the notes, questions or comments screen via startActivityToClass. Static helpers convert ints,
 * numeric strings and epoch-second timestamps. onDestroy clears the shared handler, cancels the
 * background task field and the toast, then hands off to the superclass teardown.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.elberio.cfeduplatform.Activity.CourseCommActivity;
import com.elberio.cfeduplatform.Activity.CourseNoteActivity;
import com.elberio.cfeduplatform.Activity.MyWendaActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FreeCourseBaseActivity extends BaseActivity {
	
	public static final String KEY_QID = "qid";
	public static final String KEY_TYPE = "types";
	public static final String KEY_MUST = "if_must";
	public boolean FLAG = false;
	/**
	 * These fields are static, so every instance shares one copy, and each onCreate overwrites
	 * them with the current display metrics.
	 */
	public static int _WIDTH;
    public static int _HIGHT;
	public static float _DENSITY;
    public static int _DENSITYDPI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This runs right after super.onCreate so the no-title request comes before any subclass
		// calls setContentView, because Android rejects window features requested after content is
		// added.
		setFullScreen();
        getScreenSize();
	}
	
	public void setFullScreen(){
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	/**
     * 获得屏幕宽高与密度
     */
    public void getScreenSize(){
    	 DisplayMetrics metric = new DisplayMetrics();
	     getWindowManager().getDefaultDisplay().getMetrics(metric);
	     _WIDTH = metric.widthPixels; // 屏幕宽度（像素）
	     _HIGHT = metric.heightPixels; // 屏幕高度（像素）
	     _DENSITY = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
	     _DENSITYDPI = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
    }
    /**
     * 设置屏幕为竖屏
     */
    public void setPortraitScreen(){
    	 // Portrait is requested only when a different orientation is currently requested, so
    	 // repeated calls issue no further change.
    	 if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
    		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	 }
    }
    /**
     * 设置屏幕为横屏
     */
    public void setHorizontalScreen(){
    	if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	}
    }
    
    /**
     * 传递bundle值到指定acitivty
     * @param clase
     * @param bundle
     */
    public void startActivityToClass(Class<?> clase,Bundle bundle){
    	Intent intent = new Intent(this,clase);
    	// Receivers must read the values with getBundleExtra("bundle"), because they are not
    	// placed directly in the intent's extras.
    	intent.putExtra("bundle", bundle);
    	startActivity(intent);
    }
    
    /**
	 * 打开笔记页面
	 */
	public void setBottomNotes(Bundle bundle){
		startActivityToClass(CourseNoteActivity.class,bundle);
	}

	/**
	 * 打开评论页面
	 */
	public void setBottomComments(Bundle bundle){
		startActivityToClass(CourseCommActivity.class,bundle);
	}
	/**
	 * 打开提问页面
	 */
	public void setBottomAsks(Bundle bundle){
		startActivityToClass(MyWendaActivity.class,bundle);
	}

	/**
	 * 底部栏：笔记（章节 vid 的）、提问、评论，与作业详情页相同；不是底部栏的按钮返回 false
	 */
	public boolean openBottomBar(View v, CourseEntity_New course, String vid) {
		Bundle bundle = new Bundle();
		// Notes receive the course, plan and chapter ids, and questions receive the course name
		// plus flag=true. Comments receive the name with the course and plan ids. Any other view
		// leaves the bundle unused and returns false, so the caller can handle that click itself.
		switch (v.getId()) {
		case R.id.free_course_bottombar_notes:
			bundle.putInt("cid", course.getCourseid());
			bundle.putInt("pid", course.getPlanid());
			bundle.putInt("vid", intF(vid));
			setBottomNotes(bundle);
			return true;
		case R.id.free_course_bottombar_asks:
			bundle.putString("title", course.getCoursename());
			bundle.putBoolean("flag", true);
			setBottomAsks(bundle);
			return true;
		case R.id.free_course_bottombar_comments:
			bundle.putString("title", course.getCoursename());
			bundle.putInt("cid", course.getCourseid());
			bundle.putInt("pid", course.getPlanid());
			setBottomComments(bundle);
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * int转换成字符串
	 * @param paramInt
	 * @return
	 */
	public static String strF(int paramInt)
	  {
	    return String.valueOf(paramInt);
	  }
	/**
	 * 字符串转换成int
	 * @param paramStr
	 * @return
	 */
	public static int intF(String paramStr)
	  {
	    // Null or empty input yields 0, so a missing chapter id becomes vid 0. Any other
	    // non-numeric text, such as " 7", makes parseInt throw NumberFormatException.
	    if ((paramStr == null) || (paramStr.equals("")))
	      return 0;
	    return Integer.parseInt(paramStr);
	  }
	/**
	 * 时间转换
	 * @return
	 */
	public static String dateF(String timeStr)
	  {
		String dateStr = "";
	    if(timeStr != null && !"".equals(timeStr)){
	    	// The input is seconds since the epoch: "86400" becomes 86400000 ms, which formats as
	    	// 1970-01-02 when the default time zone is UTC. Null or empty input returns "", and
	    	// non-numeric text throws.
	    	long time = Long.parseLong(timeStr);
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    	Date date = new Date(time*1000);
	    	dateStr = sdf.format(date);
	    }
	    return dateStr;
	  }
	
	/**
	 * 提示http返回的数据为null
	 */
	public void nullHttpToast(){
    	ToastUtil.getInstance(getApplicationContext()).showToast(getString(R.string.null_http_toast));
    }
	public Handler baseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message code 100 is the only one handled, and any other what value is ignored.
			case 100:
				Util.setNetworkMethod(FreeCourseBaseActivity.this);
				break;
			}
		}
		
	};
	

	private AsyncTask<Void, Void, Message> getFreeStartTimeAsyncTask;

	@Override
	protected void onDestroy() {
		if(baseHandler!=null){
			baseHandler = null;
		}
		if(getFreeStartTimeAsyncTask!=null){
			getFreeStartTimeAsyncTask.cancel(true);
			getFreeStartTimeAsyncTask = null;
		}
		ToastUtil.getInstance(this).cancelToast();
		super.onDestroy();
	}

	
}
