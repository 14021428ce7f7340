/*
 * Robolectric tests that tap parts of rows in the first main page's list and check what follows:
 * the like icon and the likers StubServer records, the confirm dialogs and toasts of shares, and
 * the activities started for links, videos and albums. Each test signs in through AppTestCase
 * helpers, starts MainActivity, takes the list from page 0 and clicks views found by id in a row.
 * A request for publish permissions shows up as a started LoginActivity, which
 * declinePublishPermissions takes off MainActivity's queue and answers with RESULT_CANCELED.
 * grantPublishPermissions instead reopens the active session with the publish permissions before
 * MainActivity starts, so shares go through without that request.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.welredex.android.activity.GalleryActivity;
import com.welredex.android.activity.MainActivity;
import com.welredex.android.activity.WebViewActivity;
import com.welredex.android.view.ZoomImageView;
import com.welredex.stub.StubServer;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What a row of the Facebook page does when tapped: like, share, links, videos and photos. */
public class FacebookPostActionsTest extends AppTestCase {

	/**
	 * The exact message both share dialogs must show, and the text StubServer must then hold as
	 * the single tweet and the single feed post; confirm compares each dialog's message with it.
	 */
	private static final String SHIELD_TEXT = "I shielded my feed from Starfall Station spoilers with Feed Guard.";

	/**
	 * The icon is checked right after the click, before any reply is handled, so the row must
	 * switch at once; the server side is then checked through StubServer's likers for post
	 * 100007_7002.
	 */
	@Test
	public void likeTogglesTheRowAtOnceAndIsSentAsLikeThenUnlike() {
		signInFacebook();
		MainActivity activity = startMain();
		ListView list = listOf((ListFragment) page(activity, 0), 40);

		View bakery = row(list, 1);
		bakery.findViewById(R.id.fragment_facebook_feed_item_like).performClick();
		assertEquals(R.drawable.ic_feed_like_active, likeIcon(bakery));
		waitUntil("the like is held", () -> StubServer.likes("100007_7002").equals(Arrays.asList(FACEBOOK_ID)));
		// Then it asks for the publish permissions, which the person declines.
		declinePublishPermissions(activity);

		bakery = row(list, 1);
		// A second tap on the same row undoes the like: the plain icon returns at once and the
		// likers list for the post must end empty.
		bakery.findViewById(R.id.fragment_facebook_feed_item_like).performClick();
		assertEquals(R.drawable.ic_feed_like, likeIcon(bakery));
		waitUntil("the like is gone", () -> StubServer.likes("100007_7002").isEmpty());
		// The unlike asks for publish permissions again, so a second LoginActivity must be taken
		// off the queue and declined as well.
		declinePublishPermissions(activity);
	}

	/**
	 * With publish permissions granted up front, no login is expected; each share opens a confirm
	 * dialog, and the toast plus StubServer's single stored tweet or post show it went through.
	 */
	@Test
	public void sharesPostTheShieldTextToTwitterAndToFacebook() {
		signInFacebook();
		signInTwitter();
		grantPublishPermissions();
		ListView list = listOf((ListFragment) page(startMain(), 0), 40);

		row(list, 0).findViewById(R.id.fragment_facebook_feed_item_share_twitter).performClick();
		confirm("Share on Twitter");
		waitUntil("it says shared", () -> "Shared on Twitter".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(SHIELD_TEXT), StubServer.tweets());

		row(list, 0).findViewById(R.id.fragment_facebook_feed_item_share_facebook).performClick();
		confirm("Share on Facebook");
		waitUntil("it says shared", () -> "Shared on Facebook".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(SHIELD_TEXT), StubServer.feedPosts());
	}

