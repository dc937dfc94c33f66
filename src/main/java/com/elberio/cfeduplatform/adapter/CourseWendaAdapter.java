/*
 * Lists course questions as rows of question_item, reusing rows through a ViewHolder kept as the
 * view tag. Each row shows emoji-parsed question text, the time and the answer count. The asker's
 * JSON userinfo is parsed to show the name, a rounded avatar and a verification badge, with images
 * fetched through the shared AsyncBitmapLoader. upData replaces the contents of the list held
 * since construction and redraws.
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
import com.elberio.cfeduplatform.entity.CourseWendaEntity;
import com.elberio.cfeduplatform.entity.UserJobEntity;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;

import java.util.List;

public class CourseWendaAdapter extends BaseAdapter {
	private Context context;
	private List<CourseWendaEntity> items;
	private AsyncBitmapLoader asyncBitmapLoader;

	public CourseWendaAdapter(Context context, List<CourseWendaEntity> items) {
		this.context = context;
		this.items = items;
		// 下载图片用
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context
				.getApplicationContext());
	}

	/**
	 * Copies the new entries into the list given to the constructor, so that caller-owned list
	 * changes as well.
	 */
	public void upData(List<CourseWendaEntity> items){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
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
			holder.touxiang = (ImageView) convertView
					.findViewById(R.id.uesrImage_question_item);
			holder.jimg = (ImageView) convertView
					.findViewById(R.id.jImg_question_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseWendaEntity item = items.get(position);
		// The question text is trimmed before emoji parsing.
		SpannableString str = ParseEmojiMsgUtil.getExpressionString(context,
				item.getComment().trim(), "");
		holder.Content.setText(str);
		holder.time.setText(item.getCtime());
		holder.answersCount.setText(item.getCount());
		// Every question needs userinfo that parses into a UserJobEntity, because its name and
		// picture paths feed the rest of the row.
		UserJobEntity entity = FastJsonTool.getObject(item.getUserinfo(),
				UserJobEntity.class);
		holder.questioner.setText(entity.getUname());
		final String picUrl = Url.userInfo + entity.getPic();
		// Tagged with the full avatar URL under the view's id key so the callback can skip a row
		// that has since been rebound.
		holder.touxiang.setTag(R.id.uesrImage_question_item, picUrl);
		Bitmap localBitmap = asyncBitmapLoader
				.loadBitmap(holder.touxiang, picUrl, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						// Example: if this view was reused for another question before the
						// download finished, its tag now holds a different URL and this bitmap is
						// dropped.
						if (!picUrl.equals(imageView
								.getTag(R.id.uesrImage_question_item))) {
							return;
						}
						imageView.setImageBitmap(ImageUtils
								.toRoundBitmap(bitmap));
					}
				}, 40, 40, true);
		if (localBitmap != null) {
			holder.touxiang.setImageBitmap(ImageUtils
					.toRoundBitmap(localBitmap));
			holder.touxiang.postInvalidate();
		} else {
			// With no cached avatar, the default image is shown while loading, so a reused row
			// does not keep the previous asker's picture.
			holder.touxiang.setImageResource(R.drawable.default_userimg);
		}
		// The badge is fetched from Url.userInfo plus the vfpic path but is not drawn; its arrival
		// or a cached hit only shows the bundled vfpic drawable.
		Bitmap jbitmap = asyncBitmapLoader
				.loadBitmap(holder.jimg, Url.userInfo
						+ entity.getVfpic(), new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageResource(R.drawable.vfpic);
					}
				}, 15, 15, false);
		if (jbitmap != null) {
			holder.jimg.setImageResource(R.drawable.vfpic);
			holder.jimg.postInvalidate();
		}
		return convertView;
	}

	/**
	 * Child views are looked up once for each inflated row.
	 */
	class ViewHolder {
		TextView Content;
		TextView time;
		TextView questioner;    //提问者
		TextView answersCount; //回答个数
		ImageView touxiang;
		ImageView jimg;
	}

}
