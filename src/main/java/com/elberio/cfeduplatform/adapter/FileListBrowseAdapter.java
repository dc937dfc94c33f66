/*
 * Backs a list of files and folders, where each FileEntity row shows a folder or file icon, its
 * name, its path and its directory flag as text. The list is kept by reference, and updata swaps
 * it and asks the view to redraw. getView reuses a recycled row by reading the ViewHolder stored
 * in its tag, so the child views are looked up only once per inflated row.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.FileEntity;

import java.util.List;

public class FileListBrowseAdapter extends BaseAdapter {
	private Context context;
	private List<FileEntity> files;
	
	public FileListBrowseAdapter(Context context, List<FileEntity> files) {
		this.context = context;
		this.files = files;
	}	
	
	/**
	 * Replaces the list reference without copying it, so later edits the caller makes to the same
	 * list also show after the next redraw.
	 */
	public void updata(List<FileEntity> files) {
		this.files = files;
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}
	

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A row is inflated only when no recycled view is passed in. The holder saved with setTag
		// lets the else branch skip findViewById.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.free_course_folder_item, null);
			holder.fileIcon = (ImageView) convertView.findViewById(R.id.free_folder_icon);
			holder.fileName = (TextView) convertView.findViewById(R.id.free_folder_name);
			holder.filePath = (TextView) convertView.findViewById(R.id.free_folder_path);
			holder.isDirc = (TextView) convertView.findViewById(R.id.free_folder_isdir);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileEntity entity = files.get(position);
		if(entity.isDir()) {
			holder.fileIcon.setImageResource(R.drawable.free_course_folder);
		} else {
			holder.fileIcon.setImageResource(R.drawable.free_course_file);
		}
		
		holder.fileName.setText(entity.getFileName());
		// The directory flag is shown as the literal text "true" or "false".
		holder.isDirc.setText(String.valueOf(entity.isDir()));
		holder.filePath.setText(entity.getFilePath());
		return convertView;
	}
	
	private class ViewHolder {
		ImageView fileIcon;
		TextView fileName;
		TextView isDirc;
		TextView filePath;
	}
}
