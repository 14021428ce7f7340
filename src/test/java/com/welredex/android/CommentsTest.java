/*
 * Drives the comments screen through Robolectric against the stub server: opening it from a feed
 * row, paging and pull-to-refresh, the offline and error placeholders, and sending a comment from
 * the compose screen. Each test signs in to Facebook first. Activities are built from the intents
 * the app itself starts, so the extras one screen puts in are the ones the next screen reads. The
 * helpers at the end open the comments screen for a post id directly and find its list fragment.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.LoginActivity;
import com.facebook.Settings;
import com.welredex.android.activity.CommentsActivity;
import com.welredex.android.activity.ComposeCommentActivity;
import com.welredex.android.activity.MainActivity;
import com.welredex.android.facebook.entity.FacebookComment;
import com.welredex.android.fragment.CommentsFragment;
import com.welredex.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppTestCase {

	/**
	 * The post whose comments the stub server answers with. A comment composed from the feed's
	 * third row is stored under this id, so that row carries it.
	 */
	private static final String POST_ID = "100006_7003";

	@Test
	public void commentButtonListsThePostsCommentsAndAComposedOneAppears() {
		signInFacebook();
		MainActivity main = startMain();
		ListView feed = listOf((ListFragment) page(main, 0), 15);
		row(feed, 2).findViewById(R.id.fragment_facebook_feed_item_comment).performClick();
		// getNextStartedActivity hands back the intent the click started. Building
		// CommentsActivity from it shows the post id travels in the app's own extras.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentsActivity.class.getName(), started.getComponent().getClassName());

		CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, started).setup().get();
		ListFragment fragment = comments(activity);
		ListView list = listOf(fragment, 20);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Enjoy your day!", text(row(list, 0), R.id.fragment_comments_item_text));
		assertEquals("Enjoy your day!", ((FacebookComment) list.getAdapter().getItem(0)).getText());
		assertEquals("Rafael Dunmore", text(row(list, 0), R.id.fragment_comments_item_name));
		// Only the unit is checked here; the number of minutes is not pinned.
		assertTrue(text(row(list, 0), R.id.fragment_comments_item_time).endsWith("minutes"));

		shadowOf(activity).clickMenuItem(R.id.ab_button_compose_comment);
		// The compose screen is started for a result. Its intent is kept both to build the
		// composer and to hand the result back to the comments screen further down.
		ShadowActivity.IntentForResult compose = shadowOf(activity).getNextStartedActivityForResult();
		ComposeCommentActivity composer = Robolectric.buildActivity(ComposeCommentActivity.class, compose.intent).setup().get();
		((EditText) composer.findViewById(R.id.activity_compose_text)).setText("See you at dinner!");
		shadowOf(composer).clickMenuItem(R.id.ab_button_send);
		// Sending does not finish within the click, so the test polls until the composer finishes
		// itself.
		waitUntil("the comment is sent", () -> composer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
		assertTrue(StubServer.comments(POST_ID).contains("See you at dinner!"));

		// receiveResult replays RESULT_OK to the comments screen, which must reload. The new
		// comment is expected at row 0, so the list shows the newest comment first.
		shadowOf(activity).receiveResult(compose.intent, Activity.RESULT_OK, null);
		waitUntil("the list shows the new comment",
				() -> "See you at dinner!".equals(text(row(fragment.getListView(), 0), R.id.fragment_comments_item_text)));
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageAndAPullReloadsTheFirstEvenWhileAPageLoads() {
		signInFacebook();
		CommentsActivity activity = startComments(POST_ID);
		ListFragment fragment = comments(activity);
		ListView list = listOf(fragment, 20);

		// Row 19 is the last of the first page of 20. Idling the main looper lets the list reach
		// its end and ask for the next page, which adds 3 rows for 23.
		list.setSelection(19);
		ShadowLooper.idleMainLooper();
		listOf(fragment, 23);
		assertEquals(23, fragment.getListAdapter().getCount());

		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		// The pull is made with the list at its top. It replaces the 23 rows with the first page,
		// so the count falls back to 20 when the refresh ends.
		pull(list);
		assertTrue(activity.getPullToRefreshAttacher().isRefreshing());
		waitUntil("the pull reloads the first page", () -> fragment.getListAdapter().getCount() == 20);
		assertFalse(activity.getPullToRefreshAttacher().isRefreshing());

		// A pull while the next page loads: the SDK's requests are held, then let through in the
		// order they were made, and the page's reply is dropped.
		List<Runnable> held = new ArrayList<Runnable>();
		Executor executor = Settings.getExecutor();
		// held::add stands in as the SDK's executor, so both the next-page request and the pull's
		// request are queued instead of run.
		Settings.setExecutor(held::add);
		try {
			list.setSelection(19);
			ShadowLooper.idleMainLooper();
			list.setSelection(0);
			ShadowLooper.idleMainLooper();
			pull(list);
		} finally {
			// Restored in finally because the executor is static SDK state. Leaving the collecting
			// one in place would stall every later request.
			Settings.setExecutor(executor);
		}
		// The held requests run on this thread in the order they were made: the page first, then
		// the pull. Had the page's reply been applied, the count would end at 23 instead of 20.
		held.forEach(Runnable::run);
		waitUntil("the pull is answered", () -> !activity.getPullToRefreshAttacher().isRefreshing());
		assertEquals(20, fragment.getListAdapter().getCount());
		assertEquals("Enjoy your day!", text(row(list, 0), R.id.fragment_comments_item_text));
	}

	@Test
	public void offlineShowsThePlaceholderUntilRetryAndAnUnknownTokenTheErrorOne() {
		signInFacebook();
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network can be put back before the retry.
		NetworkInfo network = manager.getActiveNetworkInfo();
		ShadowConnectivityManager connectivity = shadowOf(manager);
		connectivity.setActiveNetworkInfo(null);
		// The controller is kept so this activity can be paused, stopped and destroyed before the
		// session is swapped.
		ActivityController<CommentsActivity> controller = Robolectric.buildActivity(CommentsActivity.class, commentsOf(POST_ID)).setup();
		ListFragment fragment = comments(controller.get());
		waitUntil("the offline placeholder shows", () -> shown(fragment.getView(), R.id.container_offline));
		assertEquals(context().getString(R.string.placeholder_offline), text(fragment.getView(), R.id.placeholder_text));

		connectivity.setActiveNetworkInfo(network);
		// The network is back before the click, so the retry reaches the stub and fills the first
		// page of 20.
		fragment.getView().findViewById(R.id.placeholder_retry).performClick();
		assertEquals(20, listOf(fragment, 20).getAdapter().getCount());
		assertTrue(shown(fragment.getView(), R.id.container_list));

		controller.pause().stop().destroy();
		// An unknown token makes the stub refuse the call. The error reuses the offline container
		// with different text, and the app also starts LoginActivity.
		openFacebookSession("fb-token-unknown");
		CommentsActivity activity = startComments(POST_ID);
		ListFragment refused = comments(activity);
		waitUntil("the error placeholder shows", () -> shown(refused.getView(), R.id.container_offline));
		assertEquals(context().getString(R.string.placeholder_error_general), text(refused.getView(), R.id.placeholder_text));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyCommentIsNotSentAndAFailedOneStaysToBeSentAgain() {
		signInFacebook();
		Intent intent = new Intent(context(), ComposeCommentActivity.class)
				.putExtra(ComposeCommentActivity.INTENT_COMPOSE_COMMENT_POST_ID, "100006_7999");
		ComposeCommentActivity composer = Robolectric.buildActivity(ComposeCommentActivity.class, intent).setup().get();
		EditText box = (EditText) composer.findViewById(R.id.activity_compose_text);
		// Text of spaces alone counts as empty: no progress dialog opens and the screen stays.
		box.setText("   ");
		shadowOf(composer).clickMenuItem(R.id.ab_button_send);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(composer.isFinishing());

		box.setText("Lovely!");
		shadowOf(composer).clickMenuItem(R.id.ab_button_send);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil("the failure is told", () -> "Sending failed".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the dialog is dismissed, the screen stays open and the typed text is
		// kept, so it can be sent again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(composer.isFinishing());
		assertEquals("Lovely!", box.getText().toString());
		assertTrue(StubServer.comments("100006_7999").isEmpty());
	}

	private static Intent commentsOf(String postId) {
		// The extra named INTENT_COMMENT_ID carries the post id whose comments the screen loads.
		return new Intent(context(), CommentsActivity.class).putExtra(CommentsFragment.INTENT_COMMENT_ID, postId);
	}

	private static CommentsActivity startComments(String postId) {
		return Robolectric.buildActivity(CommentsActivity.class, commentsOf(postId)).setup().get();
	}

	private static ListFragment comments(CommentsActivity activity) {
		// The comments screen puts its list fragment straight into the content view, so it is
		// found under android.R.id.content.
		return (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}
}
