package drataren.workmates.task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.timeline.ui.detail.YoutubeVideoActivity;

/** J095: an employee watches a task's video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VideoTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theTrainingVideoPlaysInTheYoutubePlayer() {
        Activity detail = Screens.openTask("chloe.nguyen@acme.example", "Chloe-2024", "Watch the security training");
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.imgPlay) != null && a.findViewById(R.id.imgPlay).isShown(), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.videoThumbnail));
        Activity player = AppDriver.followTo(detail, YoutubeVideoActivity.class);
        assertEquals("sec-training", player.getIntent().getStringExtra("$video_id"));
    }
}
