/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshAttacher, written for this project because
 * no served version of that library has the API the app calls. A downward pull that starts while
 * a refreshable view is scrolled to its top starts a refresh: the listener's onRefreshStarted is
 * called and a progress bar shows across the top of the activity until setRefreshComplete.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.WeakHashMap;

public class PullToRefreshAttacher {

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private static final WeakHashMap<Activity, PullToRefreshAttacher> ATTACHERS = new WeakHashMap<Activity, PullToRefreshAttacher>();

	private final Activity mActivity;
	private final int mPullDistance;
	private ProgressBar mHeaderProgress;
	private boolean mRefreshing;
	private float mPullStartY = Float.NaN;

	/**
	 * One attacher per activity.
	 */
	public static PullToRefreshAttacher get(Activity activity) {
		PullToRefreshAttacher attacher = ATTACHERS.get(activity);
		if (attacher == null) {
			attacher = new PullToRefreshAttacher(activity);
			ATTACHERS.put(activity, attacher);
		}
		return attacher;
	}

	private PullToRefreshAttacher(Activity activity) {
		mActivity = activity;
		// A pull counts once it passes three touch slops, and nothing shows while pulling; the
		// library draws a header over the action bar that fills as the user pulls.
		mPullDistance = ViewConfiguration.get(activity).getScaledTouchSlop() * 3;
	}

	/**
	 * Watches the view's touches for a pull; a pull on it calls this listener.
	 */
	public void addRefreshableView(final View view, final OnRefreshListener listener) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(v, event, listener);
				return false;
			}
		});
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setRefreshComplete() {
		mRefreshing = false;
		if (mHeaderProgress != null) {
			mHeaderProgress.setVisibility(View.GONE);
		}
	}

	void onTouchEvent(View view, MotionEvent event, OnRefreshListener listener) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPullStartY = isScrolledToTop(view) ? event.getY() : Float.NaN;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && !Float.isNaN(mPullStartY) && event.getY() - mPullStartY > mPullDistance) {
				mPullStartY = Float.NaN;
				startRefresh(view, listener);
			}
			break;
		default:
			mPullStartY = Float.NaN;
			break;
		}
	}

	private void startRefresh(View view, OnRefreshListener listener) {
		mRefreshing = true;
		if (mHeaderProgress == null) {
			ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
			// A plain indeterminate bar at the top of the content view replaces the library's
			// header view and its text.
			mHeaderProgress = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
			mHeaderProgress.setIndeterminate(true);
			content.addView(mHeaderProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		mHeaderProgress.setVisibility(View.VISIBLE);
		listener.onRefreshStarted(view);
	}

	/**
	 * A list is at its top when its first row is fully shown; a layout looks at its list, if it
	 * holds one.
	 */
	private static boolean isScrolledToTop(View view) {
		if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) instanceof AbsListView) {
					return isScrolledToTop(group.getChildAt(i));
				}
			}
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			return list.getFirstVisiblePosition() == 0
					&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return view.getScrollY() <= 0;
	}
}
