/*
 * Lists questions; each row shows parsed text, time, the asker's name, the answer count and a
 * rounded avatar. The avatar URL comes from a JSON string in the item's userinfo field.
 * FastJsonTool parses that string into a UserJobEntity, and its pic is appended to Url.userInfo.
 * upData replaces the contents of the list given to the constructor in place, so the caller's list
 * object changes too, and then refreshes the view.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.QuestionsEntity;
import com.elberio.cfeduplatform.entity.UserJobEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.view.RoundImageView;

import java.util.List;

public class QuestionsAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionsEntity> items;
	private AsyncBitmapLoader asyncBitmapLoader;

	public QuestionsAdapter(Context context, List<QuestionsEntity> items) {
		super();
		this.context = context;
		// Kept by reference, and upData clears and refills this same object, so the list passed in
		// must be modifiable or upData throws.
		this.items = items;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context
				.getApplicationContext());
	}
	
	/**
	 * The argument must be a different list object. If it is the same one, clear() empties it
	 * before addAll() and the adapter ends up empty.
	 */
	public void upData(List<QuestionsEntity> items){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.question_item, null);
			holder = new ViewHolder();
			holder.Content = (TextView) convertView
					.findViewById(R.id.con_question_item);
			holder.time = (TextView) convertView
					.findViewById(R.id.times_question_item);
			holder.questioner = (TextView) convertView
					.findViewById(R.id.name_question_item);
			holder.answersCount = (TextView) convertView
					.findViewById(R.id.huidaCount_question_item);
			holder.touxiang = (RoundImageView) convertView
					.findViewById(R.id.uesrImage_question_item);
			holder.jimg = (ImageView) convertView
					.findViewById(R.id.jImg_question_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionsEntity questionsItem = items.get(position);
		//表情解析
		SpannableString spannableString = ParseEmojiMsgUtil
				.getExpressionString(context, questionsItem.getCon().trim(),"");
		holder.Content.setText(spannableString);
		holder.time.setText(questionsItem.getCtime());
		holder.questioner.setText(questionsItem.getUname());
		holder.answersCount.setText(questionsItem.getNum());
		// userinfo is parsed again on every bind, and getPic is read from the result, so the JSON
		// must parse to an object.
		UserJobEntity userJob = FastJsonTool.getObject(
				questionsItem.getUserinfo(), UserJobEntity.class);
		// A non-null bitmap returned at once is rounded and set just below, and the callback
		// rounds and sets one that arrives later.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(holder.touxiang,
				Url.userInfo + userJob.getPic()
				, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}
				},40,40,true);
		if (bitmap!=null) {
			holder.touxiang.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
			holder.touxiang.postInvalidate();
		}
		// Every row gets the same fixed drawable here, whatever the item.
		holder.jimg.setImageResource(R.drawable.vfpic);
		return convertView;
	}

	class ViewHolder {
		/**
		 * 提问内容
		 */
		TextView Content;
		/**
		 * 提问时间
		 */
		TextView time;
		/**
		 * 提问人姓名
		 */
		TextView questioner;
		/**
		 * 回答数量
		 */
		TextView answersCount;
		/**
		 * 提问人头像
		 */
		RoundImageView touxiang;
		/**
		 * 提问人等级
		 */
		ImageView jimg;
	}

}
