/*
 * Bottom navigation button that inflates an icon, a notice dot and a label into itself and takes
 * its label, initial state, icons and text colors from XML attributes. It implements Checkable by
 * swapping the icon and text color in setChecked. A tap only passes the label to ClickBack; the
 * checked state changes only through setChecked or toggle, and the initial state is first drawn
 * when the window gains focus.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;

//底部导航按钮
public class MyRadioButton extends LinearLayout implements Checkable, View.OnClickListener {

    private String text;//导航按钮需要显示的文字
    private int unCheckedDrawable;// - 图片 默认没有被点击状态
    private int checkedDrawable;// - 图片 选中的时候
    private int unCheckedColor = 0xff000000;// - 字体颜色 默认没有被点击状态 
    private int checkedColor = 0xffff0000;// - 字体颜色 选中的时候 
    /**
     * Only 1 means initially checked; initView copies it into isChecked.
     */
    private int checkStatus;// - 默认该导航按钮是否选中（1为选中）
    private View v;
    private boolean isChecked = false;//判断当前的导航按钮是否是选中的状态
    private ClickBack clickBack;//点击导航的回调接口
    private ImageView notice;
    private ImageView picture;
    private TextView message;

    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyRadioButton, defStyle, 0);

        // getIndexCount covers only attributes actually set, so unset ones keep the field defaults
        // above.
        int n = a.getIndexCount();

        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // getIndex returns a position in R.styleable.MyRadioButton, so these literal cases
            // follow the order the attributes are declared there.
            switch (attr) {
                case 0://文字
                    text = a.getString(attr);
                    break;
                case 1://默认选中状态
                    checkStatus = a.getInt(attr, 0);
                    break;
                case 2://选中时的图片
                    checkedDrawable = a.getResourceId(attr, 0);
                    break;
                case 3://未选中时的图片
                    unCheckedDrawable = a.getResourceId(attr, 0);
                    break;
                case 4://选中时的字体颜色
                    checkedColor = a.getColor(attr, 0xffff0000);
                    break;
                case 5://未选中时的字体颜色
                    unCheckedColor = a.getColor(attr, 0xff000000);
                    break;
                default:
                    break;
            }
        }

        a.recycle();
        LayoutInflater lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root the layout is attached here and the call returns this view itself.
        v = lif.inflate(R.layout.weibobottom_item, this);
        setClickable(true);
        setOnClickListener(this);

        initView(v);
    }

    //初次进来时就要判断是否选中
    private void initView(View v) {
        picture = (ImageView) v.findViewById(R.id.picture);
        notice = (ImageView) v.findViewById(R.id.notice);
        message = (TextView) v.findViewById(R.id.text);
        message.setText(text);

        // Only the flag is set; the icon and color come later from setChecked, such as the call in
        // onWindowFocusChanged.
        if (checkStatus == 1) {
            isChecked = true;
        } else {
            isChecked = false;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Before initView has found the child views, the call is dropped entirely, including the
        // new state.
        if (picture == null || message == null) {
            return;
        }
        isChecked = checked;//设置图标选中时改变的内容
        if (isChecked) {
            picture.setImageResource(checkedDrawable);
            message.setTextColor(checkedColor);
        } else {
            picture.setImageResource(unCheckedDrawable);
            message.setTextColor(unCheckedColor);
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }

    //小圆点提示的可见状态变化
    public void changeNoticeStatus(int i) {
        // Any value other than 1 hides the dot with GONE, so it takes no space.
        if (i == 1)
            notice.setVisibility(View.VISIBLE);
        else
            notice.setVisibility(View.GONE);
    }

    //    获取小圆点的可见状态
    public boolean getNewMwgStatus() {
        if (notice.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    //点击该按钮，只执行该click回调并把text字段传过去
    @Override
    public void onClick(View v) {
        // The checked state is not changed here; the callback's owner decides that.
        if (clickBack != null) {
            clickBack.click(text);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Re-applies the stored state whenever focus returns, which is also what first shows the
        // state read from XML.
        if (hasWindowFocus) {
            //获得焦点时刷新选中状态的显示
            setChecked(isChecked);
        }
    }

    //点击回调接口
    public interface ClickBack {
        public void click(String name);
    }

    //设置点击回调
    public void setClickBack(ClickBack clickBack) {
        this.clickBack = clickBack;
    }

}
