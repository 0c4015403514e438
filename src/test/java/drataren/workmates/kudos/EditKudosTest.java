package drataren.workmates.kudos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.GiveKudosActivity;

/** J064: edit my kudos post from its menu in the feed. */
@RunWith(RobolectricTestRunner.class)
public class EditKudosTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    private static final String MESSAGE = "For chasing down the crash before the release.";

    @Test
    public void theNewMessageReplacesTheOld() {
        Activity home = AppDriver.signIn("ben.ortiz@acme.example", "Ben-2024");
        home.findViewById(R.id.feedView).performClick();
        AppDriver.followUntil(home, a -> card(a) != null, 0, 60000);
        card(home).findViewById(R.id.imgAction).performClick();
        AppDriver.follow(home, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.editView).performClick();
        Activity edit = AppDriver.followTo(home, GiveKudosActivity.class);
        ((EditText) edit.findViewById(R.id.edtKudosMessage)).setText("For chasing down the crash before release 4.2.");
        edit.findViewById(R.id.btnGiveKudos).performClick();
        AppDriver.followUntil(edit, a -> !MESSAGE.equals(post5().get("content").getAsString()), 0, 60000);
        assertEquals("For chasing down the crash before release 4.2.", post5().get("content").getAsString());
        assertEquals("badge-hero", post5().getAsJsonObject("badge").get("id").getAsString());
    }

    /** The feed card of Ben's kudos post, scrolled into view. */
    private static View card(Activity activity) {
        RecyclerView list = list(activity.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppDriver.follow(activity, 50);
            for (int j = 0; j < list.getChildCount(); j++)
                if (AppDriver.visibleTexts(list.getChildAt(j)).contains(MESSAGE)) return list.getChildAt(j);
        }
        return null;
    }

    private static RecyclerView list(View view) {
        if (!view.isShown()) return null;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof drataren.workmates.kotlin.feed.ui.FeedAdapter) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static com.google.gson.JsonObject post5() {
        for (JsonElement post : BackendRule.server().getData().get("posts").getAsJsonArray())
            if ("post-5".equals(post.getAsJsonObject().get("id").getAsString())) return post.getAsJsonObject();
        return null;
    }
}
