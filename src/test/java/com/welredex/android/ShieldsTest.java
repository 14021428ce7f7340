/*
 * Tests the shields page at pager position 2, ShieldsListActivity with one switch per shield of a
 * category, ShieldsOffListActivity, the ShieldModel table and the shields upload. A switch tap is
 * checked three ways: the switch state, the active shields count in Preferences, and StubServer's
 * list for the user token together with ShieldModel rows. open keeps the built activity in
 * mShieldsActivity, which fragment() and the search test read, so openCategory or open must run
 * first. call drives RequestManager directly and returns the status code and reply.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.activeandroid.ActiveAndroid;
import com.welredex.android.activity.MainActivity;
import com.welredex.android.activity.ShieldsListActivity;
import com.welredex.android.activity.ShieldsOffListActivity;
import com.welredex.android.client.ApiCall;
import com.welredex.android.client.OnApiCallListener;
import com.welredex.android.client.RequestManager;
import com.welredex.android.client.ResponseStatus;
import com.welredex.android.client.request.AddShieldRequest;
import com.welredex.android.client.request.LoginRequest;
import com.welredex.android.client.request.Request;
import com.welredex.android.client.request.UploadShieldsRequest;
import com.welredex.android.client.response.LoginResponse;
import com.welredex.android.client.response.ResponseApi;
import com.welredex.android.database.model.ShieldModel;
import com.welredex.android.entity.ShieldApi;
import com.welredex.android.entity.ShieldUpload;
import com.welredex.android.entity.ShieldsUpload;
import com.welredex.android.entity.UserLogin;
import com.welredex.android.fragment.ShieldsListFragment;
import com.welredex.android.utility.Preferences;
import com.welredex.stub.StubServer;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The shields page and a category's shields, switched on and off, searched and listed, as the
 * stand-in server and the local record then hold them; and the upload of all active shields.
 */
public class ShieldsTest extends AppTestCase {

	/**
	 * The token under which the upload test's shields are stored; the login for user id 100004
	 * must return it.
	 */
	private static final String CALEB_TOKEN = "user-token-caleb";

	/**
	 * The ShieldsListActivity that open built last; null until open runs.
	 */
	private ShieldsListActivity mShieldsActivity;

