/*
 * Signs in to Facebook and Twitter, starts MainActivity and walks its four pages in order:
 * Facebook feed, Twitter feed, shield categories and settings. Each row or setting is printed as
 * one line to standard output. The screen is saved as a PNG before any other page is opened, so
 * the image always shows the Facebook feed. It runs as a JUnit test under native graphics mode,
 * which lets the decor view draw into a real bitmap.
 */
package com.welredex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.welredex.android.activity.MainActivity;
import com.welredex.android.twitter.TwitterPreferences;
import com.welredex.android.utility.Preferences;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (not one of the tests): MainActivity in Robolectric against the stand-in
 * server, signed in as Mira to Facebook and Twitter. It prints what each page shows and writes
 * the first screen to target/start-screen.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		signInFacebook();
		signInTwitter();
		MainActivity activity = startMain();

		ListView facebook = listOf((ListFragment) page(activity, 0), 1);
		// The capture comes right after page 0 is shown and before page 1 is selected; moving it
		// later would save another page.
		screenshot(activity, "target/start-screen.png");
		printFeed("Facebook", facebook, R.id.fragment_facebook_feed_item_shield, R.id.fragment_facebook_feed_item_shield_title,
				R.id.fragment_facebook_feed_item_name, R.id.fragment_facebook_feed_item_text);

		ListView twitter = listOf((ListFragment) page(activity, 1), 1);
		printFeed("Twitter", twitter, R.id.fragment_twitter_feed_item_shield, R.id.fragment_twitter_feed_item_shield_title,
				R.id.fragment_twitter_feed_item_name, R.id.fragment_twitter_feed_item_text);

		page(activity, 2);
		final GridView grid = (GridView) activity.findViewById(R.id.fragment_shields_categories_grid);
		// The grid's adapter can still be null just after page 2 opens, so the condition checks
		// for null before calling getCount.
		waitUntil("the categories show", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		System.out.println("== Shields");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("  " + text(grid.getAdapter().getView(i, null, grid), R.id.fragment_shields_categories_item_title));
		}

		page(activity, 3);
		System.out.println("== Settings");
		System.out.println("  active shields: " + text(activity.findViewById(R.id.fragment_settings_shields), R.id.fragment_settings_shields_count));
		// Facebook counts as signed in whenever a stored access token exists; Twitter asks its own
		// preferences object.
		System.out.println("  Facebook: " + (new Preferences(activity).getFacebookAccessToken() != null ? "signed in" : "signed out"));
		System.out.println("  Twitter: " + (new TwitterPreferences(activity).isTwitterLogged() ? "signed in" : "signed out"));
		System.out.println("first screen written to target/start-screen.png");
	}

	/**
	 * Prints one line per adapter row. A row whose shield view is shown prints only its shield
	 * title. Any other row prints name and text, with line breaks turned into spaces so each post
	 * stays on one line. The four ids let the same loop serve both feed layouts.
	 */
	private static void printFeed(String title, ListView list, int shield, int shieldTitle, int name, int text) {
		System.out.println("== " + title);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			System.out.println(shown(row, shield) ? "  [covered] " + text(row, shieldTitle)
					: "  " + text(row, name) + ": " + text(row, text).replace('\n', ' '));
		}
	}

	private static void screenshot(MainActivity activity, String file) throws Exception {
		View view = activity.getWindow().getDecorView();
		// ARGB_8888 gives a full-colour bitmap the size of the decor view; the quality of 100 has
		// no effect for PNG, which is lossless.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
