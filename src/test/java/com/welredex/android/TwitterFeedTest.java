/*
 * Drives MainActivity's Twitter page (page 1) through Robolectric and checks rows, icons, dialogs,
 * toasts, started intents and what StubServer recorded. Each test signs in first, starts the
 * activity, then acts on rows. Asynchronous results are awaited with waitUntil, and
 * ShadowLooper.idleMainLooper runs pending main-thread work before views are read. The private
 * helpers at the end hold the paging, row lookup, drawable checks and dialog confirmation that
 * several tests share.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.welredex.android.activity.ComposeTweetActivity;
import com.welredex.android.activity.MainActivity;
import com.welredex.android.activity.WebViewActivity;
import com.welredex.android.twitter.TwitterPreferences;
import com.welredex.android.utility.Preferences;
import com.welredex.stub.StubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * MainActivity's Twitter page, signed in to Twitter as Mira: the feed, its paging and refresh,
 * retweet, favourite, share, compose and links, against the stand-in server.
 */
public class TwitterFeedTest extends AppTestCase {

	@Test
	public void feedShowsTweetsAndADoubleTapUncoversAShieldedOne() {
		signInTwitter();
		ListView list = twitterList(startMain());

		// The first page holds 20 tweets; row 0 is the shielded one checked further down, so the
		// plain checks start at row 1.
		assertEquals(20, list.getAdapter().getCount());
		View rail = row(list, 1);
		assertEquals("City Rail Updates @cityrailnews", text(rail, R.id.fragment_twitter_feed_item_name));
		// The time is relative to now, so it is matched against a 25 to 27 minute range rather
		// than one value, leaving room for time to pass while the test runs.
		assertTrue(text(rail, R.id.fragment_twitter_feed_item_time).matches("2[5-7] minutes"));
		assertTrue(text(rail, R.id.fragment_twitter_feed_item_text).startsWith("Line 3 trains are running ten minutes late"));
		// One URL span means the link in the text was made clickable.
		assertEquals(1, ((TextView) rail.findViewById(R.id.fragment_twitter_feed_item_text)).getUrls().length);
		assertEquals("3 favourites", text(rail, R.id.fragment_twitter_feed_item_favourite_title));
		assertEquals("5 retweets", text(rail, R.id.fragment_twitter_feed_item_retweet_title));
		assertFalse(shown(rail, R.id.fragment_twitter_feed_item_image));
		assertEquals(R.drawable.ic_feed_favourite, icon(rail, R.id.fragment_twitter_feed_item_favourite_icon));

		// Mira has favourited the bakery's lemon bars, which come with a photo.
		View lemon = row(list, 3);
		assertTrue(shown(lemon, R.id.fragment_twitter_feed_item_image));
		assertEquals(R.drawable.ic_feed_favourite_active, icon(lemon, R.id.fragment_twitter_feed_item_favourite_icon));
		assertEquals(R.drawable.ic_feed_retweet, icon(lemon, R.id.fragment_twitter_feed_item_retweet_icon));

		// The avatar and the photo are loaded from the server.
		View shownRail = shownRow(list, 1);
		// The image checks read the child attached to the list via shownRow, because the loaded
		// bitmaps are looked for on the on-screen view.
		waitUntil("the avatar is loaded", () -> loaded(shownRail, R.id.fragment_twitter_feed_item_avatar));
		View shownLemon = shownRow(list, 3);
		waitUntil("the photo is loaded", () -> loaded(shownLemon, R.id.fragment_twitter_feed_item_image));
		// Scrolling back to the top puts row 0 on screen again for the shield checks.
		list.setSelection(0);

		View covered = row(list, 0);
		assertTrue(shown(covered, R.id.fragment_twitter_feed_item_shield));
		assertFalse(shown(covered, R.id.fragment_twitter_feed_item_post));
		assertEquals("\"Starfall Station\" Shield", text(covered, R.id.fragment_twitter_feed_item_shield_title));

		// The row is read again after the double tap, because the view fetched before it still
		// shows the shield.
		doubleTap(list, 0);
		View open = row(list, 0);
		assertTrue(shown(open, R.id.fragment_twitter_feed_item_post));
		assertFalse(shown(open, R.id.fragment_twitter_feed_item_shield));
		assertEquals("Starfall Station finale tonight at nine. Who's ready?", text(open, R.id.fragment_twitter_feed_item_text));
	}

