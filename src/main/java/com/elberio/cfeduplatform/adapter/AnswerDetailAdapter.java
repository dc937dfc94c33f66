/*
 * Shows answers to a question: a WebView body rendered through RichText, a formatted time, the
 * user name and a round avatar fetched by the shared AsyncBitmapLoader. Rows reuse convertView
 * through a ViewHolder. The avatar ImageView is tagged with the faceimg key, so a bitmap that
 * arrives late is applied only if the row still shows that answer. Delete and edit controls are
 * visible only when the stored Uid matches the answer's uid. Both controls pass the position to
 * OnDeleteEditCallBack when one is set.
 */
package com.elberio.cfeduplatform.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.QuestionsAnswerEntity;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.TimeZoneUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.freeCourse.RichText;
import com.elberio.cfeduplatform.util.freeCourse.Tools;

import java.util.ArrayList;
import java.util.List;

public class AnswerDetailAdapter extends BaseAdapter{
	private List<QuestionsAnswerEntity> items=new ArrayList<QuestionsAnswerEntity>();
	private Activity context;
	/**
	 * Optional. When it is null, taps on delete and edit do nothing.
	 */
	public OnDeleteEditCallBack onDeleteEditCallBack;
	private AsyncBitmapLoader asyncBitmapLoader;
	public AnswerDetailAdapter(Activity context){
		this.context=context;
		asyncBitmapLoader=AsyncBitmapLoader.getInstance(context.getApplicationContext());
	}
	/**
	 * Copies into the adapter's own list, so the caller's list can change later without affecting
	 * the adapter.
	 */
	public void upData(List<QuestionsAnswerEntity> items){
		this.items.clear();
		this.items.addAll(items);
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
		if(v==null){
			v=View.inflate(context, R.layout.item_questionanswers,null);
			holder=new ViewHolder();
			holder.name=(WebView)v.findViewById(R.id.item_questionslist_answer);
			holder.name.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
			holder.time=(TextView)v.findViewById(R.id.item_questionslist_answertime);
			holder.img=(ImageView)v.findViewById(R.id.item_questionslist_userimageView);
			holder.uname=(TextView)v.findViewById(R.id.top_item_username);
			holder.relativeLayoutDelete=(RelativeLayout)v.findViewById(R.id.delete_note_item);
			holder.relativeLayoutEdit=(RelativeLayout)v.findViewById(R.id.edit_note_item);
			v.setTag(holder);
		}else{
			holder=(ViewHolder)v.getTag();
		}
		 final QuestionsAnswerEntity entity=items.get(position);
		if(entity!=null){
			// The comment is passed through Tools.encodeUTF8 before RichText renders it into the
			// WebView.
			RichText.RichTextByWebview(context, Tools.encodeUTF8(entity.getComment()), holder.name);
			holder.time.setText(TimeZoneUtil.timeSatck2Date(entity.getCtime(),"MM月dd日 HH:mm"));
			holder.uname.setText(entity.getUname());
		}
		// The tag records which avatar this row should show. A recycled row gets a new tag, so
		// results loaded for its previous item fail the checks below.
		holder.img.setTag(entity.getFaceimg());
		// The code handles both cases: a bitmap returned at once and one delivered later to the
		// callback. Either one is rounded before display.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(holder.img,Url.userInfo+entity.getFaceimg(), new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				if(entity.getFaceimg().equals(imageView.getTag())){
					imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
				}
			}
		},40,40,false);
		if(bitmap!=null && entity.getFaceimg().equals(holder.img.getTag())){
			holder.img.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
			holder.img.postInvalidate();
		}
		// A missing Uid preference gives "", which matches only an answer whose uid is also "".
		String uid=Util.getstrPrefarence(context, "Uid", "");
		if (uid.equals(entity.getUid())||uid==entity.getUid()) {
			holder.relativeLayoutDelete.setVisibility(View.VISIBLE);
			holder.relativeLayoutEdit.setVisibility(View.VISIBLE);

		}else{
			holder.relativeLayoutDelete.setVisibility(View.INVISIBLE);
			holder.relativeLayoutEdit.setVisibility(View.INVISIBLE);

		}
		// Listeners are set again on every bind, so a recycled row reports its current position,
		// not the one it was created for.
		holder.relativeLayoutDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onDeleteEditCallBack!=null){
					onDeleteEditCallBack.delete(position);
				}
			}
		});
		holder.relativeLayoutEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onDeleteEditCallBack!=null){
					onDeleteEditCallBack.edit(position);
				}
			}
		});
		return v;
	}
	class ViewHolder{
		private WebView name;
		private TextView time;
		private ImageView img;
		private TextView uname;
		private RelativeLayout relativeLayoutDelete; 
		private RelativeLayout relativeLayoutEdit; 
	}
	public void setOnDeleteEditCallBack(OnDeleteEditCallBack onDeleteEditCallBack) {
		this.onDeleteEditCallBack = onDeleteEditCallBack;
	}
	public interface OnDeleteEditCallBack{
		public abstract void delete(int  position);
		public abstract void edit(int  position);
	}
}
