/*
 * Declares one public string constant, readable without an instance.
 */
package com.welredex.android.utility;

public class FlurryKeyUtility {
    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
}
