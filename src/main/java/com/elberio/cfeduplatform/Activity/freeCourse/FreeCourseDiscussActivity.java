/*
 * Shows one free-course discussion activity: a list header renders the activity's description in a
 * WebView, and an AutoListView below it holds the discussion topics fetched page by page. The
 * course objects passed in as extras supply the plan, course and detail ids for every request in
 * getFreeDiscussFirst. That method either replaces the list (mode 0, refresh) or appends to it
 * (mode 1, load more). The latest response is kept in discussEntity and forwarded to the join and
 * detail screens. Every child screen is started with request code 2003, and a 2003 result reloads
 * page one.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CourseDiscussAdapter;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseDiscussDiscusslistEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.RichText;
import com.elberio.cfeduplatform.util.freeCourse.Tools;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	 功能描述：课程评论类
 */

public class FreeCourseDiscussActivity extends FreeCourseBaseActivity implements View.OnClickListener , FreeCourseInit , FreeCourseGetDataResourse , AdapterView.OnItemClickListener , AutoListView.OnRefreshListener , AutoListView.OnLoadListener{
	// 顶部导航条 3个按钮
	private RelativeLayout back;
	private TextView headtitle;
	private TextView headaction;
	// 笔记 评议和问答
	private RadioButton bottomBarNotes;
	private RadioButton bottomBarComments;
	private RadioButton bottomBarAsks;
	private AutoListView listview;
	private WebView discussContent;
	//  适配器
	private CourseDiscussAdapter adapter;
	/**
	 * Holds only the most recently started request, since each getFreeDiscussFirst call overwrites
	 * it; onDestroy cancels just this one.
	 */
	private AsyncTask<Void, Void, Message> asyncTask;
	
