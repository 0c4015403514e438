/*
 * Checks that QueueTask runs its items one after another. Each Item waits its delay on the io
 * scheduler, logs its name and emits it, or throws if named "fails". The test collects the first
 * five TaskResults from onResult and compares them, and the log, with the order the items were
 * added.
 */
package drataren.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import drataren.android.utils.queueTask.QueueTask;
import drataren.android.utils.queueTask.TaskItem;
import drataren.android.utils.queueTask.TaskResult;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Items run one at a time in the order added, even when an earlier one is slower or fails.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueTaskTest {
    static class Item extends TaskItem {
        final String name;
        final long delay;
        final List<String> log;

        Item(String name, long delay, List<String> log) {
            this.name = name;
            this.delay = delay;
            this.log = log;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> Observable<T> execute() {
            // The timer runs the work on io threads, so without the queue's ordering the 0 ms item
            // would log before the 150 ms one.
            return (Observable<T>) Observable.timer(delay, TimeUnit.MILLISECONDS, Schedulers.io()).map(tick -> {
                log.add(name);
                if (name.equals("fails"))
                    throw new IllegalStateException(name);
                return name;
            });
        }
    }

    @Test
    public void itemsRunInOrderAndAnErrorDoesNotStopTheQueue() {
        // A CopyOnWriteArrayList because items log from io threads while the test thread reads the
        // list.
        List<String> log = new CopyOnWriteArrayList<>();
        QueueTask<Item> queue = new QueueTask<>();
        // replay().autoConnect(0) subscribes before any add, so results emitted right away are
        // kept.
        Observable<List<TaskResult<Item>>> results = queue.onResult().take(5).toList().replay().autoConnect(0);

        queue.add(new Item("slow", 150, log));
        queue.add(new Item("fails", 50, log));
        queue.add(new Item("fast", 0, log));

        List<TaskResult<Item>> list = results.timeout(10, TimeUnit.SECONDS).toBlocking().first();
        // Despite delays of 150, 50 and 0 ms, the log is expected in the order the items were
        // added.
        assertEquals(Arrays.asList("slow", "fails", "fast"), log);
        // Expected results: slow's NEXT, slow's COMPLETED, the ERROR from "fails", then fast's
        // NEXT carrying "fast". take(5) also takes a fifth result, which is not checked.
        assertEquals(TaskResult.Type.NEXT, list.get(0).type);
        assertEquals(TaskResult.Type.COMPLETED, list.get(1).type);
        assertEquals(TaskResult.Type.ERROR, list.get(2).type);
        assertEquals("fast", list.get(3).value);
    }
}
