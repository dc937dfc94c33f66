/*
 * Lists the groups the user can switch to and stores the chosen group's id and name in
 * preferences. The list comes from the "array" intent extra or, when that is missing or empty,
 * from the "jall" string set in preferences. Tapping a row saves "jid" and "jname" and finishes;
 * the header back area and the back key finish with result code 1000 instead.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.Jiaarr;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

public class Chagejid  extends BaseActivity{
    private RelativeLayout fl;
    private ListView lv;
    private DialogAdapter dia;
    private ArrayList<Jiaarr> arr;
	private HashSet<String> hashSet;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changejid);
        initView();
        show();
    }

    private void initView() {
        // Entries from the "jall" fallback come from a HashSet, so their order in the list is not
        // defined.
        arr = (ArrayList<Jiaarr>) getIntent().getSerializableExtra("array");
		try {
		    if (arr == null || "[]".equals(arr) || arr.size() <= 0) {
		        hashSet = Util.getSetPrefarence(this, "jall");
			    arr = new ArrayList<Jiaarr>();
		        if (hashSet != null && hashSet.size() > 0){
			  	    // Each entry is read as id, then name, separated by "/": "12/North" gives jid
			  	    // "12" and name "North"; an entry without "/" throws, which the catch below
			  	    // absorbs, keeping the rows added before it.
			  	    for (String str: hashSet){
                         if (str != null && !"".equals(str)) {
						     String[] strArray=str.split("/");
							 Jiaarr jiaarr = new Jiaarr();
						     jiaarr.setName(strArray[1]);
							 jiaarr.setJid(strArray[0]);
							 arr.add(jiaarr);
					     }
			      }
				}
		    }
		}catch (Exception e){
		    e.printStackTrace();
		}
    	lv = (ListView) findViewById(R.id.list_listView1);
        fl = (RelativeLayout) findViewById(R.id.loading);
        dia = new DialogAdapter(arr, getApplicationContext());
        lv.setAdapter(dia);
    	TextView headText = (TextView)findViewById(R.id.hand_textView1_text);
    	headText.setText("切换集团");
        RelativeLayout iv = (RelativeLayout) findViewById(R.id.comm_relativelayout);
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Result 1000 marks leaving without a pick; a row tap finishes without setting a
            	// result, so the caller then receives the default canceled result.
            	Chagejid.this.setResult(1000);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
    	Chagejid.this.setResult(1000);
        finish();
    }
    
    /**
     * Hides the loading view and shows the list; the data is already in place from initView, so no
     * loading is done here.
     */
    private void show() {
        fl.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);
        dia.notifyDataSetChanged();
    }
    class DialogAdapter extends BaseAdapter {
        ArrayList<Jiaarr> array = new ArrayList<Jiaarr>();
        private Context context;

        public DialogAdapter(ArrayList<Jiaarr> array, Context context) {
            this.array = array;
            this.context = context;
        }

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            return arr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.route_inputs, null);
                vh.name = (TextView) convertView.findViewById(R.id.route_inputs_textView1);
                vh.imageView1 = (ImageView) convertView.findViewById(R.id.route_inputs_imageView1);
                vh.rl = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout1);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            final Jiaarr user = array.get(position);
            vh.name.setText(user.getName());
            // The check mark goes on the row whose name equals the stored "jname", so groups are
            // matched by name rather than by id.
            if (user.getName().equals(Util.getstrPrefarence(context, "jname", ""))){
                vh.imageView1.setVisibility(View.VISIBLE);
            }else{
                vh.imageView1.setVisibility(View.GONE);
            }
            vh.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves the picked group's id and name, then closes the screen.
                    Util.saveStrPreference(Chagejid.this, "jid", user.getJid());
                    Util.saveStrPreference(Chagejid.this, "jname", user.getName());
                    finish();
                }
            });
            return convertView;

        }

        class ViewHolder {
            private TextView name;
            private ImageView imageView1;
            private RelativeLayout rl;

        }
    }
}
