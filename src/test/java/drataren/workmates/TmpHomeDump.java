package drataren.workmates;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpHomeDump {
    @ClassRule public static final BackendRule backend = new BackendRule();
    static void tree(View v, String ind) {
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        System.out.println("TREE " + ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " lr=" + v.isLayoutRequested() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test public void dump() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        home = AppDriver.follow(home, 3000);
        System.out.println("DUMP " + home.getClass().getName() + " " + AppDriver.visibleTexts(home));
        tree(home.getWindow().getDecorView(), "");
        AppDriver.screenshot(home, new File("/tmp/home.png"));
    }
}
