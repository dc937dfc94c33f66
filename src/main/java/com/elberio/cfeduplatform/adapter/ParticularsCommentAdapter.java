/*
 * Feeds a list of user entries to a list view, drawing every row from one layout that holds three
 * alternative sections and showing only the section picked by the type string passed to setdata.
 * setdata must run before the list is drawn, because it also fetches the bitmap loader that
 * getView uses for avatars. For each row, getView reuses or builds a ViewHolder and reads the
 * ComlistUser at that position. It then fills the visible section's name, time and, in one mode,
 * parsed comment text, and asks the loader for a rounded avatar.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.util.FaceConversionUtil;
import com.elberio.cfeduplatform.util.ImageUtils;

import java.util.ArrayList;

public class ParticularsCommentAdapter extends BaseAdapter {

	/**
	 * Stays null until setdata runs, and getView dereferences it in each of the three type
	 * branches.
	 */
	private AsyncBitmapLoader asyncBitmapLoader;

	/**
	 * Selects the row section: "1", "2" or "3". Any other value, including null, fills nothing and
	 * leaves the three sections at whatever visibility the layout or a recycled row already had.
	 */
	String type;

	/**
	 * Replaced wholesale by setdata and read directly, so changes the caller makes to the same
	 * list show after the next notifyDataSetChanged.
	 */
	ArrayList<ComlistUser> Comlistarray = new ArrayList<ComlistUser>();

	Context context;

	public ParticularsCommentAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Swaps in the list and the mode together and then refreshes, so every row is redrawn under
	 * the new type. The loader is looked up with the application context rather than the adapter's
	 * context.
	 */
	public void setdata(ArrayList<ComlistUser> Comlistarray, String type) {
		this.Comlistarray = Comlistarray;
		this.type = type;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context
				.getApplicationContext());
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Comlistarray.size();
	}

	@Override
	public Object getItem(int position) {
		return Comlistarray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Builds the row once and caches its eleven child views plus the three section containers
		// in a ViewHolder tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.particulars_comment_item, null);

			viewHolder.fase = (ImageView) convertView
					.findViewById(R.id.particulars_comlist_item_hand_imageView1);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.particulars_comlist_item_name_textView1);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.particulars_comment_item_content_textView2);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.particulars_comlist_item_time_textView1);

			viewHolder.pfase = (ImageView) convertView
					.findViewById(R.id.particulars_praised_item_hand_imageView1);
			viewHolder.pname = (TextView) convertView
					.findViewById(R.id.particulars_praised_item_name_textView1);
			viewHolder.ptime = (TextView) convertView
					.findViewById(R.id.particulars_praised_item_time_textView1);

			viewHolder.tfase = (ImageView) convertView
					.findViewById(R.id.particularstransmit_item_hand_imageView1);
			viewHolder.tname = (TextView) convertView
					.findViewById(R.id.particularstransmit_item_name_textView1);
			viewHolder.tcontent = (TextView) convertView
					.findViewById(R.id.particularstransmit_item_content_textView2);
			viewHolder.ttime = (TextView) convertView
					.findViewById(R.id.particularstransmit_item_time_textView1);

			viewHolder.crl = (RelativeLayout) convertView
					.findViewById(R.id.comlist_RL);
			viewHolder.trl = (RelativeLayout) convertView
					.findViewById(R.id.transmit_RL);
			viewHolder.prl = (RelativeLayout) convertView
					.findViewById(R.id.particuarst_RL);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ComlistUser comlistItemEntity = Comlistarray.get(position);
		// Type "1" shows only the trl section, with a fixed label in place of comment text.
		if ("1".equals(type)) {
			viewHolder.trl.setVisibility(View.VISIBLE);
			viewHolder.crl.setVisibility(View.GONE);
			viewHolder.prl.setVisibility(View.GONE);
			viewHolder.tname.setText(comlistItemEntity.getUname());
			viewHolder.tcontent.setText("转发了这条信息");
			viewHolder.ttime.setText(comlistItemEntity.getCtime());
			// The avatar URL is Url.userInfo with the item's pic appended. A non-null bitmap
			// returned at once is rounded and set just below, and the callback rounds and sets any
			// bitmap it later receives for the given ImageView.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(viewHolder.tfase, Url.userInfo+comlistItemEntity.getPic(),
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(ImageUtils
									.toRoundBitmap(bitmap));
						}
					}, 35, 35, false);
			if(bitmap!=null){
				viewHolder.tfase.setImageBitmap(ImageUtils
						.toRoundBitmap(bitmap));
				viewHolder.tfase.postInvalidate();
			}
		} else if ("2".equals(type)) {
			viewHolder.trl.setVisibility(View.GONE);
			viewHolder.crl.setVisibility(View.VISIBLE);
			viewHolder.prl.setVisibility(View.GONE);
			viewHolder.name.setText(comlistItemEntity.getUname());
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context, comlistItemEntity.getContent());
			viewHolder.content.setText(spannableString);
			viewHolder.time.setText(comlistItemEntity.getCtime());
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(viewHolder.fase, Url.userInfo+comlistItemEntity.getPic(),
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(ImageUtils
									.toRoundBitmap(bitmap));
						}
					}, 35, 35, false);
			if(bitmap!=null){
				viewHolder.fase.setImageBitmap(ImageUtils
						.toRoundBitmap(bitmap));
				viewHolder.fase.postInvalidate();
			}
		} else if ("3".equals(type)) {
			viewHolder.trl.setVisibility(View.GONE);
			viewHolder.crl.setVisibility(View.GONE);
			viewHolder.prl.setVisibility(View.VISIBLE);
			viewHolder.pname.setText(comlistItemEntity.getUname());
			viewHolder.ptime.setText(comlistItemEntity.getCtime());
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(viewHolder.pfase, Url.userInfo+comlistItemEntity.getPic(),
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(ImageUtils
									.toRoundBitmap(bitmap));
						}
					}, 35, 35, false);
			if(bitmap!=null){
				viewHolder.pfase.setImageBitmap(ImageUtils
						.toRoundBitmap(bitmap));
				viewHolder.pfase.postInvalidate();
			}
		}
		return convertView;
	}

	/**
	 * The field prefix picks the section: no prefix for crl, p for prl and t for trl.
	 */
	class ViewHolder {
		private ImageView fase;
		private TextView name, content, time;

		private ImageView pfase;
		private TextView pname, ptime;

		private ImageView tfase;
		private TextView tname, tcontent, ttime;

		private RelativeLayout crl, trl, prl;
	}

}
