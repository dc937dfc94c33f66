package com.elberio.cfeduplatform.function.weibo.activity.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseFragment;
import com.elberio.cfeduplatform.function.weibo.adapter.MyFragmentPagerAdapter;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.ChildViewPager;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout back,iv1,iv2;
	private LinearLayout ll;
	private EditText et;
	private ImageView del, search;
	private InputMethodManager imm;
	private ChildViewPager vp_main;
	private Resources resources;
	/**
	 * fragment1 is page 0 and fragment2 is page 1; this order must match the order they are added
	 * to the adapter.
	 */
	private Fragment fragment1 = new SearchListFragment("1");
	private Fragment fragment2 = new SearchListFragment("2");
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private MyFragmentPagerAdapter fragmentPagerAdapter;
	private TextView tg1, tg2;
	private ConnectivityManager cwjManager;
	boolean netSataus=true;
	private String key;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		View view = inflater.inflate(R.layout.search, null);
		initWidget(view);
		initData();
		return view;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initWidget(View view) {
		imm = (InputMethodManager) getActivity()
				.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		cwjManager = (ConnectivityManager) getActivity().getApplicationContext()
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();
		back = (RelativeLayout) view.findViewById(R.id.search_backRelativeLayout);
		del = (ImageView) view.findViewById(R.id.konw_search_ic_del);
		search = (ImageView) view.findViewById(R.id.konw_search_imageView2);
		et = (EditText) view.findViewById(R.id.konw_search_et);
		
		// onKey receives both the down and the up event of Enter; only the down event runs this
		// block.
		et.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// A search goes ahead only when there is an active network; without one,
						// code 100 is sent to networkHandler instead. netSataus is recorded but
						// does not decide the branch.
						if(cwjManager.getActiveNetworkInfo()!=null){
							netSataus=cwjManager.getActiveNetworkInfo().isAvailable();
							key = et.getText().toString();
							if(key.equals("")||key==null){
								ToastUtil.getInstance(getActivity()).showToast("关键字不能为空");
							}else {
								ll.setVisibility(View.VISIBLE);
								// The visible underline marks the current tab, so it decides which
								// list gets the keyword. isShown is also false when the view or an
								// ancestor is hidden or detached, and in that case fragment2 gets
								// it.
								if(iv1.isShown()){
									((SearchListFragment) fragment1).setkey(key,1);
								}else {
									((SearchListFragment) fragment2).setkey(key,1);
								}
							}
						}else {
							Util.msg(networkHandler,100,"");
						}
				}
				return false;
			}
		});
		ll = (LinearLayout) view.findViewById(R.id.Viewpager_linearLayout);
		tg1 = (TextView) view.findViewById(R.id.search_tvTag1);
		tg2 = (TextView) view.findViewById(R.id.search_tvTag2);
		iv1= (RelativeLayout) view.findViewById(R.id.iv_bottom_line1);
		iv2= (RelativeLayout) view.findViewById(R.id.iv_bottom_line2);
		vp_main = (ChildViewPager) view.findViewById(R.id.vp_my_search);
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragmentPagerAdapter = new MyFragmentPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragments);
		vp_main.setAdapter(fragmentPagerAdapter);
		// Keeps both list pages alive (limit 2), so a keyword pushed to the page that is not
		// showing is not lost when that page is destroyed.
		vp_main.setOffscreenPageLimit(fragments.size());
		vp_main.setIsParent(true);
		vp_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Mirrors the tab click handlers, so swiping leaves the text colours and underlines in
			// the same state as tapping a tab. The underline state is what later searches use to
			// choose a list.
			public void onPageSelected(int position) {
				if (position == 0) {
					key = et.getText().toString();
					// On a page change, an empty keyword is passed with mode 2 and a non-empty one
					// with mode 1.
					if(key.equals("")||key==null){
						((SearchListFragment) fragment1).setkey(key,2);
					}else {
						((SearchListFragment) fragment1).setkey(key,1);
					}
					tg1.setTextColor(resources
							.getColor(R.color.topic_new1));
					tg2.setTextColor(resources.getColor(R.color.topic_new));
					iv1.setVisibility(View.VISIBLE);
					iv2.setVisibility(View.INVISIBLE);
					imm.hideSoftInputFromWindow(et.getWindowToken(),0);
				} else if (position == 1) {
					key = et.getText().toString();
					if(key.equals("")||key==null){
						((SearchListFragment) fragment2).setkey(key,2);
					}else {
						((SearchListFragment) fragment2).setkey(key,1);
					}
					tg2.setTextColor(resources
							.getColor(R.color.topic_new1));
					tg1.setTextColor(resources.getColor(R.color.topic_new));
					iv1.setVisibility(View.INVISIBLE);
					iv2.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(et.getWindowToken(),0);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
		et.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while there is text to clear.
				if (et.getText().length() > 0) {
					del.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.GONE);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		tg1.setOnClickListener(this);
		tg2.setOnClickListener(this);
		search.setOnClickListener(this);
		back.setOnClickListener(this);
		del.setOnClickListener(this);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
            @Override 
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
               // Returning true consumes the search action. Any other IME action returns false and
               // gets the default handling.
               if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
					
					if(cwjManager.getActiveNetworkInfo()!=null){
						imm.hideSoftInputFromWindow(et.getWindowToken(),0);
						netSataus=cwjManager.getActiveNetworkInfo().isAvailable();
						key = et.getText().toString();
						if(key.equals("")||key==null){
							ToastUtil.getInstance(getActivity()).showToast("关键字不能为空");
						}else {
							ll.setVisibility(View.VISIBLE);
							if(iv1.isShown()){
							((SearchListFragment) fragment1).setkey(key,1);
							vp_main.setCurrentItem(0);
						}else {
							((SearchListFragment) fragment2).setkey(key,1);
							vp_main.setCurrentItem(1);
							}
						}
					}else {
						Util.msg(networkHandler,100,"");
					}
					return true;
               } 
               return false; 
            } 
		});
	}

	private InputMethodManager getSystemService(String input_METHOD_SERVICE) {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_backRelativeLayout:
			getActivity().finish();
			break;
		case R.id.konw_search_imageView2:
		
			if(cwjManager.getActiveNetworkInfo()!=null){
				netSataus=cwjManager.getActiveNetworkInfo().isAvailable();
					key = et.getText().toString();
					if(key.equals("")||key==null){
						ToastUtil.getInstance(getActivity()).showToast("关键字不能为空");
					}else {
						imm.hideSoftInputFromWindow(et.getWindowToken(),0);
						ll.setVisibility(View.VISIBLE);
						if(iv1.isShown()){
							((SearchListFragment) fragment1).setkey(key,1);
							vp_main.setCurrentItem(0);
					}else {
						((SearchListFragment) fragment2).setkey(key,1);
						vp_main.setCurrentItem(1);
						}
					}
				}else {
					Util.msg(networkHandler,100,"");
				}
			break;
		case R.id.konw_search_ic_del:
				// Clearing the text goes through the TextWatcher, which hides this clear icon
				// again.
				et.setText("");
				break;
		case R.id.search_tvTag1:
				key = et.getText().toString();
				if(key.equals("")||key==null){
					((SearchListFragment) fragment1).setkey(key,2);
				}else {
					((SearchListFragment) fragment1).setkey(key,1);
				}
				tg1.setTextColor(resources.getColor(R.color.topic_new1));
				tg2.setTextColor(resources.getColor(R.color.topic_new));
				iv1.setVisibility(View.VISIBLE);
				iv2.setVisibility(View.INVISIBLE);
				vp_main.setCurrentItem(0);
				imm.hideSoftInputFromWindow(et.getWindowToken(),0);
				break;
		case R.id.search_tvTag2:
				key = et.getText().toString();
				if(key.equals("")||key==null){
					((SearchListFragment) fragment2).setkey(key,2);
					imm.hideSoftInputFromWindow(et.getWindowToken(),0);
				}else {
					((SearchListFragment) fragment2).setkey(key,1);
				}
				tg2.setTextColor(resources.getColor(R.color.topic_new1));
				tg1.setTextColor(resources.getColor(R.color.topic_new));
				iv2.setVisibility(View.VISIBLE);
				iv1.setVisibility(View.INVISIBLE);
				vp_main.setCurrentItem(1);
				break;
			
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancelled before super.onDestroy so a pending "关键字不能为空" toast does not stay on screen
		// after this screen is gone.
		ToastUtil.getInstance(getActivity()).cancelToast();
		super.onDestroy();
	}
}
