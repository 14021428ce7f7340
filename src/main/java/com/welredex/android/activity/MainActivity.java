/*
 * Builds one ViewPager and one action bar tab per entry of PAGE_TITLES and keeps them in step both
 * ways: a swipe selects the tab, and a tab selects the page. It starts the analytics agent on
 * every create. On the first launch it also records and shows the swipe hint.
 */
package com.welredex.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.welredex.android.R;
import com.welredex.android.dialog.SwipeDialog;
import com.welredex.android.fragment.FacebookFeedFragment;
import com.welredex.android.fragment.SettingsFragment;
import com.welredex.android.fragment.ShieldsCategoriesFragment;
import com.welredex.android.fragment.TwitterFeedFragment;
import com.welredex.android.utility.FlurryKeyUtility;
import com.welredex.android.utility.Preferences;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * The launcher: pages through the Facebook feed, the Twitter feed, the shield categories and the
 * settings, one action bar tab each, and owns the pull-to-refresh of both feeds.
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

	/**
	 * The order of these titles must match the positions in MainPagerAdapter.getItem, and their
	 * count sets the number of pages.
	 */
	private static final int[] PAGE_TITLES = { R.string.tab_facebook, R.string.tab_twitter, R.string.tab_shields,
			R.string.tab_settings };

	private PullToRefreshAttacher mPullToRefreshAttacher;
	private ViewPager mViewPager;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as window features must be.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);

		new FlurryAgent.Builder().build(this, FlurryKeyUtility.FLURRY_KEY);

		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager = (ViewPager) findViewById(R.id.activity_main_pager);
		mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		// Selecting the tab calls onTabSelected, which then sets the pager to the page it is
		// already on.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		for (int title : PAGE_TITLES) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}

		// The swipe hint is shown once, on the first start.
		Preferences preferences = new Preferences(this);
		// The flag is saved before the dialog is shown, so the hint is not shown again on a later
		// start even if the app stops while it is open. The savedInstanceState check keeps a
		// recreated activity from showing it again.
		if (savedInstanceState == null && !preferences.isSwipeDialogOpened()) {
			preferences.setSwipeDialogOpened(true);
			SwipeDialog.newInstance().show(getSupportFragmentManager(), "swipe_dialog");
		}
	}

	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// A tab's position equals its page index because the tabs are added in PAGE_TITLES order.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	private static class MainPagerAdapter extends FragmentPagerAdapter {

		MainPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions follow PAGE_TITLES: 0 is Facebook, 1 is Twitter and 2 is shields; 3, the
			// only other position getCount allows, falls to settings.
			switch (position) {
			case 0:
				return new FacebookFeedFragment();
			case 1:
				return new TwitterFeedFragment();
			case 2:
				return new ShieldsCategoriesFragment();
			default:
				return new SettingsFragment();
			}
		}

		@Override
		public int getCount() {
			return PAGE_TITLES.length;
		}
	}
}
