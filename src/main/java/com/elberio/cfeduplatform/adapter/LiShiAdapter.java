package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.sqlitebean.UserInfoBean;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Remembered logins on the login screen. Tapping a row passes its position to the callback; the
 * delete icon removes that login from the database and from the list, and onNullData follows when
 * none is left.
 */
public class LiShiAdapter extends BaseAdapter {
	private List<UserInfoBean> list;
	private Context context;
	private LiShiCallBack callBack;

	public LiShiAdapter(List<UserInfoBean> list, Context context, LiShiCallBack callBack) {
		super();
		this.list = list;
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * Keeps the caller's list itself, so positions given to onClick index that list.
	 */
	public void setList(List<UserInfoBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_lishi, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.lishi_name);
			holder.delete = (ImageView) convertView.findViewById(R.id.lishi_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		holder.delete.setImageResource(R.drawable.delete);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onClick(position);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoBean bean = list.remove(position);
				DataSupport.deleteAll(UserInfoBean.class, "name = ?", bean.getName());
				notifyDataSetChanged();
				if (list.size() == 0) {
					callBack.onNullData();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView delete;
	}

	public interface LiShiCallBack {
		public void onClick(int position);

		public void onNullData();
	}
}