	/**
	 * Row 13's like is refused: the icon turns active on the tap, then the failed reply must turn
	 * it back, and no liker is kept for 100007_7014.
	 */
	@Test
	public void aRefusedLikeTurnsTheRowBackAndSharesAskForWhatIsMissing() {
		signInFacebook();
		MainActivity activity = startMain();
		ListView list = listOf((ListFragment) page(activity, 0), 40);

		// The bakery's notice does not take likes.
		View notice = row(list, 13);
		notice.findViewById(R.id.fragment_facebook_feed_item_like).performClick();
		assertEquals(R.drawable.ic_feed_like_active, likeIcon(notice));
		// Row 13 is looked up anew inside the condition, so each check sees the view the list
		// holds after the reply is handled.
		waitUntil("the row is not liked again", () -> likeIcon(row(list, 13)) == R.drawable.ic_feed_like);
		assertEquals(Collections.emptyList(), StubServer.likes("100007_7014"));
		declinePublishPermissions(activity);

		// Without a Twitter sign-in the share stops at a toast; without publish permissions the
		// Facebook share starts LoginActivity instead, and neither path opens a confirm dialog,
		// which the null check at the end proves.
		row(list, 0).findViewById(R.id.fragment_facebook_feed_item_share_twitter).performClick();
		assertEquals("Sign in to Twitter in Settings to share.", ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.fragment_facebook_feed_item_share_facebook).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void linksOpenTheWebViewAndAVideoItsAddress() {
		signInFacebook();
		MainActivity activity = startMain();
		ListView list = listOf((ListFragment) page(activity, 0), 40);

		View link = row(list, 3);
		// Row 3 is measured at the list's width with unbounded height and laid out at its measured
		// size, so its TextView has real bounds when tapLink acts on it.
		link.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		link.layout(0, 0, link.getMeasuredWidth(), link.getMeasuredHeight());
		tapLink((TextView) link.findViewById(R.id.fragment_facebook_feed_item_text));
		// Runs the work queued on the main looper before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.example.com/routes/coastal-loop", web.getStringExtra(WebViewActivity.INTENT_WEBVIEW_URL));
		assertEquals("Northgate Cycling Club", web.getStringExtra(WebViewActivity.INTENT_WEBVIEW_TITLE));

		// The thumbnail of the same link row must open the same address as the link in its text.
		link.findViewById(R.id.fragment_facebook_feed_item_thumbnail_image).performClick();
		assertEquals("https://www.example.com/routes/coastal-loop", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.INTENT_WEBVIEW_URL));

		// Row 5's thumbnail is a video, which goes to an ACTION_VIEW intent on the video's address
		// rather than to WebViewActivity.
		row(list, 5).findViewById(R.id.fragment_facebook_feed_item_thumbnail_image).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://www.example.com/videos/falcons-highlights", video.getDataString());
	}

	/**
	 * The album intent carries only the two photo URLs the post holds; GalleryActivity, built from
	 * that very intent, must grow its pager to five pages.
	 */
	@Test
	public void anAlbumOpensTheGalleryWhichAddsItsOtherPhotos() {
		signInFacebook();
		MainActivity activity = startMain();
		ListView list = listOf((ListFragment) page(activity, 0), 40);

		row(list, 4).findViewById(R.id.fragment_facebook_feed_item_album).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(2, intent.getStringArrayListExtra(GalleryActivity.INTENT_IMAGE_URL).size());
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.activity_gallery_pager);
		// The album has five photos; the three the post did not carry are fetched by object id.
		waitUntil("all five photos are pages", () -> pager.getAdapter().getCount() == 5);
		// Moving to the last page and idling the looper makes the pager create that page's
		// fragment.
		pager.setCurrentItem(4);
		ShadowLooper.idleMainLooper();
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus pager id plus ":" plus
		// position, so this finds the fragment of position 4 without going through the adapter.
		ZoomImageView photo = (ZoomImageView) gallery.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.activity_gallery_pager + ":4").getView();
		// A loaded bitmap; a failed load would show the placeholder's BitmapDrawable.
		waitUntil("the last photo shows", () -> photo.getDrawable() instanceof FastBitmapDrawable);
	}

	/** The session as after the person also granted the publish permissions. */
	private static void grantPublishPermissions() {
		// Starts from the open session's permissions so the read permissions stay, then adds the
		// two publish ones.
		List<String> permissions = new ArrayList<String>(Session.getActiveSession().getPermissions());
		permissions.addAll(Arrays.asList("publish_actions", "publish_stream"));
		// Reopens the active session with the same token, expiring one day (86400000 ms) from now
		// and last refreshed now, with the longer permission list and no status callback.
		Session.openActiveSessionWithAccessToken(context(), AccessToken.createFromExistingAccessToken(FACEBOOK_TOKEN,
				new Date(System.currentTimeMillis() + 86400000L), new Date(), AccessTokenSource.WEB_VIEW, permissions), null);
	}

	/**
	 * Consumes one started activity from MainActivity's queue, which must be Facebook's
	 * LoginActivity, and answers it with RESULT_CANCELED and no data; idling the looper lets the
	 * refusal be handled before the test goes on.
	 */
	private static void declinePublishPermissions(MainActivity activity) {
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Resource id the like icon's drawable was created from, as Robolectric's drawable shadow
	 * records it, so a row's state can be compared with R.drawable ids.
	 */
	private static int likeIcon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.fragment_facebook_feed_item_like_icon)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Requires the newest alert dialog to be the share confirmation with this title and
	 * SHIELD_TEXT as message, then taps its positive button.
	 */
	private static void confirm(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(SHIELD_TEXT, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
