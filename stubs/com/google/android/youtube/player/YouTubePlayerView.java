// Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain view showing the id of the video it was asked to load.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextView label;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Success is reported at once, on the calling thread and on every call. The YouTube player
        // reports it later and can report failure.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            // This has no effect here. The YouTube player shows or hides its fullscreen button.
            @Override
            public void setShowFullscreenButton(boolean show) {
            }

            @Override
            public void loadVideo(String videoId) {
                if (videoId == null || videoId.isEmpty()) {
                    throw new IllegalArgumentException("no video id");
                }
                label.setText("YouTube video " + videoId);
            }
        }, false);
    }
}
