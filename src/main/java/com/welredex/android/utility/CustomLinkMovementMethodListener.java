/*
 * Declares a single callback that receives a clicked link as a string.
 */
package com.welredex.android.utility;

public interface CustomLinkMovementMethodListener {
    public void onLinkClicked(String link);
}
