/*
 * Callbacks through which a Facebook feed adapter reports link clicks, likes, and Facebook or
 * Twitter shares of a post.
 */
package com.welredex.android.adapter;

import com.welredex.android.facebook.entity.FacebookPost;

public interface OnFacebookFeedAdapterListener {

    void onLinkClicked(String url, String title);

    void likeStatus(FacebookPost status);

    void facebookShare(FacebookPost status);

    void twitterShare(FacebookPost status);

}
