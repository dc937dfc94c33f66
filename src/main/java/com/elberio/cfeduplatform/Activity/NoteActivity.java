/*
 * Shows the user's notes in a paged, pull-to-refresh list and lets each note be edited or deleted.
 * Every fetch goes through initDataOnLine, which calls appContext.getMyNotes on a background
 * thread for pages of 20 rows and passes the reply to showNotes. In showNotes, a state of 0
 * replaces the list and a state of 1 appends to it. Edits and deletions start from the adapter
 * callback: editing opens ModifyNoteActivity and patches the edited row in onActivityResult, while
 * deleting asks for confirmation, calls deleteNotes and lets isSuccess update the list from the
 * server's reply. The items list is shared by the adapter, the loaders and the result handlers,
 * and is set to null in onDestroy.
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
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.NoteDetailEntity;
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

public class NoteActivity extends BaseActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	private RelativeLayout imgBack;
	private int nid;
	private CourseEntity_New courseEntity;
	/**
	 * Content of the note last picked for editing, copied from the adapter callback.
	 */
	private String selectedCon;
	private NoteAdapter adapter;
	private AppContext appContext;
	/**
	 * Written on the background thread in initDataOnLine and read back on the main thread in
	 * onPostExecute, instead of travelling in message.obj.
	 */
	private NoteListEntity listEntity;
	/**
	 * Only the note-list fetch is tracked here, so a new fetch can cancel the one still running;
	 * deletions run in separate tasks that are not kept.
	 */
	private AsyncTask<Void, Void, Message> asyncTask;
	private AutoListView noteList;
	/**
	 * Backing list of the adapter, changed in place so that notifyDataSetChanged shows the edits;
	 * set to null in onDestroy.
	 */
	private List<NoteEntity> items;
	private TextView title, addNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes);
		try {
			initUI();
			initData();
			// First load: state 0 (replace), page "1", and isReadDb false and isRefresh true
			// passed straight to getMyNotes.
			initDataOnLine(0, "1", false, true);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initUI() {

		imgBack = (RelativeLayout) findViewById(R.id.back_notes);
		title = (TextView) findViewById(R.id.tvTitle_notes);
		addNote = (TextView) findViewById(R.id.tvAddnote_notes);
		// 8 is View.GONE, so the add button starts hidden, though onClick still reads its text to
		// decide what the back button does.
		addNote.setVisibility(8);
		noteList = (AutoListView) findViewById(R.id.lvNoteList_notes);
		noteList.setDivider(null);
	}

	private void initData() {

		appContext = (AppContext) getApplicationContext();

		items = new ArrayList<NoteEntity>();
		// The adapter gets the same list instance as items, so later additions and removals appear
		// after notifyDataSetChanged.
		adapter = new NoteAdapter(NoteActivity.this, items, 0);
		noteList.setAdapter(adapter);

		addNote.setOnClickListener(this);
		imgBack.setOnClickListener(this);
		noteList.setOnItemClickListener(this);
		adapter.setCallBack(new NoteAdapter.NoteCallBack() {

			@Override
			public void operate(int tag, NoteEntity entity, int position) {
				// Tag 1 means edit and tag 2 means delete; any other tag does nothing.
				if (tag == 1) {
					selectedCon = entity.getCon();
					Intent intent = new Intent(NoteActivity.this,
							ModifyNoteActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("nid", entity.getId());
					bundle.putInt("type", 0);
					bundle.putInt("position", position);
					bundle.putSerializable("entity", entity);
					bundle.putBoolean("flag", false);
					intent.putExtra("bundle", bundle);
					// Request code 1 sends the result to the row-patching branch of
					// onActivityResult, which reads "position" and "content" from the returned
					// bundle.
					startActivityForResult(intent, 1);
				} else if (tag == 2) {
					showLoging(NoteActivity.this,entity.getId(),position);
				}
			}
		});
		
		// The next page assumes 20 rows per page: (size + 19) / 20 rounds up and one is added. For
		// example, 20 items give 39 / 20 = 1, so page 2; 25 items give 44 / 20 = 2, so page 3; an
		// empty list gives page 1.
		noteList.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// 获取更多
						loadMoreNote(1, ((items.size() + 19) / 20 + 1) + "", true, false);
			}
		});
		
		// Pull-to-refresh restarts at page 1 with state 0, so the list is replaced rather than
		// appended to.
		noteList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// 下拉刷新
				refreshQuestionData(0,"1",false , true);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_notes:
			// The back button acts according to the current mode, read from the add button's and
			// title's text. In add mode it closes the screen; in save, alter or note-detail mode
			// it restores the list and resets the labels instead.
			if (getResources().getString(R.string.add).equals(addNote.getText())) {
				finish();
			} else if (getResources().getString(R.string.save)
					.equals(addNote.getText())) {

				addNote.setText(R.string.add);
				noteList.setVisibility(View.VISIBLE);

			} else if (getResources().getString(R.string.alter).equals(
					addNote.getText())) {

				addNote.setText(R.string.add);
				noteList.setVisibility(View.VISIBLE);
			} else if (getResources().getString(R.string.biji_deatil)
					.equals(title.getText())) {
				noteList.setVisibility(View.VISIBLE);
				addNote.setText(R.string.add);
				title.setText(R.string.biji);
			}
			break;
		// Only in add mode does this start SubmitNoteActivity; request code 0 makes
		// onActivityResult reload the whole list on success.
		case R.id.tvAddnote_notes:
			if (getResources().getString(R.string.add)
					.equals(addNote.getText())) {

				Intent intent = new Intent(NoteActivity.this,
						SubmitNoteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", courseEntity);
				bundle.putInt("vid", 1);
				intent.putExtra("bundle", bundle);
				startActivityForResult(intent, 0);
			}

			break;
		}
	}

	
	private void loadMoreNote(final int state, final String page,
			final boolean isReadDb, final boolean isRefresh) {
			initDataOnLine(state, page,
					isReadDb, isRefresh);
	}
	
	/**
	 * The page argument is ignored and page "1" is always requested.
	 */
	private void refreshQuestionData(final int state, final String page,
			final boolean isReadDb, final boolean isRefresh) {
		initDataOnLine(state, "1", isReadDb, isRefresh);
	}

	private void initDataOnLine(final int state, final String page,
			final boolean isReadDb, final boolean isRefresh) {
		// With cancel, AsyncTask calls onCancelled instead of onPostExecute, so the superseded
		// task does not call showNotes.
		if (asyncTask != null && !asyncTask.isCancelled()) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		asyncTask = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();
				try {

					listEntity = appContext.getMyNotes(
							appContext,
							Util.getstrPrefarence(NoteActivity.this, "Uid", ""),
							Util.getstrPrefarence(NoteActivity.this, "jid", ""),
							page, "20", isReadDb, isRefresh, baseHandler);
					// On success the reply is left in listEntity; only failures put something in
					// message.obj.
					message.what = 0;
				} catch (AppException e) {
					message.what = -1;
					message.obj = e;
				}

				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);

				switch (result.what) {
				case 0:
					showNotes(state, listEntity);
					break;
				case -1:
					// On failure the list state is updated as if zero rows arrived, and the
					// exception shows its own toast.
					Util.alterListViewState(state, 0, noteList);
					if (result.obj instanceof AppException) {
						((AppException) result.obj)
								.makeToast(getApplicationContext());
					}

				default:
					break;
				}
			}

		};
		asyncTask.execute();
	}

	/**
	 * Only a reply whose message equals the expected success text is used. An empty list string or
	 * an empty parse result counts as zero rows, and for state 0 the old items are cleared only
	 * when new rows exist, so a refresh that brings nothing keeps the current list. onLoadComplete
	 * or onRefreshComplete runs only when the message matched.
	 */
	private void showNotes(int state, NoteListEntity noteListEntity) {
		if (noteListEntity != null
				&& "参数正确！".equals(noteListEntity.getMessage())) {
			String detailStr = noteListEntity.getList();
			if ("".equals(detailStr)) {
				Util.alterListViewState(state, 0, noteList);
			} else {

				List<NoteEntity> notes = FastJsonTool
						.getObjects(detailStr, NoteEntity.class);
				if (notes.size() > 0) {
					if (state == 0) {
						items.clear();
					}

					items.addAll(notes);
					adapter.notifyDataSetChanged();
					Util.alterListViewState(state, notes.size(), noteList);
				} else {
					Util.alterListViewState(state, 0, noteList);
				}

			}

			if (state == 1) {

				noteList.onLoadComplete();
			} else if (state == 0) {

				noteList.onRefreshComplete();
			}
		} else {

			Util.alterListViewState(state, 0, noteList);
		}

	}

	/**
	 * Acts on the server's reply text. A successful edit resets the labels and reloads page 1; a
	 * successful delete removes the row at position; the two failure texts show a toast; any other
	 * text is ignored. position must still point at the same note when the reply arrives.
	 */
	private void isSuccess(SimpleEntity entity, int position) {
		String message = entity.getMessage();
		if ("修改笔记成功！".equals(message)) {
			addNote.setText(R.string.add);
			title.setText(R.string.note_title);
			noteList.setVisibility(View.VISIBLE);
			initDataOnLine(0, "1", false, true);
		} else if ("修改笔记失败！".equals(message)) {
			ToastUtil.getInstance(NoteActivity.this).showToast("提交失败!");
		} else if ("删除成功！".equals(message)) {
			items.remove(position);
			adapter.notifyDataSetChanged();
		} else if ("删除失败！".equals(message)) {
			ToastUtil.getInstance(NoteActivity.this).showToast("删除失败!");
		}

	}

	/**
	 * "what" is 0 on success. If the call throws, "what" is -1 and "obj" holds the exception.
	 */
	private void deleteNote(final int id,final int position) {
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();

				try {
					SimpleEntity obj = appContext.deleteNotes(
							appContext, id + "", baseHandler);

					message.obj = obj;
					message.what = 0;
				} catch (AppException e) {
				
					message.what = -1;
					message.obj = e;
				}
				return message;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {

				case 0:
					// items is null after onDestroy, so a reply that arrives late is dropped.
					if (result.obj != null && items != null) {
						isSuccess(((SimpleEntity) result.obj),position);

					}
					break;
				case -1:
					if (result.obj instanceof AppException) {
						((AppException) result.obj)
								.makeToast(getApplicationContext());
					}
					break;
				default:
					break;
				}
			}
		}.execute();
	}

	/**
	 * On confirm, deleteNote runs with the same id and position; on cancel nothing further
	 * happens.
	 */
	public void showLoging(Context context,final int id,final int position) {

		PublicDialog dialog = new PublicDialog(NoteActivity.this, "确认删除？",
				"确定", "取消", false, 2);

		dialog.showDialog(new PublicDialog.DialogCallBack1() {

			@Override
			public void confirm() {
				deleteNote(id,position);

			}

			@Override
			public void cancle() {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// List positions run one ahead of item indices, so position - 1 is the note index, and the
		// row at index items.size() is skipped. Unlike the edit callback, this passes flag true
		// and asks for no result.
		if (position - 1 != items.size()) {
			Intent intent = new Intent(NoteActivity.this,
					ModifyNoteActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("nid", items.get(position - 1).getId());
			bundle.putInt("type", 0);
			bundle.putSerializable("entity", items.get(position - 1));
			bundle.putBoolean("flag", true);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	/**
	 * Hides the list and switches the labels that onClick reads. Flag 1 (a NoteEntity) enters
	 * alter mode and stores its id in nid; flag 2 (a NoteDetailEntity) enters detail mode; a null
	 * entity changes nothing.
	 */
	private void noteInfo(final int flag, Object entity) {

		if (entity != null) {

			noteList.setVisibility(View.GONE);
			switch (flag) {
			case 1:
				NoteEntity noteEntity = (NoteEntity) entity;
				nid = noteEntity.getId();
				addNote.setText(R.string.alter);
				title.setText(R.string.write_note);
				break;

			case 2:
				NoteDetailEntity detailEntity = (NoteDetailEntity) entity;
				addNote.setText("");
				title.setText(R.string.biji_deatil);
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK. For a new note (request 0), this resets the list's result
		// size, empties items and reloads page 1.
		if (requestCode == 0 && resultCode == -1) {

			noteList.setResultSize(-1);
			items.clear();
			adapter.notifyDataSetChanged();
			initDataOnLine(0, "1", false, true);

		} else if (requestCode == 1 && resultCode == -1) {

			// For an edit (request 1), only the edited row is patched with the returned content,
			// without a refetch; the entity is removed and reinserted at the same index, so pos
			// must still be in range.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				bundle = bundle.getBundle("bundle");
				int pos = bundle.getInt("position");
				String con = bundle.getString("content");
				NoteEntity entity = items.get(pos);
				entity.setCon(con);
				items.remove(pos);
				items.add(pos, entity);
				adapter.notifyDataSetChanged();

			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		final ToastUtil toastUtil = ToastUtil.getInstance(this);
		toastUtil.cancelToast();

		// Cancelling the pending fetch and setting items to null; deletion replies check items for
		// null before using it.
		if (asyncTask != null && !asyncTask.isCancelled()) {
			asyncTask.cancel(true);
			asyncTask = null;
		}

		if (items != null) {
			items.clear();
			items = null;
		}
	}
}
