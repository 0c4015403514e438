/*
 * Drives ActivityBase under Robolectric in three ways. A TestActivity feeds one SubscriptionInfo
 * from a PublishSubject and records what arrives across start, stop and restart. Two pending
 * startActivityForResult calls must each receive only the result for their own intent. A DataView
 * whose sync action fails must report the error through onActionExecuted. The main looper is idled
 * after each push so that posted work actually runs before the assertions.
 */
package drataren.android.common.infrastructure.lifeCycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.Config;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.MemoryStore;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * An activity's SubscriptionInfo items listen from start to stop, and hand values to the main
 * thread; a DataView syncs on subscribe and hears how its action ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {
    /**
     * Test double whose only subscriber is wired to source; seen records each delivered value in
     * order.
     */
    public static class TestActivity extends ActivityBase {
        final PublishSubject<String> source = PublishSubject.create();
        final List<String> seen = new ArrayList<>();

        @Override
        protected SubscriptionInfo[] setupSubscribers() {
            return new SubscriptionInfo[]{new SubscriptionInfo<String>() {
                @Override
                protected Observable<String> createDataSource() {
                    return source;
                }

                @Override
                protected void onDataChanging(String data) {
                    seen.add(data);
                }
            }};
        }
    }

    @Test
    public void subscribersListenBetweenStartAndStop() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).create();
        TestActivity activity = controller.get();
        // After create alone, nothing is subscribed yet.
        assertFalse(activity.source.hasObservers());

        controller.start().resume();
        assertTrue(activity.source.hasObservers());
        activity.source.onNext("first");
        // Idling the main looper runs the posted delivery; without it, seen would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.seen.size());

        controller.pause().stop();
        assertFalse(activity.source.hasObservers());
        // A value pushed while stopped has no listener and is lost, so the count stays at 1.
        activity.source.onNext("after stop");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.seen.size());

        // Starting again subscribes anew, so each start pairs with a fresh subscription.
        controller.start();
        assertTrue(activity.source.hasObservers());
    }

    @Test
    public void eachActivityStartedForAResultHearsItsOwnResult() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        Intent pickPhoto = new Intent("pick.photo");
        Intent pickFile = new Intent("pick.file");
        List<Intent> photos = new ArrayList<>();
        List<Intent> files = new ArrayList<>();
        // Both requests are pending at once, which is what makes the routing of results
        // observable.
        activity.startActivityForResult(pickPhoto).subscribe(result -> photos.add(result.getResultData()));
        activity.startActivityForResult(pickFile).subscribe(result -> files.add(result.getResultData()));

        Intent photo = new Intent().putExtra("name", "photo.png");
        // Only the photo request is answered, so the file subscriber must stay empty.
        shadowOf(activity).receiveResult(pickPhoto, Activity.RESULT_OK, photo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(photo), photos);
        assertTrue(files.isEmpty());
    }

    public static class EmptyStore extends MemoryStore<Object> {
    }

    /**
     * A sync action whose background work always fails with an IOException and whose apply step
     * changes nothing.
     */
    static class FailingSync extends AsyncActionBase<Object, String> {
        @Override
        protected StoreBase<Object> getStore() {
            return StoreFactory.get(EmptyStore.class);
        }

        @Override
        protected Observable<String> backgroundExecutor() {
            return Observable.error(new IOException("offline"));
        }

        @Override
        protected void applyChangeOnBackground(Object oldData, String result) {
        }
    }

    @Test
    public void dataViewSyncsOnSubscribeAndHearsTheActionError() throws Exception {
        // EmptyStore is registered first so that getStore in FailingSync can resolve it.
        Config.register(EmptyStore.class, EmptyStore::new, false);
        final List<Throwable> errors = new ArrayList<>();
        DataView<String> view = new DataView<String>() {
            @Override
            protected Observable<String> createDataSource() {
                // never keeps the data stream silent, so the only signal the view gets is the sync
                // outcome.
                return Observable.never();
            }

            @Override
            protected ActionBase onSyncData() {
                return new FailingSync();
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable throwable) {
                errors.add(throwable);
            }
        };
        // This call is what triggers FailingSync; nothing else starts it.
        view.subscribe();
        // Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper each round so
        // the error report can run. If the list is still empty afterwards, get(0) throws and the
        // test fails.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("offline", errors.get(0).getMessage());
    }
}
