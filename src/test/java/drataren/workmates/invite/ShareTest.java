package drataren.workmates.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** More > Share offers the app's link to the share sheet; the app the user picks is logged. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theAppIsSharedThroughTheShareSheet() throws Exception {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> a.findViewById(R.id.shareView) != null && a.findViewById(R.id.shareView).isShown(), 0, 60000);
        AppDriver.followUntil(home, a -> false, 0, 3000);
        int metrics = BackendRule.server().getData().metricCount();
        AppDriver.tap(home.findViewById(R.id.shareView));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // the app's store link, as UIHelper.openPlayStore builds it for this package
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));

        // the share sheet (the host, Android 15 here) tells the app which app the user picked
        IntentSender picked = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        picked.sendIntent(home, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.mail", "com.example.mail.Compose")), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // the share request and the pick are both logged with the stand-in
        AppDriver.followUntil(home, a -> BackendRule.server().getData().metricCount() >= metrics + 2, 0, 60000);
        assertTrue(BackendRule.server().getData().metricCount() >= metrics + 2);
    }
}
