/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout, written for this project because no
 * served version of that library has it: a FrameLayout whose pulls, seen before its children
 * handle them, go to the PullToRefreshAttacher it was given.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

	private PullToRefreshAttacher mAttacher;
	private PullToRefreshAttacher.OnRefreshListener mListener;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullToRefreshAttacher(PullToRefreshAttacher attacher, PullToRefreshAttacher.OnRefreshListener listener) {
		mAttacher = attacher;
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mAttacher != null) {
			mAttacher.onTouchEvent(this, event, mListener);
		}
		return super.dispatchTouchEvent(event);
	}
}
