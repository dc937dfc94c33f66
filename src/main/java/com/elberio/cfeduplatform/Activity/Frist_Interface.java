package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elberio.cfeduplatform.CourseListActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.function.weibo.activity.Comment;
import com.elberio.cfeduplatform.function.weibo.activity.FindMe;
import com.elberio.cfeduplatform.function.weibo.activity.WeiboActivity;
import com.elberio.cfeduplatform.receiver.BroadCastReceive;
import com.elberio.cfeduplatform.util.Util;

/**
 * 登录后的首页：显示当前项目、未读消息数，并打开各功能界面
 */
public class Frist_Interface extends BaseActivity implements View.OnClickListener {
	private TextView title, infoTitle;
	private BroadCastReceive receiver;
	private int chatCount;

	/**
	 * RongCloudEvent posts the unread chat count here as what 200, obj an Integer; BroadCastReceive
	 * posts 202 when JpushReceiver has stored a new push count.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				chatCount = (Integer) msg.obj;
			}
			if (msg.what == 200 || msg.what == 202) {
				// 消息数：聊天未读数加上推送保存的未读数
				int count = chatCount + Util.getIntFromString(Util.getstrPrefarence(Frist_Interface.this,
						"unread_count_" + Util.getstrPrefarence(Frist_Interface.this, "Uid", "0"), "0"));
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
		findViewById(R.id.first_changejid).setOnClickListener(this);
		findViewById(R.id.first_about).setOnClickListener(this);
		findViewById(R.id.first_courses).setOnClickListener(this);
		findViewById(R.id.first_fieldpractice).setOnClickListener(this);
		findViewById(R.id.first_resources).setOnClickListener(this);
		findViewById(R.id.first_track).setOnClickListener(this);
		findViewById(R.id.first_exam).setOnClickListener(this);
		findViewById(R.id.first_survey).setOnClickListener(this);
		// 圈子：微博首页
		findViewById(R.id.bottomMenu_teamTitle).setOnClickListener(this);
		findViewById(R.id.first_question).setOnClickListener(this);
		findViewById(R.id.first_questions).setOnClickListener(this);
		findViewById(R.id.first_coursewenda).setOnClickListener(this);
		findViewById(R.id.first_msgnotice).setOnClickListener(this);
		infoTitle.setOnClickListener(this);
		// 新消息窗口（锁屏时）与推送未读数的广播
		receiver = new BroadCastReceive(this, handler);
		IntentFilter filter = new IntentFilter("com.elberio.cfeduplatform.receiver");
		filter.addAction("com.elberio.cfedu.refreshcount");
		registerReceiver(receiver, filter);
		// 连接聊天服务器，之后 RongCloudEvent 报告未读数
		new RongClient(this).getToken(this, true, false);
		// 未登录时点开的推送：登录后打开它的评论列表（type 1）或提到我的（type 2）
		if (getIntent().getBooleanExtra("tag", false)) {
			int type = getIntent().getIntExtra("type", 0);
			startActivity(new Intent(this, type == 1 ? Comment.class : FindMe.class).putExtra("tag", true)
					.putExtra("jid", getIntent().getStringExtra("rjid")).putExtra("type", type));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_changejid:
			// 登录时带来的项目列表；记住密码直接进入时没有，Chagejid 就用保存的 "jall"
			Intent intent = new Intent(this, Chagejid.class);
			intent.putExtra("array", getIntent().getSerializableExtra("array"));
			startActivity(intent);
			break;
		case R.id.first_about:
			startActivity(new Intent(this, Correlation.class));
			break;
		case R.id.first_courses:
			startActivity(new Intent(this, CourseListActivity.class));
			break;
		case R.id.first_fieldpractice:
			startActivity(new Intent(this, FieldPracticeCourseListActivity.class));
			break;
		case R.id.first_resources:
			startActivity(new Intent(this, ResourcesActivity.class));
			break;
		case R.id.first_track:
			startActivity(new Intent(this, TrackActivity.class));
			break;
		case R.id.first_exam:
			startActivity(new Intent(this, ExamActivity.class));
			break;
		case R.id.first_survey:
			startActivity(new Intent(this, SurveyActivity.class));
			break;
		case R.id.bottomMenu_teamTitle:
			startActivity(new Intent(this, WeiboActivity.class));
			break;
		case R.id.first_question:
			startActivity(new Intent(this, QuestionActivity.class));
			break;
		case R.id.first_questions:
			startActivity(new Intent(this, QuestionsActivity.class));
			break;
		case R.id.first_coursewenda:
			startActivity(new Intent(this, CourseWendaActivity.class));
			break;
		case R.id.first_msgnotice:
			startActivity(new Intent(this, MessageNoticeActivity.class));
			break;
		case R.id.bottomMenu_infoTitle:
			startActivity(new Intent(this, ChatActivity.class).putExtra("count", chatCount));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当前项目：登录时保存，切换项目后回到这里时已是新的
		title.setText(Util.getstrPrefarence(this, "jname", ""));
	}
}
