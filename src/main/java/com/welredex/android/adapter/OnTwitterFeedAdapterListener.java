/*
 * Callbacks through which a Twitter feed adapter reports link clicks, favorites, retweets, and
 * Facebook or Twitter shares of a status.
 */
package com.welredex.android.adapter;

import com.welredex.android.entity.TwitterEntity;

public interface OnTwitterFeedAdapterListener {

    void onLinkClicked(String url, String title);

    void favoriteStatus(TwitterEntity status);

    void retweetStatus(TwitterEntity status);

    void facebookShare(TwitterEntity status);

    void twitterShare(TwitterEntity status);

}
