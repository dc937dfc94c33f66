package com.elberio.cfeduplatform.function.weibo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.asynctask.AsynckTaskState;
import com.elberio.cfeduplatform.entity.FansUser;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.PublicDialog;

import java.util.ArrayList;

/**
 * Lists followers or followed users, each row with a name, a round avatar and a follow-state
 * button that starts an AsynckTaskState when tapped.
 */
@SuppressLint("ResourceAsColor")
public class FansAdapter extends BaseAdapter {
	ArrayList<FansUser> array = new ArrayList<FansUser>();
	/**
	 * Shared across getView calls and overwritten on every row, so click handlers read their row
	 * from the view's tag, not from this field.
	 */
	ViewHolder vh = null;
	Context context;
	private AsyncBitmapLoader asyncBitmapLoader;
	String type;

	public FansAdapter(Context c, String type) {
		this.context = c;
		this.type = type;
	}

	/**
	 * Keeps the caller's list instead of a copy. The same list is also handed to each
	 * AsynckTaskState.
	 */
	public void data(ArrayList<FansUser> f) {
		array = f;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.fans_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.fans_name_textView1);
			vh.state = (TextView) convertView.findViewById(R.id.fans_state_textView2);
			vh.hand = (ImageView) convertView.findViewById(R.id.fans_hand_imageView1);
			vh.fl = (FrameLayout) convertView.findViewById(R.id.fans_FrameLayout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final FansUser user = array.get(position);
		vh.name.setText(user.getUname());

		// Created on first use with the application context, so the loader does not hold on to an
		// Activity.
		if (asyncBitmapLoader == null) {
			asyncBitmapLoader = AsyncBitmapLoader.getInstance(context.getApplicationContext());
		}

		// Both branches share labels for states 1 to 3 and differ only in the background colour of
		// states 2 and 3. Any other value changes nothing, so a recycled row keeps its earlier
		// label.
		if ("1".equals(type)) {
			if ("1".equals(user.getIsfollow())) {
				vh.state.setText(R.string.attention);
				vh.fl.setBackgroundResource(R.color.fans);
			} else if ("2".equals(user.getIsfollow())) {
				vh.state.setText("已关注");
				vh.fl.setBackgroundResource(R.color.focus);
			} else if ("3".equals(user.getIsfollow())) {
				vh.state.setText("+关注");
				vh.fl.setBackgroundResource(R.color.focus);
			}
		} else {
			if ("1".equals(user.getIsfollow())) {
				vh.state.setText(R.string.attention);
				vh.fl.setBackgroundResource(R.color.fans);
			} else if ("2".equals(user.getIsfollow())) {
				vh.state.setText("已关注");
				vh.fl.setBackgroundResource(R.color.select_text_color);
			} else if ("3".equals(user.getIsfollow())) {
				vh.state.setText("+关注");
				vh.fl.setBackgroundResource(R.color.select_text_color);
			}
		}

		vh.hand.setImageResource(R.drawable.default_userimg);
		vh.hand.setTag(null);
		if (!"".equals(user.getPic()) && user.getPic() != null) {
			String pic;
			// Adds the server base URL only when the path doesn't already contain it.
			if (user.getPic().contains(Url.userInfo)) {
				pic = user.getPic();
			} else {
				pic = Url.userInfo + user.getPic();
			}

			// The raw path, not the full URL, is the tag that the callback compares against. A
			// recycled row gets another path, so a late bitmap is dropped.
			vh.hand.setTag(user.getPic());
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(vh.hand, pic, new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if (user.getPic().equals(imageView.getTag())) {
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
						imageView.setTag("1");
					}
				}
			}, 40, 40, false);
			// 下面防止图片错位
			if (bitmap != null) {
				try {
					if (user.getPic().equals(vh.hand.getTag())) {
						vh.hand.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}

					vh.hand.setTag("1");
					vh.hand.postInvalidate();
				} catch (Exception e) {
				}
			}
		}

		// Captured per row so the click handler uses this row's views, not the shared holder.
		guanzhu guanzhutag = new guanzhu();
		guanzhutag.user = user;
		guanzhutag.state = vh.state;
		guanzhutag.fl = vh.fl;

		vh.fl.setTag(guanzhutag);

		vh.fl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.setClickable(false);
				// 点击关注字段之后防止连续点击,防止出现异常

				final guanzhu tag = (guanzhu) v.getTag();

				// States 1 and 2 ask for confirmation first. Any other state sends the request
				// straight away with the user's fid and an empty second argument.
				if (user.getIsfollow().equals("2") || user.getIsfollow().equals("1")) {

					PublicDialog dialog = new PublicDialog(context, "确定取消关注？", "确定", "取消", true, 2);
					dialog.show();
					dialog.showDialog(new PublicDialog.DialogCallBack1() {

						@Override
						public void confirm() {
							AsynckTaskState taskstate = new AsynckTaskState(FansAdapter.this, context, tag.state,
									tag.fl, tag.user, type, array, position);
							taskstate.execute(new String[] { tag.user.getFid(), "" });
						}

						@Override
						public void cancle() {
							tag.fl.setClickable(true);
						}
					});
				} else {
					AsynckTaskState taskstate = new AsynckTaskState(FansAdapter.this, context, tag.state, tag.fl,
							tag.user, type, array, position);
					taskstate.execute(new String[] { tag.user.getFid(), "" });
				}

			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private ImageView hand;
		private TextView state;
		private FrameLayout fl;
	}

	class guanzhu {
		public FansUser user;
		public FrameLayout fl;
		public TextView state;
	}

}
