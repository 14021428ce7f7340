/*
 * Pins the rules behind the Facebook page without the network: a hand-written feed reply fed
 * straight into the page, the text a post shows from its message and attachment, and the wording
 * of relative times. Replies and posts are written as single-quoted strings by the post helper.
 * They are turned into JSON by swapping the quotes, then parsed by the app's own parsers.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.welredex.android.client.ApiCall;
import com.welredex.android.client.ResponseStatus;
import com.welredex.android.client.request.FacebookFeedRequest;
import com.welredex.android.entity.UserFacebook;
import com.welredex.android.facebook.FacebookManager;
import com.welredex.android.facebook.parser.FacebookFeedParser;
import com.welredex.android.facebook.parser.FacebookPostParser;
import com.welredex.android.fragment.FacebookFeedFragment;
import com.welredex.android.utility.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the Facebook page rests on. */
public class FacebookFeedRulesTest extends AppTestCase {

	@Test
	public void aReplyIsSortedIntoRowKindsWithAlbumsMergedAndEmptyPostsDropped() throws Exception {
		signInFacebook();
		// Offline, so that the page waits with no rows for the reply given here.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FacebookFeedFragment page = (FacebookFeedFragment) page(startMain(), 0);

		String photo = "{'type':'photo','src':'p'}";
		String album = "'fb_object_type':'album','fb_object_id':";
		// Ten posts by the one user the reply names. Each post's updated time is 9000 minus its
		// id, so post 1 is newest and the list keeps the id order.
		String reply = "{'data':[{'name':'quser_info','fql_result_set':[{'id':100005,'name':'Lena'}]},{'name':'qstream','fql_result_set':["
				+ post(1, 247, "Lake", album + "'7','media':[" + photo + "]") + ","
				+ post(2, 247, "", album + "'7','media':[" + photo + "," + photo + "]") + ","
				+ post(3, 46, "", "") + ","
				+ post(4, 247, "Film", album + "'8','media':[{'type':'video','src':'v','href':'v'}," + photo + "]") + ","
				+ post(5, 247, "Shared", "'media':[{'type':'link','src':'l','href':'l'}]") + ","
				+ post(6, 247, "Photo", "'media':[" + photo + "]") + ","
				+ post(7, 46, "Text", "") + ","
				+ post(8, 46, "Guest", "").replace("100005,", "100009,") + ","
				+ post(9, 128, "Reel", "'media':[]") + ","
				+ post(10, 247, "Lake", "'media':[]") + "]}]}";
		// The reply is handed to onApiCallRespond directly, as if a feed request had answered,
		// with a fresh ResponseStatus.
		page.onApiCallRespond(new ApiCall(new FacebookFeedRequest(new UserFacebook(USER_TOKEN, FACEBOOK_TOKEN), null), page), new ResponseStatus(),
				FacebookFeedParser.parse(new JSONObject(reply.replace('\'', '"'))));

		// album > video > image, link > image; album 7's second post joined its first; a post by
		// someone the reply doesn't name, and ones with an empty media list, are text.
		ListView list = page.getListView();
		// Ten posts give eight rows. Post 2 joins post 1 under album 7, and post 3, with no
		// message and no attachment, is dropped. In order that leaves album 7, post 4's album,
		// post 5's link, post 6's photo and posts 7 to 10 as text, so 2 marks an album, 3 a link,
		// 1 an image and 0 text.
		int[] kinds = { 2, 2, 3, 1, 0, 0, 0, 0 };
		assertEquals(kinds.length, list.getAdapter().getCount());
		for (int i = 0; i < kinds.length; i++) {
			assertEquals("row " + i, kinds[i], list.getAdapter().getItemViewType(i));
			// Each row is also built, so every kind's view is bound at least once.
			row(list, i);
		}
		// Row 5 is post 8. Its actor 100009 is absent from quser_info, so its name is blank.
		assertEquals("Guest", text(row(list, 5), R.id.fragment_facebook_feed_item_text));
		assertEquals("", text(row(list, 5), R.id.fragment_facebook_feed_item_name));
		// The merged album holds three photos, one from post 1 and two from post 2.
		assertTrue(shown(row(list, 0), R.id.fragment_facebook_feed_item_album_image4));
		assertFalse(shown(row(list, 0), R.id.fragment_facebook_feed_item_album_image2));
	}

	@Test
	public void theTextOfAPostTakesItsLinkAndLosesItsVideoAddress() throws Exception {
		String link = "'media':[{'type':'link','href':'http://a'}]";
		// A link's href follows the message on a new line unless the message already holds it, and
		// stands alone when the message is empty. An href on the attachment itself counts too, and
		// type 56 behaves like 80.
		assertEquals("Route\nhttp://a", message(80, "Route", link));
		assertEquals("See http://a", message(80, "See http://a", link));
		assertEquals("http://a", message(80, "", link));
		assertEquals("Read\nhttp://b", message(80, "Read", "'href':'http://b'"));
		assertEquals("Clip\nhttp://a", message(56, "Clip", link));
		// A video's href is cut out of the message, keeping the space before it. A type 46 message
		// equal to its href leaves a single space. A post with neither message nor attachment, or
		// no post at all, gives null.
		assertEquals("Reel ", message(128, "Reel http://v", "'media':[{'type':'video','href':'http://v'}]"));
		assertEquals(" ", message(46, "http://c", "'href':'http://c'"));
		assertNull(message(46, "", ""));
		assertNull(FacebookManager.getMessageForPost(null));
	}

	@Test
	public void timesReadRelativeToNow() {
		long now = System.currentTimeMillis();
		// Under a minute reads now. Minutes and hours count whole units down: 119 s is 1 minute
		// and 90 minutes is 1 hour. Just past 24 hours reads Yesterday.
		assertEquals("now", when(now - 59000));
		assertEquals("1 minute", when(now - 119000));
		assertEquals("5 minutes", when(now - 5 * 60000));
		assertEquals("1 hour", when(now - 90 * 60000));
		assertEquals("23 hours", when(now - 23 * 3600000 - 60000));
		assertEquals("Yesterday", when(now - 24 * 3600000L - 1000));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -3);
		// Three days back shows the English weekday name; a date far further back shows month, day
		// and year.
		assertEquals(day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH), when(day.getTimeInMillis()));
		day.set(2014, Calendar.MARCH, 5, 12, 0);
		assertEquals("Mar 5, 2014", when(day.getTimeInMillis()));
	}

	/** A qstream row by Lena with the inside of its attachment. */
	private static String post(int id, int type, String message, String attachment) {
		// actor_id is always 100005, so a caller that needs another author replaces that number in
		// the returned string.
		return "{'post_id':'100005_" + id + "','actor_id':100005,'type':" + type + ",'message':'" + message + "','updated_time':" + (9000 - id)
				+ ",'attachment':{" + attachment + "}}";
	}

	private static String message(int type, String message, String attachment) throws Exception {
		// Builds post 1 with the given type, message and attachment, and returns the text
		// getMessageForPost makes for it.
		return FacebookManager.getMessageForPost(FacebookPostParser.parse(new JSONObject(post(1, type, message, attachment).replace('\'', '"'))));
	}

	private static String when(long time) {
		return DateFormat.dateToString(context(), new Date(time));
	}
}
