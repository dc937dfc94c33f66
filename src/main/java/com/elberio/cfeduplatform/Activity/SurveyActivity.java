/*
 * Shows a two-tab list of survey entries and lets the user open one in DoSurveyActivity; the left
 * tab requests list type "1" and the right tab type "2". Every load goes through initDataOnLine,
 * which runs AppContext.getSurvey on an AsyncTask and turns the returned JSON list into
 * ServerListEntity rows in ServerList, the single list the adapter shows. The status code passed
 * in comes back as Message.what and decides whether rows replace the list (0, 2) or are appended
 * (1). The handler given to getSurvey replaces the list the same way when it receives code 12348.
 * Only one task is tracked in asyncTask, and tab switches and lifecycle callbacks cancel it.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.SurveyAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.ServerListEntity;
import com.elberio.cfeduplatform.entity.SurveyEntity;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyActivity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener{
	private TextView topTitle;
	private RelativeLayout back;
	private SurveyAdapter adapter;
	private SuperListView superListView;
	private AppContext appContextp;
	/**
	 * Page to request next; onRefresh resets it to 1 and onLoad derives it from how many rows are
	 * already loaded.
	 */
	private int pageNum=1;
	/**
	 * Backing list of the adapter; refresh clears and refills it in place, so the adapter keeps
	 * the same reference.
	 */
	private ArrayList<ServerListEntity> ServerList = new ArrayList<ServerListEntity>();
	/**
	 * Most recently started load; it is cancelled on a tab change and in onPause, onStop and
	 * onDestroy.
	 */
	private AsyncTask<Void, Void, Message> asyncTask;
	private RelativeLayout mLeftLayout; // 左侧布局
	private RelativeLayout mRightLayout; // 右侧布局
	private TextView mLeftText;	//左侧名称
	private TextView mRightText;	//右侧名称
	/**
	 * Selected tab, 1 for left and 2 for right; onRefresh, onLoad and onActivityResult also send
	 * it as the list type.
	 */
	private int type=1;
	/**
	 * Index 0 is the left tab and 1 the right; the first load of a tab clears its flag and sends
	 * status 2 instead of 0.
	 */
	private boolean[] isFirst = new boolean[] { true, true };	//左右两栏是否首次加载
	private RelativeLayout relativeLayoutRight;
	private RelativeLayout relativeLayoutLeft;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setTranslucentStatus();
		setContentView(R.layout.activity_survey);
		getWindow().setBackgroundDrawable(null);
		initView();
		initOnclick();
		appContextp = (AppContext) getApplicationContext();
		// The adapter wraps ServerList itself, so later clear/addAll calls followed by
		// notifyDataSetChanged update the view.
		adapter=new SurveyAdapter(this, ServerList);
		superListView.setAdapter(adapter);
		// Initial load of the left tab; isFirst[0] is still true, so this sends status 2.
		setMiddleLeftView(false, true);
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		topTitle=(TextView) findViewById(R.id.hand_textView1_text);
		topTitle.setVisibility(View.VISIBLE);
		topTitle.setText(getString(R.string.survey));
		back=(RelativeLayout) findViewById(R.id.comm_relativelayout);
		back.setOnClickListener(this);
		superListView = (SuperListView) findViewById(R.id.superlistview);
		superListView.setOnRefreshListener(this);
		superListView.setOnLoadListener(this);
		superListView.setOnItemClickListener(this);
		// Reload callback: shows position view 3, then reloads whichever tab's content layout is
		// visible, choosing by visibility rather than by the type field.
		superListView.setCallBack(new SuperListView.SuperListViewCallBack() {
			public void reload() {
				superListView.setPositionView(3);
				if (relativeLayoutLeft.getVisibility()==View.VISIBLE) {
					setMiddleLeftView(false, true);
				}
				else {
					setMiddleRightView(false, true);
				}
			}
		});
		// 实例化左右布局
		mLeftLayout = (RelativeLayout) findViewById(R.id.track_left_layout);
		mLeftLayout.setOnClickListener(this);
		// 未调查
		mLeftText = (TextView) findViewById(R.id.track_left_txt);
		mLeftText.setText(getString(R.string.nosurvey));
		mRightLayout = (RelativeLayout) findViewById(R.id.track_right_layout);
		mRightLayout.setOnClickListener(this);
		// 已调查
		mRightText = (TextView) findViewById(R.id.track_right_txt);
		mRightText.setText(getString(R.string.surveyed));
		
		relativeLayoutRight=(RelativeLayout) findViewById(R.id.relativeLayout_right);
		relativeLayoutLeft=(RelativeLayout) findViewById(R.id.relativeLayout_left);
		
	}
	
	/**
	 * Highlights the left tab and loads page 1 of type "1" with 20 rows; the first call ignores
	 * both flags and sends false, true and status 2, and later calls pass the flags through with
	 * status 0.
	 */
	private void setMiddleLeftView(boolean isReadDb, boolean isRefresh) {

		mLeftText.setTextColor(getResources().getColor(
				R.color.select_text_color));
		mRightText.setTextColor(getResources().getColor(
				R.color.unselect_text_color));
		relativeLayoutRight.setVisibility(View.INVISIBLE);
		relativeLayoutLeft.setVisibility(View.VISIBLE);
		if (isFirst[0]) {
			isFirst[0] = false;
			initDataOnLine("1",Util.getstrPrefarence(SurveyActivity.this, "Uid", ""), Util.getstrPrefarence(SurveyActivity.this, "jid", ""), "1", "20", false, true, 2);
		} else {
			initDataOnLine("1",Util.getstrPrefarence(SurveyActivity.this, "Uid", ""), Util.getstrPrefarence(SurveyActivity.this, "jid", ""), "1", "20", isReadDb, isRefresh, 0);
		}

	}
	/**
	 * Mirror of setMiddleLeftView for the right tab and list type "2", using isFirst[1].
	 */
	private void setMiddleRightView(boolean isReadDb, boolean isRefresh) {

		mRightText.setTextColor(getResources().getColor(
				R.color.select_text_color));
		mLeftText.setTextColor(getResources().getColor(
				R.color.unselect_text_color));
		relativeLayoutRight.setVisibility(View.VISIBLE);
		relativeLayoutLeft.setVisibility(View.INVISIBLE);
		if (isFirst[1]) {
			isFirst[1] = false;
			initDataOnLine("2",Util.getstrPrefarence(SurveyActivity.this, "Uid", ""), Util.getstrPrefarence(SurveyActivity.this, "jid", ""), "1", "20", false, true, 2);
		} else {
			initDataOnLine("2",Util.getstrPrefarence(SurveyActivity.this, "Uid", ""), Util.getstrPrefarence(SurveyActivity.this, "jid", ""), "1", "20", isReadDb, isRefresh, 0);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 2006, the request code used in onItemClick; the current tab is then
		// reloaded from page 1 with status 0, which replaces the list.
		if (2006==requestCode && 2006==resultCode) {
			if (type==1) {
				initDataOnLine("1",Util.getstrPrefarence(SurveyActivity.this, "Uid", ""), Util.getstrPrefarence(SurveyActivity.this, "jid", ""), "1", "20", false, true, 0);
			}
			else {
				initDataOnLine("2",Util.getstrPrefarence(SurveyActivity.this, "Uid", ""), Util.getstrPrefarence(SurveyActivity.this, "jid", ""), "1", "20", false, true, 0);
			}
		}
	}
	/**
	 * 初始化监听
	 */
	private void initOnclick() {
		mLeftLayout.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			finish();
			break;

		// 左侧
		case R.id.track_left_layout:
			// Acts only when switching from the other tab, so tapping the selected tab does
			// nothing; the running load is cancelled first, so AsyncTask skips its onPostExecute.
			if (type==2) {
				type=1;
				if (asyncTask!=null) {
					asyncTask.cancel(true);
				}
				setMiddleLeftView(false, true);
				
			}
			break;
		// 右侧
		case R.id.track_right_layout:
			if (type==1) {
				type=2;
				if (asyncTask!=null) {
					asyncTask.cancel(true);
				}
				setMiddleRightView(false, true);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 加载调查数据
	 */
	private void initDataOnLine(String type,String uid,String jid,String pageNo,String pagerows,boolean isReadDb,boolean isRefresh,int statce) {
		asyncTask = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				// A task cancelled before this point returns null; AsyncTask then calls
				// onCancelled, not onPostExecute.
				if (isCancelled()) {
					msg = null;
				} else {
					try {
						if (appContextp==null) {
							appContextp = (AppContext) getApplicationContext();
						}
						SurveyEntity surveyentity = appContextp.getSurvey(appContextp,type,uid,jid,pageNo,pagerows, isReadDb,isRefresh, handler,statce);
						msg.what = statce;
						msg.obj = surveyentity;
					} catch (AppException e) {
						msg.what = -1;
						msg.obj = e;
					}

				}
				return msg;
			}
			@Override
			protected void onPostExecute(Message msg) {
				// This reads the field, so it checks the most recently started task rather than
				// necessarily this one.
				if (!asyncTask.isCancelled()) {
					switch (msg.what) {
					case -1:
						if (msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(appContextp);
						}
						// The error path shows the exception's toast and stops the list animation
						// with 2 instead of 1.
						superListView.stopAnimation(2);
						
						break;

					default:
						SurveyEntity surveyentity = (SurveyEntity) msg.obj;
						ArrayList<ServerListEntity> resultlist = new ArrayList<ServerListEntity>();
						if (surveyentity!=null) {
							// Each row gets its type from the response entity, not from the
							// requested type parameter.
							String type = surveyentity.getType();
							String list = surveyentity.getList();
							// A null or empty list string leaves resultlist empty; a JSON error
							// stops parsing at the failing element and keeps the rows parsed
							// before it.
							if (!"".equals(list)&&list!=null) {
								try {
									JSONArray rootobject = new JSONArray(list);
									if (rootobject!=null) {
										if (rootobject.length() > 0) {
											for (int i = 0; i < rootobject.length(); i++) {
												ServerListEntity entity = new ServerListEntity();
												JSONObject object = rootobject.getJSONObject(i);
												String btime = object.getString("btime");
												entity.setBtime(String.valueOf(btime));
												String etime = object.getString("etime");
												entity.setEtime(String.valueOf(etime));
												String id = object.getString("id");
												entity.setId(String.valueOf(id));
												String names = object.getString("names");
												entity.setNames(String.valueOf(names));
												entity.setType(type);
												resultlist.add(entity);
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						switch (msg.what) {
						case -1:
							if (msg.obj instanceof AppException) {
								((AppException) msg.obj).makeToast(appContextp);
							}
							break;
						case 0:
						case 2:
							// A null entity leaves the current rows untouched but still ends the
							// refresh; otherwise the rows are replaced, and position view 0 or 1
							// is chosen by whether any rows came back.
							if (surveyentity!=null) {
								if (ServerList != null) {
									ServerList.clear();
									ServerList.addAll(resultlist);
								}
								if (resultlist.size() > 0) {
									superListView.setPositionView(0);
								} else {
									superListView.setPositionView(1);
								}
								adapter.notifyDataSetChanged();
							}
							superListView.onRefreshComplete();
							break;
						case 1:
							// Load-more appends without clearing, e.g. 20 loaded rows plus a page
							// of 15 gives 35.
							ServerList.addAll(resultlist);
							adapter.notifyDataSetChanged();
							superListView.onLoadComplete();
							break;
						default:
							break;
						}
						// Reported for every non-error status, including 1.
						superListView.setResultSize(resultlist.size());
						superListView.stopAnimation(1);
						break;
					}
				}
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		};
		asyncTask.execute();
	
	}
	
	/**
	 * Receives results through the handler argument of getSurvey; code 12348 repeats the
	 * parse-and-replace path of statuses 0 and 2, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12348:
				SurveyEntity surveyentity = (SurveyEntity) msg.obj;
				ArrayList<ServerListEntity> resultlist = new ArrayList<ServerListEntity>();
				if (surveyentity!=null) {
					String type = surveyentity.getType();
					String list = surveyentity.getList();
					if (!"".equals(list)&&list!=null) {
						try {
							JSONArray rootobject = new JSONArray(list);
							if (rootobject!=null) {
								if (rootobject.length() > 0) {
									for (int i = 0; i < rootobject.length(); i++) {
										ServerListEntity entity = new ServerListEntity();
										JSONObject object = rootobject.getJSONObject(i);
										String btime = object.getString("btime");
										entity.setBtime(String.valueOf(btime));
										String etime = object.getString("etime");
										entity.setEtime(String.valueOf(etime));
										String id = object.getString("id");
										entity.setId(String.valueOf(id));
										String names = object.getString("names");
										entity.setNames(String.valueOf(names));
										entity.setType(type);
										resultlist.add(entity);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (surveyentity!=null) {
					if (ServerList != null) {
						ServerList.clear();
						ServerList.addAll(resultlist);
					}
					if (resultlist.size() > 0) {
						superListView.setPositionView(0);
					} else {
						superListView.setPositionView(1);
					}
					adapter.notifyDataSetChanged();
				}
				
				superListView.onRefreshComplete();
				superListView.setResultSize(resultlist.size());
				superListView.stopAnimation(1);
				break;
			
			default:
				break;
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
		// onPause cancels only a task that is still running; onStop below cancels any task and
		// drops the reference.
		if (asyncTask!=null && asyncTask.getStatus()==AsyncTask.Status.RUNNING) {
			asyncTask.cancel(true);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (asyncTask!=null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}

	@Override
	public void onRefresh() {
		pageNum=1;
		initDataOnLine(String.valueOf(type),Util.getstrPrefarence(SurveyActivity.this, "Uid", ""), Util.getstrPrefarence(SurveyActivity.this, "jid", ""), String.valueOf(pageNum), "20", false, true, 0);
	}

	@Override
	public void onLoad() {
		// Integer division of the loaded count by the page size of 20, plus one: 40 rows gives
		// page 3, and 45 rows also gives 3, so a partial last page is requested again.
		pageNum=(ServerList.size()/20)+1;
		initDataOnLine(String.valueOf(type),Util.getstrPrefarence(SurveyActivity.this, "Uid", ""), Util.getstrPrefarence(SurveyActivity.this, "jid", ""), String.valueOf(pageNum), "20", false, true, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(SurveyActivity.this, DoSurveyActivity.class);
		Bundle bundle = new Bundle();
		// The click position is shifted down by one, so position 1 maps to the first entry of
		// ServerList.
		bundle.putSerializable("ServerListEntity", ServerList.get(position - 1));
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		// onActivityResult matches request code 2006 and reloads the tab when the result code is
		// also 2006.
		startActivityForResult(intent, 2006);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(this).cancelToast();
		if (asyncTask!=null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if (ServerList!=null) {
			ServerList.clear();
			ServerList=null;
		}
	}
}
