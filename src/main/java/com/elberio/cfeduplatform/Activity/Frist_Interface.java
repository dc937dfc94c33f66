package com.elberio.cfeduplatform.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.util.Util;

/**
 * 登录后的首页：显示当前项目、未读消息数，并打开各功能界面
 */
public class Frist_Interface extends BaseActivity {
	private TextView title, infoTitle;

	/**
	 * RongCloudEvent posts the unread chat count here as what 200, obj an Integer.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				int count = (Integer) msg.obj;
				infoTitle.setText(count > 0 ? getString(R.string.bottom_menu_info) + "(" + count + ")"
						: getString(R.string.bottom_menu_info));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_first_interface);
		title = (TextView) findViewById(R.id.study_interface);
		infoTitle = (TextView) findViewById(R.id.bottomMenu_infoTitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当前项目：登录时保存，切换项目后回到这里时已是新的
		title.setText(Util.getstrPrefarence(this, "jname", ""));
	}
}
