package com.elberio.cfeduplatform.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.WindowMessageAdapter;
import com.elberio.cfeduplatform.entity.MessageListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到新消息时弹出的消息窗口；BroadCastReceive 每收到一条就带着 "MessageListEntity" 打开它
 */
public class WindowMessageActivity extends Activity {
	private List<MessageListEntity> items = new ArrayList<MessageListEntity>();
	private WindowMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_windowmessage);
		adapter = new WindowMessageAdapter(this);
		((ListView) findViewById(R.id.windowmessage_listview)).setAdapter(adapter);
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MessageListEntity entity = (MessageListEntity) intent.getSerializableExtra("MessageListEntity");
		if (entity != null) {
			items.add(0, entity);
			adapter.data(items);
		}
	}
}
