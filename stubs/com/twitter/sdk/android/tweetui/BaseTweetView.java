// Stand-in for Twitter Kit's BaseTweetView: a plain view showing the tweet's author and text.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

/**
 * Shows only the author's name, handle and tweet text, while Twitter Kit's tweet views also show
 * the avatar, timestamp and media.
 */
public abstract class BaseTweetView extends LinearLayout {
    private final TextView authorView;
    private final TextView textView;

    BaseTweetView(Context context, Tweet tweet, int styleResId) {
        super(context, null, 0, styleResId);
        setOrientation(VERTICAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        authorView = new TextView(context);
        authorView.setTypeface(Typeface.DEFAULT_BOLD);
        textView = new TextView(context);
        addView(authorView);
        addView(textView);
        setTweet(tweet);
    }

    public void setTweet(Tweet tweet) {
        Tweet.User user = tweet != null ? tweet.user : null;
        String author = "";
        if (user != null) {
            author = user.name != null ? user.name : "";
            if (user.screenName != null) author = (author + " @" + user.screenName).trim();
        }
        authorView.setText(author);
        textView.setText(tweet != null && tweet.text != null ? tweet.text : "");
    }
}
