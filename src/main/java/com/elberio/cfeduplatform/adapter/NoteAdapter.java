/*
 * Lists either notes or annotations, chosen by `flag` at construction. Each row has edit and
 * delete areas whose clicks call the `NoteCallBack` with an operation code, the row's entity and
 * its position. The callback is set with `setCallBack` and must be in place before any click, or
 * the click fails on a null callback. Text goes through `ParseEmojiMsgUtil` so emoji codes render
 * as spans.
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
import com.elberio.cfeduplatform.entity.NoteEntity;
import com.elberio.cfeduplatform.util.ParseEmojiMsgUtil;

import java.util.List;

/**
 * 笔记和批注的标签
 */
public class NoteAdapter extends BaseAdapter {
    private Context context;
    private List<NoteEntity> items;
    private NoteCallBack callBack;
    /**
     * 0 means notes and 1 means annotations. Any other value leaves the row's text as inflated or
     * as left by a recycled row.
     */
    private int flag;

    public NoteAdapter(Context context, List<NoteEntity> items, int flag) {
        this.context = context;
        this.items = items;
        this.flag = flag;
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
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh;
        if (v == null) {
            v = View.inflate(context, R.layout.note_item, null);
            vh = new ViewHolder();

            vh.Content = (TextView) v.findViewById(R.id.content_note_item);
            vh.come = (TextView) v.findViewById(R.id.come_note_item);
            vh.time = (TextView) v.findViewById(R.id.time_note_item);
            vh.edit = (RelativeLayout) v.findViewById(R.id.edit_note_item);
            vh.delete = (RelativeLayout) v.findViewById(R.id.delete_note_item);

            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        final NoteEntity ne = items.get(position);
        final int pos = position;
        // Listeners are set again on every bind, so a recycled row acts on its current entity and
        // position, not an old one.
        vh.edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Operation code 1 means edit.
                callBack.operate(1, ne, pos);
            }
        });
        vh.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Operation code 2 means delete.
                callBack.operate(2, ne, pos);
            }
        });
        if (flag == 0) {// 笔记
            // The note body is trimmed and turned into a styled span. A null body would throw at
            // `trim()`.
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, ne.getCon().trim(), "");
            vh.Content.setText(spannableString);
            vh.time.setText(ne.getCtime());
            vh.come.setText("来自   " + ne.getCtitle());
        } else if (flag == 1) {// 批注
            // Annotations show no source line, so that field is emptied.
            vh.come.setText("");
            SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(context, ne.getComment().trim(), "");
            vh.Content.setText(spannableString);
            vh.time.setText(ne.getCtime());
        }

        return v;
    }

    class ViewHolder {
        TextView Content;
        TextView come;
        TextView time;
        RelativeLayout edit;
        RelativeLayout delete;
    }

    public NoteCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(NoteCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the operation code (1 for edit, 2 for delete), the entity and its list position.
     */
    public interface NoteCallBack {
        void operate(int flag, NoteEntity item, int position);
    }
}
