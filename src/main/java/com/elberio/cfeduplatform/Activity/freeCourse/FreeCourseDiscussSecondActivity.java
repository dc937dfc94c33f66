/*
 * Shows one discussion topic with its replies. The topic (author, date, rich-text content, reply
 * count, round avatar) sits in a list header, and the replies below it are fetched in pages of 20.
 * The screen reads the topic, the "CC_DATA" course and "SC_DATA" from the intent. The author gets
 * edit and delete controls: edit opens FreeCourseDiscussSaveActivity with request 2004, the header
 * action opens DiscussReplyActivity with request 2003, and delete asks for confirmation, calls the
 * server, then closes with result 2003. pageNo is shared by refresh, load-more and the failure
 * path of the fetch.
 */
package com.elberio.cfeduplatform.Activity.freeCourse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseGetDataResourse;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.FreeCourseInit;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.DiscussListSecondAdapter;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.DeleteDiscussEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseDiscussDiscusslistEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.TimeZoneUtil;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.RichText;
import com.elberio.cfeduplatform.util.freeCourse.Tools;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自主讨论
 * @className:FreeCourseDiscussSecondActivity
 *
 */
public class FreeCourseDiscussSecondActivity extends FreeCourseBaseActivity
		implements View.OnClickListener, FreeCourseInit,
		FreeCourseGetDataResourse, AdapterView.OnItemClickListener, AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	private LinearLayout allLayout;
	private FrameLayout back;
	private TextView headtitle;
	private TextView headaction;
	private RadioButton bottomBarNotes, bottomBarComments, bottomBarAsks;

	DiscussListSecondAdapter adapter;
	
	
	private CourseEntity_New firstData;
	private FreeCourseEntity secondData;

	private AutoListView listview;

	private PublicDialog deleteTopic;

	/**
	 * Both fields hold the same application object; appContext is used for the reply list and
	 * appContextp for deleting.
	 */
	private AppContext appContext, appContextp;

	private ImageView userimg;
	private TextView discussTitle;
	private TextView discussTime;
	private WebView discussContent;
	private TextView discussNum;
	private ImageView delete;
	private ImageView reply;

	private LinearLayout editlayout;
	private LinearLayout deletelayout;

	List<FreeCourseDiscussDiscusslistEntity> discussList = new ArrayList<FreeCourseDiscussDiscusslistEntity>();// 回复列表数据
	/**
	 * Holds the last page requested. onRefresh sets it to 1, onLoad raises it before fetching, and
	 * a failed load-more lowers it again.
	 */
	private int pageNo = 1;
	private AsyncBitmapLoader asyncBitmapLoader;// 异步加载图片信息
	FreeCourseDiscussDiscusslistEntity discusslistEntity;

	/**
	 * Only what 100 is handled, by calling Util.setNetworkMethod for this screen; other messages
	 * are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				Util.setNetworkMethod(FreeCourseDiscussSecondActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPortraitScreen();
		setContentView(R.layout.activity_freecourse_discusssecond);
		discusslistEntity = (FreeCourseDiscussDiscusslistEntity) this
				.getIntent().getSerializableExtra(
						"FreeCourseDiscussDiscusslistEntity");
		// The calls must run in this order. initView builds the adapter from the topic's title,
		// getDataFromUpper sets firstData before starting the fetch that reads it, and initData
		// fills the header views initView found.
		initView();
		getDataFromUpper();
		initData();
		initOnClick();
	}

	@Override
	public void initView() {
		// 返回及标题
		back = (FrameLayout) this.findViewById(R.id.hand_beck_LinearLayout);
		headtitle = (TextView) this.findViewById(R.id.hand_textView1_text);
		headaction = (TextView) this.findViewById(R.id.hand_textView1_action);

		// 底部btn
		bottomBarNotes = (RadioButton) findViewById(R.id.free_course_bottombar_notes);
		bottomBarComments = (RadioButton) findViewById(R.id.free_course_bottombar_comments);
		bottomBarAsks = (RadioButton) findViewById(R.id.free_course_bottombar_asks);

		// 回复列表
		listview = (AutoListView) this
				.findViewById(R.id.activity_discusssecond_listView);

		// The header is inflated without a parent and added to the list, so the topic scrolls
		// together with its replies.
		View listhead = LayoutInflater.from(this).inflate(
				R.layout.activity_discusssecond_listhead, null);

		userimg = (ImageView) listhead
				.findViewById(R.id.activity_discusssecond_userimg);
		discussTitle = (TextView) listhead
				.findViewById(R.id.activity_discusssecond_title);
		discussTime = (TextView) listhead
				.findViewById(R.id.activity_discusssecond__time);
		discussContent = (WebView) listhead
				.findViewById(R.id.activity_discusssecond__content);
		discussNum = (TextView) listhead
				.findViewById(R.id.activity_discusssecond_number);
		delete = (ImageView) listhead
				.findViewById(R.id.activity_discusssecond_delete);
		reply = (ImageView) listhead
				.findViewById(R.id.activity_discusssecond_write);
		
		editlayout = (LinearLayout) listhead
				.findViewById(R.id.activity_discusssecond_writelayout);
		deletelayout = (LinearLayout) listhead
				.findViewById(R.id.activity_discusssecond_deletelayout);
		allLayout = (LinearLayout) listhead.findViewById(R.id.activity_discusssecondLinearLayout);

		listview.addHeaderView(listhead);
		// The adapter is given the topic, its title and the discussNum view, so the topic extra
		// must already be set here.
		adapter = new DiscussListSecondAdapter(this, this, discusslistEntity,
				discussNum, discusslistEntity.getTitle());
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(this);
		listview.setOnLoadListener(this);
		
	}

	@Override
	public void initData() {
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(getApplicationContext());
		
		appContextp = (AppContext) getApplicationContext();
		headtitle.setText(getString(R.string.discuss));
		headaction.setText(getString(R.string.reply));

		if (discusslistEntity != null) {
			discussTitle.setText(discusslistEntity.getUsername());
			discussTime
					.setText(TimeZoneUtil.timeSatck2Date(
							discusslistEntity.getCtime(), "yyyy-MM-dd"));
			// The content is encoded to UTF-8 before RichText renders it into the header's
			// WebView. The same path redraws it after an edit or reply returns.
			RichText.RichTextByWebview(this, Tools.encodeUTF8(
					discusslistEntity.getContent()), discussContent);
			discussNum.setText(discusslistEntity.getNum());
			// When loadBitmap returns a bitmap at once, it is rounded and set just below;
			// otherwise the callback rounds and sets it once loading finishes.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(userimg,
					discusslistEntity.getUserimg(), new AsyncBitmapLoader.ImageCallBack() {

						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(ImageUtils
									.toRoundBitmap(bitmap));

						}
					}, 40, 40, false);
			if (bitmap != null) {
				Bitmap bm = ImageUtils.toRoundBitmap(bitmap);
				userimg.setImageBitmap(bm);
				userimg.postInvalidate();
			}
			
			// only the author may edit or delete the topic
			String id = discusslistEntity.getUid();
			String uid = Util.getstrPrefarence(this, "Uid", "");
			if (!uid.equals(id)) {
				allLayout.setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	public void initOnClick() {
		back.setOnClickListener(this);
		bottomBarNotes.setOnClickListener(this);
		bottomBarComments.setOnClickListener(this);
		bottomBarAsks.setOnClickListener(this);
		headaction.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		editlayout.setOnClickListener(this);
		deletelayout.setOnClickListener(this);
		reply.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_discusssecond_write:
		case R.id.activity_discusssecond_writelayout:
			joinDiscuss();
			break;
		case R.id.activity_discusssecond_delete:
		case R.id.activity_discusssecond_deletelayout:
			// The dialog is built once and reused with show(), so the confirm callback registered
			// the first time serves later taps. It reads Uid and jid at confirm time.
			if (null != deleteTopic) {
				deleteTopic.show();
			} else {
				deleteTopic = new PublicDialog(this, "确定删除？", "删除", "取消", true, 2);
				deleteTopic.showDialog(new PublicDialog.DialogCallBack1() {

					@Override
					public void confirm() {
						String uid = Util.getstrPrefarence(
								FreeCourseDiscussSecondActivity.this, "Uid", "");
						String jid = Util.getstrPrefarence(
								FreeCourseDiscussSecondActivity.this, "jid", "");
						String postid = discusslistEntity.getId();
						deleteDiscuss(postid, jid, uid);
					}

					@Override
					public void cancle() {

					}
				});
			}
			break;
		case R.id.hand_textView1_action:
			replyDiscuss();
			break;
		case R.id.hand_beck_LinearLayout:
			this.finish();
			break;
		// Only the three bottom-bar buttons reach this branch, because every other view registered
		// in initOnClick has its own case.
		default:
			// the comments are the course's and the questions' screen takes the flag, as on the other pages
			openBottomBar(v, firstData, secondData.getId());
			break;

		}
	}

	/**
	 * 加入讨论
	 */
	private void joinDiscuss() {
		// The edit screen returns result 2003 with the changed entity. onActivityResult handles
		// that under request code 2004.
		Intent intent = new Intent(this, FreeCourseDiscussSaveActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("discussEntity", discusslistEntity);
		bundle.putString("Planid", String.valueOf(firstData.getPlanid()));
		bundle.putInt("type", 2);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 2004);
	}

	/**
	 * 回复讨论
	 */
	private void replyDiscuss() {
		// When the reply screen returns result 2003, onActivityResult reloads the first page of
		// replies.
		Intent intent = new Intent(this, DiscussReplyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("discussEntity", discusslistEntity);
		bundle.putInt("type", 1);
		bundle.putString("Planid", String.valueOf(firstData.getPlanid()));
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 2003);
	}

	/**
	 * Counts as success only when the message is non-empty and either issave is "4" or the message
	 * is "删除成功". The screen then closes with result 2003 and no data. An empty message shows
	 * nothing, and an AppException leaves the result null, so nothing changes.
	 */
	public void deleteDiscuss(String postid, String jid, String uid) {
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				DeleteDiscussEntity resultEntity = null;
				try {
					resultEntity = appContextp.deleteDiscuss(appContextp,
							postid, jid, uid, true, true, baseHandler);
				} catch (AppException e) {
					e.printStackTrace();
				}
				msg.what = 0;
				msg.obj = resultEntity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				if (result.obj != null) {
					DeleteDiscussEntity resResultEntity = (DeleteDiscussEntity) result.obj;
					if (!"".equals(resResultEntity.getMessage())) {
						if ("4".equals(resResultEntity.getIssave())
								|| "删除成功".equals(resResultEntity.getMessage())) {

							ToastUtil.getInstance(FreeCourseDiscussSecondActivity.this).showToast(resResultEntity.getMessage());
							FreeCourseDiscussSecondActivity.this.setResult(2003,
									null);
							FreeCourseDiscussSecondActivity.this.finish();

						} else {
							ToastUtil.getInstance(FreeCourseDiscussSecondActivity.this).showToast(resResultEntity.getMessage());
						}
					}
				}
			}
		}.execute();
	}

	@Override
	public void getDataFromUpper() {
		appContext = (AppContext) getApplicationContext();

		Bundle bundle = this.getIntent().getExtras();
		firstData = (CourseEntity_New) bundle.getSerializable("CC_DATA");

		secondData = (FreeCourseEntity) bundle.getSerializable("SC_DATA");

		this.getFreeDiscussSecond("1", 0, false, true);

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// After a reply, the content is redrawn and page 1 is fetched again with what 0, so the
		// list is replaced, not appended to.
		if (2003 == arg0 && 2003 == arg1) {
			if (discusslistEntity != null) {
				RichText.RichTextByWebview(this,
						Tools.encodeUTF8(discusslistEntity.getContent()), discussContent);
			}
			this.getFreeDiscussSecond("1", 0, false, true);
		} else if (2004 == arg0 && 2003 == arg1) {
			if (arg2 != null) {
				discusslistEntity = (FreeCourseDiscussDiscusslistEntity) arg2
						.getSerializableExtra("discussEntity");
			}
			RichText.RichTextByWebview(this, Tools.encodeUTF8(discusslistEntity.getContent()),
					discussContent);
		}
	}

	/**
	 * 获得列表数据
	 * 
	 * @param pagernum
	 * @param statce
	 * 
	 */
	private void getFreeDiscussSecond(final String pagernum, final int statce,
			final boolean isReadDb, final boolean isRefresh) {
		// Loads one page of 20 replies. statce becomes msg.what and picks the merge: 0 replaces
		// the list and ends a refresh, while 1 appends and ends a load-more. A null result reaches
		// the NullPointerException catch, which ends the refresh or load-more (a failed load-more
		// steps pageNo back) and shows nullHttpToast.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				// Each request sends the plan and course ids from firstData, the topic's theme and
				// id, the page number and a page size of "20".
				Message msg = new Message();
				FreeCourseBaseInfoEntity resultEntity = appContext
						.getFreeCourseDiscussFirstWithCache(
								appContext,
								String.valueOf(firstData.getPlanid()),
								String.valueOf(firstData.getCourseid()),
								discusslistEntity.getThemeid(),
								String.valueOf(discusslistEntity.getId()),
								pagernum,
								"20",
								Url.FUNCTION_COURSE_FREEDOM_DISCUSS_SECOND,
								isReadDb, isRefresh, baseHandler);
				msg.what = statce;
				msg.obj = resultEntity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);

				// The list starts out empty, so a missing or empty discusslist string gives zero
				// rows and does not throw.
				List<FreeCourseDiscussDiscusslistEntity> resultList = new ArrayList<FreeCourseDiscussDiscusslistEntity>();
				try {
					FreeCourseBaseInfoEntity resultEntity = (FreeCourseBaseInfoEntity) result.obj;
					String chapterlist = resultEntity.getDiscusslist();
					if (!"".equals(chapterlist) && chapterlist != null) {
						resultList = FastJsonTool.getObjects(
								chapterlist, FreeCourseDiscussDiscusslistEntity.class);
					}
					switch (result.what) {
					case -1:
						if (result.obj instanceof AppException) {
							((AppException) result.obj).makeToast(appContext);
						}
						break;

					case 0:
						discussList.clear();
						discussList.addAll(resultList);
						adapter.data(discussList);
						listview.onRefreshComplete();
						break;
					case 1:
						listview.onLoadComplete();
						discussList.addAll(resultList);
						adapter.data(discussList);
						break;
					}
					// Tells the list how many rows this page returned; this is 0 when the page was
					// empty.
					listview.setResultSize(resultList.size());
				} catch (NullPointerException e) {
					if (result.what == 0) {
						listview.onRefreshComplete();
					} else if (result.what == 1) {
						pageNo--;
						listview.onLoadComplete();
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
		}.execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRefresh() {
		// For example, after two load-mores pageNo is 3. A refresh sets it back to 1 and asks for
		// page 1 with what 0, which replaces the list.
		pageNo = 1;
		this.getFreeDiscussSecond("1", 0, false, true);
	}

	@Override
	public void onLoad() {
		// For example, pageNo 1 becomes 2 and page "2" is requested with what 1, so the rows are
		// appended. If that fails, the catch lowers pageNo back to 1, and the next load asks for
		// page 2 again.
		pageNo = pageNo + 1;
		this.getFreeDiscussSecond(String.valueOf(pageNo), 1, false, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The header WebView is emptied and destroyed when the screen is destroyed, and the field
		// is nulled so it is not used afterwards.
		if (discussContent != null) {
			discussContent.removeAllViews();
			discussContent.destroy();
			discussContent = null;
		}
		if (discussList != null) {
			discussList.clear();
			discussList = null;
		}
		ToastUtil.getInstance(this).cancelToast();
	}
}
