package com.elberio.cfeduplatform.function.weibo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elberio.cfeduplatform.R;

/**
 * Grid of emoji icons. Index i of the image array pairs with index i of the name array. Both hold
 * 48 entries and must stay in the same order.
 */
public class GridViewFaceAdapter extends BaseAdapter
{

	private static int[] mImageIds = new int[] { R.drawable.f013,
		R.drawable.f017, R.drawable.f023, R.drawable.f024, R.drawable.f025,
		R.drawable.f032, R.drawable.f038, R.drawable.f003, R.drawable.f048,
		R.drawable.f007, R.drawable.f010, R.drawable.f012, R.drawable.f039,
		R.drawable.f036, R.drawable.f037, R.drawable.f040, R.drawable.f041,
		R.drawable.f043, R.drawable.f014, R.drawable.f002, R.drawable.f004,
		R.drawable.f006, R.drawable.f008, R.drawable.f009, R.drawable.f011,
		R.drawable.f034, R.drawable.f016, R.drawable.f018, R.drawable.f005,
		R.drawable.f020, R.drawable.f021, R.drawable.f026, R.drawable.f027,
		R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f033,
		R.drawable.f019, R.drawable.f035, R.drawable.f047, R.drawable.f044,
		R.drawable.f045, R.drawable.f046, R.drawable.f001, R.drawable.f031,
		R.drawable.f022, R.drawable.f015, R.drawable.f042, };

	private static String[] face_EmojiNames = new String[]{"[\u62e5\u62b1]","[\u793a\u7231]","[\u5472\u7259]","[\u53ef\u7231]","[\u6298\u78e8]","[\u96be\u8fc7]","[\u6d41\u6c57]","[\u61a8\u7b11]","[\u5927\u54ed]","[\u60ca\u6050]","[\u63e1\u624b]","[\u53d1\u6012]","[\u7591\u95ee]","[\u5bb3\u7f9e]","[\u5fae\u7b11]","[\u5077\u7b11]","[\u8c03\u76ae]","[\u80dc\u5229]","[OK]","[\u767d\u773c]","[\u9119\u89c6]","[\u86cb\u7cd5]","[\u5c34\u5c2c]","[\u9f13\u638c]","[\u574f\u7b11]","[\u60ca\u8bb6]","[\u53ef\u601c]","[\u62a0\u9f3b]","[\u54ed]","[\u9177]","[\u5feb\u54ed\u4e86]","[\u73ab\u7470]","[\u5f3a]","[\u6572\u6253]","[\u4eb2\u4eb2]","[\u7cd7]","[\u8272]","[\u4f24\u5fc3]","[\u7761]","[\u6487\u5634]","[\u59d4\u5c48]","[\u5413]","[\u9634\u9669]","[\u518d\u89c1]","[\u5de6\u54fc\u54fc]","[\u53f3\u54fc\u54fc]","[\u5496\u5561]","[\u5410]"};



	private Context mContext;

	public GridViewFaceAdapter(Context c)
	{
		mContext = c;
	}

	public int getCount()
	{
		return mImageIds.length;
	}



	/**
	 * Returns the static array itself, so writing to it changes every adapter.
	 */
	public static int[] getImageIds(){
		return mImageIds;
	}

	public Object getItem(int position)
	{
		// The item is the position itself, not the drawable.
		return position;
	}

	public long getItemId(int position)
	{
		// Returns the drawable resource id rather than the position.
		return mImageIds[position];
	}

	public String getItemname(int position){
		return face_EmojiNames[position];
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView iv;
		if (convertView == null)
		{
			iv = new ImageView(mContext);
			// The size is in sp, so the icon follows the user's font scale. For example, at
			// density 2 and font scale 1, 30sp is 60px.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, mContext.getResources().getDisplayMetrics());
			iv.setLayoutParams(new AbsListView.LayoutParams(px, px));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		else
		{
			iv = (ImageView) convertView;
		}

		iv.setImageResource(mImageIds[position]);
		if (position < 65) {
			iv.setTag("["+position+"]");
		} else if (position<100) {
			iv.setTag("["+(position+1)+"]");
		} else{
			iv.setTag("["+(position+2)+"]");
		}
		


		return iv;

	}

}
