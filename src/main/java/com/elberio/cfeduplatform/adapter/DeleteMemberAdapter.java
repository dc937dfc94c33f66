/*
 * Backs a sectioned list for removing members. setList takes copies of a user list and a
 * section-to-position map, and getView builds a row for each user. Users of type 1 render as
 * letter header rows with their content hidden, and type 0 users show a name and an avatar fetched
 * through AsyncBitmapLoader. Tapping a row's delete area hands that user's id to the listener
 * given to setCallback. Section lookups read the copied map for section to position, and each
 * user's getPosition value for the reverse.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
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
import com.elberio.cfeduplatform.view.RoundImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 删除成员
 *
 */
public class DeleteMemberAdapter extends BaseAdapter implements SectionIndexer{
	
	private Context context;
	private ArrayList<User> friends;
	/**
	 * Maps a section index to a list position; each non-null setList replaces it with a copy.
	 */
	private SparseIntArray sparseIntArray;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Receives the id of the user whose delete area was tapped, so it must be set through
	 * setCallback before any row can be tapped.
	 */
	private onDeleteListener callback;
	public interface onDeleteListener{
		public void onDelete(final int u_id);
	}
	public DeleteMemberAdapter(Context context,SparseIntArray sparseIntArray) {
		super();
		this.context = context;
		this.sparseIntArray = sparseIntArray;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(context.getApplicationContext());
	}
	
	/**
	 * Takes shallow copies of both arguments, so later changes by the caller don't reach the
	 * adapter. A null friends list is ignored and the old data and map stay in place. Whenever
	 * friends is non-null, sparseIntArray must be non-null too, because it is cloned.
	 */
	public void setList(ArrayList<User> friends , SparseIntArray sparseIntArray){
		if(friends != null){
			this.friends = (ArrayList<User>) friends.clone();
			this.sparseIntArray = sparseIntArray.clone();
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Empties only the adapter's own copy; the caller's list is untouched because setList cloned
	 * it.
	 */
	public void removeList(){
		if(friends != null){
			friends.clear();
		}
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// The list is null until the first non-null setList, so until then the adapter shows no
		// rows.
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		// A new row is inflated on every call and convertView is ignored, so each row starts from
		// the layout's default visibility and image.
		convertView = View.inflate(context, R.layout.delete_member_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.tag = (TextView)convertView.findViewById(R.id.delete_item_tag);
		holder.name = (TextView)convertView.findViewById(R.id.delete_item_name);
		holder.image = (RoundImageView)convertView.findViewById(R.id.delete_item_userimg);
		holder.info = (RelativeLayout)convertView.findViewById(R.id.friend_item_content);
		holder.deleteImage = (RelativeLayout)convertView.findViewById(R.id.delete_member);
		holder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the user when the tap happens, so the id comes from whatever list is
				// current at that moment.
				callback.onDelete(friends.get(position).getUid());
			}
		});
		User user = friends.get(position);
		int u_id = user.getUid();
		int type = user.getType();
		switch (type) {
		// Type 1 rows act as letter headers: the sort letter is shown and the member content is
		// hidden.
		case 1:
			holder.tag.setVisibility(View.VISIBLE);
			holder.tag.setText(user.getSortLetters());
			holder.info.setVisibility(View.GONE);
			break;
		case 0://班级成员	
			holder.name.setText(user.getName());

			final String uri = user.getPic();
			// The tag records which URI this view wants. Both the late callback and the immediate
			// path below check it before setting an image.
			holder.image.setTag(uri);
			// A non-null return is drawn at once below. The callback handles a bitmap delivered
			// later and drops it if the view's tag has changed since.
			Bitmap b = asyncBitmapLoader.loadBitmap(holder.image, uri, new AsyncBitmapLoader.ImageCallBack() {	
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {	
					if (uri.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}, 40, 40,false);

			if(b != null){
				SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(b);

				if(uri.equals(holder.image.getTag())){
					if(softBitmap.get() != null){
						holder.image.setImageBitmap(softBitmap.get());
						holder.image.postInvalidate();
					}
				}
			}

			break;

		default:
			break;
		}
		return convertView;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	public Object[] getSections() {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.SectionIndexer#getPositionForSection(int)
	 */
	@Override
	public int getPositionForSection(int section) {
		return sparseIntArray.get(section);
	}

	/* (non-Javadoc)
	 * @see android.widget.SectionIndexer#getSectionForPosition(int)
	 */
	@Override
	public int getSectionForPosition(int position) {
		return friends.get(position).getPosition();
	}
	
	
	class ViewHolder{
		private TextView tag;
		private TextView name;
		private RoundImageView image;
		private RelativeLayout info;
		private RelativeLayout deleteImage;
	}

	public void setCallback(onDeleteListener callback) {
		this.callback = callback;
	}
}
