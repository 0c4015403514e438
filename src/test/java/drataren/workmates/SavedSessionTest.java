package drataren.workmates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;

/** A signed-in session is saved, and the next start of the app resumes it without signing in.
 *  The second start runs in a new sandbox (another graphics mode), so no class of the first one is
 *  shared: like a new process, it only gets the files that the first start left. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedSessionTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();
    private static final String SAVED = "test.savedAppFiles";

    @Test
    public void a_signingInSavesTheSession() throws Exception {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        assertEquals(HomeActivity.class, home.getClass());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "_STORE_/AuthenticationStore").isFile());
        Path copy = Files.createTempDirectory("saved-app-files");
        copyTree(files.toPath(), copy);
        System.setProperty(SAVED, copy.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b_nextStartResumesTheSavedSessionStraightToHome() throws Exception {
        copyTree(Path.of(System.getProperty(SAVED)), RuntimeEnvironment.getApplication().getFilesDir().toPath());
        Activity activity = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), HomeActivity.class);
        assertEquals(HomeActivity.class, activity.getClass());
        assertEquals("chloe.nguyen@acme.example", AuthenticationStore.getUser().email);
    }

    private static void copyTree(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
