package drataren.android.common.infrastructure.lifeCycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * An activity's SubscriptionInfo items listen from start to stop, and hand values to the main
 * thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {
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
        assertFalse(activity.source.hasObservers());

        controller.start().resume();
        assertTrue(activity.source.hasObservers());
        activity.source.onNext("first");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.seen.size());

        controller.pause().stop();
        assertFalse(activity.source.hasObservers());
        activity.source.onNext("after stop");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.seen.size());

        controller.start();
        assertTrue(activity.source.hasObservers());
    }
}
