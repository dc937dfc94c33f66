/*
 * Runs the microblog home screen on a RadioGroup whose pages are fragments that share one
 * container. onCreate first strips any fragments the system restored, then checks the feed button.
 * That check goes through onCheckedChanged, which creates each page lazily the first time.
 * showFragment then hides the visible page and shows or adds the new one, with current tracking
 * what is on screen. The publish button is not a page: it starts Dosaveweibo for a result and
 * re-checks the previous tab. onActivityResult later reselects the feed and reloads it.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elberio.cfeduplatform.Activity.ScreenSplashActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.function.weibo.activity.fragment.InformationFrament;
import com.elberio.cfeduplatform.function.weibo.activity.fragment.Microblog_allFragment;
import com.elberio.cfeduplatform.function.weibo.activity.fragment.SearchFragment;
import com.elberio.cfeduplatform.function.weibo.activity.fragment.Weibo_MyFragment;
import com.elberio.cfeduplatform.util.Util;

/**
 * 微博首页：底部五个按钮，微博(列表)、消息、发布、搜索、我。发布打开Dosaveweibo，
 * 发表成功(结果码21)回到微博页并刷新。
 */
public class WeiboActivity extends MyBaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private Microblog_allFragment microblogFragment;
	private InformationFrament informationFrament;
	private SearchFragment searchFragment;
	private Weibo_MyFragment myFragment;
	private Fragment current;
	/**
	 * The tab to go back to after "发布", which opens a screen instead of a page.
	 */
	private int checkedId = R.id.rb_weibo_classify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_weibo);
		// After recreation the manager restores the old fragments, but the fields here start null,
		// so each restored fragment is removed to avoid stacked duplicate pages.
		Fragment restored;
		while (savedInstanceState != null
				&& (restored = getSupportFragmentManager().findFragmentById(R.id.container)) != null) {
			getSupportFragmentManager().beginTransaction().remove(restored).commit();
			// Makes the removal take effect at once, so the next findFragmentById finds the next
			// fragment; without it the loop would keep finding the same one.
			getSupportFragmentManager().executePendingTransactions();
		}
		initWidget();
		initData();
	}

	@Override
	protected void initWidget() {
		radioGroup = (RadioGroup) findViewById(R.id.rg_weibo_focus_main);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initData() {
		// The feed page reads the chosen list type ("ttype") itself.
		radioGroup.check(R.id.rb_weibo_classify);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		if (id == R.id.rb_weibo_do) {
			// 发布：写微博，发表后由Util.type "1"回到这里
			Util.type = "1";
			// Request code 21 is the one matched in onActivityResult.
			startActivityForResult(new Intent(this, Dosaveweibo.class), 21);
			// Re-checking the old tab fires this listener again with checkedId, which the guard
			// below ignores because current is already set.
			radioGroup.check(checkedId);
			return;
		}
		// -1 is what RadioGroup reports when it is cleared. Since && binds tighter than ||,
		// reselecting the visible tab is skipped, but the very first selection passes while
		// current is null.
		if (id == -1 || id == checkedId && current != null) {
			return;
		}
		checkedId = id;
		if (microblogFragment != null) {
			// Called on every real switch, whichever tab was shown before.
			microblogFragment.hideTop();
		}
		if (id == R.id.rb_weibo_classify) {
			if (microblogFragment == null) {
				microblogFragment = new Microblog_allFragment();
			}
			showFragment(microblogFragment);
		} else if (id == R.id.rb_weibo_information) {
			if (informationFrament == null) {
				informationFrament = new InformationFrament();
			}
			showFragment(informationFrament);
		} else if (id == R.id.rb_weibo_search) {
			if (searchFragment == null) {
				searchFragment = new SearchFragment();
			}
			showFragment(searchFragment);
		} else if (id == R.id.rb_weibo_my) {
			if (myFragment == null) {
				myFragment = new Weibo_MyFragment();
			}
			showFragment(myFragment);
		}
		// Blue marks the checked button and black the rest; this runs only on a real switch, so
		// the publish button never turns blue.
		for (int i = 0, n = radioGroup.getChildCount(); i < n; i++) {
			RadioButton button = (RadioButton) radioGroup.getChildAt(i);
			button.setTextColor(getResources().getColor(
					button.getId() == id ? R.color.blue : R.color.black));
		}
	}

	/**
	 * Hiding instead of replacing keeps each page's state, and a fragment is added only the first
	 * time, so it never goes into the container twice.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			transaction.hide(current);
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.container, fragment);
		}
		// The commit is applied asynchronously, but current is updated at once, so the next switch
		// hides the right page.
		transaction.commit();
		current = fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A post was published: show the feed again, reloaded.
		if (requestCode == 21 && resultCode == 21) {
			// Puts the feed back on screen; update() below reloads it even when the feed was
			// already the checked tab.
			radioGroup.check(R.id.rb_weibo_classify);
			if (microblogFragment != null) {
				microblogFragment.update();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Started as the root of its task (Topic passes "root"): open the entry screen first so
		// back does not leave the app.
		if (getIntent().getBooleanExtra("root", false) && isTaskRoot()) {
			// Builds the same launcher intent a home screen would, aimed at the splash screen,
			// before this screen closes.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(getApplicationContext(), ScreenSplashActivity.class);
			intent.putExtra("root", true);
			startActivity(intent);
		}
		// Runs in both cases, so back always closes this screen.
		finish();
	}
}
