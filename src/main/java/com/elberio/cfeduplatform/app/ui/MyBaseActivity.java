/*
 * Base for screens with a custom action bar, built on BaseActivity. onCreate caches the ActionBar
 * and the AppContext application object. setActionBar inflates view_title_bar and installs it as
 * the bar's only content, and only after that do the title and back-button setters take effect;
 * before it they do nothing because the views are still null. Subclasses supply initWidget and
 * initData, and networkHandler shows the same network message as the inherited baseHandler for
 * what 100.
 */
package com.elberio.cfeduplatform.app.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.util.Util;

public abstract class MyBaseActivity extends BaseActivity {

    protected TextView tvTitle;
    protected ActionBar actionBar;
    protected ImageView ivBack;
    protected AppContext mAppContext;

    public Handler networkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Util.showMsg(MyBaseActivity.this, "网络不可用");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionBar = getActionBar();
        // The cast requires the manifest's application class to be AppContext; any other
        // application class throws ClassCastException here.
        mAppContext = (AppContext) this.getApplicationContext();
    }

    /**
     * 设置自定义ActionBar
     */
    protected void setActionBar() {
        // The bar view is inflated with no parent, so the custom view gets the ActionBar's default
        // layout parameters.
        View v = LayoutInflater.from(this).inflate(R.layout.view_title_bar, null);
        tvTitle = (TextView) v.findViewById(R.id.action_bar_title);
        ivBack = (ImageView) v.findViewById(R.id.action_bar_back);
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The default back action just finishes the screen; setBackOnClick can replace it.
                MyBaseActivity.this.finish();
            }
        });
        actionBar.setCustomView(v);

        // setDisplayOptions with one flag clears every other display option, so only the custom
        // view shows and the standard title and home icon are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * 设置返回按钮的点击事件
     */
    protected void setBackOnClick(OnClickListener onClickListener) {
        // A null listener is ignored and the default finish listener stays in place; calling this
        // before setActionBar has no effect.
        if (onClickListener != null && ivBack != null) {
            ivBack.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置返回按钮图片
     */
    protected void setBackImage(int id) {
        // A resource id of 0 is treated as "no image" and leaves the current icon unchanged.
        if (id != 0 && ivBack != null) {
            ivBack.setImageResource(id);
        }
    }

    /**
     * 设置Title的文本内容
     */
    protected void setTitleText(String title) {
        if (tvTitle != null && title != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置title的文本内容，居中显示
     */
    protected void setTitleTextCenter(String title) {
        // The padding is reset to zero so the centered text is not shifted by padding from the
        // layout.
        if (tvTitle != null && title != null) {
            tvTitle.setText(title);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 初始化控件
     */
    protected abstract void initWidget();

    /**
     * 初始化控件数据
     */
    protected abstract void initData();


    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

}
