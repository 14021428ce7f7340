/*
 * Callback contract for TwitterManager.updateTwitterStatus. A failure carries no detail of its
 * cause.
 */
package com.welredex.android.twitter;

import twitter4j.Status;

/**
 * Result of a status update, called on the main thread.
 */
public interface TwitterManagerStatusListener {

	void onStatusUpdateSuccess(Status status);

	void onStatusUpdateFailure();

}
