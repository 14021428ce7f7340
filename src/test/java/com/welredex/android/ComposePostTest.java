/*
 * Checks the compose-post screen. Opened from the main screen's action bar, it sends the typed
 * text to the stub server's feed while a progress dialog shows, then finishes with a toast. With
 * an unknown token the send fails and the screen stays. Both tests read the outcome back from
 * StubServer as well as from the screen.
 */
package com.welredex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.welredex.android.activity.ComposePostActivity;
import com.welredex.android.activity.MainActivity;
import com.welredex.stub.StubServer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ComposePostTest extends AppTestCase {

	@Test
	public void composeActionPostsTheTextWithAProgressDialogAndAToast() {
		signInFacebook();
		MainActivity main = startMain();
		page(main, 0);
		shadowOf(main).clickMenuItem(R.id.ab_button_compose_post);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ComposePostActivity.class.getName(), started.getComponent().getClassName());

		ComposePostActivity composer = Robolectric.buildActivity(ComposePostActivity.class, started).setup().get();
		((EditText) composer.findViewById(R.id.activity_compose_text)).setText("Off to the lake this weekend");
		shadowOf(composer).clickMenuItem(R.id.ab_button_send);
		// The dialog is captured while sending, so the same one can be checked again after the
		// post is done.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitUntil("the post is sent", () -> composer.isFinishing());
		assertEquals("Posted", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		// Exactly one post, holding the typed text, reached the stub feed.
		assertEquals(Arrays.asList("Off to the lake this weekend"), StubServer.feedPosts());
	}

	@Test
	public void aPostRefusedForAnUnknownTokenKeepsTheScreen() {
		openFacebookSession("fb-token-unknown");
		// Built with no intent, so posting needs no extras.
		ComposePostActivity composer = Robolectric.buildActivity(ComposePostActivity.class).setup().get();
		((EditText) composer.findViewById(R.id.activity_compose_text)).setText("Hello");
		shadowOf(composer).clickMenuItem(R.id.ab_button_send);
		waitUntil("the failure is told", () -> "Sending failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(composer.isFinishing());
		// The refusal left nothing on the stub feed.
		assertTrue(StubServer.feedPosts().isEmpty());
	}
}
