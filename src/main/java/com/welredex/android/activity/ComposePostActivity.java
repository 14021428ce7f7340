/*
 * Sends the text with FacebookManager.post. A response with no error shows the
 * activity_compose_post_sent toast and finishes with RESULT_OK; any error shows the failure toast
 * and keeps the text for another try.
 */
package com.welredex.android.activity;

import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.welredex.android.R;
import com.welredex.android.facebook.FacebookManager;

/**
 * Posts the text to the user's Facebook feed.
 */
public class ComposePostActivity extends ComposeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.activity_compose_post_title);
	}

	@Override
	protected void send(String text) {
		FacebookManager.post(text, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() == null) {
					onSent(R.string.activity_compose_post_sent);
				} else {
					onSendFailed();
				}
			}
		});
	}
}
