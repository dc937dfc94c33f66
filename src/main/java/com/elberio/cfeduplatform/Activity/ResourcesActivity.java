/*
 * Shows a resources screen with two tab headers, all resources and my resources, above a grid.
 * Clicking a header turns its text red and shows its indicator image. The other header turns gray
 * and its indicator is hidden. Only the two header layouts get click listeners.
 */
package com.elberio.cfeduplatform.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;

/**
 * Handles clicks on its own two header layouts. The count text views and the grid are looked up in
 * initView, but no method here changes them.
 */
public class ResourcesActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout allresourcesRl;
    private TextView allresources;
    private TextView allresourcesnum;
    private ImageView allresourcesIv;
    private RelativeLayout myresourcesRl;
    private TextView myresources;
    private TextView myresourcesnum;
    private ImageView myresourcesIv;
    private GridView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);
        initView();
        initOnclick();
    }

    /**
     * Must run before initOnclick, which attaches listeners to the layouts found here.
     */
    private void initView() {
        //所有资源
        allresourcesRl = (RelativeLayout) findViewById(R.id.activity_allreourcesRelativeLayout);
        allresources = (TextView) findViewById(R.id.activity_reources_allreources);
        allresourcesnum = (TextView) findViewById(R.id.activity_reources_allreourcesnum);
        allresourcesIv = (ImageView) findViewById(R.id.activity_reources_allreourcesscroll);
        //我的资源
        myresourcesRl = (RelativeLayout) findViewById(R.id.activity_myreourcesRelativeLayout);
        myresources = (TextView) findViewById(R.id.activity_reources_myeources);
        myresourcesnum = (TextView) findViewById(R.id.activity_reources_myreourcessnum);
        myresourcesIv = (ImageView) findViewById(R.id.activity_reources_myreourcesnumscroll);

        //资源列表
        listView = (GridView) findViewById(R.id.activity_reources_gridView);
    }

    private void initOnclick() {
        allresourcesRl.setOnClickListener(this);
        myresourcesRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_allreourcesRelativeLayout:
                // The selected header uses Color.RED, while the other uses the gray color
                // resource. The unselected indicator is set to GONE rather than INVISIBLE, so it
                // gives up its layout space.
                allresources.setTextColor(Color.RED);
                allresourcesIv.setVisibility(View.VISIBLE);
                myresources.setTextColor(getResources().getColor(R.color.gray));
                myresourcesIv.setVisibility(View.GONE);
                break;
            case R.id.activity_myreourcesRelativeLayout:
                allresources.setTextColor(getResources().getColor(R.color.gray));
                allresourcesIv.setVisibility(View.GONE);
                myresources.setTextColor(Color.RED);
                myresourcesIv.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }
}
