/*
 * Shows a read-only profile. onCreate wires the back button and the title, then reads a Userinfo
 * from the "user" entry of the Intent's "bundle" extra and fills the name, gender and location
 * views. A missing bundle or user leaves those views as the layout has them and shows a toast
 * instead.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.entity.Userinfo;
import com.elberio.cfeduplatform.util.ToastUtil;

/**
 * 我的资料：显示Weibo_MyFragment传来的用户信息(昵称、性别、所在地)。
 */
public class Weibo_My_Means extends MyBaseActivity implements View.OnClickListener {
	private FrameLayout back;
	private TextView title, name, gender, geography;
	private Userinfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.weibo_my_means);
		initWidget();
		initData();
	}

	@Override
	protected void initWidget() {
		back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		title = (TextView) findViewById(R.id.hand_textView1_name);
		name = (TextView) findViewById(R.id.user_name_textView2);
		gender = (TextView) findViewById(R.id.others_user_info_gender);
		geography = (TextView) findViewById(R.id.others_user_info_geography);
		title.setText(R.string.weibao_zili);
		back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			// The cast expects the sender to have stored a Userinfo; any other Serializable under
			// this key throws ClassCastException.
			user = (Userinfo) bundle.getSerializable("user");
		}
		// The profile page sends null when its user has not loaded yet.
		if (user == null) {
			ToastUtil.getInstance(this).showToast(getString(R.string.no_data));
			return;
		}
		// Reached only with a non-null user, so the three setText calls below cannot hit a null
		// user.
		name.setText(user.getUname());
		// Only "0" is female, as in OthersUserIinfo.
		gender.setText("0".equals(user.getSex()) ? "女" : "男");
		geography.setText(user.getLocation());
	}

	@Override
	public void onClick(View v) {
		// Back is the only view that registers this listener.
		if (v.getId() == R.id.hand_beck_LinearLayout) {
			finish();
		}
	}
}
