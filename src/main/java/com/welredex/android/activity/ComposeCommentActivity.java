/*
 * Reads the target post id once in onCreate and sends the text with FacebookManager.commentPost. A
 * response without error finishes the screen through onSent with no toast; any error goes to
 * onSendFailed.
 */
package com.welredex.android.activity;

import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.welredex.android.R;
import com.welredex.android.facebook.FacebookManager;

/**
 * Comments the text on the post in the extra INTENT_COMPOSE_COMMENT_POST_ID, and returns
 * RESULT_OK once it is sent.
 */
public class ComposeCommentActivity extends ComposeActivity {

	public static final String INTENT_COMPOSE_COMMENT_POST_ID = "INTENT_COMPOSE_COMMENT_POST_ID";

	private String mPostId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.activity_compose_comment_title);
		// A missing extra leaves mPostId null, and it is passed to commentPost as is.
		mPostId = getIntent().getStringExtra(INTENT_COMPOSE_COMMENT_POST_ID);
	}

	@Override
	protected void send(String text) {
		FacebookManager.commentPost(text, mPostId, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() == null) {
					onSent(0);
				} else {
					onSendFailed();
				}
			}
		});
	}
}
