/*
 * Requests the indeterminate progress feature and creates one pull-to-refresh attacher for the
 * activity. It adds CommentsFragment only on first creation. getPullToRefreshAttacher returns that
 * attacher, which stays null until onCreate has run.
 */
package com.welredex.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

import com.welredex.android.R;
import com.welredex.android.fragment.CommentsFragment;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Hosts CommentsFragment for the post in the extra CommentsFragment.INTENT_COMMENT_ID, and owns
 * its pull-to-refresh.
 */
public class CommentsActivity extends ActionBarActivity {

	private PullToRefreshAttacher mPullToRefreshAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle(R.string.activity_comments_title);

		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommentsFragment()).commit();
		}
	}

	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}
}
