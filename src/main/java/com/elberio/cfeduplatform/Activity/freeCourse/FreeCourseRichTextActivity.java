/*
 * Shows one rich-text lesson in a WebView, using the course, section and lesson entities passed in
 * the launching intent's extras. onCreate reads those extras, which at once starts a background
 * content fetch and calls the base class's getFreeStartTime; only after that are views bound and
 * the title set. The fetch shows a loading layer, renders the content only if the lesson's type is
 * "richtext", and hides the layer one second later by posting message 203 to the shared handler.
 * The top-bar back button, the hardware back key and a successful "learn over" submit each return
 * result code 2006 with the study log id.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.MoocLearnOver;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.RichText;

/**
 * 富文本教学活动类
 */
public class FreeCourseRichTextActivity extends FreeCourseBaseActivity implements FreeCourseInit,FreeCourseGetDataResourse,View.OnClickListener
{
	private RelativeLayout loadLayout;
	private RelativeLayout topBarBack;
	private TextView topBarTitle;
	private TextView learnOver;
	private WebView richText;
	
	private AsyncTask<Void, Void, Message> asyncTask;
	
	private AsyncTask<Void, Void, Message> learnOverAsync;
	
	private CourseEntity_New firstData;
	private FreeCourseEntity secondData;
	private FreeCourseEntity thirdData;

	/**
	 * Only the value 1 makes the learn-over button visible; it stays 0 when the extra is absent.
	 */
	private int mooc;
	
	private AppContext appContext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setTranslucentStatus();
		setContentView(R.layout.free_course_richtext);
		
		/*加载动画的初始化*/
		initLoad();
		
		/*从上个Activity里面获取数据*/
		getDataFromUpper();
		
		/*初始化控件*/
		initView();
		
		/*初始化数据*/
		initData();
		
