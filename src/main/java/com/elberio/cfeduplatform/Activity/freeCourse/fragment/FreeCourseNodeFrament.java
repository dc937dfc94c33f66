/*
 * Shows a paged list of notes for the ids passed in the fragment arguments and lets the user open,
 * edit, delete or add notes. An async task fetches each page, and showNotes either replaces the
 * shared items list on a refresh (state 0) or appends to it on a load-more (state 1). The adapter
 * reads that same items list. Every change to items, whether from a fetch, a delete or an edit
 * result, is followed by notifyDataSetChanged. loadedPage has to stay in step with items, so each
 * path that clears the list also resets it.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ModifyNoteActivity;
import com.elberio.cfeduplatform.Activity.SubmitNoteActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.NoteAdapter;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskCourseNote;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.NoteEntity;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.entity.SimpleEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;
import java.util.List;

public class FreeCourseNodeFrament extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Stay 0 when no arguments are set or a key is absent, since Bundle.getInt defaults to 0. They
	 * are sent as strings with every page request and passed on to SubmitNoteActivity.
	 */
	private int cid = 0;
	private int pid = 0;
	private int vid = 0;
	private SuperListView listview;
	private NoteAdapter adapter;
	private TextView nodata;
	private List<NoteEntity> items;
	private String selectedCon;
	private AppContext appContext;
	private NoteListEntity listEntity;
	private CourseEntity_New courseEntity;
	/**
	 * Pages appended since the last refresh. A refresh resets it to 0 before counting, so
	 * afterwards it is 1 and the next onLoad asks for page 2.
	 */
	private int loadedPage;
	/**
	 * Passed to deleteNotes. Code 100 opens the network settings through Util.setNetworkMethod and
	 * other codes are ignored. The no-argument constructor binds it to the creating thread's
	 * Looper.
	 */
	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 设置网络方式
				Util.setNetworkMethod(getActivity());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.free_course_notes, null);
		// Order matters: initWidget sets listview, which initData needs for the adapter, and
		// setOnlistener then uses that adapter.
		initWidget(view);
		listview.startAnimation();
		initData();
		setOnlistener(listview.getAutoListView());
		// The first fetch is the same call as pull-to-refresh: state 0, page 1, no database read.
		initDataOnline(0, 1, cid, pid, vid, listview.getAutoListView(), false,
				true);
		return view;
	}

	@Override
	protected void initWidget(View view) {
		listview = (SuperListView) view.findViewById(R.id.lvNoteList_notes);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(getActivity()).cancelToast();
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			vid = bundle.getInt("vid");
			cid = bundle.getInt("cid");
			pid = bundle.getInt("pid");
		}
		appContext = (AppContext) getActivity().getApplicationContext();
		items = new ArrayList<NoteEntity>();
		// The adapter holds the same list object as items, so changes to items show only after
		// notifyDataSetChanged.
		adapter = new NoteAdapter(getActivity(), items, 1);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	private void setOnlistener(final AutoListView lv) {
		lv.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// The next page follows the last page loaded, so removing notes does not move it
				// back.
				initDataOnline(1, loadedPage + 1, cid, pid, vid, lv,
						true, false);
			}
		});
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initDataOnline(0, 1, cid, pid, vid, lv, false, true);
			}
		});
		// Tag 1 opens the note for editing and tag 2 asks to delete it. Any other tag does
		// nothing.
		adapter.setCallBack(new NoteAdapter.NoteCallBack() {
			@Override
			public void operate(int tag, NoteEntity note, int position) {
				if (tag == 1) {
					selectedCon = note.getCon();
					Intent intent = new Intent(getActivity(),
							ModifyNoteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("nid", note.getId());
					bundle.putInt("type", 1);
					bundle.putInt("position", position);

					bundle.putSerializable("entity", note);
					bundle.putBoolean("flag", false);
					intent.putExtra("bundle", bundle);
					// Request code 1 sends the result to onActivityResult, which uses the returned
					// "position" to update that entry.
					startActivityForResult(intent, 1);
				} else if (tag == 2) {
					showLoging(getActivity(), note.getId(), position);
				}
			}
		});
	}

	/**
	 * Only confirm leads to deleteNote, with the same id and position. Cancel closes the dialog
	 * with no effect.
	 */
	public void showLoging(Context cxt, final int id, final int position) {
		PublicDialog dialog;
		dialog = new PublicDialog(getActivity(), "确认删除？", "确定", "取消", false, 2);
		dialog.showDialog(new PublicDialog.DialogCallBack1() {
			@Override
			public void confirm() {
				deleteNote(id, position);
			}

			@Override
			public void cancle() {
			}
		});
	}

	/**
	 * 删除笔记
	 */
	private void deleteNote(final int id, final int position) {
		// Read on the main thread before the task starts, so an out-of-range position throws here
		// instead of in the background.
		final NoteEntity target = items.get(position);
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();
				// deleteNotes runs off the main thread. An AppException becomes what -1 and a
				// returned entity becomes what 0.
				try {
					SimpleEntity obj = appContext.deleteNotes(appContext,
							id + "", baseHandler);
					message.obj = obj;
					message.what = 0;
				} catch (AppException e) {
					message.obj = e;
					message.what = -1;
				}
				return message;
			}

			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// A network error shows a toast. A success code with a null entity changes
				// nothing.
				switch (result.what) {
				case -1:
					ToastUtil.getInstance(getActivity()).showToast("网络错误！");
					break;
				case 0:
					if (result.obj != null) {
						isSuccess((SimpleEntity) result.obj, target);
					}
					break;
				}
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected void onCancelled() {
				super.onCancelled();
			};
		}.execute();
	}

	/**
	 * 判断删除笔记是否成功
	 */
	private void isSuccess(SimpleEntity bean, NoteEntity target) {
		String message = bean.getMessage();
		// Success and failure are told apart only by the exact server text; any other message
		// leaves the list and toasts untouched. The note found at the position on confirm is
		// removed, wherever it now sits.
		if ("删除成功！".equals(message)) {
			items.remove(target);
			adapter.notifyDataSetChanged();
		} else if ("删除失败！".equals(message)) {
			ToastUtil.getInstance(getActivity()).showToast("删除失败!");
		}
	}

	/**
	 * state 0 is a refresh that replaces the list and state 1 is a load-more that appends.
	 * Arguments go to execute as strings in the order page, cid, pid, vid. On an exception the
	 * list view is told of zero results, with position view 1 for a refresh and 0 for a load.
	 */
	private void initDataOnline(final int state, int page, int cid, int pid,
			int vid, final AutoListView lv, boolean isReadDb,
			boolean isRefresh) {
		AsyncTaskCourseNote courseNote = new AsyncTaskCourseNote(getActivity(),
				isReadDb, isRefresh);
		courseNote.setCallback(new AsyncTaskInterface() {
			@Override
			public void callback(boolean flag, Object txt, AppException e) {
				if (e != null) {
					Util.alterListViewState(state, 0, lv);
					switch (state) {
					case 0:
						listview.setPositionView(1);
						break;
					case 1:
						listview.setPositionView(0);
						break;
					default:
						break;
					}
				} else {
					// txt may be null, and showNotes treats that as invalid data.
					showNotes(state, (NoteListEntity) txt);
				}
			}
		});
		courseNote.execute(page + "", cid + "", pid + "", vid + "");
	}

	/**
	 * 显示笔记列表
	 */
	private void showNotes(final int state, NoteListEntity noteListEntity) {
		// Only this exact server message counts as a valid reply. An empty list string is handled
		// as no data.
		if (noteListEntity != null
				&& "参数正确！".equals(noteListEntity.getMessage())) {
			String detailStr = noteListEntity.getList();
			if ("".equals(detailStr)) {
				Util.alterListViewState(state, 0, listview.getAutoListView());
				switch (state) {
				case 0:
					listview.setPositionView(1);
					break;
				case 1:
					listview.setPositionView(0);
					break;
				default:
					break;
				}
			} else {
				String r = FastJsonTool.string2Json(detailStr);
				List<NoteEntity> notes = FastJsonTool.getObjects(r,
						NoteEntity.class);
				if (notes.size() > 0) {
					// Example: a refresh clears items and loadedPage goes from 0 to 1. A later
					// load-more appends and makes it 2, so the next onLoad requests page 3.
					if (state == 0) {
						items.clear();
						loadedPage = 0;
					}
					items.addAll(notes);
					loadedPage++;
					adapter.notifyDataSetChanged();
					Util.alterListViewState(state, notes.size(),
							listview.getAutoListView());
					listview.setPositionView(0);
				} else {
					Util.alterListViewState(state, 0, listview.getAutoListView());
					switch (state) {
					case 0:
						listview.setPositionView(1);
						break;
					case 1:
						listview.setPositionView(0);
						break;
					default:
						break;
					}
				}
			}
			// Completion callbacks run only inside this valid-message branch.
			if (state == 1) {
				listview.onLoadComplete();
			} else if (state == 0) {
				listview.onRefreshComplete();
			}
		} else {
			Util.alterListViewState(state, 0, listview.getAutoListView());
			switch (state) {
			case 0:
				listview.setPositionView(1);
				break;
			case 1:
				listview.setPositionView(0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of items. With 3 items, positions 1 to 3 open notes and
		// position 4 is skipped.
		if ((position - 1) != items.size()) {
			Intent intent = new Intent(getActivity(), ModifyNoteActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("nid", items.get(position - 1).getId());
			bundle.putSerializable("entity", items.get(position - 1));
			// flag is true here and false in the adapter's edit action. This launch does not wait
			// for a result.
			bundle.putBoolean("flag", true);
			bundle.putInt("type", 1);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Request code 0 makes onActivityResult reload the list from page 1.
	 */
	public void addNote() {
		Intent intent = new Intent(getActivity(), SubmitNoteActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("vid", vid);
		bundle.putInt("cid", cid);
		bundle.putInt("pid", pid);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			listview.setResultSize(-1);
			// Clearing items and resetting loadedPage before the refresh keeps the page count in
			// step with an empty list.
			items.clear();
			loadedPage = 0;
			adapter.notifyDataSetChanged();
			initDataOnline(0, 1, cid, pid, vid, listview.getAutoListView(),
					false, true);
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The position and content come back in a nested "bundle" extra. Removing and
			// re-adding at pos keeps the note in the same place.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				bundle = bundle.getBundle("bundle");
				int pos = bundle.getInt("position");
				String con = bundle.getString("content");
				// If "position" is absent, getInt returns 0 and the first note is updated.
				NoteEntity entity = items.get(pos);
				entity.setComment(con);
				items.remove(pos);
				items.add(pos, entity);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads a cached response no older than CACHE_TIME and appends its notes without clearing.
	 * autoRefresh then starts a refresh that replaces them with server data.
	 */
	private void getCache(String cacheKey) {
		if (appContext == null) {
			appContext = (AppContext) getActivity().getApplicationContext();
		}
		String result = (String) appContext.cache.readObject(cacheKey,
				AppContext.CACHE_TIME);
		if (result != null) {
			NoteListEntity noteListEntity = FastJsonTool.getObject(result,
					NoteListEntity.class);
			if (noteListEntity != null
					&& "参数正确！".equals(noteListEntity.getMessage())) {
				String detailStr = noteListEntity.getList();
				// Unlike showNotes, the list string is parsed directly, without string2Json.
				if (!"".equals(detailStr)) {
					List<NoteEntity> notes = FastJsonTool.getObjects(detailStr,
							NoteEntity.class);
					if (notes.size() > 0) {
						items.addAll(notes);
						adapter.notifyDataSetChanged();
						listview.setPositionView(0);
						listview.getAutoListView().autoRefresh();
					}
				}
			}
		}
	}
}
