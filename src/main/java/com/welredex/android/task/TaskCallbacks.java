/*
 * Runs or holds callbacks for one fragment, depending on whether the fragment can show them. run
 * first moves to the main thread. It then runs the callback at once if the fragment has both an
 * activity and a view, and otherwise adds it to mPendingCallbacks. flush later replays that queue
 * through run.
 */
package com.welredex.android.task;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The callbacks of one TaskFragment or TaskListFragment: each runs on the main thread while the
 * fragment is attached to an activity and has its view, and one that arrives while it is not (a
 * retained fragment between two activities) is kept until flush.
 */
final class TaskCallbacks {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Runnable> mPendingCallbacks = new ArrayList<Runnable>();
	private final Fragment mFragment;

	TaskCallbacks(Fragment fragment) {
		mFragment = fragment;
	}

	void run(final Runnable runnable) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Re-entering run on the main thread checks the fragment's state when the post
					// executes, not when it was posted.
					TaskCallbacks.this.run(runnable);
				}
			});
		} else if (mFragment.getActivity() != null && mFragment.getView() != null) {
			runnable.run();
		} else {
			mPendingCallbacks.add(runnable);
		}
	}

	/**
	 * Posted, so that the kept callbacks run after the fragment has set up its views.
	 */
	void flush() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The queue is copied and cleared before replaying, because a callback that still
				// cannot run is added back to mPendingCallbacks during the loop.
				List<Runnable> callbacks = new ArrayList<Runnable>(mPendingCallbacks);
				mPendingCallbacks.clear();
				for (Runnable runnable : callbacks) {
					TaskCallbacks.this.run(runnable);
				}
			}
		});
	}
}