		/*点击事件*/
		initOnClick();
	}
	
	/**
	 * 加载动画的初始化
	 */
	private void initLoad()
	{
		loadLayout = (RelativeLayout) findViewById(R.id.loading);
	}
	
	/**
	 * 开启动画
	 */
	private void start()
	{
		loadLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 停止动画
	 */
	private void stop()
	{
		loadLayout.setVisibility(View.GONE);
	}
	/**
	 * 处理获取富文本。
	 * @param richtext 富文本的数据
	 */
	private void judgeIsRichText(FreeCourseEntity richtext) 
	{
		// The type check uses thirdData from the intent, not the parsed argument; on a mismatch a
		// toast is shown and the activity closes without rendering.
		if(thirdData.getContent_type().equals("richtext"))
		{
			RichText.RichTextByWebview(FreeCourseRichTextActivity.this, richtext.getOther(), richText);
		}
		else
		{
			ToastUtil.getInstance(getApplicationContext()).showToast(getString(R.string.mismatch_type_toast));
			finish();
		}
	}
	
	/**
	 * 数据获取
	 */
	@Override
	public void getDataFromUpper()
	{
		appContext = (AppContext)getApplicationContext();
		
		/*从上个Activity中取出数据*/
		Bundle bundle = getIntent().getExtras();
		firstData = (CourseEntity_New) bundle.getSerializable("firstData");
		secondData = (FreeCourseEntity) bundle.getSerializable("secondData");
		thirdData = (FreeCourseEntity) bundle.getSerializable("thirdData");
		try 
		{
			// Bundle.getInt returns 0 for a missing key, so a lesson opened without this extra
			// never shows the button from here.
			mooc = bundle.getInt("mooc");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Starting the fetch before initView works because the WebView is only touched in
		// onPostExecute, which runs on the UI thread after onCreate has returned.
		getRichTexts(thirdData.getId());
		
		if(mooc ==1)
		{
			// initView has not run yet, so learnOver is still null here and is looked up early;
			// initView later looks it up again and attaches the click listener.
			if(learnOver == null)
			{
				learnOver = (TextView)findViewById(R.id.learnover_wenben);
			}
			learnOver.setVisibility(View.VISIBLE);
		}
		
		// The course id is turned into a String by concatenating it with an empty string, matching
		// the string parameters of the call.
		getFreeStartTime(appContext, thirdData.getId(), strF(firstData.getPlanid()), firstData.getCourseid()+"");
	}
	
	/**
	 * 控件初始化
	 */
	@Override
	public void initView()
	{
		topBarBack = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		topBarTitle = (TextView) findViewById(R.id.hand_textView1_text);
		
		learnOver = (TextView) findViewById(R.id.learnover_wenben);
		learnOver.setOnClickListener(this);
		richText = (WebView) findViewById(R.id.free_course_webview_richtext);
	}
	
	/**
	 * 数据填充
	 */
	@Override
	public void initData()
	{
		topBarTitle.setText(thirdData.getCdetailtitle());
	}
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void initOnClick()
	{
		topBarBack.setOnClickListener(this);
	}

	/**
	 * 统一响应点击事件
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		/*顶部栏上的返回键的点击响应*/
		case R.id.comm_relativelayout:
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("TIME_LOG_ID", getStudyLogId());
			intent.putExtras(bundle);
			// Code 2006 and the TIME_LOG_ID key are the same in all three exit paths, so the
			// caller can handle them alike.
			setResult(2006, intent);
			finish();
			break;
		}
		/*点击完成学习*/
		case R.id.learnover_wenben:
		{
			// isRefresh is true and isReadDB false; note that submitLearnOver passes them on to
			// AppContext in the order isReadDB, isRefresh.
			submitLearnOver(firstData.getCourseid()+"", strF(firstData.getPlanid()), thirdData.getId(), Util.getstrPrefarence(this,
					"Uid", ""), Util.getstrPrefarence(this, "jid", ""), true, false);
			break;
		}
		}
	}
	
	/**
	 * 提交已完成学习标识
	 */
	private void submitLearnOver(final String cid,final String pid,final String vid,final String uid,
			final String jid,final boolean isRefresh,final boolean isReadDB)
	{
		learnOverAsync = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) 
			{
				Message msg = new Message();
				try 
				{
					// Any exception from the request is caught and carried back as what = -1, so
					// onPostExecute can tell failure from a parsed response.
					MoocLearnOver learnOver = appContext.submitLearnOver(appContext, cid, pid, vid, uid, jid, isReadDB, isRefresh, handler);
					msg.what = 1;
					msg.obj = learnOver;
				}
				catch (Exception e) 
				{
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}
			
			@Override
			protected void onPostExecute(Message msg)
			{
				// The result is ignored once the task has been cancelled, as onDestroy does.
				if (learnOverAsync == null || !learnOverAsync.isCancelled()) 
				{
					if(msg.what == -1)
					{
						ToastUtil.getInstance(FreeCourseRichTextActivity.this).showToast("操作失败！");
					}
					else
					{
						MoocLearnOver learnOver = (MoocLearnOver)msg.obj;
						String message = learnOver.getMessage();
						// Only this exact server message counts as success; any other message,
						// including an empty one, shows the failure toast.
						if("修改成功！".equals(message))
						{
							submitResult();
						}else
						{
							ToastUtil.getInstance(FreeCourseRichTextActivity.this).showToast("操作失败！");
						}
					}
				}	
			}
		};
		learnOverAsync.execute();
	}
	
	/**
	 * 传回结果（点击完成学习之后）
	 */
	private void submitResult()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("TIME_LOG_ID", getStudyLogId());
		intent.putExtras(bundle);
		setResult(2006, intent);
		finish();
	}
	
	/**
	 * 实体返回键
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("TIME_LOG_ID", getStudyLogId());
		intent.putExtras(bundle);
		setResult(2006, intent);
		finish();
	}

	/**
	 * 获取富文本
	 * @param chapterid 该富文本的id
	 */
	private void getRichTexts(final String chapterid)
	{
		asyncTask = new AsyncTask<Void, Void, Message>()
		{

			@SuppressWarnings("deprecation")
			@Override
			protected Message doInBackground(Void... params) 
			{
				Message msg = new Message();
				// The fetch goes through AppContext's cache-aware loader with the rich-text
				// function URL; baseHandler comes from the base class.
				FreeCourseBaseInfoEntity resultEntity = appContext.getFreeCourseContentWithCache(appContext, chapterid, true, Url.FUNCTION_COURSE_FREEDOM_RICHTEXT, baseHandler);
				msg.obj = resultEntity;
				return msg;
			}
			
			@Override
			protected void onPostExecute(Message result) 
			{
				super.onPostExecute(result);
				try 
				{
					// A null result skips rendering, and control falls through to the dismiss call
					// below.
					if(result.obj != null)
					{
						FreeCourseEntity richtext = FastJsonTool.getObject(((FreeCourseBaseInfoEntity)result.obj).getRichtext(), FreeCourseEntity.class);
						judgeIsRichText(richtext);
						// On success the dismiss is scheduled twice, here and below; the second
						// 203 message only sets the layer to GONE again.
						delayDissmissAnimation();
					}
				} 
				catch (Exception e) 
				{
					System.out.println("异常报告：");
					// The HTTP error toast is shown only when getNetworkType returns 0; other
					// failures are only printed.
					if(appContext.getNetworkType() == 0)
					{
						ToastUtil.getInstance(getApplicationContext()).showToast(getString(R.string.error_http_toast));
					}
					e.printStackTrace();
				}
				delayDissmissAnimation();
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				start();
			}
			
			@Override
			protected void onCancelled() 
			{
				super.onCancelled();
				delayDissmissAnimation();
			}
		};
		asyncTask.execute();
	}
	
	/**
	 * 一秒后停止加载动画
	 */
	private void delayDissmissAnimation()
	{
		// The one-second wait runs on a new thread so the UI thread is not blocked; the handler
		// then carries the stop back to the thread it is bound to.
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				try 
				{
					Thread.sleep(1000);
					handler.sendEmptyMessage(203);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Created without a Looper argument, this handler binds to the thread that constructs the
	 * activity, which is where views may be changed.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			/*停止加载动画*/
			case 203:
			{
				stop();
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * 销毁操作
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		stop();
		// cancel(true) may interrupt the fetch thread; clearing the field afterwards stops a
		// second cancel.
		if(asyncTask != null && !asyncTask.isCancelled())
		{
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if(learnOverAsync != null)
		{
			// cancel(false) lets the submitted request finish and only skips its result.
			learnOverAsync.cancel(false);
		}
		
		// Cancelling the shared toast keeps a pending message from showing after the screen is
		// gone.
		ToastUtil.getInstance(this).cancelToast();
	}
}
