package drataren.workmates;

import android.app.Activity;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;

/** The start command's host, kept out of the normal test run: starts the backend stand-in, runs the
 *  real launcher under Robolectric, follows the app's navigation and prints where it got. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer().start(System.getProperty("backend.data", BackendServer.DEFAULT_DATA_FILE)).pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.start(ActivityStartup.class, null, 3000);
        System.out.println("Backend stand-in: " + backend.getApiRoot());
        System.out.println("Current activity: " + activity.getClass().getName());
        for (String text : AppDriver.visibleTexts(activity)) System.out.println("  " + text);
        File png = AppDriver.screenshot(activity, new File("target/start/screen.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
