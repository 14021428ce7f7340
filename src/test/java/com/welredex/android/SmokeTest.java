package com.welredex.android;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.welredex.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.activity_main_pager);
		for (int i = 0; i < 4; i++) {
			a.getSupportActionBar().setSelectedNavigationItem(i);
			ShadowLooper.idleMainLooper();
			assertEquals(i, pager.getCurrentItem());
		}
	}
}
