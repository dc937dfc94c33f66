/*
 * An Android screen that shows one question as a list header and pages its replies beneath it, in
 * one of two modes chosen by the "isshow" flag in the launching bundle: a course Q&A entry or a
 * plain question. onCreate builds the views, reads the entity from the intent extras and loads
 * page 1 of replies through initReplysOnLine. Pull-to-refresh and load-more call the same method,
 * and showReplys merges each result into the shared items list that backs the adapter. Edit, reply
 * and delete actions start SubmitNewQuestionActivity for a result or run a delete request, and
 * onActivityResult reloads the list or updates the header. In course mode the reply count and list
 * position go back to the caller when the screen closes.
 */
package com.elberio.cfeduplatform.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.QuestionReplyAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.CourseWendaEntity;
import com.elberio.cfeduplatform.entity.QuestionReplyEntity;
import com.elberio.cfeduplatform.entity.QuestionReplyListEntity;
import com.elberio.cfeduplatform.entity.QuestionsEntity;
import com.elberio.cfeduplatform.entity.UserJobEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情
 */
public class WentiPagerActivity extends BaseActivity implements
		View.OnClickListener, QuestionReplyAdapter.OnDeleteEditCallBack {

	/**
	 * This constant hides the inherited Activity.RESULT_OK (-1) inside this class, so createIntent
	 * reports 10 to the caller. onActivityResult compares against Activity.RESULT_OK explicitly to
	 * get the platform value.
	 */
	private final int RESULT_OK = 10;

	private AppContext appContext;
	private QuestionsEntity questionsEntity;
	private CourseWendaEntity courseWendaEntity;
	private RelativeLayout back, commit, relativeLayoutEdit,
			relativeLayoutDelete, bottomLine;
	private TextView name, time, content, replyCount, tvReply;
	private ImageView jimg, touxiang, huifu;

	private AsyncBitmapLoader asyncBitmapLoader;
	private AsyncTask<Void, Void, Message> asyncTask;
	private SuperListView listView;
	private QuestionReplyListEntity replyListEntity;
	private List<QuestionReplyEntity> items; // ListView的listDatas对象
	private QuestionReplyAdapter adapter; // ListView的数据适配器

	/**
	 * isshow is true for a CourseWendaEntity and false for a QuestionsEntity; only the matching
	 * entity field is ever set. count is the reply total returned to the caller, and position is
	 * echoed back so the caller can find its row.
	 */
	private boolean isshow;
	private int count, position;
	private String cname;
	private PublicDialog publicDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenti_pager);
		initUI();
		initData();
		setAutoListListener();
		// The same reset is repeated in onActivityResult before a fresh first-page load.
		listView.setResultSize(-1);
		if (isshow) {
			downImgFromCourse(courseWendaEntity);
			// State 0 means a refresh, so showReplys clears items before adding page "1". The
			// boolean pair (read database, refresh) differs by mode: course mode forces a refresh,
			// question mode allows a database read.
			initReplysOnLine(courseWendaEntity.getId() + "", 0,
					"1", false, true);
		} else {
			downImg(questionsEntity);
			initReplysOnLine(questionsEntity.getId() + "", 0,
					"1", true, false);
		}
	}

	private void initUI() {

		publicDialog = new PublicDialog(this, "", 0);

		listView = (SuperListView) findViewById(R.id.superlistview);
		listView.setPositionView(0);
		// The inflate root is null, so the header gets no layout params from inflation;
		// AbsListView.LayoutParams are set by hand so the ListView can measure it as a header.
		View view = LayoutInflater.from(this).inflate(R.layout.question_item,
				null, false);

		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		relativeLayoutDelete = (RelativeLayout) view
				.findViewById(R.id.delete_note_item);
		relativeLayoutEdit = (RelativeLayout) view
				.findViewById(R.id.edit_note_item);
		// Two headers go in this order: the question card, then a divider whose height comes from
		// the fengexian dimension.
		listView.addHeaderView(view);
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.horization_line, null, false);
		view1.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
						R.dimen.fengexian)));
		listView.addHeaderView(view1);

		commit = (RelativeLayout) findViewById(R.id.action_commit);
		commit.setOnClickListener(this);

		tvReply = (TextView) findViewById(R.id.hand_textView1_action);
		TextView tv = (TextView) findViewById(R.id.hand_textView1_text);
		tv.setText("详情");
		tvReply.setText("回复");

		name = (TextView) view.findViewById(R.id.name_question_item);
		time = (TextView) view.findViewById(R.id.times_question_item);
		content = (TextView) view.findViewById(R.id.con_question_item);
		replyCount = (TextView) view.findViewById(R.id.huidaCount_question_item);
		touxiang = (ImageView) view.findViewById(R.id.uesrImage_question_item);
		huifu = (ImageView) view.findViewById(R.id.reply_question_item);
		jimg = (ImageView) view.findViewById(R.id.jImg_question_item);
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);

		bottomLine = (RelativeLayout) view
				.findViewById(R.id.bottomline_question_item);

		huifu.setVisibility(View.GONE);
		replyCount.setVisibility(View.GONE);
		bottomLine.setVisibility(View.INVISIBLE);
	}

	/**
	 * 监听加载刷新
	 */
	private void setAutoListListener() {
		// Load-more asks for the next page from the current item count at 20 per page. With 40
		// items it asks for page 3, and because of integer division 45 items also yields page 3.
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if (isshow) {
					initReplysOnLine(courseWendaEntity.getId() + "", 1,
							items.size() / 20 + 1 + "", true, false);
				} else {
					initReplysOnLine(questionsEntity.getId() + "", 1,
							items.size() / 20 + 1 + "", true, false);
				}
			}
		});

		// A refresh reloads page 1 in both modes, but only course mode also reloads the avatar.
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (isshow) {
					downImgFromCourse(courseWendaEntity);
					initReplysOnLine(courseWendaEntity.getId() + "", 0,
							"1", false, true);
				} else {
					initReplysOnLine(questionsEntity.getId() + "", 0,
							"1", false, true);
				}
			}
		});
	}

	/**
	 * Extras carry a nested Bundle under "bundle" holding isshow, entity, cname and, in course
	 * mode, position. The header is filled from whichever entity the flag selects.
	 */
	private void initData() {
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(this
				.getApplicationContext());
		appContext = (AppContext) getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bundle = bundle.getBundle("bundle");
			isshow = bundle.getBoolean("isshow");
			if (isshow) {
				courseWendaEntity = (CourseWendaEntity) bundle
						.getSerializable("entity");
				// userinfo is a JSON string that is parsed into UserJobEntity just to get the
				// display name.
				String userInfo = courseWendaEntity.getUserinfo();
				UserJobEntity userJob = FastJsonTool.getObject(userInfo,
						UserJobEntity.class);
				name.setText(userJob.getUname());
				time.setText(courseWendaEntity.getCtime());
				SpannableString spannableString = ParseEmojiMsgUtil
						.getExpressionString(WentiPagerActivity.this,
								courseWendaEntity.getComment().trim(), "");
				content.setText(spannableString);
				// getCount is a string, so Integer.valueOf throws NumberFormatException if it is
				// not numeric.
				count = Integer.valueOf(courseWendaEntity.getCount());
				position = bundle.getInt("position");
				String uid = Util.getstrPrefarence(this, "Uid", "");

				// The edit and delete controls show only when the "Uid" preference stored on the
				// device matches the question's uid, so only the author sees them.
				if (uid.equals(courseWendaEntity.getUid())
						|| uid == courseWendaEntity.getUid()) {
					relativeLayoutDelete.setVisibility(View.VISIBLE);
					relativeLayoutEdit.setVisibility(View.VISIBLE);
				} else {
					relativeLayoutDelete.setVisibility(View.INVISIBLE);
					relativeLayoutEdit.setVisibility(View.INVISIBLE);
				}

			} else {
				questionsEntity = (QuestionsEntity) bundle
						.getSerializable("entity");
				name.setText(questionsEntity.getUname());
				time.setText(questionsEntity.getCtime());
				SpannableString spannableString = ParseEmojiMsgUtil
						.getExpressionString(WentiPagerActivity.this,
								questionsEntity.getCon().trim(), "");
				content.setText(spannableString);
			}
			cname = bundle.getString("cname");
		}
		// The reply action label is hidden in question mode; the commit handler relies on
		// courseWendaEntity.
		if (!isshow) {
			tvReply.setVisibility(View.GONE);
		}

		items = new ArrayList<QuestionReplyEntity>();
		adapter = new QuestionReplyAdapter(this, items);
		adapter.setOnDeleteEditCallBack(this);
		listView.setAdapter(adapter);

		back.setOnClickListener(this);
		relativeLayoutDelete.setOnClickListener(this);
		relativeLayoutEdit.setOnClickListener(this);
	}

	/**
	 * In course mode, the first back press stores the count and position result and finishes
	 * before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回时回传回复数和位置
		if (isshow
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			createIntent();
			WentiPagerActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The avatar is fetched from Url.userInfo plus pic at 40x40 and rounded. This happens right
	 * away when getBitmap returns a bitmap, or later in the callback. The vfpic download only
	 * decides whether to show the fixed vfpic drawable; the fetched bitmap itself is never
	 * displayed.
	 */
	private void downImg(QuestionsEntity entity) {
		UserJobEntity userJob = FastJsonTool.getObject(entity.getUserinfo(),
				UserJobEntity.class);
		Bitmap bm = asyncBitmapLoader.getBitmap(Url.userInfo
				+ userJob.getPic(), touxiang,
				new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						touxiang.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}
				}, 40, 40, false);
		if (bm != null) {
			touxiang.setImageBitmap(ImageUtils.toRoundBitmap(bm));
		}
		Bitmap bmj = asyncBitmapLoader.getBitmap(Url.userInfo
				+ userJob.getVfpic(), jimg,
				new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						jimg.setImageResource(R.drawable.vfpic);
					}
				}, 40, 40, false);
		if (bmj != null) {
			jimg.setImageResource(R.drawable.vfpic);
		}
	}

	/**
	 * The course variant loads only the round avatar, with no vfpic badge.
	 */
	private void downImgFromCourse(CourseWendaEntity entity) {
		UserJobEntity userJob = FastJsonTool.getObject(entity.getUserinfo(),
				UserJobEntity.class);
		Bitmap bm = asyncBitmapLoader.getBitmap(Url.userInfo
				+ userJob.getPic(), touxiang,
				new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						touxiang.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}
				}, 40, 40, false);
		if (bm != null) {
			touxiang.setImageBitmap(ImageUtils.toRoundBitmap(bm));
		}
	}

	/**
	 * 获取该问题的回复
	 * 
	 * @param isReadDb 是否读取数据库
	 * @param isRefresh 是否刷新
	 */
	private void initReplysOnLine(final String id, final int state,final String page,final boolean isReadDb,final boolean isRefresh) {
		// Only one reply request runs at a time. A cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so an older page cannot be merged after a newer request starts.
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		asyncTask = new AsyncTask<Void, Void, Message>() {
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					// The page size "20" must match the divisor in the load-more listener.
					// replyListEntity is a field written on the background thread and read in
					// onPostExecute.
					replyListEntity = appContext.getCourseQuestionDetail(appContext, id, page, "20", isReadDb, isRefresh,baseHandler);
					msg.what = 0;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}

				return msg;
			}

			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				switch (msg.what) {
				case 0:
					showReplys(state, replyListEntity);
					break;
				// On failure the list state is reset as if zero rows came back, and the
				// AppException shows its own toast.
				case -1:
					Util.alterListViewState(state, 0,
							listView.getAutoListView());
					if (msg.obj instanceof AppException)
						((AppException) msg.obj)
								.makeToast(getApplicationContext());
					break;
				default:
					break;
				}
			}
		};
		asyncTask.execute();
	}

	/**
	 * 显示该问题的回复
	 * 
	 * @param questionReplyListEntity
	 */
	private void showReplys(int state, QuestionReplyListEntity questionReplyListEntity) {
		// A response counts as valid only when its message equals this exact string. Anything
		// else, including null, just resets the list state.
		if (null != questionReplyListEntity && "参数正确！".equals(questionReplyListEntity.getMessage())) {
			String ansString = questionReplyListEntity.getAns();
			// An empty ans string means no replies. A refresh still clears the old rows, and the
			// list state is told zero rows arrived.
			if ("".equals(ansString)) {
				if (state == 0) {
					items.clear();
				}
				List<QuestionReplyEntity> questionReplyEntities = new ArrayList<QuestionReplyEntity>();
				items.addAll(questionReplyEntities);
				adapter.notifyDataSetChanged();
				Util.alterListViewState(state, 0, listView.getAutoListView());
			} else {
				// ans holds a JSON array of replies. The number parsed for this page is passed to
				// alterListViewState, which lets the list decide whether more pages exist.
				List<QuestionReplyEntity> questionReplyEntities = FastJsonTool.getObjects(ansString, QuestionReplyEntity.class);
				if (questionReplyEntities.size() > 0) {
					if (state == 0) {
						items.clear();
					}
					items.addAll(questionReplyEntities);
					adapter.notifyDataSetChanged();
					Util.alterListViewState(state, questionReplyEntities.size(), listView.getAutoListView());
				} else {
					Util.alterListViewState(state, 0, listView.getAutoListView());
				}
			}
			// Only a successful response ends the matching load-more or refresh indicator; the
			// state tells which one was running.
			if (state == 1) {
				listView.onLoadComplete(); // 加载完成
			} else {
				if (state == 0)
					listView.onRefreshComplete(); // 刷新完成
			}
		} else {
			Util.alterListViewState(state, 0, listView.getAutoListView());
		}

	}

	/**
	 * The commit and delete branches act only on courseWendaEntity, the course-mode entity.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			if (isshow) {
				createIntent();
			}
			WentiPagerActivity.this.finish();
			break;
		case R.id.action_commit:
			// This uses request code 0 and type 2. onActivityResult reloads the list and bumps
			// count when it returns Activity.RESULT_OK.
			intent = new Intent(this, SubmitNewQuestionActivity.class);
			bundle = new Bundle();
			bundle.putInt("type", 2);
			bundle.putString("id", courseWendaEntity.getId() + "");
			bundle.putString("name", cname);
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.delete_note_item:
			if (courseWendaEntity != null) {
				// The dialog stays up until the delete task's onPostExecute dismisses it. Type 1
				// closes this screen if the delete succeeds.
				publicDialog.showDialogNo();
				getDeleteAnswer(courseWendaEntity.getId(), 1);
			}
			break;
		case R.id.edit_note_item:
			if (courseWendaEntity != null) {
				addNewQuestion(courseWendaEntity.getId(),
						courseWendaEntity.getComment(), 6);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void delete(int position) {
		publicDialog.showDialogNo();
		QuestionReplyEntity questionReplyEntity = items.get(position);
		getDeleteAnswer(questionReplyEntity.getId(), 2);
	}

	@Override
	public void edit(int position) {
		QuestionReplyEntity questionReplyEntity = items.get(position);
		addNewQuestion(questionReplyEntity.getId(), questionReplyEntity
				.getCon().trim(), 7);
	}

	/**
	 * 编辑问答
	 */
	public void addNewQuestion(String id, String content, int type) {
		Intent intent = new Intent(this, SubmitNewQuestionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("name", "编辑问答");
		bundle.putInt("type", type);
		bundle.putString("id", id);
		bundle.putString("content", content);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, type);
	}

	/**
	 * The result uses this class's RESULT_OK (10), not Activity.RESULT_OK, so the caller must
	 * check for 10.
	 */
	private void createIntent() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("count", count);
		bundle.putInt("position", position);
		intent.putExtra("bundle", bundle);
		WentiPagerActivity.this.setResult(RESULT_OK, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A new reply was posted. The old rows are dropped, count goes up by one, and page 1 is
		// reloaded with a forced refresh.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			items.clear();
			adapter.notifyDataSetChanged();
			listView.setResultSize(-1);
			if (isshow) {
				count += 1;
				downImgFromCourse(courseWendaEntity);
				initReplysOnLine(courseWendaEntity.getId() + "", 0,
						"1", false,true);
			} else {
				downImg(questionsEntity);
				initReplysOnLine(questionsEntity.getId() + "", 0,
						"1", false,true);
			}

		} else if (6 == requestCode && 6 == resultCode) {
			// When result code 6 comes back, data must carry a "content" extra. It replaces the
			// header text after emoji parsing.
			String con = data.getExtras().getString("content");
			SpannableString spannableString = ParseEmojiMsgUtil
					.getExpressionString(WentiPagerActivity.this, con, "");
			content.setText(spannableString);
		} else if (7 == requestCode && 7 == resultCode) {
			// This triggers the refresh listener, which reloads page 1 for whichever entity the
			// screen shows.
			listView.getAutoListView().autoRefresh();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(WentiPagerActivity.this).cancelToast();
		// items is set to null so that a delete task that finishes after destroy returns early in
		// onPostExecute.
		if (null != items) {
			items.clear();
			items = null;
		}
		if (asyncTask!= null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}

	/**
	 * 读取缓存的回复
	 * 
	 * @param hotCache 缓存键
	 */
	private void getCache( String hotCache) {

		// This reads a cached reply list stored under hotCache within AppContext.CACHE_TIME.
		// Backslashes are escaped before FastJson parses it. Any cached replies are appended to
		// items, then an auto-refresh replaces them with fresh data.
		if (appContext == null) {
			appContext = (AppContext) getApplicationContext();
		}
		String result = (String) appContext.cache.readObject(hotCache,
				AppContext.CACHE_TIME);
		if (result != null) {
			if (result.contains("\\"))
				result = JsonUtil.escapeStrayBackslashes(result);
			QuestionReplyListEntity replyListEntity = FastJsonTool
					.getObject(result, QuestionReplyListEntity.class);
			if (null != replyListEntity
					&& "参数正确！".equals(replyListEntity.getMessage())) {
				String ansString = replyListEntity.getAns();
				if ("".equals(ansString)) {
				} else {
					List<QuestionReplyEntity> questionReplyEntities = FastJsonTool
							.getObjects(ansString, QuestionReplyEntity.class);
					if (questionReplyEntities.size() > 0) {
						items.addAll(questionReplyEntities);
						adapter.notifyDataSetChanged();
						listView.setPositionView(0);
						listView.getAutoListView().autoRefresh();
					}
				}
			}
		}
	}
	/**
	 * 删除问答
	 * @param id
	 * @param type 1 删除问题，2 删除回复
	 */
	private void getDeleteAnswer(final String id, final int type) {
		// This task is a local variable that hides the field, so neither onDestroy nor
		// initReplysOnLine cancels it.
		AsyncTask<Void, Void, Message> asyncTask = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				String json = appContext.getDeleteAnswer(appContext, id,
						baseHandler);
				msg.obj = json;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				// A null items means the activity has already been destroyed, so the views and
				// dialog are not touched.
				if (items == null) {
					return;
				}
				if (publicDialog != null) {
					publicDialog.dimissShow();
				}
				if (result.obj != null) {
					try {
						JSONObject obj = new JSONObject(result.obj + "");
						String status = obj.getString("status");
						String message = obj.getString("message");
						// A delete counts as successful only when status is "1" and message is
						// "904". Every other response, a JSON error or a null body shows the
						// failure toast.
						if (status.equals("1") || status == "1") {
							if (message.equals("904") || message == "904") {
								ToastUtil.getInstance(WentiPagerActivity.this)
										.showToast("删除问答成功!");
								if (type == 1) {
									WentiPagerActivity.this.finish();
								} else {
									count -= 1;
									// Reloads through the refresh listener, which knows which
									// entity this screen shows.
									listView.getAutoListView().autoRefresh();
								}

							} else {
								ToastUtil.getInstance(WentiPagerActivity.this)
										.showToast("删除问答失败!");
							}
						} else {
							ToastUtil.getInstance(WentiPagerActivity.this)
									.showToast("删除问答失败!");
						}
					} catch (JSONException e) {
						ToastUtil.getInstance(WentiPagerActivity.this)
								.showToast("删除问答失败!");
					}
				} else {
					ToastUtil.getInstance(WentiPagerActivity.this).showToast(
							"删除问答失败!");
				}
			}

			@Override
			protected void onPreExecute() {

			}
		};
		asyncTask.execute();
	}
}
