/*
 * Shows the user's future leave items in a list with pull-to-refresh. A ListDataView links the
 * RecyclerView and TimeOffFutureLeaveAdapter, takes its items from the futureLeaves stream of
 * TimeOffUISource with the SyncData wrapper removed, and uses SyncFutureLeaveAction as its sync
 * action. setupSubscribers hands that view and the settings subscriber to the base activity. A
 * pull on the list starts the same action through the data view, and the spinner is stopped when
 * the action reports back. NetworkMessageHelper.externalMessage is a static value that is set on
 * create and on resume and cleared on pause.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncFutureLeaveAction;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Func1;

public class TimeOffFutureLeaveActivity extends SettingsObserverActivity {
    /**
     * Kept as a field so the refresh callback can turn the spinner off when the sync finishes.
     */
    private SwipeRefreshLayout _swipeRefreshLayout;
    /**
     * Built in onCreateContentView and returned from setupSubscribers, so that method relies on
     * onCreateContentView having run first; before that, the array would hold null.
     */
    private ListDataView<FutureLeaveItem> _lstDataView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.time_off_future_leave_activity);

        UIHelper.setDefaultToolbarStyle(this, (Toolbar) findViewById(R.id.toolbar), getResources().getString(R.string.time_off_my_requests), true);

        _swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // onRefreshListener is set by a field initializer, so it is already non-null when the
        // activity is constructed and can be registered here.
        _swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // This static message is set for this screen and on resume, and cleared again on pause, so
        // it does not carry over to other screens.
        NetworkMessageHelper.externalMessage = getResources().getString(R.string.task_upload_no_internet);
        // An anonymous subclass supplies the two pieces the list needs: the action that syncs the
        // data and the stream that feeds the rows.
        _lstDataView = new ListDataView<FutureLeaveItem>((RecyclerView) findViewById(R.id.lstFutureLeave), new TimeOffFutureLeaveAdapter()) {
            private final TimeOffUISource _timeOffUISource = new TimeOffUISource();
            @Override
            protected ActionBase onSyncData() {
                // Returns a new action object on every call, so no action instance is shared
                // between syncs.
                return new SyncFutureLeaveAction();
            }

            @Override
            protected Observable<Collection<FutureLeaveItem>> createDataSource() {
                // The map passes data.data straight through. The List from SyncData is a
                // Collection, so the rows are the same objects the source emitted.
                return _timeOffUISource.futureLeaves().map(new Func1<SyncData<List<FutureLeaveItem>>, Collection<FutureLeaveItem>>() {
                    @Override
                    public Collection<FutureLeaveItem> call(SyncData<List<FutureLeaveItem>> data) {
                        return data.data;
                    }
                });
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                settingsSubscriber,
                this._lstDataView
        };
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                NetworkMessageHelper.externalMessage = getResources().getString(R.string.task_upload_no_internet);
            }
        });
        // Clearing on pause pairs with the assignments in onCreateContentView and on resume.
        lifeCycle.addOnPause(new Action0() {
            @Override
            public void call() {
                NetworkMessageHelper.externalMessage = null;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen. Every other menu item is passed to the base
        // class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The callback ignores both the success flag and the error. The spinner is stopped in
            // every case, so a failed sync does not leave it spinning.
            _lstDataView.startExternalAction(new SyncFutureLeaveAction(), new Action2<Boolean, Throwable>() {
                @Override
                public void call(Boolean aBoolean, Throwable throwable) {
                    // This call is made only for its side effect; its boolean result is not used.
                    NetworkMessageHelper.isShowOffline();
                    _swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    };

    public static void startActivity(Context context){
        Intent intent = new Intent(context, TimeOffFutureLeaveActivity.class);
        context.startActivity(intent);
    }
}
