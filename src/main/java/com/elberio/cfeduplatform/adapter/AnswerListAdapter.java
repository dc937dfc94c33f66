/*
 * Binds questions to list rows: user name, a WebView body rendered through RichText, time, answer
 * count, a state label and a round avatar. Rows are recycled through a ViewHolder. The avatar
 * ImageView's tag holds the faceimg key, so a late bitmap is drawn only if the row still shows
 * that item. The WebView would otherwise take the row's touches, so its touch listener turns a
 * finger lift into performItemClick on the parent ListView. upData copies the given items and
 * clearData empties the list.
 */
package com.elberio.cfeduplatform.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.QuestionsAnswerEntity;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.freeCourse.RichText;
import com.elberio.cfeduplatform.util.freeCourse.Tools;
import com.elberio.cfeduplatform.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class AnswerListAdapter extends BaseAdapter{
	private List<QuestionsAnswerEntity> items=new ArrayList<QuestionsAnswerEntity>();
	private Activity context;
	private AsyncBitmapLoader asyncBitmapLoader;
	public AnswerListAdapter(Activity context){
		this.context=context;
		asyncBitmapLoader=AsyncBitmapLoader.getInstance(context.getApplicationContext());
	}
	public void upData(List<QuestionsAnswerEntity> items){
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	public void clearData(){
		items.clear();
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
	public View getView(final int position, View v, final ViewGroup parent) {
		ViewHolder holder;
		if(v==null){
			v=View.inflate(context, R.layout.item_questionslist, null);
			holder=new ViewHolder();
			holder.message=(WebView)v.findViewById(R.id.item_questionslist_answer);
			holder.message.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
			holder.number=(TextView)v.findViewById(R.id.item_questionslist_answernum);
			holder.time=(TextView)v.findViewById(R.id.item_questionslist_answertime);
			holder.img=(RoundImageView)v.findViewById(R.id.item_questionslist_userimageView);
			holder.state=(TextView)v.findViewById(R.id.item_questionslist_state);
			holder.username=(TextView)v.findViewById(R.id.item_questionslist_username);
			// Keeping the WebView unfocusable helps the row itself take item clicks.
			holder.message.setFocusable(false);
			v.setTag(holder);
		}else{
			holder=(ViewHolder)v.getTag();
		}
		final QuestionsAnswerEntity entity=items.get(position);
		if(entity!=null){
			holder.username.setText(entity.getUname());
			RichText.RichTextByWebview(context, Tools.encodeUTF8(entity.getComment()), holder.message);
			holder.time.setText(entity.getCtime());
			holder.number.setText(entity.getCount());
			String count=entity.getCount();
			// An empty, null or "0" count shows "未解决". Any other value, such as "3", shows "已解决".
			if("".equals(count) ||  count==null){
				holder.state.setText("未解决");
			}else{
				if("0".equals(count)){
					holder.state.setText("未解决");
				}else{
					holder.state.setText("已解决");
				}
			}
			
		}
		// The tag marks which avatar belongs to this row. The image callback and the direct check
		// below compare against it.
		holder.img.setTag(entity.getFaceimg());
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(holder.img,Url.userInfo+entity.getFaceimg(), new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				if(entity.getFaceimg().equals(imageView.getTag())){
					imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
				}
			}
		},40,40,true);
		if(bitmap!=null && entity.getFaceimg().equals(holder.img.getTag())){
			holder.img.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
			holder.img.postInvalidate();
		}
		holder.message.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouchEvent = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The cast assumes this adapter is attached to a ListView.
					ListView webList = (ListView)parent;
					webList.performItemClick(holder.message, position, 0);
					// Returning true consumes ACTION_UP and ACTION_CANCEL. Every other action
					// returns false and still reaches the WebView.
					onTouchEvent = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					onTouchEvent = true;
					break;
				default:
					break;
				}
				return onTouchEvent;
			}
		});
		return v;
	}
	class ViewHolder{
		WebView message;
		TextView time;
		TextView number;
		RoundImageView img;
		TextView state;
		TextView username;
	}
}
