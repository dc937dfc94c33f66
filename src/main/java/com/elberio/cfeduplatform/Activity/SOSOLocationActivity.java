package com.elberio.cfeduplatform.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;

import io.rong.message.LocationMessage;

/**
 * 显示聊天中收到的位置（"location"）：地点名与经纬度。没有地图 SDK，只显示文字。
 */
public class SOSOLocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		LocationMessage location = getIntent().getParcelableExtra("location");
		((TextView) findViewById(R.id.location_poi)).setText(location.getPoi());
		((TextView) findViewById(R.id.location_latlng)).setText(location.getLat() + ", " + location.getLng());
	}
}
