/*
 * Shows a course's table of contents as an expandable list and opens the study screen for each
 * tapped lesson. onCreateView finds the views and builds the adapter over the fragment's own
 * chapter and child lists, then starts an AsyncTask that fetches the course's entries. On success
 * showChapters splits the flat entry list into chapters and their descendants and refills those
 * same lists. A child tap goes through openLesson with startActivityForResult, and
 * onActivityResult passes the returned study log id to a second background task; setStop cancels
 * the loading task and runs from onDestroy.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.HuDongCourseActivity;
import com.elberio.cfeduplatform.Activity.MoocZiLiaoDetailActivity;
import com.elberio.cfeduplatform.Activity.WenbenDetailActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseDiscussActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseExamManagerActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseFolderAcitvity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseInvestigateActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseRichTextActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.operate.FreeCourseOperateActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.MoocExpandableListViewAdapter;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.MoocBean;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseBaseInfoEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.video.VideoPlayingNewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * MOOC课程页：按章列出课程目录（章为组，节与课时为子项），点击课时打开对应的学习界面，
 * 返回的学习记录id提交为学习结束时间。
 */
public class MoocCourseNewFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
	private CourseEntity_New courseEntity;
	private AppContext appContext;
	private ExpandableListView listView;
	private RelativeLayout loadLayout;
	private TextView stateNotice;
	private MoocExpandableListViewAdapter adapter;
	/**
	 * Shared with the adapter by reference: chapters.get(i) is group i and sections.get(i) its
	 * children, so the two are cleared and refilled together.
	 */
	private List<FreeCourseEntity> chapters = new ArrayList<FreeCourseEntity>();
	private List<List<FreeCourseEntity>> sections = new ArrayList<List<FreeCourseEntity>>();
	/**
	 * Only the chapter request is kept here, so setStop can cancel it.
	 */
	private AsyncTask<Void, Void, Message> asyncTask;

	/**
	 * Created with the fragment on the main thread, so its messages run there; it is passed into
	 * the chapter request, whose code may send what 100.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 设置网络方式
				// The fragment may already be detached when the message arrives.
				if (getActivity() != null) {
					Util.setNetworkMethod(getActivity());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mooc_course_new, null);
		// Order matters: initData uses the list view found here, and loadChapters needs the course
		// read by initData.
		initWidget(view);
		initData();
		loadChapters();
		return view;
	}

	@Override
	protected void initWidget(View view) {
		listView = (ExpandableListView) view.findViewById(R.id.floatingGroupExpandableListView);
		loadLayout = (RelativeLayout) view.findViewById(R.id.loading);
		stateNotice = (TextView) view.findViewById(R.id.tv_nodata_menu);
	}

	@Override
	protected void initData() {
		appContext = (AppContext) getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		if (bundle != null) {
			courseEntity = (CourseEntity_New) bundle.getSerializable("ceshi2");
		}
		// The adapter gets the same list objects that showChapters later fills.
		adapter = new MoocExpandableListViewAdapter(chapters, getActivity(), sections);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
	}

	private void loadChapters() {
		// Without a course there is nothing to request, so only the spinner is hidden and the list
		// stays empty.
		if (courseEntity == null) {
			loadLayout.setVisibility(View.GONE);
			return;
		}
		asyncTask = new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				// Runs off the main thread; success puts the reply in obj with what 0, an
				// AppException goes in obj with what -1, so onPostExecute can tell them apart.
				Message msg = new Message();
				try {
					msg.obj = appContext.getFreeCourseSecitons(appContext,
							courseEntity.getCourseid(), true, false, handler);
					msg.what = 0;
				} catch (AppException e) {
					msg.obj = e;
					msg.what = -1;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// The fragment may have been detached while the request ran, and getString and the
				// views need it attached.
				if (isCancelled() || getActivity() == null) {
					return;
				}
				loadLayout.setVisibility(View.GONE);
				List<FreeCourseEntity> list = null;
				// A failed request and a reply without entries both fall through to the no-data
				// notice below; a failure shows its own toast first.
				if (result.what == 0 && result.obj != null) {
					String chapterlist = ((FreeCourseBaseInfoEntity) result.obj).getChapterlist();
					if (chapterlist != null) {
						list = FastJsonTool.getObjects(chapterlist, FreeCourseEntity.class);
					}
				} else if (result.obj instanceof AppException) {
					((AppException) result.obj).makeToast(appContext);
				}
				if (list == null || list.size() == 0) {
					stateNotice.setVisibility(View.VISIBLE);
					stateNotice.setText(getString(R.string.null_http_toast));
					return;
				}
				showChapters(list);
			}
		};
		asyncTask.execute();
	}

	/**
	 * Entries whose pid names no other entry (normally "0") are the chapters. Everything below a
	 * chapter becomes its children, in list order, a section ("part") followed by its lessons.
	 */
	private void showChapters(List<FreeCourseEntity> list) {
		chapters.clear();
		sections.clear();
		// All ids are collected first, so a chapter is told by its pid alone, whatever the order
		// of the list.
		List<String> ids = new ArrayList<String>();
		for (FreeCourseEntity entity : list) {
			ids.add(entity.getId());
		}
		for (FreeCourseEntity entity : list) {
			if (!ids.contains(entity.getPid())) {
				chapters.add(entity);
				List<FreeCourseEntity> children = new ArrayList<FreeCourseEntity>();
				// Example: entries A(id 1, pid 0), B(id 2, pid 1, "part"), C(id 3, pid 2), D(id 4,
				// pid 1) give one chapter A with children B, C, D, because each match is followed
				// at once by its own descendants.
				addChildren(list, entity.getId(), children);
				sections.add(children);
			}
		}
		adapter.setList(chapters);
		adapter.setListData(sections);
		// Every chapter starts expanded.
		for (int i = 0, len = chapters.size(); i < len; i++) {
			listView.expandGroup(i);
		}
	}

	private void addChildren(List<FreeCourseEntity> list, String pid, List<FreeCourseEntity> children) {
		for (FreeCourseEntity entity : list) {
			// The contains check keeps an entry from being added twice and ends the recursion if
			// pids form a loop; a null pid matches nothing.
			if (pid != null && pid.equals(entity.getPid()) && !children.contains(entity)) {
				children.add(entity);
				addChildren(list, entity.getId(), children);
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// Positions index the lists showChapters built, which are the ones the adapter shows.
		FreeCourseEntity entity = sections.get(groupPosition).get(childPosition);
		// Section headers open nothing.
		if ("part".equals(entity.getContent_type())) {
			return true;
		}
		adapter.setBackPostion(groupPosition, childPosition);
		openLesson(entity);
		// true tells the list the click was handled.
		return true;
	}

	/**
	 * Opens the screen for the lesson's content type, with the request code 2006 that
	 * onActivityResult answers.
	 */
	private void openLesson(FreeCourseEntity entity) {
		String type = entity.getContent_type();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The course and the entry go into this bundle, which the video and files branches leave
		// out; they build their own extras.
		bundle.putSerializable("firstData", courseEntity);
		bundle.putSerializable("secondData", entity);
		bundle.putSerializable("thirdData", entity);
		if ("video".equals(type)) {
			intent.setClass(getActivity(), VideoPlayingNewActivity.class);
			// A missing path becomes an empty string before Uri.parse.
			intent.setData(Uri.parse(entity.getPath() == null ? "" : entity.getPath()));
			Bundle video = new Bundle();
			video.putString("titlemooc", entity.getCdetailtitle());
			video.putInt("pid", courseEntity.getPlanid());
			video.putInt("cid", courseEntity.getCourseid());
			video.putString("vid", entity.getId());
			intent.putExtras(video);
		} else if ("richtext".equals(type)) {
			intent.setClass(getActivity(), FreeCourseRichTextActivity.class);
			bundle.putInt("mooc", 1);
			intent.putExtras(bundle);
		} else if ("files".equals(type)) {
			MoocBean material = new MoocBean();
			material.setNames(entity.getCdetailtitle());
			material.setRealurl(entity.getPath());
			intent.setClass(getActivity(), MoocZiLiaoDetailActivity.class);
			intent.putExtra("moocBean", material);
		} else if ("doc".equals(type)) {
			intent.setClass(getActivity(), WenbenDetailActivity.class);
			bundle.putInt("courseType", 1);
			// The doc screen gets the bundle nested under "bundle", not as top-level extras.
			intent.putExtra("bundle", bundle);
		} else {
			// Each remaining type maps to an activity class; all of them receive the bundle plus
			// the plan, chapter, course and user ids as strings.
			Class<?> cls = null;
			if ("tests".equals(type)) {
				cls = FreeCourseExamManagerActivity.class;
			} else if ("discuss".equals(type)) {
				cls = FreeCourseDiscussActivity.class;
			} else if ("survey".equals(type)) {
				cls = FreeCourseInvestigateActivity.class;
			} else if ("works".equals(type)) {
				cls = FreeCourseHomeworkActivity.class;
			} else if ("sitenow".equals(type)) {
				cls = FreeCourseOperateActivity.class;
			} else if ("hdresource".equals(type)) {
				cls = HuDongCourseActivity.class;
			} else if ("folder".equals(type)) {
				cls = FreeCourseFolderAcitvity.class;
			}
			// An unknown type shows a toast and starts nothing, so no result arrives.
			if (cls == null) {
				ToastUtil.getInstance(getActivity()).showToast("亲，目前客户端暂不支持该类型！");
				return;
			}
			intent.setClass(getActivity(), cls);
			bundle.putString("pid", String.valueOf(courseEntity.getPlanid()));
			bundle.putString("chapterid", entity.getId());
			bundle.putString("cid", String.valueOf(courseEntity.getCourseid()));
			// The user id comes from preferences under "Uid", empty when not stored.
			bundle.putString("uid", Util.getstrPrefarence(getActivity(), "Uid", ""));
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, 2006);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes, and results without an Intent, are ignored.
		if (requestCode != 2006 || data == null) {
			return;
		}
		// The content screens hand back TIME_LOG_ID under 2006, the video player its id under 2110.
		String studylogid = null;
		if (resultCode == 2006) {
			studylogid = data.getStringExtra("TIME_LOG_ID");
		} else if (resultCode == 2110) {
			studylogid = data.getStringExtra("id");
		}
		// Nothing is sent for an empty id or when getNetworkType returns 0.
		if (studylogid != null && studylogid.length() > 0 && appContext.getNetworkType() != 0) {
			submitLearnTime(studylogid);
		}
	}

	private void submitLearnTime(final String studylogid) {
		// Not kept in asyncTask, so setStop does not cancel it; its result Message is not read.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				msg.obj = appContext.setFreeEndTimeWithCache(appContext, studylogid, false, true);
				return msg;
			}
		}.execute();
	}

	/**
	 * 停止加载：取消还在进行的目录请求，关闭页面前调用
	 */
	public void setStop() {
		if (asyncTask != null) {
			// cancel(true) may interrupt the running request, and a cancelled AsyncTask calls
			// onCancelled instead of onPostExecute.
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the chapter request so its result is not applied to a destroyed fragment.
		setStop();
		ToastUtil.getInstance(getActivity()).cancelToast();
	}
}
