/*
 * Feeds a letter-grouped friend list and lets the list jump by letter through SectionIndexer. A
 * section is the character code of a user's first sort letter. getPositionForSection finds the
 * first row carrying that code, and isFirst compares that row with the current one. getView uses
 * isFirst to show a letter header on the first row of each group and to hide the divider on the
 * last one. Each row also loads the user's avatar asynchronously, requesting the original-size
 * image instead of the listed thumbnail.
 */
package com.elberio.cfeduplatform.function.weibo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader.ImageCallBack;
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.UtilBitmap;

import java.util.ArrayList;
import java.util.List;

public class ChooseFriendAdapter extends BaseAdapter implements SectionIndexer {
	private List<User> items = new ArrayList<User>();
	private Context context;
	private AsyncBitmapLoader asyncBitmapLoader;

	public ChooseFriendAdapter(Context context, List<User> items) {
		this.context = context;
		this.items = items;
		
		 asyncBitmapLoader = AsyncBitmapLoader.getInstance(context
		 .getApplicationContext());
	}

	public void updateListView(List<User> list) {
		this.items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale")
	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A fresh row is inflated on every call and convertView is ignored, so no row state
		// carries over between positions.
		viewHolder = new ViewHolder();
		View view = View.inflate(context, R.layout.friendlist_item, null);
		viewHolder.photo = (ImageView) view.findViewById(R.id.userimg_frienditem);
		viewHolder.name = (TextView) view.findViewById(R.id.name_frienditem);
		viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
		viewHolder.line = (RelativeLayout) view.findViewById(R.id.line_friendlist);  //分组
		view.setTag(viewHolder);
		
		final User mContent = items.get(position);
		viewHolder.line.setTag(mContent.getUid()+"");    //给深色层设置uid属性
		
		
		/*********深色层的处理(根据position获取分类的首字母的Char ascii值)****************/
		if (isFirst(position)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		
		/*********分割线的处理****************/
		if (position + 1 < items.size()) {
			// When the next row starts a new group, this row's divider is hidden, since the next
			// row's header already separates them.
			if (isFirst(position + 1)) {
				String uid = (String) viewHolder.line.getTag();
				String muid = String.valueOf(mContent.getUid());
				if (uid.equals(muid)) {
					viewHolder.line.setVisibility(View.GONE);
				}
			}
		}
		
		String uri = mContent.getPic();   //小缩略图
		// Example: "a.big.jpg" has length 9. Cutting 7 characters keeps "a.", which gives
		// "a.original.jpg". Cutting 10 characters from ".middle.jpg" likewise keeps the dot.
		if(uri.endsWith(".big.jpg")){
			uri = uri.substring(0, uri.length()-7)+"original.jpg";   //原始图像
		}else if(uri.endsWith(".middle.jpg")){
			uri = uri.substring(0, uri.length()-10)+"original.jpg";   //原始图像
		}
		
		final String imgUri = uri;
		viewHolder.photo.setTag(uri);
		
			// 先显示默认头像，再异步加载
			viewHolder.photo.setImageBitmap(ImageUtils.toRoundBitmap(UtilBitmap.drawableToBitmap(context.getResources().getDrawable(R.drawable.default_userimg))));
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(viewHolder.photo,uri, new ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					// The bitmap is applied only while the view's tag still equals the URL this
					// request was made for.
					if (imgUri.equals(imageView.getTag())) {
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}

				}
			}, 40, 40, true);
			if (bitmap != null && uri.equals(viewHolder.photo.getTag())) {
				viewHolder.photo.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
				viewHolder.photo.postInvalidate();
			}
		viewHolder.name.setText(items.get(position).getName());
		return view;

	}

	// 根据ListView的当前位置获取分类的首字母的char ascii值
	@Override
	public int getSectionForPosition(int position) {
		// Returns the code of the first character, so "B" becomes 66. An empty sort string throws
		// StringIndexOutOfBoundsException.
		return items.get(position).getSortLetters().charAt(0);
	}

	// 根据分类的首字母的int ascii值获取其第一次出现该首字母的位置
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first index whose uppercased first character equals
		// section, or -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = items.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
             
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	// 判断当前位置是否为该列中第一次出现的位置
	private boolean isFirst(int position) {
		int indexSection = getSectionForPosition(position); //根据ListView的当前位置获取分类的首字母的char ascii值
		int firstIndex = getPositionForSection(indexSection); //根据分类的首字母的int ascii值获取其第一次出现该首字母的位置
		return position == firstIndex;

	}

	class ViewHolder {
		TextView tvLetter; // 分类上的给定字母
		private ImageView photo;    //头像
		private TextView name;      //名字
		RelativeLayout line;           //分组的线
	}
}
