/*
 * Base for Robolectric tests that drive the app's activities. Before each test it starts and
 * resets StubServer and marks the introduction screens and the swipe dialog as seen. Its helpers
 * put the app into a signed-in state through the same preference classes the app reads, start
 * MainActivity, switch pages and run the main looper until replies from worker threads have
 * arrived. After each test it clears the unreachable-host proxy settings and tears down leftover
 * activities and the static Facebook session, so nothing carries over to the next test.
 */
package com.welredex.android;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.welredex.android.activity.MainActivity;
import com.welredex.android.twitter.TwitterPreferences;
import com.welredex.android.utility.Preferences;
import com.welredex.stub.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app against the stand-in server, reset before each test, with the coach screens and
 * the swipe hint already seen unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Mira in stubs/data: active shields Starfall Station and Northgate Falcons. */
	protected static final String USER_TOKEN = "user-token-mira";
	/**
	 * Facebook user id and token that signInFacebook stores and opens the SDK session with.
	 */
	protected static final String FACEBOOK_ID = "100001";
	protected static final String FACEBOOK_TOKEN = "fb-token-mira";
	/**
	 * Twitter user id that signInTwitter stores.
	 */
	protected static final String TWITTER_ID = "3001";

	@Before
	public void startServer() {
		// This runs before every test, so each test sees the server reset and the coach flags set.
		// A test that needs a coach screen sets its flag back to false.
		StubServer.start();
		StubServer.reset();
		Preferences preferences = new Preferences(context());
		preferences.setCouchScreenOpened(true);
		preferences.setUnshieldCoachOpened(true);
		preferences.setSwipeDialogOpened(true);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** As the app leaves it after signing in to Facebook and to the backend. */
	protected static void signInFacebook() {
		Preferences preferences = new Preferences(context());
		preferences.setUserToken(USER_TOKEN);
		preferences.setFacebookAccessToken(FACEBOOK_TOKEN);
		preferences.setFacebookUserId(FACEBOOK_ID);
		preferences.setActiveShieldsCount(2);
		// Opens the SDK's session on the same token that was stored in Preferences, so the two
		// agree.
		openFacebookSession(FACEBOOK_TOKEN);
	}

	/** As the app leaves it after signing in to Twitter and to the backend. */
	protected static void signInTwitter() {
		// Only the backend token goes to Preferences. The Twitter values go to TwitterPreferences,
		// which TwitterManager.newTwitter(true) reads for signed calls.
		new Preferences(context()).setUserToken(USER_TOKEN);
		TwitterPreferences preferences = new TwitterPreferences(context());
		preferences.setTwitterLogged(true);
		preferences.setTwitterUserId(TWITTER_ID);
		preferences.setTwitterOauthToken("3001-oauth-token-mira");
		preferences.setTwitterOauthSecret("oauth-secret-mira");
	}

	protected static MainActivity startMain() {
		// setup takes the activity through create, start and resume, and get returns it.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The fragment of MainActivity's page at that position, once the page was shown. */
	protected static Fragment page(MainActivity activity, int position) {
		// Selecting the tab switches the pager. Idling the looper lets the page fragment be
		// created before the lookup.
		activity.getSupportActionBar().setSelectedNavigationItem(position);
		ShadowLooper.idleMainLooper();
		// The tag follows the android:switcher:<pager id>:<position> form that
		// FragmentPagerAdapter gives its pages. The result is null if that page was never created.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_main_pager + ":" + position);
	}

	/** Waits until the list fragment's list has at least that many rows, and returns the list. */
	protected static ListView listOf(final ListFragment fragment, final int rows) {
		// Rows arrive with a reply from another thread, so the count is polled.
		waitUntil("the list has " + rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter adapter = fragment.getListAdapter();
				// A null adapter means no list was set yet, and counts as not ready.
				return adapter != null && adapter.getCount() >= rows;
			}
		});
		return fragment.getListView();
	}

	/** The row at that position as the list's adapter draws it. */
	protected static View row(ListView list, int position) {
		// Builds a fresh row from the adapter instead of taking one from the screen, so positions
		// scrolled out of view work too.
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A finger put down on the text's first link and lifted. */
	protected static void tapLink(TextView text) {
		Spanned spanned = (Spanned) text.getText();
		// One past the link's start, so the touch lands inside the link's first character and not
		// on its boundary with the text before it.
		int offset = spanned.getSpanStart(spanned.getSpans(0, spanned.length(), URLSpan.class)[0]) + 1;
		Layout layout = text.getLayout();
		int line = layout.getLineForOffset(offset);
		// x is that character's horizontal position plus the left padding, and y is the middle of
		// its line plus the top padding. This is the inverse of CustomLinkMovementMethod's mapping
		// when there is no scroll.
		float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
		// A down at time 0 and an up 50 ms later. CustomLinkMovementMethod acts on the up.
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger put down near the view's top and drawn down a long way, then lifted. */
	protected static void pull(View view) {
		// Down at y=10, a move to y=300 and an up there: a 290-pixel drag downwards at x=50.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** Runs the main looper until the condition holds, as replies come in from other threads. */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		// Gives up after 20 seconds, failing the test with the description.
		long deadline = System.currentTimeMillis() + 20000;
		try {
			// Each round runs the main looper's posted work, such as TaskCallbacks and
			// TwitterManager posts, then sleeps 10 ms so worker threads can progress.
			while (!condition.call()) {
				if (System.currentTimeMillis() > deadline) {
					fail("timed out waiting until " + what);
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		// A last idle runs the work posted while the condition was becoming true.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Opens the Facebook session on that token with the read permissions the app asks for, as its
	 * sign-in leaves it. The SDK keeps the open session's token, and opens the next session from it.
	 */
	protected static void openFacebookSession(String token) {
		// The token expires 86400000 ms, that is one day, after now and counts as refreshed now.
		Session.openActiveSessionWithAccessToken(context(), AccessToken.createFromExistingAccessToken(token,
				new Date(System.currentTimeMillis() + 86400000L), new Date(), AccessTokenSource.WEB_VIEW,
				Arrays.asList("email", "user_friends", "friends_status", "read_stream", "user_groups", "read_insights", "friends_photos",
						"user_photos", "friends_photo_video_tags", "user_photo_video_tags")), null);
	}

	/**
	 * Calls to that host fail as if it could not be found, until reachable(): they go through a
	 * proxy whose name does not resolve (the JVM's proxy selector reads these properties on each
	 * call), and the connections kept from earlier calls are dropped once released.
	 */
	protected static void unreachable(String host) {
		// Every HTTPS request is then sent to this proxy, whose name under the reserved .invalid
		// domain cannot resolve, unless its host is in the nonProxyHosts list.
		System.setProperty("https.proxyHost", "unreachable.invalid");
		// Removing "|" plus the host drops that host from the exceptions. The first entry has no
		// leading bar, so only the entries after it can be removed this way; for
		// graph.facebook.com, that entry and its bar go and the rest stay.
		System.setProperty("http.nonProxyHosts", "localhost|127.0.0.1|api.feedguard.example|graph.facebook.com|api.twitter.com".replace("|" + host, ""));
		final ConnectionPool pool;
		try {
			// The connection is only opened, never connected. Its private client field is read by
			// reflection to reach the OkHttpClient and its ConnectionPool.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + "/").openConnection();
			Field client = connection.getClass().getDeclaredField("client");
			client.setAccessible(true);
			pool = ((OkHttpClient) client.get(connection)).connectionPool();
		} catch (Exception e) {
			// A missing field or a different connection class fails the test at once.
			throw new AssertionError(e);
		}
		waitUntil("no connection is in use", new Callable<Boolean>() {
			public Boolean call() {
				// evictAll closes only idle connections, so this waits until none is in use. A
				// connection still in use would otherwise keep reaching the host directly.
				return pool.connectionCount() == pool.idleConnectionCount();
			}
		});
		pool.evictAll();
	}

	@After
	public void reachable() {
		// Runs after every test, whether or not unreachable was called. Clearing a property that
		// was never set has no effect.
		System.clearProperty("https.proxyHost");
		System.clearProperty("http.nonProxyHosts");
	}

	/**
	 * Ends the activities the test left running and closes the Facebook session, dropping its
	 * cached token: the SDK's session is static, a live fragment of an earlier test would otherwise
	 * answer its close by the next test with a new login, and the SDK keeps its token cache through
	 * the first test's context, where the next test would find it.
	 */
	@After
	public void endActivities() {
		// Activities are moved down one stage at a time, as the framework would do: resumed to
		// paused, paused to stopped, then every activity not yet destroyed to destroyed. Each
		// stage list is fetched after the step before it, so the activities just paused or stopped
		// are included.
		ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		for (Activity activity : monitor.getActivitiesInStage(Stage.RESUMED)) {
			instrumentation.callActivityOnPause(activity);
		}
		for (Activity activity : monitor.getActivitiesInStage(Stage.PAUSED)) {
			instrumentation.callActivityOnStop(activity);
		}
		// PRE_ON_CREATE and CREATED cover activities that never got further, and STOPPED includes
		// those stopped just above.
		for (Stage stage : new Stage[] { Stage.PRE_ON_CREATE, Stage.CREATED, Stage.STOPPED }) {
			for (Activity activity : monitor.getActivitiesInStage(stage)) {
				instrumentation.callActivityOnDestroy(activity);
			}
		}
		// The SDK session is static, so it is only closed when one is active.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		// Runs the work that these lifecycle calls and the session close posted, before the next
		// test begins.
		ShadowLooper.idleMainLooper();
	}
}
