/*
 * Exercises MainActivity's first page, the Facebook feed, against the stub server. It covers how
 * each kind of post is shown, paging and pull-to-refresh, the offline placeholder, a refused
 * refresh and the order of the coach dialogs. The private helpers check that an image is loaded,
 * find dialogs by tag, force a layout pass and build the condition a finished refresh must meet.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;

import com.welredex.android.activity.GalleryActivity;
import com.welredex.android.activity.MainActivity;
import com.welredex.android.utility.Preferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's Facebook page, signed in as Mira. */
public class FacebookFeedTest extends AppTestCase {

	@Test
	public void feedShowsEachKindOfPostAndADoubleTapUncoversAShieldedOne() {
		signInFacebook();
		MainActivity activity = startMain();
		// The first page holds 40 posts; the rows read below are the first six, one of each kind.
		ListView list = listOf((ListFragment) page(activity, 0), 40);

		// Row 0 is shielded, so only the shield's subtitle is readable until it is uncovered.
		assertEquals("Lena Quist", text(row(list, 0), R.id.fragment_facebook_feed_item_shield_subtitle));
		View image = row(list, 1);
		assertEquals("Harbor Street Bakery", text(image, R.id.fragment_facebook_feed_item_name));
		assertEquals("2 hours", text(image, R.id.fragment_facebook_feed_item_time));
		assertEquals("12 likes", text(image, R.id.fragment_facebook_feed_item_like_title));
		assertEquals("0 comments", text(image, R.id.fragment_facebook_feed_item_comment_title));
		// The avatar and the photo load in the background, so the test polls until both ImageViews
		// hold a BitmapDrawable.
		waitUntil("the avatar and the photo show", () -> drawn(image, R.id.fragment_facebook_feed_item_avatar) && drawn(image, R.id.fragment_facebook_feed_item_image));
		// The post carries the small photo only; the full one comes with the photos request.
		waitUntil("the full photo is loaded", () -> {
			// Each poll clicks again and takes the newest started intent, so it sees the URL the
			// gallery would get at that moment.
			row(list, 1).findViewById(R.id.fragment_facebook_feed_item_image).performClick();
			return shadowOf(activity).getNextStartedActivity().getStringArrayListExtra(GalleryActivity.INTENT_IMAGE_URL).get(0).endsWith("loaves-720x540.png");
		});
		assertEquals("Rafael Dunmore > Mira Holloway", text(row(list, 2), R.id.fragment_facebook_feed_item_name));
		assertEquals("Saturday Coastal Loop", text(row(list, 3), R.id.fragment_facebook_feed_item_thumbnail_title));
		View album = row(list, 4);
		assertTrue(shown(album, R.id.fragment_facebook_feed_item_album_image3));
		assertFalse(shown(album, R.id.fragment_facebook_feed_item_album_image2));
		assertTrue(shown(row(list, 5), R.id.fragment_facebook_feed_item_thumbnail_overlay));

		// Two clicks on row 0 in a row make the double tap. Idling the main looper runs the work
		// they post before the shield is checked.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		assertFalse(shown(row(list, 0), R.id.fragment_facebook_feed_item_shield));
		assertTrue(text(row(list, 0), R.id.fragment_facebook_feed_item_text).startsWith("Who else stayed up for the Starfall Station finale?"));
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageAndAPullReloadsTheFirst() {
		signInFacebook();
		MainActivity activity = startMain();
		ListFragment page = (ListFragment) page(activity, 0);
		ListView list = listOf(page, 40);

		// Row 39 is the last of 40. setSelection alone does not reach the end-of-list handling, so
		// layOut runs the pass a scroll frame would.
		list.setSelection(39);
		layOut(list);
		// While the next page loads, a single footer shows; once the 41st row arrives it is
		// removed.
		assertEquals(1, list.getFooterViewsCount());
		listOf(page, 41);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(41, list.getCount());
		assertEquals("Rainy day, good book, big tea.", text(row(list, 40), R.id.fragment_facebook_feed_item_text));

		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		pull(activity.findViewById(R.id.container_list));
		assertTrue(activity.getPullToRefreshAttacher().isRefreshing());
		// The pull replaces the 41 rows with the first page of 40.
		waitUntil("the first page is back", refreshed(activity, list, 40));
	}

	@Test
	public void offlineShowsThePlaceholderUntilRetryAndARefusedCallToasts() {
		signInFacebook();
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the page shows the offline placeholder as soon as it starts.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = startMain();
		ListFragment page = (ListFragment) page(activity, 0);
		View view = page.getView();
		assertTrue(shown(view, R.id.container_offline));
		assertEquals("No internet connection.", text(view, R.id.placeholder_text));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		view.findViewById(R.id.placeholder_retry).performClick();
		ListView list = listOf(page, 40);
		assertTrue(shown(view, R.id.container_list));

		// The backend no longer knows the user's token: a pull fails and says so.
		new Preferences(context()).setUserToken("user-token-revoked");
		pull(activity.findViewById(R.id.container_list));
		waitUntil("the refresh ends", refreshed(activity, list, 40));
		assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coachScreensShowOnceEachTheUnshieldOneAfterTheFirst() {
		signInFacebook();
		Preferences preferences = new Preferences(context());
		// Both flags are cleared, so the first start shows the coach dialog and holds the unshield
		// one back.
		preferences.setCouchScreenOpened(false);
		preferences.setUnshieldCoachOpened(false);
		MainActivity activity = startMain();
		DialogFragment coach = dialog(activity, "coach_screen_dialog");
		assertNotNull(coach);
		assertNull(dialog(activity, "unshield_screen_dialog"));
		// Closing the coach dialog, then idling the main looper, opens the unshield dialog.
		coach.getDialog().findViewById(R.id.dialog_couchscreen_close_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(dialog(activity, "unshield_screen_dialog"));

		// A second start finds both flags set by the first and shows neither dialog.
		activity = startMain();
		assertNull(dialog(activity, "coach_screen_dialog"));
		assertNull(dialog(activity, "unshield_screen_dialog"));

		// Without active shields the unshield one waits for the first.
		preferences.setUnshieldCoachOpened(false);
		preferences.setActiveShieldsCount(0);
		// With the unshield flag cleared again, a count of 0 keeps the dialog away and a count of
		// 1 brings it up.
		assertNull(dialog(startMain(), "unshield_screen_dialog"));
		preferences.setActiveShieldsCount(1);
		assertNotNull(dialog(startMain(), "unshield_screen_dialog"));
	}

	private static boolean drawn(View row, int id) {
		// A loaded image is a BitmapDrawable; anything else in the ImageView counts as not drawn.
		return ((ImageView) row.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}

	private static DialogFragment dialog(MainActivity activity, String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Lays the list out where it now stands, as the frame after a scroll would. */
	private static void layOut(ListView list) {
		// EXACTLY specs at the list's current size and the same bounds. Nothing is resized; the
		// children are only measured and laid out again at the new selection.
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** A finger put on the list at its top and drawn down. */
	private static Callable<Boolean> refreshed(MainActivity activity, ListView list, int rows) {
		// True once no refresh is running and the list holds the given row count. Used with
		// waitUntil, a refresh that ends with another count keeps the test waiting.
		return () -> !activity.getPullToRefreshAttacher().isRefreshing() && list.getCount() == rows;
	}
}
