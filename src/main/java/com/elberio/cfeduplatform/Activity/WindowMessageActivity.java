package com.elberio.cfeduplatform.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.WindowMessageAdapter;
import com.elberio.cfeduplatform.entity.MessageListEntity;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁屏时收到新消息弹出的消息窗口；BroadCastReceive 每收到一条就带着 "MessageListEntity" 打开它。
 * 每个会话一行（最新的在上），点一行打开该会话并移去这一行。
 */
public class WindowMessageActivity extends Activity {
	private List<MessageListEntity> items = new ArrayList<MessageListEntity>();
	private WindowMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_windowmessage);
		adapter = new WindowMessageAdapter(this);
		ListView list = (ListView) findViewById(R.id.windowmessage_listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			MessageListEntity entity = items.get(position);
			if ("discussion".equals(entity.getType())) {
				RongIM.getInstance().startDiscussionChat(this, entity.getId(), entity.getUsername());
			} else {
				RongIM.getInstance().startPrivateChat(this, entity.getId(), entity.getUsername());
			}
			adapter.deldata(entity);
			if (items.isEmpty()) {
				finish();
			}
		});
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MessageListEntity entity = (MessageListEntity) intent.getSerializableExtra("MessageListEntity");
		if (entity != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getId().equals(entity.getId()) && items.get(i).getType().equals(entity.getType())) {
					items.remove(i);
					break;
				}
			}
			items.add(0, entity);
			adapter.data(items);
		}
	}
}
