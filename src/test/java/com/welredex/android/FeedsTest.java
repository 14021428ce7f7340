/*
 * Checks the first two main pages after signing in to each network. The list must hold the
 * expected number of rows; row 0 shows the shield cover with the shield's quoted title instead of
 * the post, and row 1 shows its post. Both tests reach the list through AppTestCase's page and
 * listOf helpers.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.welredex.android.activity.MainActivity;

import org.junit.Test;

/**
 * Both feeds, signed in, show what the stand-in server holds, with the posts and tweets that
 * mention one of Mira's active shields covered.
 */
public class FeedsTest extends AppTestCase {

	@Test
	public void facebookPageShowsPostsWithShieldedOnesCovered() {
		signInFacebook();
		MainActivity activity = startMain();
		ListView list = listOf((ListFragment) page(activity, 0), 40);

		assertEquals(40, list.getAdapter().getCount());
		View covered = row(list, 0);
		// A covered row shows the shield view and hides the post view; row 1 is the reverse.
		assertTrue(shown(covered, R.id.fragment_facebook_feed_item_shield));
		assertFalse(shown(covered, R.id.fragment_facebook_feed_item_post));
		assertEquals("\"Starfall Station\" Shield", text(covered, R.id.fragment_facebook_feed_item_shield_title));

		View open = row(list, 1);
		assertTrue(shown(open, R.id.fragment_facebook_feed_item_post));
		assertTrue(text(open, R.id.fragment_facebook_feed_item_text).startsWith("Fresh cinnamon loaves"));
	}

	@Test
	public void twitterPageShowsTweetsWithShieldedOnesCovered() {
		signInTwitter();
		MainActivity activity = startMain();
		ListView list = listOf((ListFragment) page(activity, 1), 20);

		assertEquals(20, list.getAdapter().getCount());
		View covered = row(list, 0);
		assertTrue(shown(covered, R.id.fragment_twitter_feed_item_shield));
		assertEquals("\"Starfall Station\" Shield", text(covered, R.id.fragment_twitter_feed_item_shield_title));

		View open = row(list, 1);
		assertTrue(shown(open, R.id.fragment_twitter_feed_item_post));
		// An open tweet's name field carries the @ handle.
		assertTrue(text(open, R.id.fragment_twitter_feed_item_name).contains("@"));
	}
}
