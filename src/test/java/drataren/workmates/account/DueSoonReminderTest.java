package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.google.gson.JsonObject;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.ui.SettingTimeActivity;
import drataren.workmates.setting.ui.SettingsActivity;
import drataren.workmates.setting.ui.picker.LoopView;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The due-soon task reminder schedule. */
@RunWith(RobolectricTestRunner.class)
public class DueSoonReminderTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** 11:30 PM on Saturday and Sunday is saved, shown in Settings and on the reopened screen; no day chosen saves nothing. */
    @Test
    public void dueSoonReminderScheduleIsSavedAndShown() throws Exception {
        SettingsActivity settings = AccountSteps.openSettings("alice.carter@acme.example", "Alice-2024");
        TextView schedule = settings.findViewById(R.id.txt_notification_time);
        assertEquals("09:00 AM, every Mon, Wed, Fri", schedule.getText().toString());
        Activity time = open(settings);
        // Monday, Wednesday and Friday are chosen; all three off, Save does nothing
        AppDriver.tap(time.findViewById(R.id.dayM));
        AppDriver.tap(time.findViewById(R.id.dayW));
        AppDriver.tap(time.findViewById(R.id.dayF));
        assertEquals("Save", ((TextView) time.findViewById(R.id.btnTimeSave)).getText().toString());
        AppDriver.tap(time.findViewById(R.id.btnTimeSave));
        AppDriver.follow(time, 500);
        assertFalse(time.isFinishing());
        // Saturday and Sunday, the wheels turned from 09:00 AM to 11:30 PM
        AppDriver.tap(time.findViewById(R.id.daySa));
        AppDriver.tap(time.findViewById(R.id.dayS));
        turn(time.findViewById(R.id.picker_hour), 2);
        turn(time.findViewById(R.id.picker_min), 2);
        turn(time.findViewById(R.id.picker_meridiem), 1);
        AppDriver.tap(time.findViewById(R.id.btnTimeSave));
        AppDriver.followUntil(time, a -> time.isFinishing(), 0, 60000);
        assertTrue(time.isFinishing());
        String token = AccountSteps.token("alice.carter@acme.example", "Alice-2024");
        JsonObject task = AccountSteps.call("GET", "settings", token, null).getAsJsonObject().getAsJsonObject("task");
        assertEquals("96", task.get("dueSoonRepeatedReminderRepeatedDays").getAsString());
        assertEquals("23:30:00", task.get("dueSoonReminderNotificationTime").getAsString());

        // back on Settings, and on the screen opened again: what was saved
        uncover(settings);
        AppDriver.followUntil(settings, a -> schedule.getText().toString().equals("11:30 PM, every weekend"), 0, 60000);
        assertEquals("11:30 PM, every weekend", schedule.getText().toString());
        Activity again = open(settings);
        // the wheels' rows: hours 01..12, minutes 00, 15, 30, 45, AM / PM
        assertEquals(10, ((LoopView) again.findViewById(R.id.picker_hour)).getSelectedItem());
        assertEquals(2, ((LoopView) again.findViewById(R.id.picker_min)).getSelectedItem());
        assertEquals(1, ((LoopView) again.findViewById(R.id.picker_meridiem)).getSelectedItem());
        assertEquals("S", ((TextView) again.findViewById(R.id.daySa)).getText().toString());
        assertEquals(again.getColor(android.R.color.white), ((TextView) again.findViewById(R.id.daySa)).getCurrentTextColor());
        assertEquals(again.getColor(android.R.color.white), ((TextView) again.findViewById(R.id.dayS)).getCurrentTextColor());
        assertEquals(again.getColor(R.color.text_primary_color), ((TextView) again.findViewById(R.id.dayM)).getCurrentTextColor());
    }

    /** Taps the schedule row; the host stops Settings while the schedule screen covers it. */
    private static Activity open(SettingsActivity settings) {
        AppDriver.tap(settings.findViewById(R.id.lyt_due_task));
        Activity time = AppDriver.followTo(settings, SettingTimeActivity.class);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(settings);
        host.callActivityOnStop(settings);
        return time;
    }

    /** When the screen on top closes, the host starts and resumes Settings again. */
    private static void uncover(Activity settings) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnRestart(settings);
        host.callActivityOnStart(settings);
        host.callActivityOnResume(settings);
    }

    /** Drags the wheel up by the number of rows, as a finger does. */
    private static void turn(LoopView wheel, int rows) {
        wheel.requestRectangleOnScreen(new android.graphics.Rect(0, 0, wheel.getWidth(), wheel.getHeight()), true);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, row = wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y - rows * row, 0));
    }
}
