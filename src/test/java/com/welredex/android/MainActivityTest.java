/*
 * Checks MainActivity itself: its pager's four pages in order, the info dialog DialogUtility
 * builds, and the swipe hint that only the first start shows. Every test starts MainActivity
 * through AppTestCase's startMain.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.welredex.android.activity.MainActivity;
import com.welredex.android.fragment.FacebookFeedFragment;
import com.welredex.android.fragment.SettingsFragment;
import com.welredex.android.fragment.ShieldsCategoriesFragment;
import com.welredex.android.fragment.TwitterFeedFragment;
import com.welredex.android.utility.DialogUtility;
import com.welredex.android.utility.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTestCase {

	@Test
	public void eachPageCanBeSelected() {
		MainActivity activity = startMain();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_main_pager);
		// Fragment classes by pager position; page(activity, i) must leave the pager on i with a
		// resumed fragment of that class.
		Class<?>[] pages = { FacebookFeedFragment.class, TwitterFeedFragment.class, ShieldsCategoriesFragment.class, SettingsFragment.class };
		for (int i = 0; i < pages.length; i++) {
			Fragment fragment = page(activity, i);
			assertEquals(i, pager.getCurrentItem());
			assertTrue(pages[i].isInstance(fragment));
			assertTrue(fragment.isResumed());
		}
	}

	@Test
	public void infoDialogShowsItsTitleMessageAndButton() {
		DialogUtility.showInfoDialog(startMain(), "Shields", "Two shields are active.", "Got it");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Shields", shadowOf(dialog).getTitle());
		assertEquals("Two shields are active.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's closing is checked only after the main looper has run its queued work.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void swipeHintShowsOnlyOnTheFirstStart() {
		// Clearing the flag makes the next start the first; the first MainActivity must add the
		// fragment tagged swipe_dialog and a second one must not, so the first start sets the flag
		// again.
		new Preferences(context()).setSwipeDialogOpened(false);
		assertNotNull(startMain().getSupportFragmentManager().findFragmentByTag("swipe_dialog"));
		assertNull(startMain().getSupportFragmentManager().findFragmentByTag("swipe_dialog"));
	}
}
