/*
 * Binds a RealdEntity list to rows built from a single layout that holds three sections, with an
 * extra header row at position 0. Each row shows exactly one section: the header, a total item
 * (name, score, current value) or an editable item whose add and subtract buttons report the row
 * position to ISelfCallBack. Every entity gets its own inflated row via setView, so the owner can
 * update it in place. Numbers are truncated to one decimal.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.operate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.RealdEntity;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseAdapter{
	private List<RealdEntity> items=new ArrayList<RealdEntity>();
	private Context context;
	private ISelfCallBack isSelfCallBack;
	public MyAdapter(ISelfCallBack isSelfCallBack,Context context){
		this.isSelfCallBack=isSelfCallBack;
		this.context=context;
	}
	public void setItems(List<RealdEntity> items){
		// Keeps the caller's list by reference, so later changes to that list show up on the next
		// redraw.
		this.items=items;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// One more than the item count for the header row. An empty list still yields one row.
		return items.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Applies the same header shift as getView; the header row has no entity.
		return position==0 ? null : items.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView. Because of this, the view
		// stored by setView below always belongs to that entity alone.
		View view = View.inflate(context, R.layout.fragment_freefourse_operate_self_listview_item1, null);
		View v1=view.findViewById(R.id.linearLayout1);
		View v2=view.findViewById(R.id.linearLayout2);
		View v3=view.findViewById(R.id.linearLayout3);
		if(position==0){
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
		}else{
			RealdEntity entity=items.get(position-1);
			if(entity.isTotal()){
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			v3.setVisibility(View.GONE);
			TextView textView4=(TextView)view.findViewById(R.id.textView4);
			TextView textView5=(TextView)view.findViewById(R.id.textView5);
			TextView textView6=(TextView)view.findViewById(R.id.textView6);
			
			textView4.setText(entity.getNames());
			textView5.setText(dealOne(entity.getScore())+"");
			textView6.setText(dealOne(entity.getRealValue())+"");
			}else{
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.GONE);
				v3.setVisibility(View.VISIBLE);
				TextView textView7=(TextView)view.findViewById(R.id.textView7);
				TextView textView8=(TextView)view.findViewById(R.id.textView8);
				TextView textView9=(TextView)view.findViewById(R.id.textView9);
				ImageView imageView1=(ImageView)view.findViewById(R.id.freecourse_myscore_add);
				ImageView imageView2=(ImageView)view.findViewById(R.id.freecourse_myscore_subtract);
				
				textView7.setText(entity.getNames());
				textView8.setText(dealOne(entity.getScore())+"");
				textView9.setText(dealOne(entity.getRealValue())+"");

				imageView1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The position includes the header row, so the matching entity is at items
						// index position - 1.
						isSelfCallBack.dealIncrease(position);
					}
				});
				imageView2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						isSelfCallBack.dealDecrease(position);
					}
				});
			}
			entity.setView(view);
		}
		return view;
	}

	private double dealOne(double d){
		// Truncates toward zero: 3.96 gives 39.6, cast to 39, so 3.9.
		return (int)(d*10)/10.0;
	}
	private double dealOne(String d){
		double t = 0;
		try {
			t = Double.parseDouble(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int)(t*10)/10.0;
	}
	/**
	 * Implemented by the owner of the list to change the value of the item at the given adapter
	 * position.
	 */
	public interface ISelfCallBack{
		public abstract void dealIncrease(int position);
		public abstract void dealDecrease(int position);
	}
	
}
