/*
 * Enumerates four view states: content, progress, offline and empty.
 */
package com.welredex.android.utility;

public enum ViewState {
    CONTENT,
    PROGRESS,
    OFFLINE,
    EMPTY
}
