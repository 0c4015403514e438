/*
 * Checks FileHelper's static save, load and delete with serializing executors, RxFile's observable
 * save and load, and stream copies with progress and cancellation, all inside a temporary folder.
 */
package drataren.android.storage.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import drataren.android.storage.file.executor.DeserializeReadExecutor;
import drataren.android.storage.file.executor.SerializeWriteExecutor;

/**
 * Files are written, read back and deleted; a cancelled save writes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void objectsAreWrittenReadBackAndDeleted() throws Throwable {
        // The "store" subfolder does not exist yet, so save is expected to create it.
        String dir = new File(folder.getRoot(), "store").getPath();
        ArrayList<String> data = new ArrayList<>(Arrays.asList("a", "b"));
        FileHelper.save(dir, "list", data, new SerializeWriteExecutor<ArrayList<String>>(), null);
        assertEquals(data, FileHelper.load(dir, "list", new DeserializeReadExecutor<ArrayList<String>>()));

        RxFile file = new RxFile(dir, "rx");
        file.obsSave(data).toBlocking().first();
        assertEquals(data, file.obsLoad(null).toBlocking().first());

        FileHelper.delete(dir);
        assertFalse(new File(dir).exists());
        // Once the folder is gone, load is expected to return null rather than throw, and obsLoad
        // to emit the default it was given.
        assertNull(FileHelper.load(dir, "list", new DeserializeReadExecutor<Object>()));
        assertEquals("none", file.obsLoad("none").toBlocking().first());
    }

    @Test
    public void streamsAreCopiedWithProgressUnlessCancelled() throws Throwable {
        String dir = folder.getRoot().getPath();
        List<Integer> progress = new ArrayList<>();
        // Copies 20000 zero bytes. The last progress value is expected to equal the full size, so
        // progress is a running total.
        File file = FileHelper.save(dir, "s", new ByteArrayInputStream(new byte[20000]), null, progress::add);
        assertEquals(20000, file.length());
        assertEquals(20000, (int) progress.get(progress.size() - 1));

        Cancellation cancellation = new Cancellation();
        cancellation.isCancel = true;
        // A cancellation set before the copy starts makes save return null.
        assertNull(FileHelper.save(dir, "c", new ByteArrayInputStream(new byte[10]), cancellation));
    }
}
