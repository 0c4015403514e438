/*
 * Checks how a task's video behaves, driving the app under Robolectric against the backend the
 * class rule starts. One test waits for the task's play icon, taps the thumbnail and reads the
 * video id from the intent that starts the player screen. The other opens a task from the
 * notification list while the shadowed ConnectivityManager reports no network, then restores the
 * saved network info. It broadcasts the change and waits for the task's description to appear.
 * Both tests reach their screens through the shared Screens helpers and follow the app with
 * AppDriver.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.timeline.ui.detail.YoutubeVideoActivity;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;

/** An employee watches a task's video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VideoTest {
    /**
     * As a JUnit class rule, this backend is set up once before the first test and torn down after
     * the last, so both tests see the same server.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theTrainingVideoPlaysInTheYoutubePlayer() {
        Activity detail = Screens.openTask("chloe.nguyen@acme.example", "Chloe-2024", "Watch the security training");
        // The thumbnail is tapped only after the play icon both exists and is shown, the sign that
        // the video part of the detail has been bound.
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.imgPlay) != null && a.findViewById(R.id.imgPlay).isShown(), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.videoThumbnail));
        Activity player = AppDriver.followTo(detail, YoutubeVideoActivity.class);
        // The check reads the id from the intent that started the player, not from any view, so it
        // does not depend on the player loading.
        assertEquals("sec-training", player.getIntent().getStringExtra("$video_id"));
    }

    @Test
    public void aVideoTaskOpenedOfflineLoadsOnceTheNetworkIsBack() {
        // David taps his new task's notification while the phone has no network, then it comes back
        Activity home = Screens.signIn("david.kim@acme.example", "David-2024");
        AppDriver.tap(home.findViewById(R.id.imgNotification));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        AppDriver.followUntil(home, a -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null, 0, 60000);
        // The current network info is kept so the same object can be handed back to the shadow
        // later, restoring the original online state.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Changing the shadow only changes what the manager reports, so the connectivity action is
        // broadcast for the app's receivers to react to.
        home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppDriver.follow(home, 500);
        // The first row's swipe layout is what takes the tap that opens the task; the row itself
        // is found through its view holder at position 0.
        AppDriver.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipeLayout));
        Activity detail = AppDriver.followTo(home, TaskDetailActivity.class);
        AppDriver.follow(detail, 1000);
        // Restoring the saved info and broadcasting again is the only signal the open detail
        // screen gets that the network is back.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppDriver.followToText(detail, "Ten minutes on phishing.");
        assertTrue(AppDriver.visibleTexts(detail).toString(), AppDriver.visibleTexts(detail).contains("Ten minutes on phishing."));
    }
}
