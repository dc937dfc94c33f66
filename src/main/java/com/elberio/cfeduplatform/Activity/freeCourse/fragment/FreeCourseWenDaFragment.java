/*
 * Shows a pull-to-refresh, paged list in one of two modes chosen by the boolean "flag" argument:
 * with flag set it lists course Q&A entries fetched by AsyncTaskWenda for the course title,
 * otherwise it lists questions or answers (by the type field) fetched through
 * AppContext.getCourseQuestion on a background AsyncTask. Every load ends in showCourseWenda or
 * showQuestions, which either replace the list (state 0, refresh) or append to it (state 1, load
 * more) and then set the list's position view. initWidget must run before initData, which builds
 * only the adapter for the active mode. onResume reloads page one each time the fragment resumes,
 * a tap opens a row's detail screen, a long press sends a delete request at once, and the shared
 * handler takes count updates and network prompts from AppContext.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.SubmitNewQuestionActivity;
import com.elberio.cfeduplatform.Activity.WentiPagerActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CourseWendaAdapter;
import com.elberio.cfeduplatform.adapter.QuestionsAdapter;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.asynctask.AsyncTaskWenda;
import com.elberio.cfeduplatform.entity.CourseWendaEntity;
import com.elberio.cfeduplatform.entity.MyWendaEntity;
import com.elberio.cfeduplatform.entity.QuestionListEntity;
import com.elberio.cfeduplatform.entity.QuestionsEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;
import java.util.List;

public class FreeCourseWenDaFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public SuperListView listView;
	private LinearLayout choiseLayout;
	private AppContext appContext;

	private TextView ftv,stv;
	private String type = "1";//1 提问 2回答
	/**
	 * Index of the row last tapped or long-pressed; stays -1 until the first such press.
	 */
	private int currentposition=-1;

	private QuestionsAdapter adapter;
	private List<QuestionsEntity> items;

	private CourseWendaAdapter wendaAdapter;//课程问答
	private List<CourseWendaEntity> wendaItems;
	/**
	 * True selects the course Q&A mode (wendaItems and wendaAdapter); false selects the
	 * question/answer mode (items and adapter). Only the list for the active mode is ever created,
	 * so the other one stays null.
	 */
	public boolean flag = false;

	/**
	 * Id of the entry last long-pressed for deletion, kept as a string.
	 */
	private String wid=null;
	private List<MyWendaEntity> data;
	private String courseName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View conentView = inflater.inflate(
				R.layout.free_course_questions, null);
		// initWidget has to come first because initData uses listView, ftv and stv.
		initWidget(conentView);
		initData();
		listView.startAnimation();
		return conentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first load happens here rather than in onCreateView, and it runs again on every
		// resume, always as a refresh of page one.
		if(flag){
			// 课程问答
			AsyncTaskWenda wenda = new AsyncTaskWenda(getActivity(),
					listView.getAutoListView(), false, true);
			wenda.setCallback(new AsyncTaskWenda.WendaListCallback() {

				@Override
				public void callback(int mathed, int position,
									 QuestionListEntity listEntity) {
					if (position == 2 && mathed == 0) {
						// 显示无线网络提示
						listView.setPositionView(2);
					}
					showCourseWenda(mathed, listEntity);
				}
			});
			// Refresh runs ask for page "1" with "0" as the third argument; load-more runs pass
			// "1" there instead.
			wenda.execute(courseName, "1", "0");

		}else{
			// State 0 makes showQuestions clear items before adding, so page one replaces what was
			// shown.
			initDataOnLine(type, 0, "1", "20", true, false);

		}
	}

	@Override
	protected void initData() {
		Bundle bundle=getArguments();
		// Without arguments flag keeps its default of false and courseName stays null.
		if (bundle!=null) {
			flag=bundle.getBoolean("flag");
			courseName =bundle.getString("title");
		}

		if(flag){
			wendaItems = new ArrayList<CourseWendaEntity>();
			wendaAdapter = new CourseWendaAdapter(getActivity(), wendaItems);
			// 为listview设置适配器
			listView.setAdapter(wendaAdapter);

		}else{
			// The question/answer tabs only get click handling in this mode; in course Q&A mode
			// they never react.
			ftv.setOnClickListener(this);
			stv.setOnClickListener(this);
			items = new ArrayList<QuestionsEntity>();
			adapter = new QuestionsAdapter(getActivity(), items);
			// 为listview设置适配器
			listView.setAdapter(adapter);
		}
		appContext = (AppContext) getActivity().getApplicationContext();

		data = new ArrayList<MyWendaEntity>();
		data.add(new MyWendaEntity(getResources()
				.getString(R.string.myAnswer), false));
		data.add(new MyWendaEntity(getResources().getString(R.string.myQuestion),
				true));

		listView.setOnItemClickListener(this);

		// 加载更多
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if(flag){
					// 课程问答
					AsyncTaskWenda wenda = new AsyncTaskWenda(getActivity(),
							listView.getAutoListView(), true, false);
					wenda.setCallback(new AsyncTaskWenda.WendaListCallback() {

						@Override
						public void callback(int mathed, int position,
											 QuestionListEntity listEntity) {
							if (position == 2 && mathed == 0) {
								// 显示无线网络提示
								listView.setPositionView(2);
							}
							showCourseWenda(mathed, listEntity);
						}
					});
					// The next page number comes from how many rows are already loaded, using
					// integer division: 40 rows give 40 / 20 + 1 = 3.
					wenda.execute(courseName,
							((wendaItems.size() / 20) + 1) + "", "1");
				}else{
					// State 1 marks a load-more, so showQuestions appends instead of clearing.
					loadMoreQuestion(type, 1,
							((items.size() / 20) + 1) + "", true, false);
				}
			}

		});

		// 下拉刷新
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if(flag){
					// 课程问答
					AsyncTaskWenda wenda = new AsyncTaskWenda(getActivity(),
							listView.getAutoListView(), false, true);
					wenda.setCallback(new AsyncTaskWenda.WendaListCallback() {

						@Override
						public void callback(int mathed, int position,
											 QuestionListEntity listEntity) {
							if (position == 2 && mathed == 0) {
								// 显示无线网络提示
								listView.setPositionView(2);
							}
							showCourseWenda(mathed, listEntity);

						}
					});
					wenda.execute(courseName, "1", "0");

				}else{
					// Always reloads page one of the current type, with the cache flag false and
					// the refresh flag true.
					refreshQuestionData(0, false, true);
				}

			}
		});
	}

	@Override
	protected void initWidget(View parentView) {
		listView = (SuperListView) parentView
				.findViewById(R.id.questionList_questions);
		choiseLayout = (LinearLayout) parentView
				.findViewById(R.id.choise_question);
		ftv = (TextView) choiseLayout.findViewById(R.id.tiwen_question);
		// The first tab starts highlighted because type starts as "1".
		ftv.setTextColor(getResources().getColor(R.color.blue));
		stv = (TextView) choiseLayout.findViewById(R.id.answer_question);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab sets type, swaps the highlight colours, hides the chooser and reloads page one
		// as a refresh, so the list is replaced rather than mixed.
		case R.id.tiwen_question:
			type = "1";
			ftv.setTextColor(getResources().getColor(R.color.blue));
			stv.setTextColor(Color.BLACK);
			choiseLayout.setVisibility(View.GONE);
			initDataOnLine(type, 0, "1", "20", true, false);

			break;
		case R.id.answer_question:
			type = "2";
			ftv.setTextColor(Color.BLACK);
			stv.setTextColor(getResources().getColor(R.color.blue));
			choiseLayout.setVisibility(View.GONE);
			initDataOnLine(type, 0, "1", "20", true, false);

			break;
		case R.id.title_questions:
			choiseLayout.setVisibility(View.VISIBLE);
			choiseLayout.bringToFront();
			break;

		}

	}

	public void addNewQuestion() {
			Intent submitIntent=new Intent(getActivity(),
					SubmitNewQuestionActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("name", courseName);
			bundle.putInt("type", 1);
			bundle.putString("id", "");
			submitIntent.putExtra("bundle", bundle);
			// Request code 5 lets the hosting activity tell this result apart from the detail
			// screen's code 10.
			getActivity().startActivityForResult(submitIntent, 5);

	}



	/**
	 * 获取课程的问题/回答
	 *
	 * @param cid
	 *            类型：1 提问 2回答
	 * @param state
	 *            0 刷新 1 加载更多
	 * @param pageSize
	 *            页码
	 * @param pagerows
	 *            每页条数
	 * @param date
	 *            是否读取缓存
	 * @param isRefresh
	 *            是否刷新
	 */
	private void initDataOnLine(final String cid, final int state,
			final String pageSize, final String pagerows, final boolean date,
			final boolean isRefresh) {
		// The network call runs in doInBackground and the list is only touched in onPostExecute.
		// msg.what carries the outcome: 0 with a QuestionListEntity, or -1 with the AppException.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					// The result is passed to onPostExecute in the message. Uid and jid default
					// to an empty string when not stored.
					msg.obj = appContext.getCourseQuestion(appContext,
							Util.getstrPrefarence(getActivity(), "Uid", ""),
							Util.getstrPrefarence(getActivity(), "jid", ""), cid, pageSize,
							pagerows, date, isRefresh,handler);
					msg.what = 0;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				switch (msg.what) {
				case -1:
					// On failure the list state is reset as if no rows arrived, and position view
					// 2 is shown.
					Util.alterListViewState(state, 0,
							listView.getAutoListView());
					listView.setPositionView(2);
					if (msg.obj instanceof AppException) {
						((AppException) msg.obj).makeToast(getActivity());
					}
					break;
				case 0:
					showQuestions(state, (QuestionListEntity) msg.obj);
					break;
				}
			}
		}.execute();
	}

	/**
	 * 加载列表
	 *
	 * @param state
	 * @param listEntity
	 */
	private void showQuestions(int state, QuestionListEntity listEntity) {
		// A response counts as valid only when its message equals this exact string; anything
		// else, or null, falls to the last branch.
		if (listEntity != null && "参数正确！".equals(listEntity.getMessage())) {
			if ("".equals(listEntity.getList())) {
				Util.alterListViewState(state, 0, listView.getAutoListView());
				// An empty list string on a load-more keeps view 0 so existing rows stay visible;
				// on a refresh it shows view 1.
				listView.setPositionView(state == 1 ? 0 : 1);
			} else {
				String detailStr = listEntity.getList();
				List<QuestionsEntity> questions = FastJsonTool.getObjects(
						detailStr, QuestionsEntity.class);
				if (questions.size() > 0) {
					// Refresh replaces the rows, load-more appends. For example, a load-more
					// (state 1) returning 5 questions appends them, passes 5 to alterListViewState
					// and shows view 0.
					if (state == 0) {
						items.clear();
					}
					items.addAll(questions);
					adapter.notifyDataSetChanged();
					Util.alterListViewState(state, questions.size(),
							listView.getAutoListView());
					listView.setPositionView(0);

				} else {
					Util.alterListViewState(state, 0,
							listView.getAutoListView());
					listView.setPositionView(state == 1 ? 0 : 1);
				}
			}

			// Ends the matching pull or load spinner of the list for the given state.
			if (state == 1) {
				listView.onLoadComplete();
			} else if (state == 0) {
				listView.onRefreshComplete();
			}

		} else {
			// A null or invalid response shows view 1 whatever the state.
			listView.setPositionView(1);
			Util.alterListViewState(state, 0, listView.getAutoListView());
		}
	}

	/**
	 * Same flow as showQuestions but for wendaItems, and an invalid response also picks its view
	 * by state. State values other than 0 and 1 leave the position view as it was.
	 */
	public void showCourseWenda(int state, QuestionListEntity listEntity) {
		if (listEntity != null && "参数正确！".equals(listEntity.getMessage())) {
			if ("".equals(listEntity.getList())) {
				Util.alterListViewState(state, 0, listView.getAutoListView());
				switch (state) {
				case 0:
					listView.setPositionView(1);
					break;
				case 1:
					listView.setPositionView(0);
					break;
				}

			} else {
				String detailStr = listEntity.getList();
				List<CourseWendaEntity> questions = FastJsonTool.getObjects(
						detailStr, CourseWendaEntity.class);
				if (questions.size() > 0) {
					if (state == 0) {
						wendaItems.clear();
					}
					wendaItems.addAll(questions);
					wendaAdapter.notifyDataSetChanged();
					Util.alterListViewState(state, questions.size(),
							listView.getAutoListView());
					listView.setPositionView(0);

				} else {
					Util.alterListViewState(state, 0,
							listView.getAutoListView());
					switch (state) {
					case 0:
						listView.setPositionView(1);
						break;
					case 1:
						listView.setPositionView(0);
						break;
					}
				}
			}

			if (state == 1) {
				listView.onLoadComplete();
			} else if (state == 0) {
				listView.onRefreshComplete();
			}

		} else {
			Util.alterListViewState(state, 0, listView.getAutoListView());
			switch (state) {
			case 0:
				listView.setPositionView(1);
				break;
			case 1:
				listView.setPositionView(0);
				break;
			}
		}
	}

	/**
	 * 加载更多的问答
	 *
	 * @param id
	 * @param pageToken
	 */
	private void loadMoreQuestion(String id, int state, String pageToken,
			boolean isUseNet, boolean isRefresh) {
		// Page size is fixed at 20 rows, matching the divisor used to compute the next page
		// number.
		initDataOnLine(id, state, pageToken, "20", isUseNet, isRefresh);
	}

	/**
	 * 刷新问答数据
	 *
	 */
	private void refreshQuestionData(int state, boolean isUseNet,
									 boolean isRefresh) {
		initDataOnLine(type, state, "1", "20", isUseNet, isRefresh);
	}

	/**
	 * The entity comes from the list of the active mode; position must already be converted to a
	 * row index by the caller.
	 */
	private void showDetail(int position) {
		Intent intent = new Intent(getActivity(), WentiPagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshow", flag);
		bundle.putString("cname", courseName);
		bundle.putInt("position", position);
		if(!flag){
			bundle.putSerializable("entity", items.get(position));
		}else{
			bundle.putSerializable("entity", wendaItems.get(position));
		}
		intent.putExtra("bundle", bundle);
		// Request code 10 identifies the detail screen's result in the hosting activity.
		getActivity().startActivityForResult(intent,10);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(flag){
			// List positions are offset by one from row indexes, so the row is position - 1; when
			// that equals the list size the press is past the last row and is ignored.
			if (position - 1 == wendaItems.size())
				return;
			showDetail(position - 1);
			currentposition=position-1;
		}else{
			if (position - 1 == items.size())
				return;
			showDetail(position - 1);
			currentposition=position-1;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if(flag){
			if (position - 1 == wendaItems.size())
				return false;
			// The background task and the result use the id and entry captured at this press.
			wid=wendaItems.get(position - 1).getId()+"";
			currentposition=position-1;
		} else {
			if (position - 1 == items.size())
				return false;
			wid = items.get(position - 1).getId() + "";
			currentposition = position - 1;
		}

		final String deleteId = wid;
		// The deleted object is kept so that a successful reply removes that exact entry, even if
		// rows have moved in the meantime.
		final Object deleted = flag ? wendaItems.get(currentposition) : items.get(currentposition);
		// 调用服务器删除方法
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(
					Void... params) {
				Message msg = new Message();
				try {
					SimpleEntity simpleEntity = appContext
							.deleteWenda(appContext,deleteId,handler);
					msg.what = 0;
					msg.obj = simpleEntity;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);

				switch (msg.what) {
				case -1:
					ToastUtil.getInstance(getActivity()).showToast("删除失败!");
					break;
				case 0:
					SimpleEntity bean = (SimpleEntity) msg.obj;
					// Only this exact reply message counts as success; any other message, or an
					// AppException, shows the failure toast and leaves the list as is.
					if ("删除成功！".equals(bean.getMessage())) {
						if(flag){
							wendaItems.remove(deleted);
							wendaAdapter.notifyDataSetChanged();
						}else{
							items.remove(deleted);
							adapter.notifyDataSetChanged();
						}

					} else {
						ToastUtil.getInstance(getActivity()).showToast("删除失败!");
					}
				}
			}
		}.execute();
		// Returning true consumes the long press, so the same touch does not also open the row's
		// detail.
		return true;
	}

		/**
		 * Passed into the AppContext calls so that they can post updates back to this fragment.
		 */
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 处理子线程消息
				switch (msg.what) {
				// The bundle gives a row index and a new count; the entry at that index gets its
				// count updated and is put back in the same place. This needs course Q&A mode,
				// because wendaItems exists only there, and an index inside the list.
				case 1: // 更新问答的数量
					Bundle bundle = (Bundle) msg.obj;
					int count = bundle.getInt("count");
					int position = bundle.getInt("position");
					CourseWendaEntity entity=wendaItems.get(position);
					entity.setCount(count+"");
					wendaItems.remove(position);
					wendaItems.add(position, entity);
					wendaAdapter.notifyDataSetChanged();
					break;

				// Hands network setup to Util when a call reports that the network is down.
				case 100:// 断开网络
					Util.setNetworkMethod(getActivity());
					break;
				}
			}
		};



}
