package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** J136: More > Share hands the app's link to the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void shareOpensTheShareSheetWithTheLink() {
        Activity home = AppDriver.signIn("ben.ortiz@acme.example", "Ben-2024");
        home.findViewById(R.id.moreView).performClick();
        AppDriver.followUntil(home, a -> a.findViewById(R.id.shareView) != null && a.findViewById(R.id.shareView).isShown(), 0, 60000);
        home.findViewById(R.id.shareView).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
