/*
 * Tests the Java redux layer with CounterStore, whose state records every new total in a
 * BehaviorSubject so tests can wait for and inspect the updates in order. Add changes the state
 * directly; Fetch first runs backgroundExecutor, which returns an Observable, then adds the
 * integer it emits. Both find their store through StoreFactory, which setUp clears and registers
 * again before each test. The static rules field is returned by createDispatchingRules, so rule
 * tests set it before their first action. NoteStore checks that state is saved to disk when the
 * app's UI is hidden and is read back.
 */
package drataren.android.redux.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import drataren.android.redux.Config;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.OnCompletedEvent;
import drataren.android.redux.eventStore.OnErrorActionEvent;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.SequenceRule;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The Java redux layer: actions reach their store through its Dispatcher, the store's observable
 * emits the change, errors reach the action events, and the dispatching rules order and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class ReduxStoreTest {
    /**
     * Reset to null in setUp; rule tests assign an array here before starting any action.
     */
    static drataren.android.redux.rules.Rule[] rules;

    public static class CounterStore extends MemoryStore<CounterStore.Counter> {
        /**
         * Holds the list of totals after each add, starting empty. As a BehaviorSubject it gives
         * new subscribers and getValue the latest list even if it was emitted earlier.
         */
        final BehaviorSubject<List<Integer>> changes = BehaviorSubject.create((List<Integer>) new ArrayList<Integer>());

        public CounterStore() {
            state = new Counter();
        }

        @Override
        protected drataren.android.redux.rules.Rule[] createDispatchingRules() {
            return rules;
        }

        public class Counter extends ReadyState<int[]> {
            Counter() {
                // The model is a one-element array so add can change the total in place.
                super(new int[1]);
            }

            void add(int value) {
                model()[0] += value;
                // Copies the list before appending, so a list already emitted is never changed.
                // For example, adding 2 then 3 emits [2] and then [2, 5].
                List<Integer> list = new ArrayList<>(changes.getValue());
                list.add(model()[0]);
                changes.onNext(list);
            }
        }
    }

    static CounterStore store() {
        return StoreFactory.get(CounterStore.class);
    }

    static class Add extends ActionBase<CounterStore.Counter> {
        final int value;

        Add(int value) {
            this.value = value;
        }

        @Override
        protected StoreBase<CounterStore.Counter> getStore() {
            return store();
        }

        @Override
        protected void applyChange(CounterStore.Counter state) {
            state.add(value);
        }
    }

    static class Fetch extends ReadyStateAsyncActionBase<CounterStore.Counter, int[], Integer> {
        final Observable<Integer> source;
        /**
         * Released when backgroundExecutor runs, so a test can wait until the first fetch has
         * really started before dispatching the next.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * The total seen when background work began; -1 means it never ran. Volatile because a
         * background thread writes it and the test thread reads it.
         */
        volatile int modelSeen = -1;

        Fetch(Observable<Integer> source) {
            this.source = source;
        }

        @Override
        protected Observable<Integer> backgroundExecutor(int[] model) {
            modelSeen = model[0];
            started.countDown();
            return source;
        }

        @Override
        protected void applyChangeOnBackground(CounterStore.Counter state, Integer result) {
            state.add(result);
        }

        @Override
        protected StoreBase<CounterStore.Counter> getStore() {
            return store();
        }
    }

    @Before
    public void setUp() {
        StoreFactory.clear();
        rules = null;
        Config.register(CounterStore.class, CounterStore::new, false);
    }

    /**
     * Dispatches from a background thread, so the rules have run when this returns.
     */
    static Subscription startOffMain(final ActionBase action) throws InterruptedException {
        final Subscription[] result = new Subscription[1];
        // Runs start on a new thread and joins it, so the method returns the Subscription that
        // start gave once that call has finished.
        Thread thread = new Thread(() -> result[0] = action.start());
        thread.start();
        thread.join();
        return result[0];
    }

    static List<Integer> awaitChanges(int count) {
        // Blocks until the recorded list holds at least count totals, failing after 10 seconds.
        return store().changes.filter(list -> list.size() >= count).timeout(10, TimeUnit.SECONDS).toBlocking().first();
    }

    static ActionEvent awaitEvent(final ActionBase action, Action0 start) {
        Observable<ActionEvent> event = ActionEvent.actionLifecycle.filter(e -> e.action == action)
                .first().timeout(10, TimeUnit.SECONDS).replay().autoConnect(0);
        start.call();
        return event.toBlocking().first();
    }

    @Test
    public void actionsReachTheStoreAndItsObservable() throws Exception {
        startOffMain(new Add(2));
        final Fetch fetch = new Fetch(Observable.just(3));
        ActionEvent event = awaitEvent(fetch, fetch::start);

        assertTrue(event instanceof OnCompletedEvent);
        // Add(2) ran first, so the fetch is expected to see 2, then add 3 to reach [2, 5].
        assertEquals(2, fetch.modelSeen);
        assertEquals(5, (int) awaitChanges(2).get(1));
    }

    @Test
    public void failingActionReachesTheErrorEvent() {
        final IOException error = new IOException("offline");
        final Fetch fetch = new Fetch(Observable.<Integer>error(error));
        ActionEvent event = awaitEvent(fetch, fetch::start);

        assertTrue(event instanceof OnErrorActionEvent);
        assertSame(error, ((OnErrorActionEvent) event).error);
        // The error event must carry the very same exception object, and the store must have
        // recorded no change.
        assertTrue(store().changes.getValue().isEmpty());
    }

    @Test
    public void cancelDispatchingRuleDropsTheSecondWhileTheFirstRuns() throws Exception {
        rules = new drataren.android.redux.rules.Rule[]{new CancelDispatchingRule(Fetch.class)};
        PublishSubject<Integer> gate = PublishSubject.create();
        // gate.first() keeps the first fetch open until the test pushes a value, so it is still
        // running when the second is dispatched.
        Fetch first = new Fetch(gate.first());
        startOffMain(first);
        assertTrue(first.started.await(10, TimeUnit.SECONDS));

        Fetch second = new Fetch(Observable.just(10));
        // Under CancelDispatchingRule, the second fetch's subscription is expected to come back
        // already unsubscribed.
        assertTrue(startOffMain(second).isUnsubscribed());
        gate.onNext(1);

        assertEquals(1, (int) awaitChanges(1).get(0));
        // The pause leaves time for a second fetch to show up if it was wrongly run. One total and
        // an unreleased second.started show it never ran.
        Thread.sleep(200);
        assertEquals(1, store().changes.getValue().size());
        assertEquals(1, second.started.getCount());
    }

    @Test
    public void cancelExecutingRuleKeepsOnlyTheLatestResult() throws Exception {
        rules = new drataren.android.redux.rules.Rule[]{new CancelExecutingRule(Fetch.class)};
        final PublishSubject<Integer> gate = PublishSubject.create();
        final Fetch first = new Fetch(gate.first());
        startOffMain(first);
        assertTrue(first.started.await(10, TimeUnit.SECONDS));

        startOffMain(new Fetch(Observable.just(10)));
        // The newer fetch's 10 arrives while the first still waits. The gate then releases the
        // first, and awaitEvent waits for its lifecycle event.
        assertEquals(10, (int) awaitChanges(1).get(0));
        awaitEvent(first, () -> gate.onNext(1));

        Thread.sleep(200);
        // Still one total, so the first fetch's late result of 1 is expected to be dropped, not
        // added.
        assertEquals(1, store().changes.getValue().size());
    }

    @Test
    public void sequenceRuleMakesTheNextWaitForThePrevious() throws Exception {
        rules = new drataren.android.redux.rules.Rule[]{new SequenceRule(Fetch.class, Add.class)};
        PublishSubject<Integer> gate = PublishSubject.create();
        Fetch first = new Fetch(gate.first());
        startOffMain(first);
        assertTrue(first.started.await(10, TimeUnit.SECONDS));

        startOffMain(new Add(5));
        Thread.sleep(200);
        // Under SequenceRule, Add(5) must not apply while the fetch is still pending.
        assertTrue(store().changes.getValue().isEmpty());
        gate.onNext(1);

        List<Integer> changes = awaitChanges(2);
        assertEquals(1, (int) changes.get(0));
        // The fetch adds 1 and only then Add adds 5, giving totals [1, 6].
        assertEquals(6, (int) changes.get(1));
    }

    public static class NoteStore extends FileStoreBase<ArrayList<String>> {
        @Override
        protected Object onSave() {
            return state;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onInitState(Object savedData, Action0 onReady) {
            // Any saved object that is not an ArrayList, null included, starts an empty list;
            // onReady is called before returning.
            state = savedData instanceof ArrayList ? (ArrayList<String>) savedData : new ArrayList<String>();
            onReady.call();
        }

        @Override
        protected boolean hasChanged(Date lastChanged) {
            return true;
        }
    }

    static class AddNote extends ActionBase<ArrayList<String>> implements Serializable {
        @Override
        protected StoreBase<ArrayList<String>> getStore() {
            return StoreFactory.get(NoteStore.class);
        }

        @Override
        protected void applyChange(ArrayList<String> state) {
            state.add("note");
        }
    }

    @org.junit.Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileStoreIsSavedWhenTheAppGoesToTheBackgroundAndReadBack() throws Exception {
        // Points disk storage at the temporary folder before NoteStore is registered and first
        // fetched.
        Config.diskStorageDirectory = folder.getRoot().getPath();
        Config.register(NoteStore.class, NoteStore::new, false);
        NoteStore store = StoreFactory.get(NoteStore.class);
        new AddNote().start();
        // Polls up to 100 times at 50 ms, about 5 seconds, until the note has been applied.
        for (int i = 0; i < 100 && (store.state == null || store.state.isEmpty()); i++)
            Thread.sleep(50);
        // TRIM_MEMORY_UI_HIDDEN is the signal Android sends when the app's UI leaves the screen;
        // the test expects it to trigger the save.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        NoteStore saved = load();
        // The save may finish later, so a fresh store is loaded again and again until it holds the
        // note.
        for (int i = 0; i < 100 && saved.state.isEmpty(); i++) {
            Thread.sleep(50);
            saved = load();
        }

        assertEquals(1, saved.state.size());
        // After StoreFactory.clear(), a fresh load is expected to find no saved notes.
        StoreFactory.clear();
        assertTrue(load().state.isEmpty());
    }

    /**
     * Builds a NoteStore outside StoreFactory and waits up to 10 seconds for initState to call
     * back, so its state is what was read from disk.
     */
    static NoteStore load() throws InterruptedException {
        NoteStore loaded = new NoteStore();
        CountDownLatch ready = new CountDownLatch(1);
        loaded.initState(ready::countDown);
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        return loaded;
    }
}
