/*
 * Runs the Kotlin store layer under Robolectric against a CountStore whose state is a single count
 * saved as JSON into a temporary folder. Actions go through start and the Dispatcher. Tests wait
 * either for an action's ActionEvent or for the store state to reach a given count. Each test
 * starts from a cleared StoreFactory with CountStore registered and a fresh folder, so stores and
 * saved files do not carry over between tests.
 */
package drataren.android.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import drataren.android.framework.StoreConfig;
import drataren.android.framework.database.action.ActionBase;
import drataren.android.framework.database.action.ActionEvent;
import drataren.android.framework.database.action.StateAsyncAction;
import drataren.android.framework.database.store.IJsonState;
import drataren.android.framework.database.store.JsonStore;
import drataren.android.framework.database.store.StoreBase;
import drataren.android.framework.database.store.StoreFactory;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The Kotlin store layer: the Dispatcher runs sync and async actions against a JsonStore, whose
 * state is saved in StoreConfig's folder and read back; StoreFactory registers, gets and clears.
 */
@RunWith(RobolectricTestRunner.class)
public class KotlinStoreTest {
    public static class CountState implements IJsonState {
        public int count;

        public CountState(int count) {
            this.count = count;
        }
    }

    public static class CountStore extends JsonStore<CountState> {
        @Override
        protected CountState newState() {
            // A fresh store starts at count 0, which the failure and clear tests rely on.
            return new CountState(0);
        }

        @Override
        protected Class<CountState> jsonClass() {
            return CountState.class;
        }
    }

    static StoreBase<CountState> store() {
        return StoreFactory.INSTANCE.getStore(CountStore.class);
    }

    static class SetCount extends ActionBase<CountState> {
        @Override
        protected StoreBase<CountState> getStore() {
            return store();
        }

        @Override
        public CountState applyChanged(CountState state) {
            // Ignores the incoming state and always sets 10.
            return new CountState(10);
        }
    }

    static class AddRemote extends StateAsyncAction<CountState, Integer> {
        final Observable<Integer> remote;

        AddRemote(Observable<Integer> remote) {
            this.remote = remote;
        }

        @Override
        protected StoreBase<CountState> getStore() {
            return store();
        }

        @Override
        public Observable<Integer> executeAsync(CountState state) {
            // Adds the remote value to the count seen when the action runs: 5 on a count of 10
            // gives 15.
            return remote.map(value -> value + state.count);
        }

        @Override
        protected CountState applyAsyncChanged(CountState state, Integer result) {
            // The state becomes the computed sum; an error from executeAsync leaves it unchanged,
            // as the failure test shows.
            return new CountState(result);
        }
    }

    static class SequencedAdd extends AddRemote {
        SequencedAdd(Observable<Integer> remote) {
            super(remote);
        }

        @Override
        public boolean sequence(ActionBase<?> action) {
            // Returning true for any other SequencedAdd makes a later one wait on an earlier one
            // that is still running.
            return action instanceof SequencedAdd;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Points the store layer at this test's temporary folder before any store is created, then
        // drops stores left by earlier tests.
        StoreConfig.INSTANCE.setStoreDir(folder.getRoot().getPath());
        StoreFactory.INSTANCE.clear();
        StoreFactory.INSTANCE.register(CountStore.class, CountStore::new, false);
    }

    static CountState awaitCount(StoreBase<CountState> store, int count) {
        // Blocks until a state with the wanted count is emitted, failing with a timeout after 10
        // s.
        return store.obsState().filter(s -> s.count == count).timeout(10, TimeUnit.SECONDS).blockingFirst();
    }

    static ActionEvent awaitEvent(ActionBase<?> action) {
        // replay with autoConnect(0) subscribes before start, so an event dispatched before
        // blockingFirst is called is still caught.
        Observable<ActionEvent> event = Dispatcher.Companion.getObsAction().filter(e -> e.getAction() == action)
                .firstOrError().toObservable().replay().autoConnect(0);
        action.start();
        return event.timeout(10, TimeUnit.SECONDS).blockingFirst();
    }

    @Test
    public void actionsChangeTheStateWhichIsSavedAndReadBack() {
        assertNull(awaitEvent(new SetCount()).getThrowable());
        awaitCount(store(), 10);
        assertNull(awaitEvent(new AddRemote(Observable.just(5))).getThrowable());
        awaitCount(store(), 15);

        // The saved file is named after the store class.
        assertTrue(new File(folder.getRoot(), CountStore.class.getName()).exists());
        // A new CountStore reads the saved 15 back from disk.
        assertEquals(15, awaitCount(new CountStore(), 15).count);
    }

    @Test
    public void listenersOfASucceededAsyncActionReadItsResultInTheState() {
        awaitEvent(new SetCount());
        awaitCount(store(), 10);
        AddRemote add = new AddRemote(Observable.just(5));
        // The count is read at the moment the action's event arrives, which proves the state
        // already holds 15 by then.
        Observable<Integer> seen = Dispatcher.Companion.getObsAction().filter(e -> e.getAction() == add)
                .map(e -> store().obsState().blockingFirst().count).firstOrError().toObservable().replay().autoConnect(0);
        add.start();
        assertEquals(15, (int) seen.timeout(10, TimeUnit.SECONDS).blockingFirst());
    }

    @Test
    public void anAsyncActionEndingWithoutAResultReleasesTheActionWaitingOnIt() throws Exception {
        PublishSubject<Integer> nothing = PublishSubject.create();
        new SequencedAdd(nothing).start();
        new SequencedAdd(Observable.just(5)).start();
        // Waits up to about 5 s until the Dispatcher holds both actions, so the second is queued
        // behind the first before the first completes.
        for (int i = 0; i < 100 && Dispatcher.Companion.getINSTANCE().getActions().size() < 2; i++)
            Thread.sleep(50);
        nothing.onComplete();
        // Completing with no value releases the second add, which computes 5 + 0 = 5 on the
        // untouched count.
        assertEquals(5, awaitCount(store(), 5).count);
    }

    @Test
    public void failingAsyncActionReportsItsErrorAndKeepsTheState() {
        IOException error = new IOException("offline");
        // The event carries the very same exception instance.
        assertSame(error, awaitEvent(new AddRemote(Observable.error(error))).getThrowable());
        assertEquals(0, store().obsState().timeout(10, TimeUnit.SECONDS).blockingFirst().count);
    }

    @Test
    public void storeFactoryGivesOneStoreUntilCleared() {
        StoreBase<CountState> first = store();
        assertSame(first, store());
        awaitEvent(new SetCount());
        awaitCount(first, 10);

        StoreFactory.INSTANCE.clear();
        assertNotSame(first, store());
        // The new store starts at 0 even though the earlier one reached 10.
        assertEquals(0, store().obsState().timeout(10, TimeUnit.SECONDS).blockingFirst().count);
    }
}
