/*
 * Lists text entries, each with a check image whose drawable follows the entity's `flag`. Rows are
 * recycled through a holder kept in the view tag. The list given to the constructor is held
 * directly, and nothing here calls `notifyDataSetChanged`, so the caller must do that after
 * changing the list.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.MyWendaEntity;

import java.util.List;

/**
 * 问答界面的列表的适配标签
 */
public class MyWendaAdapter extends BaseAdapter {
    private Context context;
    private List<MyWendaEntity> items;

    public MyWendaAdapter(Context context, List<MyWendaEntity> items) {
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
    public View getView(int position, View v, ViewGroup parent) {
        viewHolder vh;
        if (v == null) {
            vh = new viewHolder();
            v = View.inflate(context, R.layout.tv_imglayout, null);
            vh.con = (TextView) v.findViewById(R.id.con_tv_imglayout);
            vh.img = (ImageView) v.findViewById(R.id.img_tv_imglayout);
            v.setTag(vh);
        } else {
            vh = (viewHolder) v.getTag();
        }
        MyWendaEntity mwe = items.get(position);
        vh.con.setText(mwe.getCon());
        // Both branches set a drawable, so a recycled row never keeps the previous entry's check
        // state.
        if (mwe.isFlag()) {
            vh.img.setBackgroundResource(R.drawable.skyblue_platform_checked);
        } else {
            vh.img.setBackgroundResource(R.drawable.checked);
        }
        return v;
    }

    /**
     * Caches the text and image views of one row for reuse.
     */
    class viewHolder {
        private ImageView img;
        private TextView con;
    }
}