	// 进入这个界面的3个共享的 对象
	private CourseEntity_New firstData;
	private FreeCourseEntity secondData;  //中级
	private FreeCourseEntity thirdData;   //核心
    /**
     * The same list object is handed to the adapter through adapter.data, so clearing or appending
     * here changes what the adapter shows.
     */
    private List<FreeCourseDiscussDiscusslistEntity> discussList = new ArrayList<FreeCourseDiscussDiscusslistEntity>();
    // 一级接口的信息
    private FreeCourseBaseInfoEntity discussEntity;
    private AppContext appContext;  // 全局变量
    private Thread updateThread;
    /**
     * One-based number of the last page requested: onLoad raises it before asking for the next
     * page, and a failed load-more lowers it again, e.g. 1 becomes 2, then back to 1 if page 2
     * fails.
     */
    private int pageNo = 1;
	/**
	 * Reacts only to message 100; any other code is ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) { 
			if(msg.what == 100){
				Util.setNetworkMethod(FreeCourseDiscussActivity.this);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();  
			
		setTranslucentStatus();
		setContentView(R.layout.activity_freecourse_discuss);  // 布局
		// initView must run before getDataFromUpper and initData, which write into headtitle,
		// headaction and the header WebView.
		initView();       // 初始化界面xml
		// 数据处理
		getDataFromUpper();
		//处理数据
		initData();
		initOnClick();
	}
	
	@Override
	public void initView() {
		// 顶部3个
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		headtitle = (TextView) findViewById(R.id.hand_textView1_text);
		headaction = (TextView) findViewById(R.id.hand_textView1_action);
		//  底部3个按钮
		bottomBarNotes = (RadioButton) findViewById(R.id.free_course_bottombar_notes);
		bottomBarComments = (RadioButton) findViewById(R.id.free_course_bottombar_comments);
		bottomBarAsks = (RadioButton) findViewById(R.id.free_course_bottombar_asks);
		listview = (AutoListView) findViewById(R.id.freecourse_discusslistView);
		// This header row becomes part of the list, so list positions for discussion items are
		// offset by the rows before them (see onItemClick).
		View hearderViewLayout = LayoutInflater.from(this).inflate(R.layout.activity_discusslist_head, null);		
		discussContent = (WebView) hearderViewLayout.findViewById(R.id.freecourse_discusscontentextView);
		listview.addHeaderView(hearderViewLayout);
		adapter = new CourseDiscussAdapter(this , this);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
	}

	@Override
	public void initData() {
		// 课程活动一级页面的内容
		RichText.RichTextByWebview(this, Tools.encodeUTF8(thirdData.getBewrite().trim()), discussContent);
		headaction.setText(getString(R.string.discuss_join));
	}
	
    // 加载网络数据
    @Override
    protected void onStart() {
    	// Runs on every start, including the return from child screens, so page one is refetched
    	// in replace mode and pageNo is reset to match.
    	pageNo = 1;
    	getFreeDiscussFirst("1" , 0);
    	super.onStart();
    }
	
	// 注册点击事件
	@Override
	public void initOnClick() {
		back.setOnClickListener(this);
		bottomBarNotes.setOnClickListener(this);
		bottomBarComments.setOnClickListener(this);
		bottomBarAsks.setOnClickListener(this);
		headaction.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	// 注册点击时间 点击 加入评议
	@Override
	public void onClick(View v) {
		// The three bottom-bar radio buttons have no case of their own and fall to default, which
		// passes the course object and the middle level's id to openBottomBar.
		switch (v.getId()) {
		case R.id.comm_relativelayout:  // 顶部返回
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Returns the study log id to the caller under result code 2006; onBackPressed sends
			// the same result.
			bundle.putString("TIME_LOG_ID", getStudyLogId());
			intent.putExtras(bundle);
			this.setResult(2006, intent);
			this.finish();
			break;
		case R.id.hand_textView1_action: // 加入评议
			joinDiscuss();
			break;
		default:
			openBottomBar(v, firstData, secondData.getId());
			break;
		}
	}
	
	// 加入评议
	private void joinDiscuss() {
		Intent intent = new Intent(FreeCourseDiscussActivity.this,FreeCourseDiscussJoinActivity.class);
		
		Bundle bundle = new Bundle();
		// discussEntity is set only after a response with a non-null discusslist has been handled,
		// so it is null until then.
		bundle.putSerializable("discussEntity", discussEntity);
		// The numeric plan id is turned into a string here; the join screen reads it back with
		// getStringExtra("Planid").
		bundle.putString("Planid",new StringBuilder().append(firstData.getPlanid()).toString());
		bundle.putInt("type", 1);
		intent.putExtras(bundle);
		this.startActivityForResult(intent,2003);
	}
	// 进入二级列表
	private void lookOverDetail() {
		Intent intent = new Intent(FreeCourseDiscussActivity.this,FreeCourseDiscussDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("discussEntity", discussEntity);
		intent.putExtras(bundle);
		this.startActivityForResult(intent,2003);	
	}

	// 获取画面传值
	@Override
	public void getDataFromUpper() {
		appContext=(AppContext) getApplicationContext();
    	// Assumes the intent carries extras holding firstData, secondData and thirdData, all three
    	// of which this activity dereferences.
    	Bundle bundle = this.getIntent().getExtras();
    	// 3个对象  上一个界面传递过来的
		firstData = (CourseEntity_New) bundle.getSerializable("firstData");
		secondData = (FreeCourseEntity) bundle.getSerializable("secondData");  // 中等级
		thirdData = (FreeCourseEntity) bundle.getSerializable("thirdData");
		
		// This page-one request starts during onCreate, and onStart starts another right after, so
		// both responses replace the list in turn.
		getFreeDiscussFirst("1", 0);
		
		// 获取开课时间
		getFreeStartTime(appContext,thirdData.getId(),strF(firstData.getPlanid()),new StringBuilder().append(firstData.getCourseid()).toString());
		
		// 显示三级标题
		headtitle.setText(thirdData.getCdetailtitle());
	}

	// 重写返回键盘返回按钮
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("TIME_LOG_ID", getStudyLogId());
		intent.putExtras(bundle);
		this.setResult(2006, intent);
		this.finish();
	}
	
	// 如果二级列表发生改变,则回调函数更新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 2003 for this reload; onStart also refetches page one whenever the
		// screen comes back.
		if(2003 == requestCode && 2003 == resultCode){
			getFreeDiscussFirst("1",0);
		}
	}
	
	// 网络请求一级的内容
	private void getFreeDiscussFirst(final String pageNo, final int statce) {
		asyncTask = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					// Runs off the main thread; any exception is returned in the Message with what
					// = -1 instead of being thrown, so onPostExecute on the main thread reports
					// it.
					FreeCourseBaseInfoEntity resultEntity = appContext.getFreeCourseDiscussFirstWithCache(appContext,
							new StringBuilder().append(firstData.getPlanid()).toString(), new StringBuilder().append(firstData.getCourseid()).toString(), thirdData.getId() ,
							"", pageNo, "20", Url.FUNCTION_COURSE_FREEDOM_DISCUSS,
							false, true, baseHandler);
					msg.obj = resultEntity;
					msg.what = statce;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// 处理数据
				List<FreeCourseDiscussDiscusslistEntity> resultList = new ArrayList<FreeCourseDiscussDiscusslistEntity>();
				// 请求失败时 result.obj 是异常而不是实体
				if(result.what == -1){
					if(result.obj instanceof AppException){
						((AppException) result.obj).makeToast(appContext);
					}
					// A failed load-more undoes onLoad's page increment, so the next load asks for
					// the same page again.
					if(statce == 1){
						FreeCourseDiscussActivity.this.pageNo--;
						listview.onLoadComplete();
					}else{
						listview.onRefreshComplete();
					}
					return;
				}
				try{
					// A null entity (a failed request returns one), or a null discusslist, raises the
					// NullPointerException caught below, which ends the refresh or load-more and
					// shows nullHttpToast.
					FreeCourseBaseInfoEntity resultEntity = (FreeCourseBaseInfoEntity) result.obj;
						String chapterlist = resultEntity.getDiscusslist();
						// An empty discusslist adds no items, yet the response is still stored in
						// discussEntity and a result size of zero is reported.
						if("".equals(chapterlist)){
							
						}else{
							try {
								// Each element is re-serialised and mapped by FastJsonTool; if an
								// element is malformed, items parsed before it are kept and the
								// rest are dropped.
								JSONArray jsonArray = new JSONArray(chapterlist);
								int index = jsonArray.length();
								for(int i = 0 ; i < index ; i++){
									JSONObject object = jsonArray.getJSONObject(i);
									FreeCourseDiscussDiscusslistEntity discussentity = FastJsonTool.getObject(object.toString(),
											FreeCourseDiscussDiscusslistEntity.class);
									resultList.add(discussentity);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// 赋值
						discussEntity = resultEntity;
						switch (result.what) {
						case -1:
							if(result.obj instanceof AppException){
								((AppException) result.obj).makeToast(appContext);
							}
							break;
						case 0:
							discussList.clear(); // 先清空在追加,否则items会陷入死循环无限增长
							discussList.addAll(resultList);
							adapter.data(discussList);
							listview.onRefreshComplete();
							break;
						case 1:
							// Append mode grows the existing list, e.g. 20 items from page one
							// plus 20 from page two give 40 rows.
							listview.onLoadComplete();
							discussList.addAll(resultList);
							adapter.data(discussList);
							break;
						default:
							break;
						}
						
						// Passes the number of items on this page, not the list total.
						listview.setResultSize(resultList.size());
						
					}catch(NullPointerException e){
						if(statce == 1){
							FreeCourseDiscussActivity.this.pageNo--;
							listview.onLoadComplete();
						}else{
							listview.onRefreshComplete();
						}
						nullHttpToast();
						e.printStackTrace();
					}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		};
		asyncTask.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the header row, the activity's description, opens its detail
		if(!(view instanceof WebView) && position < listview.getHeaderViewsCount()){
			lookOverDetail();
			return;
		}
		if(discussList != null){
			int size = discussList.size();
			if(discussList == null || size <= 0){
				
			}else{
				FreeCourseDiscussDiscusslistEntity disentity;
				if(view instanceof WebView){
					// A WebView click uses the position as the index directly; otherwise two
					// leading rows are subtracted, e.g. position 2 maps to discussList index 0.
					disentity = discussList.get(position);
				}else{
					disentity = discussList.get(position - 2);
				}
				Intent intent = new Intent(FreeCourseDiscussActivity.this,FreeCourseDiscussSecondActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("FreeCourseDiscussDiscusslistEntity", disentity);
				// The topic screen gets the selected item plus all three course objects under the
				// FC_DATA, SC_DATA and CC_DATA keys.
				intent.putExtra("FC_DATA" ,thirdData);
				intent.putExtra("SC_DATA", secondData);
				intent.putExtra("CC_DATA" ,firstData);
				intent.putExtras(bundle);
				this.startActivityForResult(intent,2003);
			}
		}
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		getFreeDiscussFirst("1",0);
	}

	@Override
	public void onLoad() {
		pageNo ++;
		// Load-more asks for the next page in append mode, e.g. from pageNo 3 it requests "4".
		getFreeDiscussFirst(new StringBuilder().append(pageNo).toString(), 1);
	}
	
	/**
	 * 功能描述：销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(updateThread != null && updateThread.isAlive()){
			 updateThread.stop();
			 updateThread = null; 
		}
		
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this request cannot
		// touch views or discussList after they are released below.
		if(asyncTask != null && !asyncTask.isCancelled()){
			asyncTask.cancel(true);
			asyncTask = null;
		}
		
		if(discussContent != null){
			discussContent.removeAllViews();
			discussContent.destroy();
			discussContent = null;
		}
		
		if(discussList != null){
			discussList.clear();
			discussList = null;
		}
	}
}
