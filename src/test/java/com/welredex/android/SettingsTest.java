/*
 * Tests SettingsFragment, the fourth main page: Facebook and Twitter sign-in and sign-out, the
 * backend login that follows and stores a user token, failures that undo a sign-in, the refreshed
 * shields count and the links. Sign-ins run through the login activities themselves:
 * startedForResult drains MainActivity's started-for-result queue until it finds the wanted class,
 * the login activity is built from that intent, its WebViewClient is handed the redirect URL a
 * finished web sign-in would load, and the finished activity's result is passed back to
 * MainActivity. Outcomes are read from Preferences, TwitterPreferences and the resource id each
 * button's background was created from.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.Session;
import com.welredex.android.activity.MainActivity;
import com.welredex.android.activity.TwitterLoginActivity;
import com.welredex.android.activity.WebViewActivity;
import com.welredex.android.fragment.SettingsFragment;
import com.welredex.android.twitter.TwitterPreferences;
import com.welredex.android.utility.Preferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings page: signing in to Facebook and Twitter and out again, the backend login that
 * follows each sign-in, the shields count and the links.
 */
public class SettingsTest extends AppTestCase {

	/**
	 * Callback address the Twitter sign-in page goes to; returnFromTwitter appends oauth_token and
	 * oauth_verifier to it for TwitterLoginActivity's WebViewClient to intercept.
	 */
	private static final String CALLBACK = "oauth://spoilershieldcallbacksettings";

	/**
	 * The same controller is kept, so the activity goes through pause, stop, restart, start and
	 * resume instead of being recreated; a count written to Preferences while it is stopped must
	 * show after resume.
	 */
	@Test
	public void shieldsCountIsRefreshedOnResume() {
		new Preferences(context()).setActiveShieldsCount(2);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View page = settings(main.get());
		assertEquals("2", text(page, R.id.fragment_settings_shields_count));

		// switched on elsewhere while the app was in the background
		new Preferences(context()).setActiveShieldsCount(3);
		main.pause().stop().restart().start().resume();
		assertEquals("3", text(page, R.id.fragment_settings_shields_count));
	}

	@Test
	public void facebookSignInKeepsTheSessionAndLogsInToTheBackend() {
		MainActivity activity = startMain();
		View page = settings(activity);
		// Signed out, the button's background is the login selector; after sign-in it must be the
		// Facebook signed-in drawable.
		assertEquals(R.drawable.selector_btn_login_bg, background(page, R.id.fragment_settings_facebook_button));

		page.findViewById(R.id.fragment_settings_facebook_button).performClick();
		signInOnFacebookPage(activity);
		// The backend login follows the Facebook session, so its stored user token is awaited
		// before the other stored values are read.
		Preferences preferences = waitForUserToken();

		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(FACEBOOK_TOKEN, preferences.getFacebookAccessToken());
		assertEquals(FACEBOOK_ID, preferences.getFacebookUserId());
		assertEquals(USER_TOKEN, preferences.getUserToken());
		assertEquals(2, preferences.getActiveShieldsCount());
		assertEquals(R.drawable.btn_login_facebook, background(page, R.id.fragment_settings_facebook_button));
	}

	@Test
	public void twitterSignInKeepsTheAccessTokenAndLogsInToTheBackend() {
		MainActivity activity = startMain();
		View page = settings(activity);

		page.findViewById(R.id.fragment_settings_twitter_button).performClick();
		// The Twitter tap first shows a ProgressDialog, which must be closed by the time
		// TwitterLoginActivity has been started.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Intent signIn = startedForResult(activity, TwitterLoginActivity.class).intent;
		assertFalse(progress.isShowing());
		// With this verifier the sign-in succeeds, so the access token, secret, user id and
		// backend login are all checked below.
		returnFromTwitter(activity, signIn, "verifier-mira");
		Preferences preferences = waitForUserToken();

		TwitterPreferences twitter = new TwitterPreferences(context());
		assertTrue(twitter.isTwitterLogged());
		assertEquals(TWITTER_ID, twitter.getTwitterUserId());
		assertEquals("3001-oauth-token-mira", twitter.getTwitterOauthToken());
		assertEquals("oauth-secret-mira", twitter.getTwitterOauthSecret());
		assertEquals(USER_TOKEN, preferences.getUserToken());
		assertEquals(R.drawable.btn_login_twitter, background(page, R.id.fragment_settings_twitter_button));
	}