	@Test
	public void scrollingToTheEndLoadsOlderTweetsAndAPullRefreshes() {
		signInTwitter();
		MainActivity activity = startMain();
		final ListFragment page = (ListFragment) page(activity, 1);
		// The first call expects the 20 first-page tweets. After the selection moves to row 19,
		// the last loaded one, the second call expects 27 rows: seven older tweets appended.
		final ListView list = listOf(page, 20);

		list.setSelection(19);
		listOf(page, 27);
		assertEquals("Packing for the lake. Canoe or no canoe?", text(row(list, 25), R.id.fragment_twitter_feed_item_text));

		// Row 0 is uncovered first so the refresh has something to undo: once the pull is done, a
		// shielded row 0 shows the list was rebuilt from the server rather than kept.
		doubleTap(list, 0);
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		pull(page.getView().findViewById(R.id.container_list));
		waitUntil("the first page again",
				() -> page.getListAdapter().getCount() == 20 && shown(row(list, 0), R.id.fragment_twitter_feed_item_shield));
		// The pull-to-refresh indicator must be stopped once the reload is done.
		assertFalse(activity.getPullToRefreshAttacher().isRefreshing());
	}

	@Test
	public void retweetMarksTheRowRetweeted() {
		signInTwitter();
		ListView list = twitterList(startMain());

		row(list, 1).findViewById(R.id.fragment_twitter_feed_item_retweet).performClick();
		waitUntil("the row is marked retweeted", () -> icon(row(list, 1), R.id.fragment_twitter_feed_item_retweet_icon) == R.drawable.ic_feed_retweet_active);
		// StubServer keeps the retweeted ids per account; exactly one id means only the clicked
		// row was sent.
		assertEquals(Collections.singletonList("700000126"), StubServer.retweets(TWITTER_ID));
	}

	@Test
	public void favouriteCreatesOrDestroysAsTheRowSays() {
		signInTwitter();
		ListView list = twitterList(startMain());

		// Row 1 starts unfavourited and row 3 favourited, so the first click must create a
		// favourite and the second destroy one. The server ends holding only row 1's id.
		row(list, 1).findViewById(R.id.fragment_twitter_feed_item_favourite).performClick();
		waitUntil("the rail tweet is favourited", () -> icon(row(list, 1), R.id.fragment_twitter_feed_item_favourite_icon) == R.drawable.ic_feed_favourite_active);
		row(list, 3).findViewById(R.id.fragment_twitter_feed_item_favourite).performClick();
		waitUntil("the lemon bars are not", () -> icon(row(list, 3), R.id.fragment_twitter_feed_item_favourite_icon) == R.drawable.ic_feed_favourite);
		assertEquals(Collections.singletonList("700000126"), StubServer.favorites(TWITTER_ID));
	}

	@Test
	public void shareToTwitterAndToFacebookPostTheShieldText() {
		signInTwitter();
		signInFacebookWithPublishPermissions();
		// With Facebook signed in, page 0 loads posts as well, so this start waits for them.
		ListView list = twitterList(startMainWithFacebookLoaded());
		String text = "I shielded my feed from Starfall Station spoilers with Feed Guard.";

		// Sharing first opens a confirm dialog showing the shield text; only pressing OK in
		// confirm sends the post.
		row(list, 0).findViewById(R.id.fragment_twitter_feed_item_share_twitter).performClick();
		confirm(text);
		waitUntil("shared on Twitter", () -> "Shared on Twitter".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Collections.singletonList(text), StubServer.tweets());

		row(list, 0).findViewById(R.id.fragment_twitter_feed_item_share_facebook).performClick();
		confirm(text);
		waitUntil("shared on Facebook", () -> "Shared on Facebook".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Collections.singletonList(text), StubServer.feedPosts());
	}

