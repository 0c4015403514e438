/*
 * Checks that a directory row's presence icon follows PubNub presence for the person in that row.
 * It sends heartbeat and leave requests for emp-4 straight to the PubNub origin named by the
 * pubnub.origin system property. After each request it waits for the row's drawable to switch. The
 * dot helper finds the row by its shown name and reads which resource its presence image came
 * from. The pubnub helper sends a GET and requires status 200.
 */
package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** The directory's online dot follows who is present on the company's PubNub presence channel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OnlineDotTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void davidShowsOnlineWhilePresentAndOfflineOnceHeLeaves() throws Exception {
        Activity home = People.openDirectory("alice.carter@acme.example", "Alice-2024");
        assertEquals(R.drawable.status_offline, dot(home, "David Kim"));
        // David's phone joins the presence channel as the PubNub client does, then leaves it
        String channel = "v2/presence/sub-key/YOUR_PUBNUB_SUBSCRIBE_KEY/channel/Online-"
                + BackendRule.server().getData().company().get("id").getAsString();
        // heartbeat=300 keeps emp-4 present for 300 seconds, far longer than the 60 000 ms wait.
        pubnub(channel + "/heartbeat?uuid=emp-4&heartbeat=300");
        AppDriver.followUntil(home, a -> dot(a, "David Kim") == R.drawable.status_online, 0, 60000);
        assertEquals(R.drawable.status_online, dot(home, "David Kim"));
        // A different employee stays offline, so the dot follows each person's uuid and not a
        // shared state.
        assertEquals(R.drawable.status_offline, dot(home, "Ben Ortiz"));
        pubnub(channel + "/leave?uuid=emp-4");
        AppDriver.followUntil(home, a -> dot(a, "David Kim") == R.drawable.status_offline, 0, 60000);
        assertEquals(R.drawable.status_offline, dot(home, "David Kim"));
    }

    /** The drawable that the row of the person with that name shows as its online dot. */
    private static int dot(Activity home, String name) {
        View row = People.findText(home.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        // The row is the RecyclerView's direct child that holds the name; its presence image's
        // resource id is the value compared.
        return shadowOf(((ImageView) row.findViewById(R.id.imgPresence)).getDrawable()).getCreatedFromResId();
    }

    private static void pubnub(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + System.getProperty("pubnub.origin") + "/" + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        // Only the status matters; the body is not read, and closing the stream releases the
        // connection.
        connection.getInputStream().close();
    }
}
