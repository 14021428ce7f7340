/*
 * Calls FacebookManager's request methods directly, with no screen, and checks the replies and the
 * stub server's state. The call helper starts a request with a callback that stores its Response,
 * then polls until one arrives. json asserts that the Response holds no error and unwraps it, and
 * feed and albumPids run the app's parsers over it.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.Request;
import com.facebook.Response;
import com.welredex.android.client.response.FacebookFeedResponse;
import com.welredex.android.facebook.FacebookManager;
import com.welredex.android.facebook.entity.FacebookFullPhoto;
import com.welredex.android.facebook.entity.FacebookPost;
import com.welredex.android.facebook.parser.FacebookFeedParser;
import com.welredex.android.facebook.parser.FacebookPhotoParser;
import com.welredex.android.facebook.response.FacebookPhotoResponse;
import com.welredex.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The calls of FacebookManager that no screen makes yet, on the session a signed-in person has.
 */
public class FacebookManagerTest extends AppTestCase {

	@Test
	public void callsReturnWhatTheServerHolds() throws Exception {
		signInFacebook();
		List<FacebookPost> posts = feed(call(FacebookManager::executeRefreshDataFull));
		assertEquals(40, posts.size());
		assertEquals("100005_7001", posts.get(0).getPostId());

		// The next page is asked for by the updated time of the 40th post. It holds one post,
		// older than that one.
		List<FacebookPost> older = feed(call(callback -> FacebookManager.executeFeedRequestNext(posts.get(39).getUpdatedTime(), callback)));
		assertEquals(1, older.size());
		assertTrue(older.get(0).getUpdatedTime() < posts.get(39).getUpdatedTime());

		JSONObject profile = json(call(callback -> FacebookManager.loadUserProfile(100005, callback))).getJSONArray("data").getJSONObject(0);
		assertEquals("Lena Quist", profile.getString("name"));

		assertEquals(Arrays.asList("100005_5002", "100005_5003"), albumPids("880002", "880003"));

		// The like is there before the unlike and gone after, as the stub server reports.
		assertTrue(StubServer.likes("100005_7005").contains(FACEBOOK_ID));
		assertNull(call(callback -> FacebookManager.unlikePost("100005_7005", callback)).getError());
		assertFalse(StubServer.likes("100005_7005").contains(FACEBOOK_ID));
	}

	@Test
	public void oneAlbumIdGivesItsPhotoAndAnUnknownPostAnError() throws Exception {
		signInFacebook();
		assertEquals(Arrays.asList("100009_5010"), albumPids("880010"));
		Response unknown = call(callback -> FacebookManager.unlikePost("100005_7999", callback));
		// An unknown post id makes the stub answer with error code 100.
		assertEquals(100, unknown.getError().getErrorCode());
	}

	private static List<String> albumPids(String... objectIds) {
		Response response = call(callback -> FacebookManager.executeGetAlbumPhotos(Arrays.asList(objectIds), callback));
		List<String> pids = new ArrayList<String>();
		// Pids are collected in the order the parser lists the photos.
		for (FacebookFullPhoto photo : ((FacebookPhotoResponse) FacebookPhotoParser.parse(json(response))).getPhotoList()) {
			pids.add(photo.getPid());
		}
		return pids;
	}

	private static List<FacebookPost> feed(Response response) {
		return ((FacebookFeedResponse) FacebookFeedParser.parse(json(response))).getFacebookPosts();
	}

	private static JSONObject json(Response response) {
		assertNull(response.getError());
		return response.getGraphObject().getInnerJSONObject();
	}

	/** Makes the call and waits for its callback. */
	private static Response call(Consumer<Request.Callback> request) {
		AtomicReference<Response> reply = new AtomicReference<Response>();
		// reply::set is the callback. The AtomicReference lets a value set from another thread be
		// seen by the polling loop.
		request.accept(reply::set);
		waitUntil("the callback", () -> reply.get() != null);
		return reply.get();
	}
}
