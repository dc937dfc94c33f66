/*
 * Shows the replies of a discussion, each with the author's name, its content rendered as rich
 * HTML in a WebView, and an optional certification badge. Delete and edit controls are visible
 * only on replies whose author id matches the stored "Uid" preference. A delete tap asks for
 * confirmation through a shared PublicDialog. deleteDiscuss then calls AppContext off the main
 * thread, and on success it lowers the count shown in discussNum, sets result 2003 on the activity
 * and removes the row. Edit opens DiscussReplyActivity for a result, passing the reply, the title
 * and type 2.
 */
package com.elberio.cfeduplatform.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.freeCourse.DiscussReplyActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.CommentEntity;
import com.elberio.cfeduplatform.entity.DeleteDiscussEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseDiscussDiscusslistEntity;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.RichText;
import com.elberio.cfeduplatform.util.freeCourse.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussListSecondAdapter extends BaseAdapter {
	/**
	 * Set inside deleteDiscuss's background work from the activity's application context, which
	 * must be an AppContext.
	 */
	private AppContext appContextp;
	private String title;
	/**
	 * One confirmation dialog, built in the constructor and reused for every row's delete tap.
	 */
	private PublicDialog publicDialog;
	/**
	 * Starts empty so getCount works before data is called. data replaces the reference without
	 * copying, so deletedata shrinks the caller's own list.
	 */
	private List<FreeCourseDiscussDiscusslistEntity> items = new ArrayList<FreeCourseDiscussDiscusslistEntity>();
	private Activity activity;
	private AsyncBitmapLoader asyncBitmapLoader;
	Context context;
	/**
	 * Count label that sits outside the list; deleteDiscuss reads its text and writes the lowered
	 * count back into it.
	 */
	TextView discussNum;
	FreeCourseDiscussDiscusslistEntity discusslistEntity;

	public DiscussListSecondAdapter(Context context, Activity activity,
			FreeCourseDiscussDiscusslistEntity discusslistEntity,
			TextView discussNum, String title) {
		this.title = title;
		this.activity = activity;
		this.context = context;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(activity.getApplicationContext());
		this.discussNum = discussNum;
		this.discusslistEntity = discusslistEntity;
		publicDialog = new PublicDialog(context, "确认删除？", "删除", "取消", true, 2);
	}

	public void data(List<FreeCourseDiscussDiscusslistEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Removes by index, so position must be within the current list or remove throws.
	 */
	public void deletedata(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: the holder is built once per inflated row and stored as its tag, so
		// the code below has to set each field again for the current entry.
		if (v == null) {
			v = View.inflate(activity, R.layout.item_discusslistsecond, null);
			holder = new ViewHolder();
			holder.name = (TextView) v
					.findViewById(R.id.item_discusstwo_title);
			holder.content = (WebView) v
					.findViewById(R.id.item_discusstwo_content);
			holder.content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			holder.delete = (ImageView) v
					.findViewById(R.id.item_discussnumbertwo);
			holder.edit = (ImageView) v.findViewById(R.id.item_discussicontwo);
			holder.jImg = (ImageView) v
					.findViewById(R.id.item_discusstwo_itemicon);
			holder.deletelayout = (LinearLayout) v
					.findViewById(R.id.item_discussnumbertwolayout);
			holder.editlayout = (LinearLayout) v
					.findViewById(R.id.item_discussicontwolayout);
			holder.allLayout = (LinearLayout) v.findViewById(R.id.dele_huifu);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		final FreeCourseDiscussDiscusslistEntity entity = items.get(position);
		// Only the signed-in user's own replies show the delete and edit controls; INVISIBLE keeps
		// their space in the layout.
		String Uid = Util.getstrPrefarence(activity, "Uid", "");
		String itemUid = entity.getUid();
		if (!Uid.equals(itemUid)) {
			holder.allLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.allLayout.setVisibility(View.VISIBLE);
		}
		holder.name.setText(entity.getUsername());
		RichText.RichTextByWebview(activity, Tools.encodeUTF8(entity
				.getContent().trim()), holder.content);
		String certification = entity.getCertification();
		String img = "";
		// Certification is a JSON array of objects that each have an "img" field, and "" or "[]"
		// skips the badge entirely. Only the last object's img is kept: with two entries, img
		// holds the second one.
		if (!"".equals(certification) && !"[]".equals(certification)) {
			try {
				JSONArray jsonarray = new JSONArray(certification);
				int length = jsonarray.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = jsonarray.getJSONObject(i);
					img = object.getString("img");
				}
				// The badge always shows the fixed jimg drawable, not the downloaded bitmap. The
				// 15x15 load only decides visibility: the badge shows when a bitmap comes back at
				// once or arrives later through the callback, and stays hidden otherwise.
				Bitmap b = asyncBitmapLoader.loadBitmap(holder.jImg, img, new AsyncBitmapLoader.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageResource(R.drawable.jimg);
						imageView.setVisibility(View.VISIBLE);
					}
					
				}, 15, 15,false);
					if(b != null){
						 holder.jImg.setImageResource(R.drawable.jimg);
						 holder.jImg.setVisibility(View.VISIBLE);
						 holder.jImg.postInvalidate();
					 }else{
						 holder.jImg.setVisibility(View.GONE);
					 }
			} catch (JSONException e1) {
				// A malformed certification string is logged and leaves the badge view as it was.
				e1.printStackTrace();
			}
		}
		// Index of this row, removed from the list only if the delete succeeds.
		final int mposition = position;
		holder.deletelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publicDialog.showDialog(new PublicDialog.DialogCallBack1() {

					@Override
					public void confirm() {
						// The "jid" and "Uid" preferences and the reply's id make up the delete
						// request.
						String jid = Util.getstrPrefarence(activity, "jid", "");
						String uid = Util.getstrPrefarence(activity, "Uid", "");
						String postid = entity.getId();
						deleteDiscuss(postid, jid, uid, mposition);

					}

					@Override
					public void cancle() {
					}
				});
			}
		});

		holder.edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the reply screen in mode 2 with this reply. The number 2003 is also the
				// result code that deleteDiscuss sets after a delete.
				Intent i = new Intent(activity,
						DiscussReplyActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("discussEntity", entity);
				b.putString("title", title);
				b.putInt("type", 2);
				i.putExtras(b);
				activity.startActivityForResult(i, 2003);
			}
		});
		
		return v;
	}

	/**
	 * Runs the delete call on a background thread and applies the outcome on the UI thread. The
	 * activity's type picks the call, but baseHandler is read from context cast to that same type,
	 * so context and activity are expected to be one object. If the activity is neither type, the
	 * entity stays null and nothing follows.
	 */
	public void deleteDiscuss(final String postid, final String jid,
			final String uid, final int position) {
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				DeleteDiscussEntity deleteDiscussEntity = null;
				appContextp = (AppContext) activity
						.getApplicationContext();
				try {
					if (activity instanceof BaseActivity) {
						deleteDiscussEntity = appContextp.deleteDiscuss(
								appContextp, postid, jid, uid, true, true,
								((BaseActivity) context).baseHandler);
					} else if (activity instanceof FreeCourseBaseActivity) {
						deleteDiscussEntity = appContextp.deleteDiscuss(
								appContextp, postid, jid, uid, true, true,
								((FreeCourseBaseActivity) context).baseHandler);
					}
				} catch (AppException e) {
					// An AppException is logged and leaves the result entity null, which
					// onPostExecute treats as no outcome.
					e.printStackTrace();
				}
				msg.what=0;
				msg.obj=deleteDiscussEntity;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// A null result or an empty message ends silently. Otherwise the message is shown
				// as a toast on both success and failure.
				if (result.obj != null) {
					DeleteDiscussEntity entity=(DeleteDiscussEntity) result.obj;
					if(!"".equals(entity.getMessage())){
					// Success means either issave "4" or the exact success message "删除成功".
					if ("4".equals(entity.getIssave()) || "删除成功".equals(entity.getMessage())) {
						
						ToastUtil.getInstance(activity).showToast(
								entity.getMessage());
						
						// Example: a label of "5" becomes 4, which is stored on discusslistEntity
						// and shown back; an empty label sets "1" instead.
						String num=discussNum.getText().toString();
						if("".equals(num)){
							discusslistEntity.setNum("1");
						}else{
							int n=Integer.parseInt(num);
							n=n-1;
							discusslistEntity.setNum(""+n);
						}
						
						discussNum.setText(discusslistEntity.getNum());
						
						// Tells the calling screen that a reply was removed, using result code
						// 2003, before the row itself is dropped.
						activity.setResult(2003, null);
						deletedata(position);
						
					} else {
						
						ToastUtil.getInstance(activity).showToast(
								entity.getMessage());
					}
					}
				}
			}
		}.execute();
	}

	class ViewHolder {
		private TextView name;
		private WebView content;
		private ImageView delete;
		private ImageView edit;
		private ImageView jImg;
		private LinearLayout deletelayout;
		private LinearLayout editlayout;
		private LinearLayout allLayout;
	}

	public interface CommCallback {
		void deleteComm(CommentEntity entity);
	}

	private CommCallback callback;

	public CommCallback getCallback() {
		return callback;
	}

	public void setCallback(CommCallback callback) {
		this.callback = callback;
	}

}
