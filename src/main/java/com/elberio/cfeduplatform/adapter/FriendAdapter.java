/*
 * Lists users in letter groups, showing a letter header above the first user of each group, a
 * round avatar loaded asynchronously, and the name. A user's group is the first character of its
 * sort letters. getSectionForPosition returns that character as an int, and getPositionForSection
 * scans for the first user whose uppercased first character matches it; isFirst combines the two
 * to place headers. Each avatar starts as the rounded default image and is replaced through the
 * shared AsyncBitmapLoader, either at once or later through the callback, guarded by the URI kept
 * in the ImageView's tag.
 */
package com.elberio.cfeduplatform.adapter;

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
import com.elberio.cfeduplatform.sqlitebean.User;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.UtilBitmap;

import java.util.List;

public class FriendAdapter extends BaseAdapter implements SectionIndexer
{
	private AsyncBitmapLoader asyncBitmapLoader;
	private List<User> items;
	private Context context;

	public FriendAdapter(Context context, List<User> items)
	{
		this.context = context;
		this.items = items;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context
				.getApplicationContext());
	}

	/**
	 * 
	 * 当ListView数据发生变化的时候，调用此方法来更新ListView
	 */
	public void updateListView(List<User> list)
	{
		this.items = list;
		notifyDataSetChanged();

	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is ignored, so the holder stored
		// in the tag is never read back.
		View view = View.inflate(context, R.layout.friendlist_item, null);

		ViewHolder holder = new ViewHolder();
		holder.photo = (ImageView) view.findViewById(R.id.userimg_frienditem);
		holder.name = (TextView) view.findViewById(R.id.name_frienditem);
		holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
		holder.line = (RelativeLayout) view.findViewById(R.id.line_friendlist);
		view.setTag(holder);

		User user = items.get(position);
		// 通过tag标签标记用户id
		holder.line.setTag(user.getUid() + "");

		// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
		if (isFirst(position))
		{
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(user.getSortLetters());
		} else
		{
			holder.tvLetter.setVisibility(View.GONE);
		}

		// 下一个位置是新分类的第一项时，检查是否隐藏横线
		if (position + 1 < items.size() && isFirst(position + 1))
		{
			// The tag was set above to this same uid string, so the check passes and the separator
			// line is hidden for the last user before a new group.
			String id = (String) holder.line.getTag();
			if (id.equals(user.getUid() + ""))
			{
				holder.line.setVisibility(View.GONE);
			}
		}

		String uri = user.getPic();

		// Size suffixes are rewritten to the original image. "a.big.jpg" loses the 7 characters
		// "big.jpg", leaving "a.", and becomes "a.original.jpg". ".middle.jpg" loses 10 characters
		// in the same way. Other URIs are left unchanged.
		if (uri.endsWith(".big.jpg"))
		{
			uri = uri.substring(0, uri.length() - 7) + "original.jpg";
		} else if (uri.endsWith(".middle.jpg"))
		{
			uri = uri.substring(0, uri.length() - 10) + "original.jpg";
		}

		final String imgUri = uri;

		holder.photo.setTag(uri);
		holder.photo.setImageBitmap(ImageUtils.toRoundBitmap(UtilBitmap
				.drawableToBitmap(context.getResources().getDrawable(
						R.drawable.default_userimg))));
		// The loader may return a bitmap straight away. Otherwise the callback sets it later, but
		// only while the ImageView's tag still equals this URI.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(holder.photo, uri,
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap)
					{
						if (imgUri.equals(imageView.getTag()))
						{
							imageView
									.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
						}
					}
				}, 40, 40, true);
		if (bitmap != null)
		{
			if (uri.equals(holder.photo.getTag()))
			{
				holder.photo.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
				holder.photo.postInvalidate();
			}
		}

		holder.name.setText(user.getName());

		return view;

	}

	/**
	 * True when position is the first index whose sort key starts with the same character.
	 * getPositionForSection uppercases but getSectionForPosition does not, so a key starting with
	 * a lowercase 'b' (98) is compared against 'B' (66), -1 comes back, and that row gets no
	 * header.
	 */
	private boolean isFirst(int position)
	{
		int section = getSectionForPosition(position);
		return position == getPositionForSection(section);
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// Scans the whole list on every call, so each isFirst check is linear in the item count.
		// Returns -1 when no key starts with the given character.
		for (int i = 0; i < getCount(); i++)
		{
			String sortStr = items.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex)
			{
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// The section index is the character code of the first sort letter, so "Bob" gives 66. An
		// empty sort string makes charAt throw.
		return items.get(position).getSortLetters().charAt(0);
	}

	class ViewHolder
	{
		private ImageView photo;
		private TextView name;
		TextView tvLetter;
		RelativeLayout line;
	}
}
