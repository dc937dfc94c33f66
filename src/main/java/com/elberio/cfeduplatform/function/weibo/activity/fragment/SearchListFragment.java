/*
 * Shows search results for a key in a paged pull-to-refresh list. Setting a key through setkey,
 * pulling down, or the list's reload callback each reset pageNo to 1 and request page "1" in state
 * 0, which replaces the contents of the shared array. Pulling up advances pageNo and requests in
 * state 1, which appends to it. Each request runs on an AsyncTask, parses the response according
 * to typeId, and hands a Message to onPostExecute on the UI thread. Row actions from the adapter
 * open other screens, and delete results come back through handler, which removes rows from that
 * same array.
 */
package com.elberio.cfeduplatform.function.weibo.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.ResultDel;
import com.elberio.cfeduplatform.entity.TopicUser;
import com.elberio.cfeduplatform.function.weibo.activity.Particulars;
import com.elberio.cfeduplatform.function.weibo.activity.PopupWindow.WeiBoAddPopWindow;
import com.elberio.cfeduplatform.function.weibo.activity.ReplyComment;
import com.elberio.cfeduplatform.function.weibo.activity.TopicParticula;
import com.elberio.cfeduplatform.function.weibo.activity.Transmit;
import com.elberio.cfeduplatform.function.weibo.adapter.SeUserListAdapter;
import com.elberio.cfeduplatform.util.JsonUtil;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SearchListFragment extends BaseFragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private SeUserListAdapter adapter = null;
	public SuperListView listView;
	/**
	 * The one list the adapter shows: onPostExecute clears or appends to it, handler removes from
	 * it, and the popup window receives it; onDestroy sets it to null.
	 */
	ArrayList<MicroblogUser> array = new ArrayList<MicroblogUser>();
	// 该值代表加载的第多少页
	private int pageNo = 1;
	private String key;
	private AppContext mAppContext;
	private ImageView iv_news_back_top;
	private PublicDialog loading;
	/**
	 * Chooses the parser in loadData: "1" uses JsonSearchUser, "2" uses JsonMicroblogsearchUser,
	 * and any other value leaves msg.obj null, which onPostExecute shows as a network error.
	 */
	private String typeId = "1";
	
	boolean netSataus = true;

	ConnectivityManager cwjManager;

	// 处理删除结果，arg2 为被删除条目的位置
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null result means the delete request produced nothing; only status "1" changes
				// the list, and any other status just shows the server's message.
				if (msg.obj == null) {
					ToastUtil.getInstance(getActivity()).showToast("删除失败");
					break;
				}
				ResultDel del = (ResultDel) msg.obj;
				if ("1".equals(del.getStatus())) {
					// arg2 is an int, so this is remove by index, and it must still equal the
					// row's position in array.
					array.remove(msg.arg2);
					adapter.notifyDataSetChanged();
					ToastUtil.getInstance(getActivity()).showToast(del.getMessage());
					break;
				}
				ToastUtil.getInstance(getActivity()).showToast(del.getMessage());
				break;
			default:
				break;
			}
		}
	};

	public SearchListFragment() {

	}

	/**
	 * typeId is kept only in this field; the no-argument constructor leaves it at "1".
	 */
	public SearchListFragment(String typeId) {
		this.typeId = typeId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_news_list, null);
		loading = new PublicDialog(getActivity(), getString(R.string.loading_text), 0);
		mAppContext = (AppContext) getActivity().getApplicationContext();
		initWidget(view);
		initData();
		return view;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initWidget(View view) {
		cwjManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		listView = (SuperListView) view.findViewById(R.id.comment_superlistview);
		iv_news_back_top = (ImageView) view.findViewById(R.id.iv_news_back_top);

		adapter = new SeUserListAdapter(getActivity(), handler, cwjManager);

		listView.setAdapter(adapter);

		listView.setOnRefreshListener(this); // 下拉刷新
		listView.setOnLoadListener(this); // 上拉加载
		iv_news_back_top.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		listView.getAutoListView().setOnFirstVisibleItemListener(
				new AutoListView.OnFirstVisibleItemListener() {
					@Override
					public void OnFirstVisibleItem(int firstVisibleItem) {
						// The back-to-top button hides for the first three rows, e.g. first
						// visible item 2 hides it and 3 shows it.
						if (firstVisibleItem < 3) {
							iv_news_back_top.setVisibility(View.GONE);
						} else {
							iv_news_back_top.setVisibility(View.VISIBLE);
						}
					}
				});

		// The reload callback restarts the list from page 1 in refresh state, the same as
		// onRefresh.
		listView.setCallBack(new SuperListView.SuperListViewCallBack() {
			@Override
			public void reload() {
				listView.startAnimation();
				pageNo = 1;
				loadData("1", 0, typeId);
			}
		});

		adapter.setSearchCallBack(new SeUserListAdapter.SearchCallBack() {

			@Override
			public void open(int action, MicroblogUser user, int position) {
				// Action codes come from the adapter: 1 comment, 2 forward, 3 topic or detail, 4
				// popup menu, 5 detail expecting a result (request code 21, as for 1 and 2).
				if (action == 1) {// 评论
					ComlistUser comuser = new ComlistUser();
					comuser.setUname(user.getUname());
					comuser.setComment_id(user.getWeibo_id());

					comuser.setReply_uid(user.getUid());
					comuser.setWeibo_id(user.getWeibo_id());
					comuser.setUid(user.getUid());

					Intent intent = new Intent(getActivity(),
							ReplyComment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("User", comuser);
					intent.putExtra("bundle", bundle);
					getActivity().startActivityForResult(intent, 21);
				} else if (action == 2) {// 转发
					Intent intent = new Intent(getActivity(), Transmit.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intent.putExtra("bundle", bundle);
					getActivity().startActivityForResult(intent, 21);
				} else if (action == 3) {// 跳转
					// The topic screen opens only when topicnum is neither null nor empty; the
					// topic name is wrapped as "#name#".
					if (!"".equals(user.getTopicnum())&&user.getTopicnum()!=null) {// 主题
						TopicUser topicuser = new TopicUser();
						topicuser.setName("#" + user.getTopicname() + "#");
						topicuser.setTopic_id(user.getTopic_id());
						topicuser.setCount(user.getTopicnum());
						Intent intent = new Intent(getActivity(),
								TopicParticula.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", topicuser);
						intent.putExtra("bundle", bundle);
						getActivity().startActivity(intent);

					} else {
						Intent intent = new Intent(getActivity(),
								Particulars.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", user);
						intent.putExtra("bundle", bundle);
						getActivity().startActivity(intent);
					}
				} else if (action == 4) {
					// The popup gets this fragment's handler and the row position, matching the
					// delete branch of handler, which reads the position from arg2.
					new WeiBoAddPopWindow(getActivity(), user, view,
							mAppContext, handler, position, "", array);
				} else if (action == 5) {
					Intent intent = new Intent(getActivity(),
							Particulars.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intent.putExtra("bundle", bundle);
					getActivity().startActivityForResult(intent, 21);
				}
			}

		});

	}

	/**
	 * statce is the mode: 0 replaces the list (refresh), 1 appends (load more). The pageNo
	 * parameter is the page as a string and hides the field of the same name.
	 */
	private void loadData(final String pageNo, final int statce, final String type) {
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					String string = "";
					// Without an app context, string stays "" and msg.obj stays null, so the
					// result is handled like a failed request.
					if (mAppContext != null) {

						String jid = Util.getstrPrefarence(getActivity(), "jid", "");
						String uid = Util.getstrPrefarence(getActivity(), "Uid", "");

						string = mAppContext.getserachlist(mAppContext, jid,
								uid, pageNo, type, key, networkHandler);
					}
					// what carries the mode so that onPostExecute picks replace or append; an
					// AppException overrides it to -1.
					msg.what = statce;
					if (string != null && !string.equals("")) {

						if ("1".equals(type)) {
							ArrayList<MicroblogUser> array = JsonUtil
									.JsonSearchUser(string);
							msg.obj = array;
						} else if ("2".equals(type)) {
							ArrayList<MicroblogUser> array = JsonUtil
									.JsonMicroblogsearchUser(string, "list");
							msg.obj = array;
						}

					}

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
				// A failed load-more steps pageNo back so the next pull-up asks for the same page,
				// e.g. pageNo 3 fails, becomes 2, and the next onLoad requests "3" again.
				if (statce == 1 && (msg.obj == null || msg.what == -1)) {
					SearchListFragment.this.pageNo--;
				}
				if (listView == null) {
					return;
				}
				// Null obj covers an empty response, an unknown type or a missing context; the
				// loading dialog is not dismissed on this path.
				if (msg.obj == null) {
					listView.stopAnimation(2);// 网络错误
					if (statce == 1) listView.onLoadComplete();
				} else {
					if (loading != null) {
						loading.dismiss();
					}
					switch (msg.what) {
					case 0:
						ArrayList<MicroblogUser> result = (ArrayList<MicroblogUser>) msg.obj;
						listView.onRefreshComplete();
						// Refresh clears the old rows before adding, then picks view state 0 when
						// results exist and 1 when none do.
						if (array != null && array.size() > 0) {
							array.clear();
						}
						if (result.size() > 0) {
							listView.setPositionView(0);
						} else {
							listView.setPositionView(1);
						}

						if (array != null) {
							array.addAll(result);
							adapter.data(array, type);
						}
						listView.setResultSize(result.size()); // 在这里判断是否全部加载了
						listView.stopAnimation(1);// 正常刷新
						break;
					case 1:
						// Load more appends without clearing, so earlier pages stay in place.
						ArrayList<MicroblogUser> result1 = (ArrayList<MicroblogUser>) msg.obj;
						listView.onLoadComplete();
						if (array != null) {
							array.addAll(result1);
							adapter.data(array, type);
						}
						listView.setResultSize(result1.size());
						listView.stopAnimation(1);// 正常刷新
						break;
					// The exception was stored in obj, so an error never takes the null branch
					// above and arrives here instead.
					case -1: // 错误刷新
						 listView.stopAnimation(2);
						 listView.onRefreshComplete();
						 if (statce == 1) listView.onLoadComplete();
						 listView.setResultSize(0);
						 if(msg.obj instanceof AppException)
						 ((AppException)msg.obj).makeToast(mAppContext);
						break;
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		// Releases the dialog, list, adapter data and pending delete messages before the fragment
		// goes away.
		if (loading != null) {
			loading.cancel();
			loading = null;
		}
		if (array != null) {
			array.clear();
			array = null;
		}

		if (adapter != null) {
			adapter.clearData();
			adapter = null;
		}

		if (handler != null) {
			handler.removeMessages(1);
			handler = null;
		}
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		ToastUtil.getInstance(getActivity()).cancelToast();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData("1", 0, typeId);
	}

	@Override
	public void onLoad() {
		// The page advances before the request, so after a refresh the first load asks for "2". A
		// failed load steps the page back.
		pageNo++;
		loadData(pageNo + "", 1, typeId);
	}

	/**
	 * 回到顶部
	 */
	public void backTop() {
		listView.setSelection(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_news_back_top:// 回到顶部
			backTop();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Item clicks on an empty list are ignored; row 0 is the list's refresh header.
		if (array.size() > 0) {
			MicroblogUser user = array.get(position - 1);
			Intent intent = new Intent(getActivity(),
					Particulars.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user);
			intent.putExtra("bundle", bundle);
			getActivity().startActivity(intent);
		}
	}

	public void setkey(String key, int type) {
		// Only type 1 stores the key and starts a search; other types are ignored. When the view
		// does not exist yet, the request still runs, but onPostExecute returns early because
		// listView is null.
		if (type == 1) {
			this.key = key;
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
				listView.startAnimation();
			}
			pageNo = 1;
			loadData("1", 0, typeId); // 这里直接就请求
		}
	}
}
