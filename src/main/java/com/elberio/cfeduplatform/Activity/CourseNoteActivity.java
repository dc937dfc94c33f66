/*
 * Lists the notes for the cid, pid and vid it receives in a paged pull-to-refresh list, and lets
 * the user open, edit, delete or add notes. The three ids come from a nested "bundle" extra and go
 * to every list fetch and to the add-note screen. initDataOnline runs AsyncTaskCourseNote and
 * passes a successful result to showNotes, which fills items and keeps loadedPage for the next
 * load-more. The adapter's callback sends tag 1 to the edit screen and tag 2 to a delete
 * confirmation. Results from the add and edit screens return through onActivityResult under
 * request codes 0 and 1.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.NoteAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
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

import java.util.ArrayList;
import java.util.List;

public class CourseNoteActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout imgBack;
	private TextView title, addNote;
	private AutoListView listview;
	private List<NoteEntity> items;
	private NoteListEntity listEntity;
	private NoteAdapter adapter;
	private AsyncTaskCourseNote courseNote;
	private String selectedCon;
	private int cid;
	private int pid;
	private int vid;
	private AppContext appContext;
	private CourseEntity_New courseEntity;
	/**
	 * Counts the pages since the last refresh that returned at least one note; load-more requests
	 * loadedPage + 1.
	 */
	private int loadedPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes);
		initUI();
		initData();
		setOnlistener(listview);
		// The first load is a refresh (state 0) of page 1.
		initDataOnline(0, 1,cid, pid, vid, listview, false, true);
	}

	private void initUI() {
		imgBack = (RelativeLayout) findViewById(R.id.back_notes);
		title = (TextView) findViewById(R.id.tvTitle_notes);
		addNote = (TextView) findViewById(R.id.tvAddnote_notes);
		listview = (AutoListView) findViewById(R.id.lvNoteList_notes);
		listview.setDivider(null);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bundle=bundle.getBundle("bundle");
			vid=bundle.getInt("vid");
			cid=bundle.getInt("cid");
			pid=bundle.getInt("pid");
		}
		appContext = (AppContext) getApplicationContext();
		items = new ArrayList<NoteEntity>();
		adapter = new NoteAdapter(this, items,1);
		listview.setAdapter(adapter);
		imgBack.setOnClickListener(this);
		addNote.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	private void setOnlistener(final AutoListView listView) {
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// The next page follows the last page loaded, so removing notes does not move it
				// back.
				initDataOnline(1, loadedPage+1,cid, pid, vid, listView, true, false);
			}
		});
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initDataOnline(0, 1,cid, pid, vid, listView, false, true);
			}
		});
		adapter.setCallBack(new NoteAdapter.NoteCallBack() {
			@Override
			public void operate(int tag, NoteEntity entity, int position) {
				// Tag 1 opens the edit screen with request code 1, flag false and the row
				// position, so onActivityResult can update that row; tag 2 asks to confirm a
				// delete; any other tag does nothing.
				if (tag == 1) {
					selectedCon = entity.getCon();
					Intent intent = new Intent(CourseNoteActivity.this,
							ModifyNoteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("nid", entity.getId());
					bundle.putInt("type", 1);
					bundle.putInt("position",position);
					bundle.putSerializable("entity", entity);
					bundle.putBoolean("flag", false);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 1);
				} else if (tag == 2) {
					showLoging(CourseNoteActivity.this, entity.getId(), position);
				}
			}
		});
	}

	public void showLoging(Context context, final int id,final int position) {
		final PublicDialog dialog = new PublicDialog(CourseNoteActivity.this, "确认删除？",
				"确定", "取消", false, 2);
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
	 * position is the index in items captured when the dialog was shown; the note found there on
	 * confirm is the one removed when the delete returns, wherever it then sits.
	 */
	private void deleteNote(final int id,final int position) {
		// Looked up when confirm is pressed; the note id is sent as a string together with
		// baseHandler.
		final NoteEntity target = items.get(position);
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();
				SimpleEntity obj;
				try {
					obj = appContext.deleteNotes(appContext,
							new StringBuilder(String.valueOf(id)).toString(),
							baseHandler);
					message.obj = obj;
				} catch (AppException e) {
					// On failure obj stays null, so nothing is removed and a failure toast is shown.
					e.printStackTrace();
				}
				// what is always 0; obj is the reply, or null when deleteNotes threw.
				message.what = 0;
				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// onDestroy sets items to null, so a delete that finishes after the screen is
				// destroyed stops here.
				if (items == null) {
					return;
				}
				switch (result.what) {
				case 0:
					if (result.obj != null) {
						isSuccess((SimpleEntity) result.obj,target);
					} else {
						ToastUtil.getInstance(CourseNoteActivity.this).showToast("删除失败!");
					}
					break;
				}
			}
		}.execute();
	}

	/**
	 * The note is removed only when the message equals the exact success text. The exact failure
	 * text shows a toast, and any other message does nothing.
	 */
	private void isSuccess(SimpleEntity entity,NoteEntity note) {
		String message = entity.getMessage();
		if ("删除成功！".equals(message)) {
			items.remove(note);
			adapter.notifyDataSetChanged();
		} else if ("删除失败！".equals(message)) {
			ToastUtil.getInstance(this).showToast("删除失败!");
		}
	}

	/**
	 * The task receives page, cid, pid and vid as strings, in that order. An exception or a false
	 * flag only resets the list state with a count of 0.
	 */
	private void initDataOnline(final int state, final int page,
			int cid,int pid,int vid, final AutoListView lv,
			boolean isReadDb, boolean isRefresh) {
		courseNote = new AsyncTaskCourseNote(this, isReadDb, isRefresh);
		courseNote.setCallback(new AsyncTaskInterface() {
			@Override
			public void callback(boolean flag, Object obj, AppException e) {
				if (e != null) {
					e.makeToast(getApplicationContext());
					Util.alterListViewState(state, 0, lv);
				} else if (flag) {
					showNotes(state, (NoteListEntity) obj);
				} else {
					Util.alterListViewState(state, 0, lv);
				}
			}
		});
		courseNote.execute(
				new String[] {new StringBuilder(String.valueOf(page)).toString(),
						new StringBuilder(String.valueOf(cid)).toString(), new StringBuilder(String.valueOf(pid)).toString(),
						new StringBuilder(String.valueOf(vid)).toString() });
	}

	private void showNotes(int state, NoteListEntity noteListEntity) {
		// The list changes only when the message equals this exact text. A null entity or any
		// other message only updates the list state. A refresh clears the list first.
		if (noteListEntity != null && "参数正确！".equals(noteListEntity.getMessage())) {
			String detailStr = noteListEntity.getList();
			// Example: a refresh that returns 5 notes clears items, sets loadedPage to 0 and then
			// to 1, and passes 5 to alterListViewState.
			if (state == 0) {
				items.clear();
				loadedPage = 0;
				adapter.notifyDataSetChanged();
			}
			if ("".equals(detailStr))
				Util.alterListViewState(state, 0, listview);
			else {
				List<NoteEntity> notes = FastJsonTool.getObjects(detailStr,
						NoteEntity.class);
				if (notes.size() > 0) {
					items.addAll(notes);
					loadedPage++;
					adapter.notifyDataSetChanged();
					Util.alterListViewState(state, notes.size(), listview);
				} else {
					Util.alterListViewState(state, 0, listview);
				}
			}
			// These completion calls run only for an accepted message; the other branch only
			// resets the list state.
			if (state == 1)
				listview.onLoadComplete();
			else if (state == 0)
				listview.onRefreshComplete();
		} else {
			Util.alterListViewState(state, 0, listview);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions are one ahead of items. Example: with 3 notes, position 4 gives 3, which
		// equals items.size(), so no screen opens.
		if (position - 1 != items.size()) {
			Intent intent = new Intent(this, ModifyNoteActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("nid", items.get(position - 1).getId());
			bundle.putSerializable("entity", items.get(position - 1));
			// flag true with no position is sent, and the screen starts without a result, so
			// nothing here is updated afterwards.
			bundle.putBoolean("flag", true);
			bundle.putInt("type", 1);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_notes:
			finish();
			break;
		case R.id.tvAddnote_notes:
			Intent intent = new Intent(this, SubmitNoteActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("vid", vid);
			bundle.putInt("cid", cid);
			bundle.putInt("pid", pid);
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a note is added (request 0), the list is emptied and page 1 is reloaded as a
		// refresh.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			listview.setResultSize(-1);
			items.clear();
			adapter.notifyDataSetChanged();
			initDataOnline(0, 1, cid, pid, vid, listview, false, true);
		}else if (requestCode == 1 && resultCode == RESULT_OK) {
			// The edit screen returns the row position and the new content; example: position 2
			// updates the third note in place.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				bundle = bundle.getBundle("bundle");
				int pos = bundle.getInt("position");
				String con = bundle.getString("content");
				NoteEntity entity = items.get(pos);
				entity.setComment(con);
				// Removing and reinserting at the same index keeps the note's place in the list.
				items.remove(pos);
				items.add(pos, entity);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unlike the list's own flow, this cancels the fetch without first checking whether it was
		// already cancelled.
		if (courseNote != null) {
			courseNote.cancel(true);
			courseNote = null;
		}
		// Clearing and nulling items is what the delete task's null check relies on.
		if (items != null) {
			items.clear();
			items = null;
		}
	}
}
