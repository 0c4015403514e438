// Stand-in for Twitter Kit's CompactTweetView: the compact form of the plain tweet view.
package com.twitter.sdk.android.tweetui;

import android.content.Context;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends BaseTweetView {
    public CompactTweetView(Context context, Tweet tweet, int styleResId) {
        super(context, tweet, styleResId);
    }
}
