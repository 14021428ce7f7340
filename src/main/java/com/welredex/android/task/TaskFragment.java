/*
 * Fragment base that gives subclasses runTaskCallback and replays the callbacks held while it had
 * no activity or view.
 */
package com.welredex.android.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment whose asynchronous results come back through runTaskCallback, which runs them on the
 * main thread once the fragment can show them (see TaskCallbacks).
 */
public class TaskFragment extends Fragment {

	private final TaskCallbacks mTaskCallbacks = new TaskCallbacks(this);

	public void runTaskCallback(Runnable runnable) {
		mTaskCallbacks.run(runnable);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The flush comes after super, so held callbacks run once the new activity and view are in
		// place.
		mTaskCallbacks.flush();
	}
}