	/**
	 * Grid position 1, the Sports Teams tile, must pass category id 2, not its position, to
	 * ShieldsListActivity, whose list then shows four rows.
	 */
	@Test
	public void categoriesPageShowsTheGridAndATapOpensThatCategorysShields() {
		signInFacebook();
		MainActivity activity = startMain();
		final GridView grid = (GridView) page(activity, 2).getView().findViewById(R.id.fragment_shields_categories_grid);
		waitUntil("the grid has 3 tiles", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});
		final View tile = grid.getChildAt(1);
		assertEquals("Sports Teams", text(tile, R.id.fragment_shields_categories_item_title));
		// The tile's background is compared with the int Color.parseColor gives for the expected
		// hex.
		assertEquals(Color.parseColor("#2E7D32"),
				((ColorDrawable) tile.findViewById(R.id.fragment_shields_categories_item_wrap).getBackground()).getColor());
		waitUntil("the icon is shown", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) tile.findViewById(R.id.fragment_shields_categories_item_icon)).getDrawable() != null;
			}
		});

		// performItemClick reaches the grid's item click listener the way a tap on tile 1 would.
		grid.performItemClick(tile, 1, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShieldsListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("category", -1));
		ListView list = open(started, 4);
		assertEquals("Riverside Rockets", text(list.getChildAt(0), R.id.fragment_shields_list_item_title));
	}

	@Test
	public void categoriesPageOfflineShowsThePlaceholderUntilRetryAndAnUnknownTokenGetsTheServersMessage() {
		signInFacebook();
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network info is kept so it can be put back; with null the page must start on its
		// offline container.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		View page = page(startMain(), 2).getView();
		assertTrue(shown(page, R.id.container_offline));
		assertFalse(shown(page, R.id.container_content));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		page.findViewById(R.id.placeholder_retry).performClick();
		final GridView grid = (GridView) page.findViewById(R.id.fragment_shields_categories_grid);
		waitUntil("the grid has 3 tiles", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});
		assertTrue(shown(page, R.id.container_content));

		// A token the server does not know: a freshly started page shows the server's Unauthorized
		// text as a toast and an empty grid, inside the content container rather than the offline
		// one.
		new Preferences(context()).setUserToken("user-token-nobody");
		page = page(startMain(), 2).getView();
		waitForToast("Unauthorized");
		assertTrue(shown(page, R.id.container_content));
		assertEquals(0, ((GridView) page.findViewById(R.id.fragment_shields_categories_grid)).getAdapter().getCount());
	}

	/**
	 * In category 1, row 0 starts on and row 1 off. Switching row 1 on must raise the count from 2
	 * to 3, append it to StubServer's list and create ShieldModel 102 in category 1; switching it
	 * off must undo all three.
	 */
	@Test
	public void switchingAShieldOnAndOffChangesTheServerTheCountAndTheLocalRecord() {
		signInFacebook();
		ListView list = openCategory(1, 5);
		assertTrue(checked(list, 0));
		assertFalse(checked(list, 1));

		toggle(list, 1);
		waitForCount(3);
		assertTrue(checked(list, 1));
		assertEquals(Arrays.asList("Starfall Station", "Northgate Falcons", "The Copper Kettle"), StubServer.activeShields(USER_TOKEN));
		ShieldModel record = ShieldModel.read("102");
		assertEquals("The Copper Kettle", record.name);
		assertEquals("1", record.category);

		toggle(list, 1);
		waitForCount(2);
		assertFalse(checked(list, 1));
		assertEquals(Arrays.asList("Starfall Station", "Northgate Falcons"), StubServer.activeShields(USER_TOKEN));
		assertNull(ShieldModel.read("102"));
	}

	/**
	 * Three cases must leave row 1 off: a refused token gives a toast, keeps the count at 2 and
	 * writes no ShieldModel row; an UnknownHostException gives the unknown-host toast; and a tap
	 * while offline gives the offline toast, keeps the list shown and sends nothing.
	 */
	@Test
	public void aRefusedOrFailedSwitchPutsItBackAndAnOfflineOneIsNotSent() {
		signInFacebook();
		ListView list = openCategory(1, 5);
		new Preferences(context()).setUserToken("user-token-nobody");
		toggle(list, 1);
		waitForToast("Unauthorized");
		assertFalse(checked(list, 1));
		assertEquals(2, new Preferences(context()).getActiveShieldsCount());
		assertTrue(ShieldModel.readAll().isEmpty());

		ShieldsListFragment fragment = fragment();
		// Calls the fragment's failure handler directly with an AddShieldRequest for shield 102,
		// an empty ResponseStatus and an UnknownHostException; no request is made.
		fragment.onApiCallFail(new ApiCall(new AddShieldRequest(new ShieldApi(102, USER_TOKEN)), fragment), new ResponseStatus(),
				new UnknownHostException("api.feedguard.example"));
		waitForToast(context().getString(R.string.global_apicall_unknown_host_toast));

		// The valid token is put back so the offline case cannot end in Unauthorized instead.
		new Preferences(context()).setUserToken(USER_TOKEN);
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		toggle(list, 1);
		waitForToast(context().getString(R.string.placeholder_offline));
		View root = fragment.getView();
		assertTrue(shown(root, R.id.container_list));
		assertFalse(checked(list, 1));
		assertEquals(Arrays.asList("Starfall Station", "Northgate Falcons"), StubServer.activeShields(USER_TOKEN));
	}

	@Test
	public void aSecondSwitchWhileOneRequestRunsIsNotSent() throws InterruptedException {
		signInFacebook();
		ListView list = openCategory(1, 5);
		// both clicks before the main looper runs the first reply
		toggle(list, 1);
		toggle(list, 2);
		// Only the first tap's request runs: row 1 ends on, row 2 stays off, and StubServer holds
		// three shields.
		waitForCount(3);
		// time for a second reply, had one been sent
		Thread.sleep(300);
		// The count must still be 3 after the pause.
		waitForCount(3);
		assertTrue(checked(list, 1));
		assertFalse(checked(list, 2));
		assertEquals(Arrays.asList("Starfall Station", "Northgate Falcons", "The Copper Kettle"), StubServer.activeShields(USER_TOKEN));
	}

	/**
	 * The expected rows follow a case-insensitive prefix match on titles: "MIDnight" keeps one
	 * row, "lighthouse" none, an empty query all five and "d" one.
	 */
	@Test
	public void searchFiltersTheRowsAndClosingItShowsAllAgain() {
		signInFacebook();
		ListView list = openCategory(1, 5);
		Toolbar toolbar = (Toolbar) mShieldsActivity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		MenuItem search = toolbar.getMenu().findItem(R.id.ab_button_search);
		MenuItemCompat.expandActionView(search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);

		searchView.setQuery("MIDnight", false);
		waitForRows(list, 1);
		assertEquals("Midnight Lighthouse", text(list.getChildAt(0), R.id.fragment_shields_list_item_title));
		searchView.setQuery("lighthouse", false);
		waitForRows(list, 0);
		searchView.setQuery("", false);
		waitForRows(list, 5);

		searchView.setQuery("d", false);
		waitForRows(list, 1);
		// Toggling inside the filtered list must keep the filter and the shield's new state; once
		// the search collapses, all five rows return with that shield, now at position 4, still
		// on.
		toggle(list, 0);
		waitForCount(3);
		waitForRows(list, 1);
		assertEquals("Dragon Valley Chronicles", text(list.getChildAt(0), R.id.fragment_shields_list_item_title));
		assertTrue(checked(list, 0));

		MenuItemCompat.collapseActionView(search);
		waitForRows(list, 5);
		assertTrue(checked(list, 4));
		assertTrue(StubServer.activeShields(USER_TOKEN).contains("Dragon Valley Chronicles"));
	}

	@Test
	public void settingsShieldsRowOpensTheActiveListOnlyWhenTheCountIsAboveZero() {
		// Signed out with a count of 0, tapping the shields row must start nothing; with two
		// ShieldModel rows and a count of 2 it opens ShieldsOffListActivity, listing those rows in
		// that order.
		MainActivity activity = startMain();
		View settings = page(activity, 3).getView();
		// Signed out, the Facebook page has started Facebook's login.
		for (Intent login; (login = shadowOf(activity).getNextStartedActivity()) != null;) {
			assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
		}
		settings.findViewById(R.id.fragment_settings_shields).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShieldModel.create("Starfall Station", "101", "1");
		ShieldModel.create("Summit Bears", "204", "2");
		new Preferences(context()).setActiveShieldsCount(2);
		settings.findViewById(R.id.fragment_settings_shields).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShieldsOffListActivity.class.getName(), started.getComponent().getClassName());
		ListView list = (ListView) Robolectric.buildActivity(ShieldsOffListActivity.class, started).setup().get()
				.findViewById(R.id.activity_shields_off_list_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Starfall Station", text(row(list, 0), R.id.fragment_shields_list_item_title));
		assertEquals("Summit Bears", text(row(list, 1), R.id.fragment_shields_list_item_title));
	}

	/**
	 * ShieldModel rows must survive the activity's destroy and a fresh ActiveAndroid.initialize;
	 * read gives null for an unknown id, delete removes one row, and a new ShieldsOffListActivity
	 * then lists just the other.
	 */
	@Test
	public void localRecordIsARealTableThatOutlivesTheActivity() {
		ShieldModel.create("Orbit Academy", "104", "1");
		ShieldModel.create("Paper Moons", "303", "3");
		Robolectric.buildActivity(ShieldsOffListActivity.class).setup().destroy();
		// as the app's next start does
		ActiveAndroid.initialize(context());

		assertEquals("Paper Moons", ShieldModel.read("303").name);
		assertEquals("3", ShieldModel.read("303").category);
		assertNull(ShieldModel.read("999"));
		ShieldModel.delete("104");
		assertNull(ShieldModel.read("104"));
		ListView list = (ListView) Robolectric.buildActivity(ShieldsOffListActivity.class).setup().get()
				.findViewById(R.id.activity_shields_off_list_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Paper Moons", text(row(list, 0), R.id.fragment_shields_list_item_title));

		ShieldModel.deleteAll();
		assertTrue(ShieldModel.readAll().isEmpty());
	}

	/**
	 * The upload runs without an activity: the lower-case "summit bears" must come back in
	 * StubServer's list as Summit Bears, login for user id 100004 must return the token with a
	 * count of 2, and a 401 for an unknown token must leave the list unchanged.
	 */
	@Test
	public void uploadMakesTheShieldsActiveOnTheServerAndLoginCountsThem() {
		ArrayList<ShieldUpload> shields = new ArrayList<ShieldUpload>(Arrays.asList(
				new ShieldUpload("Orbit Academy", "TV Shows"), new ShieldUpload("summit bears", "Sports Teams")));
		assertEquals(200, call(new UploadShieldsRequest(new ShieldsUpload(CALEB_TOKEN, shields)))[0]);
		assertEquals(Arrays.asList("Orbit Academy", "Summit Bears"), StubServer.activeShields(CALEB_TOKEN));

		Object[] login = call(new LoginRequest(new UserLogin("100004", null)));
		assertEquals(CALEB_TOKEN, ((LoginResponse) login[1]).getMembership().getUserToken());
		assertEquals(2, ((LoginResponse) login[1]).getMembership().getShieldsCount());

		assertEquals(401, call(new UploadShieldsRequest(new ShieldsUpload("user-token-nobody", shields)))[0]);
		assertEquals(Arrays.asList("Orbit Academy", "Summit Bears"), StubServer.activeShields(CALEB_TOKEN));
	}

	// ----------------------------------------------------------------------------------------------------

	/** Runs the request as the app does and waits for its listener: status code and reply. */
	private static Object[] call(Request request) {
		// result[0] holds the status code, or -1 on failure; result[1] holds the reply or the
		// exception. Both are written under the array's lock and the wait reads under it, so once
		// result[0] is set, result[1] is set too, whatever thread the listener runs on.
		final Object[] result = new Object[2];
		new RequestManager().executeRequest(request, new OnApiCallListener() {
			public void onApiCallRespond(ApiCall apiCall, ResponseStatus responseStatus, ResponseApi response) {
				synchronized (result) {
					result[1] = response;
					result[0] = responseStatus.getStatusCode();
				}
			}

			public void onApiCallFail(ApiCall apiCall, ResponseStatus responseStatus, Exception exception) {
				synchronized (result) {
					result[1] = exception;
					result[0] = -1;
				}
			}
		});
		waitUntil("the call returns", new Callable<Boolean>() {
			public Boolean call() {
				synchronized (result) {
					return result[0] != null;
				}
			}
		});
		return result;
	}

	private ListView openCategory(int category, int rows) {
		// Opens ShieldsListActivity with the category id as its category extra and passes the
		// expected row count on to listOf.
		return open(new Intent(context(), ShieldsListActivity.class).putExtra("category", category), rows);
	}

	private ListView open(Intent intent, int rows) {
		// Builds and fully sets up the activity, keeping it in mShieldsActivity for fragment() and
		// the search test.
		mShieldsActivity = Robolectric.buildActivity(ShieldsListActivity.class, intent).setup().get();
		return listOf(fragment(), rows);
	}

	private ShieldsListFragment fragment() {
		// The list fragment sits in the activity's content view, so it is found by
		// android.R.id.content.
		return (ShieldsListFragment) mShieldsActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static ToggleButton switchOf(ListView list, int position) {
		// ListView children hold only the visible rows, so the adapter position is turned into a
		// child index by subtracting the first visible position; the row must be on screen.
		return (ToggleButton) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.fragment_shields_list_item_switch);
	}

	private static void toggle(ListView list, int position) {
		switchOf(list, position).performClick();
	}

	private static boolean checked(ListView list, int position) {
		return switchOf(list, position).isChecked();
	}

	private static void waitForRows(final ListView list, final int rows) {
		waitUntil("the list shows " + rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Both the adapter count and the child count must match, so the wait also covers
				// the list having laid out its rows after the filter changed.
				return list.getAdapter().getCount() == rows && list.getChildCount() == rows;
			}
		});
	}

	private static void waitForCount(final int count) {
		waitUntil("the active shields count is " + count, new Callable<Boolean>() {
			public Boolean call() {
				// A new Preferences is read on each poll, so the check sees the count the app
				// stored after the reply.
				return new Preferences(context()).getActiveShieldsCount() == count;
			}
		});
	}

	/** Any toast of that text, whatever a page left over from an earlier test shows besides. */
	private static void waitForToast(final String text) {
		waitUntil("the toast " + text + " shows", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}
}
