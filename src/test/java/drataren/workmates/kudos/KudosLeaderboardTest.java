package drataren.workmates.kudos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendData;
import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.KudosLeaderActivity;

/** The kudos leaderboard, from the home widget's title. */
@RunWith(RobolectricTestRunner.class)
public class KudosLeaderboardTest {
    /** Acme on the Kudos plan: its home page shows the kudos widgets. */
    @ClassRule
    public static final drataren.workmates.people.TestTenantRule backend =
            new drataren.workmates.people.TestTenantRule("\"subscriptionPlan\": \"Workmates\"", "\"subscriptionPlan\": \"Kudos\"");

    @Test
    public void leaderboardRanksTheKudosReceived() {
        // this month only Chloe has received kudos: Ben's Hero today, Alice's Star to David before the month began
        BackendData data = drataren.workmates.people.TestTenantRule.server().getData();
        synchronized (data) {
            for (JsonElement item : data.node("posts").getAsJsonArray()) {
                JsonObject post = item.getAsJsonObject();
                if (post.get("id").getAsString().equals("post-5"))
                    post.addProperty("publishedDate", Instant.now().toString());
                if (post.get("id").getAsString().equals("post-6"))
                    post.addProperty("publishedDate", Instant.now().minus(32, ChronoUnit.DAYS).toString());
            }
        }
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(home.findViewById(R.id.kudosBoardView).findViewById(R.id.titleView));
        Activity board = AppDriver.followTo(home, KudosLeaderActivity.class);
        board = AppDriver.followToText(board, "Chloe Nguyen");
        assertTrue(AppDriver.visibleTexts(board).contains("1"));
        assertFalse(AppDriver.visibleTexts(board).contains("David Kim"));
        // all time adds David's kudos from Alice
        AppDriver.tap(((ViewGroup) board.findViewById(R.id.tabView)).getChildAt(1));
        AppDriver.followToText(board, "David Kim");
    }
}
