/*
 * Plays one post video full screen. startActivity passes the video resource id, and
 * onCreateContentView builds a black FrameLayout holding a centered VideoView. It then attaches a
 * MediaController and starts streaming from the URL that WebApiUrl builds for that id.
 */
package drataren.workmates.social.timeline.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.activity.ProcessActivity;

/**
 * Plays a video attached to a post, streamed from the resource server.
 */
public class VideoActivity extends ProcessActivity {
    private static final String VIDEO_ID = "$videoId";

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        // Full width, with the height wrapped to the video and centered vertically on the black
        // background.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        // Anchoring the controller to the video view makes the playback controls appear over it.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(WebApiUrl.getVideoResourceUrl(getIntent().getStringExtra(VIDEO_ID))));
        // start is called right after the URI is set; VideoView begins playback once the stream is
        // prepared.
        videoView.start();
    }

    public static void startActivity(Context context, String videoResourceId) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(VIDEO_ID, videoResourceId);
        context.startActivity(intent);
    }
}
