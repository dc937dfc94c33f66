/*
 * Shows one question with its answers, and lets its author delete or edit it. onStart first fills
 * the answer list from a cached JSON copy, if one is less than an hour old, then always asks the
 * server through initDataOnLine. Both paths parse the answer array into entities, sort them newest
 * first with paiXu, and copy them into ServerList, which the adapter shows. Replies, edits and
 * deletes open other activities or start server calls. Their results come back through
 * onActivityResult, getDeleteAnswer or mHandler, which reload the list. After a reply, isRefresh
 * makes the back paths return result 2008 to the caller.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.AnswerDetailAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.AnswerDetailedEntity;
import com.elberio.cfeduplatform.entity.QuestionsAnswerEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.RichText;
import com.elberio.cfeduplatform.util.freeCourse.Tools;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情 回答
 */
public class QuestionAndAnswerActivity extends BaseActivity implements
		View.OnClickListener, AutoListView.OnRefreshListener, AnswerDetailAdapter.OnDeleteEditCallBack {
	private RelativeLayout back, loadLayout, relativeLayoutDelete,
			relativeLayoutEdit;
	private TextView headtitle, headaction, time, replyCount, answernum;
	private WebView name;
	private ImageView huifu;
	private AnswerDetailAdapter adapter;
	private SuperListView listView;
	private AppContext appContextp;
	int pageNum = 1;
	/**
	 * Backing list handed to the adapter, so adapter positions in delete and edit index this list.
	 * Both loaders clear and refill the same instance rather than replacing it.
	 */
	private ArrayList<QuestionsAnswerEntity> ServerList = new ArrayList<QuestionsAnswerEntity>();
	private String id = "";
	/**
	 * Set only after a reply is posted. onClick and onBackPressed then return result 2008 so the
	 * caller can reload.
	 */
	private Boolean isRefresh = false;
	private PublicDialog publicDialog;
	private QuestionsAnswerEntity quesEntity;
	
	/**
	 * Message 0 reloads the answer list. getDeleteAnswer sends it after an answer, not the
	 * question, is deleted. The message is handled on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				initDataOnLine(id, Util.getstrPrefarence(
						QuestionAndAnswerActivity.this, "Uid", "") , Util.getstrPrefarence(
								QuestionAndAnswerActivity.this, "jid", ""), false, true, 0);
				
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_questionanswer);
		initView();
		initData();
		initOnclick();
	}

	private void initView() {
		publicDialog = new PublicDialog(this, "请稍后...", 0);
		loadLayout = (RelativeLayout) findViewById(R.id.loading);
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		headtitle = (TextView) findViewById(R.id.hand_textView1_text);
		headaction = (TextView) findViewById(R.id.hand_textView1_action);
		listView = (SuperListView) findViewById(R.id.activity_answerslist);
		listView.setPositionView(0);
		name = (WebView) findViewById(R.id.name_question_item);
		time = (TextView) findViewById(R.id.times_question_item);
		replyCount = (TextView) findViewById(R.id.huidaCount_question_item);
		huifu = (ImageView) findViewById(R.id.reply_question_item);
		answernum = (TextView) findViewById(R.id.listhead_anwernum);
		relativeLayoutDelete = (RelativeLayout) findViewById(R.id.delete_note_item);
		relativeLayoutEdit = (RelativeLayout) findViewById(R.id.edit_note_item);
		huifu.setVisibility(View.GONE);
		replyCount.setVisibility(View.GONE);
		headaction.setText("回复");
		appContextp = (AppContext) getApplicationContext();
		adapter = new AnswerDetailAdapter(this);
		adapter.setOnDeleteEditCallBack(this);
		listView.getAutoListView().setAdapter(adapter);
		Intent intent = getIntent();
		quesEntity = (QuestionsAnswerEntity) intent.getExtras()
				.getSerializable("QuestionsAnswerEntity");
		if (quesEntity != null) {
			id = quesEntity.getId();
			headtitle.setText(quesEntity.getUname() + "的提问");
			answernum.setText("回答:" + quesEntity.getCount());
			RichText.RichTextByWebview(QuestionAndAnswerActivity.this, Tools.encodeUTF8(quesEntity.getComment().trim()), name);
			time.setText(quesEntity.getCtime());
			String Uid = Util.getstrPrefarence(this, "Uid", "");
			// The delete and edit buttons show only when the logged-in user's stored Uid matches
			// the question's uid. Otherwise they are INVISIBLE, so they still keep their layout
			// space.
			if (Uid.equals(quesEntity.getUid()) || Uid == quesEntity.getUid()) {
				relativeLayoutDelete.setVisibility(View.VISIBLE);
				relativeLayoutEdit.setVisibility(View.VISIBLE);
			} else {
				relativeLayoutDelete.setVisibility(View.INVISIBLE);
				relativeLayoutEdit.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 排序
	 * @param ServerList 数据源
	 */
	private void paiXu(ArrayList<QuestionsAnswerEntity> ServerList) {
		// Sorts in place by ctime, largest first, so each ctime must parse as a long. On pass i,
		// any later item with a larger time swaps into slot i. For example, [100, 300, 200]
		// becomes [300, 100, 200] after i=0, then [300, 200, 100] after i=1. An empty or one-item
		// list skips the loop because len - 1 is at most 0.
		int len = ServerList.size();
		for (int i = 0; i < len - 1; i++) {
			for (int j = i; j < len; j++) {
				QuestionsAnswerEntity entity1 = ServerList.get(i);
				QuestionsAnswerEntity entity2 = ServerList.get(j);
				long time1 = Long.parseLong(entity1.getCtime());
				long time2 = Long.parseLong(entity2.getCtime());
				if(time1<time2){
					// Swaps in four steps: replace slot i with entity2, then slot j with entity1.
					// The list size stays the same throughout.
					ServerList.remove(i);
					ServerList.add(i, entity2);
					ServerList.remove(j);
					ServerList.add(j, entity1);
				}
			}
		}
		
	}

	private void initOnclick() {
		back.setOnClickListener(this);
		headaction.setOnClickListener(this);
		relativeLayoutDelete.setOnClickListener(this);
		relativeLayoutEdit.setOnClickListener(this);
		listView.setOnRefreshListener(this);
	}

	private void initData() {
	}

	@Override
	protected void onStart() {
		listView.startAnimation();
		// The cache key joins the question id, Uid and jid, so each user and jid pair has its own
		// cached copy.
		getCache("AnswerDetailedEntity" + id
				+ Util.getstrPrefarence(this, "Uid", "")+ Util.getstrPrefarence(this, "jid", ""));
		// Runs on every onStart, so coming back from another activity also fetches a fresh answer
		// list.
		initDataOnLine(id, Util.getstrPrefarence(this, "Uid", "") , Util.getstrPrefarence(this, "jid", ""), false, true, 0);
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			// Tells the caller to refresh only if a reply was posted here.
			if (isRefresh) {
				setResult(2008, null);
			}
			finish();
			break;
		case R.id.hand_textView1_action:
			Intent intent = new Intent(QuestionAndAnswerActivity.this,
					SurveyReplyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("QuestionsAnswerEntity", quesEntity);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2006);
			break;
		case R.id.delete_note_item:
			publicDialog.showDialogNo();
			// Type 1 marks the question itself. On success getDeleteAnswer finishes this activity
			// with result 2008 instead of reloading.
			getDeleteAnswer(quesEntity.getId(), 1);
			break;
		case R.id.edit_note_item:
			addNewQuestion(quesEntity.getId(), quesEntity.getComment().trim(), 6);

			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param actionFlag
	 *            6：编辑问答
	 */
	public void addNewQuestion(String id,String content, int actionFlag) {
		// actionFlag is both the "type" extra and the request code. So 6 (question) and 7 (answer)
		// return to separate branches of onActivityResult. The title extra is the same for both.
		Intent intent = new Intent(QuestionAndAnswerActivity.this,
				SubmitNewQuestionActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("name", "编辑问答");
		bundle.putInt("type", actionFlag);
		bundle.putString("id", id);
		bundle.putString("content", content);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, actionFlag);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

		// Request 2006 with result 2009 is a posted reply. The list reloads and the caller will be
		// told to refresh.
		if (2006 == arg0 && arg1 == 2009) {//回复。
			listView.startAnimation();
			initDataOnLine(id, Util.getstrPrefarence(this, "Uid", "") , Util.getstrPrefarence(this, "jid", ""), false, false, 0);
			isRefresh = true;
		}else if(6 == arg0 && arg1 == 6 ){//编辑问题详情
			// Only the local entity and the WebView are updated for an edited question. The result
			// Intent must carry a "content" extra.
			String content = arg2.getExtras().getString("content");
			quesEntity.setComment(content);
			RichText.RichTextByWebview(QuestionAndAnswerActivity.this, Tools.encodeUTF8(content.trim()), name);
			
		}else if(7 == arg0 && arg1 == 7 ){
			initDataOnLine(id, Util.getstrPrefarence(this, "Uid", ""),Util.getstrPrefarence(this, "jid", ""), false, true, 0);
			
		}
	}

	@Override
	public void delete(int position) {
		publicDialog.showDialogNo();
		QuestionsAnswerEntity entity = ServerList.get(position);
		getDeleteAnswer(entity.getId(), 2);
	}
	@Override
	public void edit(int position) {
		QuestionsAnswerEntity entity = ServerList.get(position);
		addNewQuestion(entity.getId(),entity.getComment().trim(), 7);
	}
	
	@Override
	public void onBackPressed() {
		if (isRefresh) {
			setResult(2008, null);
		}
		finish();
	}

	/**
	 * Fetches the answer detail off the main thread, then parses it and updates the list on it.
	 * statce becomes msg.what and picks the branch in onPostExecute; every caller here passes 0.
	 * The isRefresh parameter hides the field of the same name, so this method never sets the
	 * field.
	 */
	private void initDataOnLine(final String id,final String uid,final String jid,final boolean isReadDb, final boolean isRefresh,final int statce) {
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				AnswerDetailedEntity surveyentity = appContextp.getAnswerDetailed(appContextp,id, uid, jid,isReadDb,isRefresh,
						baseHandler);
				msg.what = statce;
				msg.obj = surveyentity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				AnswerDetailedEntity surveyentity = (AnswerDetailedEntity) msg.obj;
				ArrayList<QuestionsAnswerEntity> resultlist = new ArrayList<QuestionsAnswerEntity>();
				if (surveyentity != null) {
					String list = surveyentity.getAnswerlist();
					if (list != null && !"".equals(list)) {
						// getString throws if a key is missing. The catch keeps the entities
						// parsed before the failing one, and case 0 still shows that shorter list.
						try {
							JSONArray rootobject = new JSONArray(list);
							if (rootobject != null && rootobject.length() > 0) {
								for (int i = 0; i < rootobject.length(); i++) {
									QuestionsAnswerEntity entity = new QuestionsAnswerEntity();
									JSONObject object = rootobject
											.getJSONObject(i);
									String uid = object.getString("uid");
									String id = object.getString("id");
									entity.setId(id + "");
									entity.setUid(uid);
									entity.setFid(object.getString("fid") + "");
									entity.setCount(object.getString("count")
											+ "");
									entity.setFaceimg(object
											.getString("userface") + "");
									entity.setJid(object.getString("jid") + "");
									entity.setType(object.getString("type")
											+ "");
									entity.setComment(object
											.getString("comment") + "");
									entity.setVid(object.getString("vid") + "");
									entity.setCtime(object.getString("ctime")
											+ "");
									entity.setUname(object.getString("uname")
											+ "");
									resultlist.add(entity);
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

					listView.stopAnimation(2);
					break;
				case 0:
					// A null result ends the refresh with stopAnimation(2), unlike the 1 used on
					// success, and leaves the old list showing.
					if (surveyentity == null) {
						listView.onRefreshComplete();
						listView.stopAnimation(2);
						break;
					}
					// onDestroy sets ServerList to null, so this rebuilds it if the task finishes
					// later.
					if (ServerList == null) {
						ServerList = new ArrayList<QuestionsAnswerEntity>();
					}
					paiXu(resultlist);
					ServerList.clear();
					ServerList.addAll(resultlist);
					adapter.upData(ServerList);
					listView.onRefreshComplete();
					// The header count is set from the list size here, replacing the "回答:" count
					// taken from the question entity in initView.
					answernum.setText(ServerList.size() + "人回答");
					listView.stopAnimation(1);
					break;
				default:
					break;
				}					
				// These run for every branch, including the failure paths.
				listView.setResultSize(resultlist.size());
				listView.setPositionView(0);
			}
		}.execute();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always fetches from the server, the same way a reply or answer edit
		// does.
		pageNum = 1;
		initDataOnLine(id, Util.getstrPrefarence(this, "Uid", "") , Util.getstrPrefarence(this, "jid", ""), false, false, 0);
	}
	@Override
	protected void onDestroy() {
		ToastUtil.getInstance(this).cancelToast();
		// Clearing also empties the adapter's data source. The null checks in both loaders let a
		// late task rebuild the list.
		if (ServerList != null) {
			ServerList.clear();
			ServerList = null;
		}
		super.onDestroy();
	}
	
	private void getCache(String cacheKey) {
		if(appContextp==null){
			appContextp=(AppContext) getApplicationContext();
		}
		// Takes the cached value only if it is younger than 1000*60*60, which is one hour in
		// milliseconds. The stored text is JSON for an AnswerDetailedEntity, and its answerlist
		// field is itself a JSON array string.
		String result =(String) appContextp.cache.readObject(cacheKey,1000*60*60);
		if (result!=null) {
			AnswerDetailedEntity  surveyentity =FastJsonTool.getObject(result,AnswerDetailedEntity.class);
			ArrayList<QuestionsAnswerEntity> resultlist = new ArrayList<QuestionsAnswerEntity>();
			if (surveyentity != null) {
				String list = surveyentity.getAnswerlist();
				if (list != null && !"".equals(list)) {
					try {
						JSONArray rootobject = new JSONArray(list);
						if (rootobject != null && rootobject.length() > 0) {
							for (int i = 0; i < rootobject.length(); i++) {
								QuestionsAnswerEntity entity = new QuestionsAnswerEntity();
								JSONObject object = rootobject
										.getJSONObject(i);
								String uid = object.getString("uid");
								String id = object.getString("id");
								entity.setId(id + "");
								entity.setUid(uid);
								entity.setFid(object.getString("fid") + "");
								entity.setCount(object.getString("count")
										+ "");
								entity.setFaceimg(object
										.getString("userface") + "");
								entity.setJid(object.getString("jid") + "");
								entity.setType(object.getString("type")
										+ "");
								entity.setComment(object
										.getString("comment") + "");
								entity.setVid(object.getString("vid") + "");
								entity.setCtime(object.getString("ctime")
										+ "");
								entity.setUname(object.getString("uname")
										+ "");
								resultlist.add(entity);
							}
							// Unlike initDataOnLine, the list is replaced only when the cached
							// array has at least one item. If parsing throws partway, the list
							// stays unchanged.
							if (ServerList == null) {
								ServerList = new ArrayList<QuestionsAnswerEntity>();
							}
							paiXu(resultlist);
							ServerList.clear();
							ServerList.addAll(resultlist);
							adapter.upData(ServerList);
							answernum.setText(ServerList.size() + "人回答");
							listView.setPositionView(0);
							// Starts the list's own refresh display after the cached data is
							// shown, while onStart's server request is under way.
							listView.getAutoListView().autoRefresh();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Sends the delete request for a question (type 1) or an answer (type 2). Success needs a JSON
	 * reply with status "1" and message "904". A null reply, bad JSON or any other value shows the
	 * failure toast.
	 */
	private void getDeleteAnswer(final String id, final int type) {
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				String json = appContextp.getDeleteAnswer(appContextp,
						id, baseHandler);
				msg.obj = json;
				return msg;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(Message msg) {
				// The waiting dialog opened by the caller closes first, on every outcome.
				if (publicDialog != null) {
					publicDialog.dimissShow();
				}
				if (msg.obj != null) {
					try {
						JSONObject object = new JSONObject(String
								.valueOf(msg.obj));
						String status = object.getString("status");
						String message = object.getString("message");
						if (status.equals("1") || status == "1") {
							if (message.equals("904") || message == "904") {
								ToastUtil.getInstance(QuestionAndAnswerActivity.this)
										.showToast("删除问答成功!");
								if (type == 1) {
									QuestionAndAnswerActivity.this.setResult(
											2008);
									QuestionAndAnswerActivity.this.finish();
								} else {
									// After an answer is deleted, the reload goes through
									// mHandler, which uses the same arguments as onStart's
									// request.
									mHandler.sendEmptyMessage(0);
								}
							} else {
								ToastUtil.getInstance(QuestionAndAnswerActivity.this)
										.showToast("删除问答失败!");
							}
						} else {
							ToastUtil.getInstance(QuestionAndAnswerActivity.this)
									.showToast("删除问答失败!");
						}
					} catch (JSONException e) {
						ToastUtil.getInstance(QuestionAndAnswerActivity.this)
								.showToast("删除问答失败!");
					}
				} else {
					ToastUtil.getInstance(QuestionAndAnswerActivity.this)
							.showToast("删除问答失败!");
				}
			}
		}.execute();
	}
}
