/*
 * Plays one YouTube video in a dedicated screen. startActivity puts the video id into the intent
 * under VIDEO_ID and opens the screen with a shared-element transition from the tapped view.
 * onCreate reads the id back, blacks out the status bar, and initializes the player view with a
 * key from string resources. The video loads only after the player reports successful
 * initialization. Initialization or load failures are shown as long toasts, and the screen stays
 * open.
 */
package drataren.workmates.social.timeline.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class YoutubeVideoActivity extends YouTubeBaseActivity {
    /**
     * This is the intent extra key written by startActivity and read in onCreate, so both must use
     * this constant.
     */
    private static final String VIDEO_ID = "$video_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_video_activity);
        // The id is null if the screen was started without the extra. It is captured by the
        // listener below and used only once the player is ready.
        String videoId = getIntent().getStringExtra(VIDEO_ID);

        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.black));
        YouTubePlayerView playerView = (YouTubePlayerView)findViewById(R.id.videoView);
        playerView.initialize(getResources().getString(R.string.google_maps_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // The player's own fullscreen button is hidden.
                player.setShowFullscreenButton(false);
                // Any exception from loadVideo is caught and shown as a toast instead of ending
                // the activity.
                try {
                    player.loadVideo(videoId);
                } catch (Exception er) {
                    Toast.makeText(YoutubeVideoActivity.this, "Error happen when loading video", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                Toast.makeText(YoutubeVideoActivity.this, "Can't load youtube video.\n", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void startActivity(Context context, String youtubeId, View fromView) {
        Intent intent = new Intent(context, YoutubeVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VIDEO_ID, youtubeId);

        // context must be an Activity, or this cast throws ClassCastException. fromView is paired
        // with the transition name string, so that view animates into the new screen.
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)context , fromView,
                        context.getResources().getString(R.string.video_transition));
        context.startActivity(intent, options.toBundle());
    }
}
