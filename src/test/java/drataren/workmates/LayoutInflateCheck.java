package drataren.workmates;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflateCheck {
    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        LayoutInflater inf = LayoutInflater.from(a);
        int ok = 0, bad = 0;
        for (Field f : R.layout.class.getFields()) {
            try { inf.inflate(f.getInt(null), new FrameLayout(a), false); ok++; }
            catch (Throwable t) { bad++; Throwable c = t; while (c.getCause() != null) c = c.getCause();
                System.out.println("LAYOUTFAIL " + f.getName() + ": " + c); for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("drataren")) { System.out.println("   at " + e); } }
        }
        System.out.println("LAYOUTS ok=" + ok + " bad=" + bad);
    }
}
