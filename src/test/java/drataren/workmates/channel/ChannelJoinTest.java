package drataren.workmates.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** David joins Engineering from its row in Discover and reads its posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChannelJoinTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void joinAnOpenChannelAndReadItsPosts() throws Exception {
        Activity channels = ChannelSteps.openChannels("david.kim@acme.example", "David-2024");
        ChannelSteps.tab(channels, R.id.indGroup, 1);
        // the Discover row's own Join
        View row = ChannelSteps.row(channels, "Engineering");
        assertFalse(row.findViewById(R.id.txtRequestJoin).isShown());
        AppDriver.tap(row.findViewById(R.id.txtJoin));
        // Engineering is one of David's channels now
        ChannelSteps.tab(channels, R.id.indGroup, 0);
        Activity detail = ChannelSteps.openRow(channels, "Engineering");
        // the channel's Feed tab shows the posts it had before David joined, and offers no joining
        AppDriver.followToText(detail, "Code freeze starts Monday.");
        assertTrue(AppDriver.visibleTexts(detail).contains("Code freeze starts Monday."));
        assertFalse(ChannelSteps.shown(detail, R.id.joinGroupView));
        // the channel's admin sees David among its members
        AppDriver.waitForStandIn(detail, () -> StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-eng").getAsJsonObject().getAsJsonArray("memberList").toString().contains("\"emp-4\""));
        JsonObject group = StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-eng").getAsJsonObject();
        assertEquals(3, group.get("numberOfMembers").getAsInt());
        assertTrue(group.getAsJsonArray("memberList").toString().contains("\"emp-4\""));
    }
}