	/**
	 * recreate() destroys the activity and builds a new one, as on a turn of the screen; the old
	 * progress dialog must close, the new activity must show a different one, and that one closes
	 * once the login is started for the new instance.
	 */
	@Test
	public void turningTheScreenDuringTwitterSignInMovesItsProgressToTheNewScreen() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settings(main.get()).findViewById(R.id.fragment_settings_twitter_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		main.recreate();
		assertFalse(progress.isShowing());
		Dialog moved = ShadowDialog.getLatestDialog();
		assertNotSame(progress, moved);
		startedForResult(main.get(), TwitterLoginActivity.class);
		assertFalse(moved.isShowing());
	}

	/**
	 * Every sign-out asks first. The negative button keeps the session and the signed-in look; the
	 * positive one clears that network's ids. The user token outlives the Facebook sign-out while
	 * Twitter is signed in, and goes only with the last network.
	 */
	@Test
	public void signOutAsksFirstAndDropsTheUserTokenWithTheLastNetwork() {
		signInFacebook();
		signInTwitter();
		MainActivity activity = startMain();
		View page = settings(activity);
		Preferences preferences = new Preferences(context());
		TwitterPreferences twitter = new TwitterPreferences(context());

		page.findViewById(R.id.fragment_settings_facebook_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to sign out of Facebook?", shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(FACEBOOK_TOKEN, preferences.getFacebookAccessToken());
		assertEquals(R.drawable.btn_login_facebook, background(page, R.id.fragment_settings_facebook_button));

		page.findViewById(R.id.fragment_settings_facebook_button).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(preferences.getFacebookAccessToken());
		assertNull(preferences.getFacebookUserId());
		assertEquals("still signed in to Twitter", USER_TOKEN, preferences.getUserToken());
		assertEquals(R.drawable.selector_btn_login_bg, background(page, R.id.fragment_settings_facebook_button));

		page.findViewById(R.id.fragment_settings_twitter_button).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to sign out of Twitter?", shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(twitter.isTwitterLogged());
		assertNull(twitter.getTwitterUserId());
		assertNull(preferences.getUserToken());
		assertEquals(R.drawable.selector_btn_login_bg, background(page, R.id.fragment_settings_twitter_button));
	}

	/**
	 * Null active network info makes the device look offline before the tap; after the web sign-in
	 * everything stored for Facebook must be cleared, no user token kept, and the page must show
	 * its offline container instead of its content.
	 */
	@Test
	public void facebookSignInOfflineIsUndoneAndShowsTheOfflinePlaceholder() {
		MainActivity activity = startMain();
		final View page = settings(activity);
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		page.findViewById(R.id.fragment_settings_facebook_button).performClick();
		signInOnFacebookPage(activity);
		waitUntil("the offline placeholder shows", new Callable<Boolean>() {
			public Boolean call() {
				return shown(page, R.id.container_offline);
			}
		});

		assertFalse(shown(page, R.id.container_content));
		Preferences preferences = new Preferences(context());
		assertNull(preferences.getFacebookAccessToken());
		assertNull(preferences.getFacebookUserId());
		assertNull(preferences.getUserToken());
		assertEquals(R.drawable.selector_btn_login_bg, background(page, R.id.fragment_settings_facebook_button));
	}

	/**
	 * Twitter's own sign-in succeeds, but AppTestCase's unreachable makes the backend host fail,
	 * so the toast and the cleared Twitter state show the whole sign-in is rolled back.
	 */
	@Test
	public void backendLoginFailureUndoesTheTwitterSignIn() {
		MainActivity activity = startMain();
		View page = settings(activity);
		unreachable("api.feedguard.example");

		page.findViewById(R.id.fragment_settings_twitter_button).performClick();
		returnFromTwitter(activity, startedForResult(activity, TwitterLoginActivity.class).intent, "verifier-mira");
		waitUntil("the failure is told", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("The server could not be reached. Check your connection.");
			}
		});

