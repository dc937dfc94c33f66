/*
 * Lists replies to a question from a caller-supplied list, showing parsed content, the replier's
 * name and the time for each row. The delete and edit controls are visible only when the "Uid"
 * preference equals the reply's uid. Tapping either control reports the row position to an
 * optional OnDeleteEditCallBack registered with setOnDeleteEditCallBack. The list is held by
 * reference, so the caller changes it and calls notifyDataSetChanged itself.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.QuestionReplyEntity;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.List;

public class QuestionReplyAdapter extends BaseAdapter {

	private Context context;
	private List<QuestionReplyEntity> items;
	/**
	 * May stay null; both click handlers check it before calling.
	 */
	public OnDeleteEditCallBack onDeleteEditCallBack;

	/**
	 * Receives row positions, not entities, so the receiver looks the item up in its own copy of
	 * the list.
	 */
	public interface OnDeleteEditCallBack {
		void delete(int position);

		void edit(int position);
	}

	public void setOnDeleteEditCallBack(OnDeleteEditCallBack callback) {
		onDeleteEditCallBack = callback;
	}

	public QuestionReplyAdapter(Context context, List<QuestionReplyEntity> items) {
		super();
		this.context = context;
		this.items = items;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.wenti_item, null);
			holder = new ViewHolder();
			holder.replyContent = (TextView) convertView
					.findViewById(R.id.con_wenti_item);
			holder.replyer = (TextView) convertView
					.findViewById(R.id.name_wenti_item);
			holder.replyTime = (TextView) convertView
					.findViewById(R.id.time_wenti_item);
			holder.relativeLayoutDelete = (RelativeLayout) convertView
					.findViewById(R.id.delete_note_item);
			holder.relativeLayoutEdit = (RelativeLayout) convertView
					.findViewById(R.id.edit_note_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionReplyEntity questionReplyEntity = items.get(position);
		//表情解析
		SpannableString spannableString = ParseEmojiMsgUtil
				.getExpressionString(context, questionReplyEntity.getCon().trim(),"");
		holder.replyContent.setText(spannableString);
		holder.replyer.setText(questionReplyEntity.getUname());
		holder.replyTime.setText(questionReplyEntity.getCtime());
		// This is the owner check against the uid stored in preferences. When it fails, both
		// controls become INVISIBLE, which keeps their space in the row layout.
		String uid = Util.getstrPrefarence(context, "Uid", "");
		if (uid.equals(questionReplyEntity.getUid())
				|| uid == questionReplyEntity.getUid()) {
			holder.relativeLayoutDelete.setVisibility(View.VISIBLE);
			holder.relativeLayoutEdit.setVisibility(View.VISIBLE);
		} else {
			holder.relativeLayoutDelete.setVisibility(View.INVISIBLE);
			holder.relativeLayoutEdit.setVisibility(View.INVISIBLE);
		}
		// Listeners are reattached on every bind, so a recycled row reports its current position
		// rather than the one it was first built for.
		holder.relativeLayoutDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDeleteEditCallBack != null)
					onDeleteEditCallBack.delete(position);
			}
		});
		holder.relativeLayoutEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onDeleteEditCallBack != null)
					onDeleteEditCallBack.edit(position);
			}
		});

		return convertView;
	}

	class ViewHolder {

		/**
		 * 回复内容
		 */
		private TextView replyContent;
		/**
		 * 回复人姓名
		 */
		private TextView replyer;
		/**
		 * 回复时间
		 */
		private TextView replyTime;
		/**
		 * 删除控件
		 */
		private RelativeLayout relativeLayoutDelete;
		/**
		 * 修改控件
		 */
		private RelativeLayout relativeLayoutEdit;

	}

}