	@Test
	public void composeTweetSendsTheText() {
		signInTwitter();
		MainActivity activity = startMain();
		ComposeTweetActivity compose = openCompose(activity);

		send(compose, "Off to the lake this weekend");
		// The progress dialog must be showing right after the send, before the server answers, and
		// hidden once the compose screen is finishing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil("the compose screen closes", compose::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Tweet sent", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("Off to the lake this weekend"), StubServer.tweets());
	}

	@Test
	public void aLinkInATweetOpensInTheWebView() {
		signInTwitter();
		MainActivity activity = startMain();
		ListView list = twitterList(activity);
		String url = "http://www.example.com/rail/line-3";

		TextView text = (TextView) shownRow(list, 1).findViewById(R.id.fragment_twitter_feed_item_text);
		tapLink(text);
		ShadowLooper.idleMainLooper();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra(WebViewActivity.INTENT_WEBVIEW_URL));
		// The web view title is the author's display name without the @handle that the row's name
		// field adds.
		assertEquals("City Rail Updates", intent.getStringExtra(WebViewActivity.INTENT_WEBVIEW_TITLE));
	}

	@Test
	public void offlineShowsThePlaceholderAndAFailedCallToastsItsReason() throws Exception {
		signInTwitter();
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the app sees itself offline; the original NetworkInfo is kept so
		// it can be restored before the retry.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = startMain();
		ListFragment page = (ListFragment) page(activity, 1);
		View root = page.getView();
		assertTrue(shown(root, R.id.container_offline));
		assertFalse(shown(root, R.id.container_list));
		assertEquals("No internet connection.", text(root, R.id.placeholder_text));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Retry runs only after the network is back; the list and its 20 first-page rows must then
		// replace the placeholder.
		root.findViewById(R.id.placeholder_retry).performClick();
		listOf(page, 20);
		assertTrue(shown(root, R.id.container_list));
		assertFalse(shown(root, R.id.container_offline));

		// Here the device counts as connected but the host cannot be reached, so the failure comes
		// from the call itself and not from the offline check. The list and its 20 rows must stay
		// in place after the failed refresh.
		unreachable("api.feedguard.example");
		pull(page.getView().findViewById(R.id.container_list));
		waitUntil("the failure is told", () -> "The server could not be reached. Check your connection.".equals(ShadowToast.getTextOfLatestToast()));
		reachable();
		assertTrue(shown(root, R.id.container_list));
		assertEquals(20, page.getListAdapter().getCount());
		assertFalse(activity.getPullToRefreshAttacher().isRefreshing());
	}

	@Test
	public void rowActionsGoBackWhenTwitterRefusesTheToken() {
		signInTwitter();
		ListView list = twitterList(startMain());
		// The stored token is changed after the feed has loaded, so the rows already shown stay
		// while every later call is refused.
		new TwitterPreferences(context()).setTwitterOauthToken("expired-token");

		View rail = shownRow(list, 1);
		rail.findViewById(R.id.fragment_twitter_feed_item_retweet).performClick();
		// The icon switches as soon as the button is clicked, before any answer comes back, and is
		// set back once the call fails; this assert checks the first half.
		assertEquals(R.drawable.ic_feed_retweet_active, icon(rail, R.id.fragment_twitter_feed_item_retweet_icon));
		waitUntil("the retweet mark is cleared", () -> icon(shownRow(list, 1), R.id.fragment_twitter_feed_item_retweet_icon) == R.drawable.ic_feed_retweet);
		rail = shownRow(list, 1);
		rail.findViewById(R.id.fragment_twitter_feed_item_favourite).performClick();
		assertEquals(R.drawable.ic_feed_favourite_active, icon(rail, R.id.fragment_twitter_feed_item_favourite_icon));
		waitUntil("the favourite goes back", () -> icon(shownRow(list, 1), R.id.fragment_twitter_feed_item_favourite_icon) == R.drawable.ic_feed_favourite);
		assertEquals(Collections.emptyList(), StubServer.retweets(TWITTER_ID));
		// Nothing new reaches the server: no retweet, and the favourites still hold only the id
		// that was there before.
		assertEquals(Collections.singletonList("700000124"), StubServer.favorites(TWITTER_ID));

		row(list, 0).findViewById(R.id.fragment_twitter_feed_item_share_twitter).performClick();
		confirm("I shielded my feed from Starfall Station spoilers with Feed Guard.");
		waitUntil("the progress closes", () -> !ShadowDialog.getLatestDialog().isShowing());
		// A refused share closes its progress dialog and shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), StubServer.tweets());
	}

	@Test
	public void composeSendsNoEmptyTextAndKeepsTheTextOnFailure() {
		signInTwitter();
		ComposeTweetActivity compose = openCompose(startMain());

		// Text of spaces only is turned away before any dialog: no progress dialog has appeared
		// and the screen stays open.
		send(compose, "   ");
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(compose.isFinishing());

		new TwitterPreferences(context()).setTwitterOauthToken("expired-token");
		send(compose, "Off to the lake this weekend");
		waitUntil("the failure is told", () -> "Sending failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(compose.isFinishing());
		// On failure the typed text stays in the field so it can be sent again.
		assertEquals("Off to the lake this weekend", ((EditText) compose.findViewById(R.id.activity_compose_text)).getText().toString());
		assertEquals(Collections.emptyList(), StubServer.tweets());
	}

	@Test
	public void shareToFacebookNeedsPublishPermissionsAndASignIn() {
		signInTwitter();
		signInFacebook();
		MainActivity activity = startMainWithFacebookLoaded();
		ListView list = twitterList(activity);
		// Nothing has been started yet, so the next intent started for a result can only come from
		// the share click.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Read permissions only: publish ones are asked for, and nothing is shared yet.
		row(list, 0).findViewById(R.id.fragment_twitter_feed_item_share_facebook).performClick();
		ShadowLooper.idleMainLooper();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Signed out of Facebook.
		new Preferences(context()).setFacebookAccessToken(null);
		// With the token cleared, the click ends in a toast instead of a login screen or a confirm
		// dialog.
		row(list, 0).findViewById(R.id.fragment_twitter_feed_item_share_facebook).performClick();
		assertEquals("Sign in to Facebook in Settings to share.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Collections.emptyList(), StubServer.feedPosts());
	}

	@Test
	public void theUnshieldCoachShowsOnceWhenShieldsBecomeActive() {
		signInTwitter();
		Preferences preferences = new Preferences(context());
		// Marking the coach as not opened lets it show; with no active shields the first visit
		// still shows nothing.
		preferences.setUnshieldCoachOpened(false);
		MainActivity activity = startMain();
		page(activity, 1);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("unshield_screen_dialog"));

		// Shields were switched on (as the shields page leaves it); the Twitter page is opened again.
		preferences.setActiveShieldsCount(2);
		// Changing the count alone shows nothing; the coach appears only when the Twitter page is
		// opened again.
		backToTwitterPage(activity);
		DialogFragment coach = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unshield_screen_dialog");
		assertTrue(coach.getDialog().isShowing());
		coach.getDialog().findViewById(R.id.dialog_unshield_close_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("unshield_screen_dialog"));

		// Once closed, the coach does not come back on a second return.
		backToTwitterPage(activity);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("unshield_screen_dialog"));
	}

	// ---------------------------------------------------------------- helpers

	/** Over to Settings, which lets the Twitter page go, and back. */
	private static void backToTwitterPage(MainActivity activity) {
		page(activity, 2);
		page(activity, 3);
		page(activity, 1);
	}

	/**
	 * Signed in to Facebook, the Facebook page loads its posts too; waiting for them leaves no
	 * call of that page running into the next test.
	 */
	private static MainActivity startMainWithFacebookLoaded() {
		MainActivity activity = startMain();
		// Page 0 is expected to reach 15 posts before the activity is handed back.
		listOf((ListFragment) page(activity, 0), 15);
		return activity;
	}

	/** As after a Facebook sign-in whose publish permissions were granted. */
	private static void signInFacebookWithPublishPermissions() {
		signInFacebook();
		// The token expires one day (86400000 ms) from now and carries publish_actions and
		// publish_stream among its permissions; opening it as the active session makes those
		// permissions current.
		AccessToken token = AccessToken.createFromExistingAccessToken(FACEBOOK_TOKEN, new Date(System.currentTimeMillis() + 86400000L),
				new Date(), AccessTokenSource.WEB_VIEW, Arrays.asList("email", "user_friends", "friends_status", "read_stream", "user_groups", "read_insights",
						"friends_photos", "user_photos", "friends_photo_video_tags", "user_photo_video_tags", "publish_actions", "publish_stream"));
		Session.openActiveSessionWithAccessToken(context(), token, null);
	}

	/** The Twitter page's compose action, and the screen it opens. */
	private static ComposeTweetActivity openCompose(MainActivity activity) {
		page(activity, 1);
		shadowOf(activity).clickMenuItem(R.id.ab_button_compose_tweet);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComposeTweetActivity.class.getName(), intent.getComponent().getClassName());
		// The captured intent is used to build the compose activity by hand, because Robolectric
		// records a started intent instead of launching that activity.
		return Robolectric.buildActivity(ComposeTweetActivity.class, intent).setup().get();
	}

	private static void send(ComposeTweetActivity compose, String text) {
		((EditText) compose.findViewById(R.id.activity_compose_text)).setText(text);
		// Sending goes through the action-bar menu item, so the text must be set in the field
		// first.
		shadowOf(compose).clickMenuItem(R.id.ab_button_send);
	}

	/** The confirm dialog shows that text; its OK button is pressed. */
	private static void confirm(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, shadowOf(dialog).getMessage().toString());
		// The OK button is clicked directly, so the dialog's positive handler runs at once, before
		// the caller waits for its result.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static ListView twitterList(MainActivity activity) {
		// The Twitter feed is page 1; it is returned once its 20 first-page tweets are in.
		return listOf((ListFragment) page(activity, 1), 20);
	}

	/** The row at that position as the list shows it on screen. */
	private static View shownRow(ListView list, int position) {
		// Scrolls only when the position lies outside the visible range. Idling the looper then
		// lays out the children. The child index is the position minus the first visible position:
		// position 25 with first visible 20 gives child 5.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The image view shows a picture that is not one of the app's own. */
	private static boolean loaded(View row, int id) {
		Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
		// A bitmap loaded from the network has no resource id, which Robolectric reports as -1; a
		// drawable from the app's resources carries its id, so placeholders fail this check.
		return drawable instanceof BitmapDrawable && shadowOf(drawable).getCreatedFromResId() == -1;
	}

	private static int icon(View row, int id) {
		// Gives the resource id the drawable was created from, which the tests compare with
		// R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Two taps on the same row within a second. */
	private static void doubleTap(ListView list, int position) {
		// Each tap looks up the on-screen row again, so the second click goes to the view as it
		// stands after the first.
		list.performItemClick(shownRow(list, position), position, 0);
		list.performItemClick(shownRow(list, position), position, 0);
		ShadowLooper.idleMainLooper();
	}

	/** A downward pull on the page's list, which is at its top. */
}