		TwitterPreferences twitter = new TwitterPreferences(context());
		assertFalse(twitter.isTwitterLogged());
		assertNull(twitter.getTwitterUserId());
		assertNull(new Preferences(context()).getUserToken());
		assertEquals(R.drawable.selector_btn_login_bg, background(page, R.id.fragment_settings_twitter_button));
	}

	/**
	 * Two failures end in the same dialog: first Twitter's host is unreachable, so the tap fails
	 * before any login activity and the progress dialog closes; then, with the host back, an
	 * unknown verifier makes the later step fail. Neither leaves a Twitter sign-in or user token
	 * behind.
	 */
	@Test
	public void failedTwitterRequestOrAccessTokenShowsTheFailureDialog() {
		MainActivity activity = startMain();
		View page = settings(activity);

		unreachable("api.twitter.com");
		page.findViewById(R.id.fragment_settings_twitter_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitForFailureDialog();
		assertFalse(progress.isShowing());
		// The failure dialog is dismissed and reachable() restores the host before the second
		// attempt.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		reachable();

		page.findViewById(R.id.fragment_settings_twitter_button).performClick();
		Intent signIn = startedForResult(activity, TwitterLoginActivity.class).intent;
		returnFromTwitter(activity, signIn, "verifier-unknown");
		waitForFailureDialog();

		assertFalse(new TwitterPreferences(context()).isTwitterLogged());
		assertNull(new Preferences(context()).getUserToken());
		assertEquals(R.drawable.selector_btn_login_bg, background(page, R.id.fragment_settings_twitter_button));
	}

	@Test
	public void linksOpenTheMailTheStoreAndThePages() {
		MainActivity activity = startMain();
		View page = settings(activity);
		ShadowActivity main = shadowOf(activity);
		// Empties the started-activity queue first, so each getNextStartedActivity below returns
		// the intent of the tap just made.
		while (main.getNextStartedActivity() != null) {
			// Facebook's login, which the Facebook page starts
		}

		page.findViewById(R.id.fragment_settings_feedback).performClick();
		Intent mail = main.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:feedback@feedguard.example"), mail.getData());
		assertEquals("Feed Guard feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		page.findViewById(R.id.fragment_settings_rate).performClick();
		Intent rate = main.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.welredex.android"), rate.getData());

		page.findViewById(R.id.fragment_settings_privacy).performClick();
		assertEquals("https://www.feedguard.example/privacy", main.getNextStartedActivity().getStringExtra(WebViewActivity.INTENT_WEBVIEW_URL));

		page.findViewById(R.id.fragment_settings_terms).performClick();
		Intent terms = main.getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		// Builds WebViewActivity from the terms intent to check that it takes its action bar title
		// and the URL it loads from the intent's extras.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
		assertEquals("Terms of use", web.getSupportActionBar().getTitle().toString());
		assertEquals("https://www.feedguard.example/terms",
				shadowOf((WebView) web.findViewById(R.id.activity_webview_web)).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------- the person's part

	private static View settings(MainActivity activity) {
		// Selects pager page 3 and returns the SettingsFragment's root view.
		return ((SettingsFragment) page(activity, 3)).getView();
	}

	private static int background(View page, int id) {
		// Resource id the button's background drawable was loaded from, as Robolectric's drawable
		// shadow records it; it tells the signed-in look from the signed-out selector.
		return shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Clicks a dialog button, runs the main looper so the click is fully handled, and requires the
	 * dialog to have closed.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Waits until the backend login has stored a user token, then returns the Preferences for
	 * reading that token and the other stored values.
	 */
	private static Preferences waitForUserToken() {
		final Preferences preferences = new Preferences(context());
		waitUntil("the backend login is kept", new Callable<Boolean>() {
			public Boolean call() {
				return preferences.getUserToken() != null;
			}
		});
		return preferences;
	}

	private static void waitForFailureDialog() {
		waitUntil("the failure dialog shows", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// A null dialog or one not yet showing keeps the wait going; only a showing dialog
				// with the Twitter failure message ends it.
				return dialog != null && dialog.isShowing()
						&& "Twitter sign-in failed.".equals(shadowOf(dialog).getMessage().toString());
			}
		});
	}

	/**
	 * The activity of that class that MainActivity started for result last. (The Facebook page
	 * starts Facebook's login as soon as MainActivity starts.)
	 */
	private static ShadowActivity.IntentForResult startedForResult(final MainActivity activity, final Class<?> started) {
		// A one-element array lets the anonymous Callable hand back its result, since a captured
		// local cannot be reassigned inside it.
		final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		waitUntil(started.getSimpleName() + " is started", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll drains the whole queue and keeps the last intent of the wanted class;
				// intents for other classes, such as Facebook's login, are consumed and dropped.
				for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
					if (next.intent.getComponent().getClassName().equals(started.getName())) {
						found[0] = next;
					}
				}
				// Once set, found[0] stays set, so a later poll that finds an empty queue still
				// ends the wait.
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * Facebook's login activity, started for result, shows its web dialog; Mira signs in there
	 * and the page goes to the redirect; the result goes back to MainActivity.
	 */
	private static void signInOnFacebookPage(MainActivity activity) {
		ShadowActivity.IntentForResult started = startedForResult(activity, com.facebook.LoginActivity.class);
		// Android tells the started activity who asked for its result, and grants the manifest's
		// INTERNET permission, which the web login checks.
		ActivityController<com.facebook.LoginActivity> controller = Robolectric.buildActivity(com.facebook.LoginActivity.class, started.intent);
		shadowOf(controller.get()).setCallingPackage(context().getPackageName());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// setup() runs create, start and resume, after which the login has shown its web dialog,
		// searched for below.
		final Activity login = controller.setup().get();
		WebView web = webViewIn(ShadowDialog.getLatestDialog());
		assertNotNull("the sign-in page is shown", web);
		// Hands the WebViewClient the redirect a finished web login reaches, with FACEBOOK_TOKEN
		// in the fragment; handling it must finish the login activity with a result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#access_token=" + FACEBOOK_TOKEN + "&expires_in=5183999");
		waitUntil("the login activity finishes", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The login's result code and intent are delivered to MainActivity against the intent it
		// was started with.
		shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/**
	 * TwitterLoginActivity shows the sign-in page; the person signs in there with that verifier
	 * and the page goes to the callback; the result goes back to MainActivity.
	 */
	private static void returnFromTwitter(MainActivity activity, Intent signIn, String verifier) {
		// The sign-in page URL from the intent; TwitterLoginActivity must load exactly it, and its
		// oauth_token parameter is echoed in the callback.
		String page = signIn.getStringExtra(TwitterLoginActivity.INTENT_WEBVIEW_URL);
		Activity login = Robolectric.buildActivity(TwitterLoginActivity.class, signIn).setup().get();
		WebView web = (WebView) login.findViewById(R.id.activity_webview_web);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		String token = Uri.parse(page).getQueryParameter("oauth_token");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CALLBACK + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
		// Handling the callback finishes TwitterLoginActivity at once, without any wait.
		assertTrue(login.isFinishing());
		shadowOf(activity).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	private static WebView webViewIn(Dialog dialog) {
		// Searches the dialog's window view tree for a WebView; null when there is no dialog.
		return dialog == null ? null : find(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first: the view itself if it is a WebView, else the first WebView among its children
	 * in order, else null.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
