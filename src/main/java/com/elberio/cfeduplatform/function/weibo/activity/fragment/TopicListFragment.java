/*
 * Lists topics from a single topic-list request and opens a topic's detail screen when a row is
 * tapped. onCreateView restores the type from the arguments, and loadData runs the request on an
 * AsyncTask. Back on the UI thread, the JSON string is parsed with fastjson, and msg.what (set to
 * the type) chooses which list to take. The parsed list becomes both the adapter's data and array,
 * which onItemClick indexes directly. When the user starts a touch scroll, the event goes to an
 * optional SelfScrollClass set by the host.
 */
package com.elberio.cfeduplatform.function.weibo.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.entity.Tiopiclist;
import com.elberio.cfeduplatform.entity.TopicUser;
import com.elberio.cfeduplatform.function.weibo.activity.Topic;
import com.elberio.cfeduplatform.function.weibo.activity.TopicParticula;
import com.elberio.cfeduplatform.function.weibo.adapter.TopicAdapter;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.ArrayList;

/**
 * Topic list. Both types read the same topic response. Type 1 shows its newlist and type 2 its
 * tuilist; the type is kept in the arguments, so a fragment the system recreates keeps it. The
 * loading dialog belongs to the hosting Topic activity.
 */
@SuppressLint("ValidFragment")
public class TopicListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private AutoListView listView;
	private ListView lv;
	private AppContext mAppContext;
	private TopicAdapter hc;
	/**
	 * Expected to be 1 or 2; it becomes msg.what, so any other value matches no case and nothing
	 * is shown.
	 */
	private int type;
	/**
	 * Stays null until the first successful parse, then holds the same list that was given to the
	 * adapter.
	 */
	private ArrayList<TopicUser> array = null;
	private RelativeLayout nodata;
	
	public TopicListFragment(){
		
	}
	
	public TopicListFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_listview, null);
		// The type comes from the arguments that the int constructor sets, not from the field, so
		// it survives recreation.
		type = getArguments().getInt("type");
		mAppContext = (AppContext) getActivity().getApplicationContext();
		initWidget(view);
		initData();
		return view;

	}

	@Override
	protected void initData() {
		String user = Util.getstrPrefarence(getActivity(), "jid",
				"");
		String uid = Util.getstrPrefarence(getActivity(), "Uid",
				"");
		loadData(user, uid, "1", false);
	}

	@Override
	protected void initWidget(View view) {
		nodata = (RelativeLayout) view.findViewById(R.id.activity_comment_nodata);
		lv = (ListView) view.findViewById(R.id.layout_listview);
		hc = new TopicAdapter(getActivity());
		lv.setAdapter(hc);
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(this);
		String jid = Util.getstrPrefarence(getActivity(), "jid", "");
		String uid = Util.getstrPrefarence(getActivity(), "Uid", "");
		loadData(jid, uid, "1", false);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL, so the host is notified only
				// when a finger drag starts, not on flings.
				if (scrollState == 1 && scrollClass != null) {
					scrollClass.scroll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

	}

	private void loadData(final String jid, final String uid,
			final String pageNo, final boolean isRefresh) {
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					// The response does not depend on type; both types receive the whole topic
					// response and pick their list afterwards.
					String string = mAppContext.gettopiclist(mAppContext, jid,
							uid, networkHandler);
					msg.what = TopicListFragment.this.type;
					msg.obj = string;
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
				// The host's dialog is dismissed whatever the outcome, including errors.
				if (getDialog() != null) {
					getDialog().dismiss();
				}
				if(msg.obj != null){
					switch (msg.what) {
					case 1:
						Tiopiclist tiopl = JSON.parseObject((String)msg.obj, Tiopiclist.class);
						if(array != null && !array.equals("")){
							array.clear();
						}
						// Newlist is a JSON string that is parsed again into TopicUser items; when
						// it is null or empty, the no-data view is shown.
						if(tiopl.getNewlist() != null && !tiopl.getNewlist().equals("")){
							nodata.setVisibility(View.GONE);
							 ArrayList<TopicUser> arraymnew = (ArrayList<TopicUser>) JSON.parseArray(tiopl.getNewlist(), TopicUser.class);
								 hc.setdata(arraymnew);
									array = arraymnew;
								 lv.setVisibility(View.VISIBLE);
							}else{
								 nodata.setVisibility(View.VISIBLE);
							 }
							 hc.notifyDataSetChanged();
						break;
					case 2:
						Tiopiclist tiop = JSON.parseObject((String)msg.obj, Tiopiclist.class);
						if(array != null && !array.equals("")){
							array.clear();
							nodata.setVisibility(View.GONE);
							 lv.setVisibility(View.VISIBLE);
						}else{
							 nodata.setVisibility(View.VISIBLE);
						 }
						if(tiop.getTuilist() != null && !tiop.getTuilist().equals("")){
						 ArrayList<TopicUser> arraytui = (ArrayList<TopicUser>) JSON.parseArray(tiop.getTuilist(), TopicUser.class);
						 hc.setdata(arraytui);
						 array = arraytui;
						 }
						 hc.notifyDataSetChanged();
						break;
					case -1: // 错误刷新
						// The AppException was stored in obj, so an error passes the null check
						// above and reaches this case.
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

	/**
	 * 回到顶部
	 */
	public void backTop() {
		lv.setSelection(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TopicUser topicuser = new TopicUser();
		// A plain ListView has no header row here, so position indexes array directly, e.g. the
		// first row reads array.get(0).
		topicuser.setName("#" + (array.get(position)).getName() + "#");
		topicuser.setTopic_id((array.get(position)).getTopic_id());
		topicuser.setCount((array.get(position)).getCount());
		Intent intent = new Intent(getActivity(),
				TopicParticula.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", topicuser);
		intent.putExtra("bundle", bundle);
		getActivity().startActivity(intent);
	}

	@Override
	public void onDestroy() {
		if (getDialog() != null) {
			getDialog().dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Casts the host to Topic to reach its loading dialog; any exception, such as a different host
	 * type or a detached fragment, is caught and gives null, which is why callers check for null.
	 */
	private PublicDialog getDialog(){
		PublicDialog loading = null;
		try {
			Topic topic = (Topic) getActivity();
			loading = topic.loading;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loading;
	}
	
	private SelfScrollClass scrollClass;
	public void setSelfScrollClass(SelfScrollClass selfScrollClass) {
		this.scrollClass = selfScrollClass;
	}

	/**
	 * Implemented by the host to react when the user starts dragging the list; when none is set,
	 * scroll events are ignored.
	 */
	public interface SelfScrollClass {
		public void scroll();
	}
}
