package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.google.gson.JsonObject;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.ui.SettingTimeActivity;
import drataren.workmates.setting.ui.SettingsActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J121: the due-soon task reminder schedule. */
@RunWith(RobolectricTestRunner.class)
public class DueSoonReminderTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** J121: the due-soon reminder days; no day chosen saves nothing. */
    @Test
    public void dueSoonReminderDaysAreSaved() throws Exception {
        SettingsActivity settings = AccountSteps.openSettings("alice.carter@acme.example", "Alice-2024");
        TextView schedule = settings.findViewById(R.id.txt_notification_time);
        assertTrue(schedule.getText().toString(), schedule.getText().toString().endsWith(":00 AM, every Mon, Wed, Fri"));
        settings.findViewById(R.id.lyt_due_task).performClick();
        Activity time = AppDriver.followTo(settings, SettingTimeActivity.class);
        // Monday, Wednesday and Friday are chosen; all three off, Save does nothing
        time.findViewById(R.id.dayM).performClick();
        time.findViewById(R.id.dayW).performClick();
        time.findViewById(R.id.dayF).performClick();
        time.findViewById(R.id.btnTimeSave).performClick();
        AppDriver.follow(time, 500);
        assertFalse(time.isFinishing());
        // Tuesday and Thursday
        time.findViewById(R.id.dayT).performClick();
        time.findViewById(R.id.dayTh).performClick();
        time.findViewById(R.id.btnTimeSave).performClick();
        AppDriver.followUntil(time, a -> time.isFinishing(), 0, 60000);
        assertTrue(time.isFinishing());
        String token = AccountSteps.token("alice.carter@acme.example", "Alice-2024");
        JsonObject task = AccountSteps.call("GET", "settings", token, null).getAsJsonObject().getAsJsonObject("task");
        assertEquals("10", task.get("dueSoonRepeatedReminderRepeatedDays").getAsString());
        assertEquals("9:00:00", task.get("dueSoonReminderNotificationTime").getAsString());
    }
}
