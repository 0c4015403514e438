/*
 * Lets the user pick a time-off type for an employee, either to go straight on to the leave form
 * or to hand the choice back to the caller. onCreateContentView reads the intent extras, sets up
 * the header, and builds a list whose data comes from TimeOffUISource and whose sync starts the
 * type and balance actions. A tap on a row either starts TimeOffLeaveActivity with request code
 * 900 or, in select mode, returns the type id and whether it is tracked by day. The _isOpenLeave
 * flag is cleared on each resume, so only one tap acts until the user comes back to this screen.
 */
package drataren.workmates.timeOff.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.timeOff.action.SyncEmployeeBalanceAction;
import drataren.workmates.timeOff.action.SyncTimeOffTypeAction;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.model.constant.TrackingType;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;

public class TimeOffLeaveTypeActivity extends SettingsObserverActivity
{
    private ListDataView<TimeOffTypeItem> _dataView;
    private HeaderActionView _headerActionView;

    /**
     * Id of the signed-in user, used together with _employeeId to query the type list.
     */
    private String _loginId;
    private String _typeId;
    private String _employeeId;
    /**
     * True only when started through startActivityResult; then a tap returns a result instead of
     * opening the leave form.
     */
    private boolean _isSelect;
    /**
     * Set by the first handled tap and cleared in onResume, so further taps before the next screen
     * appears are ignored.
     */
    private boolean _isOpenLeave;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle databindLifeCycle)
    {
        super.attachedLifeCycle(databindLifeCycle);

        databindLifeCycle.addOnResume(new Action0()
        {
            @Override
            public void call()
            {
                // Re-arms the tap handler when the user returns, for example after backing out of
                // TimeOffLeaveActivity without saving.
                _isOpenLeave = false;
            }
        });

        databindLifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>()
        {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data)
            {
                // 900 is the request code used when opening TimeOffLeaveActivity; once that form
                // reports RESULT_OK this picker closes too. Other request codes or a cancelled
                // result leave it open.
                if (resultCode == RESULT_OK && requestCode == 900)
                {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.time_off_leave_type_activity);

        _loginId = AuthenticationStore.getUserId();
        _typeId = getIntent().getStringExtra("$typeId");
        _employeeId = getIntent().getStringExtra("$employeeId");
        _isSelect = getIntent().getBooleanExtra("$isSelect", false);
        _headerActionView = (HeaderActionView) findViewById(R.id.headerActionView);
        _headerActionView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        _headerActionView.hideBackAction();
        _headerActionView.enableAction(true);
        _headerActionView.setActionText("Cancel");
        _headerActionView.setTitle("Select Time Off Type");
        // Both listeners only close the screen; in select mode this finishes without setResult, so
        // the caller receives RESULT_CANCELED.
        _headerActionView.setActionListener(new Action0()
        {
            @Override
            public void call()
            {
                finish();
            }
        }, new Action0()
        {
            @Override
            public void call()
            {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        TimeOffTypeAdapter adapter = new TimeOffTypeAdapter(new Action1<TimeOffTypeItem>()
        {
            @Override
            public void call(TimeOffTypeItem item)
            {
                if (!_isOpenLeave && item != null)
                {
                    _isOpenLeave = true;
                    // Only TrackingType.Day counts as by-day; every other tracking type yields
                    // false.
                    boolean byDay = item.temporalTrackingType == TrackingType.Day;

                    // Outside select mode the chosen type opens TimeOffLeaveActivity for result
                    // with code 900, which the result handler above matches; in select mode the
                    // caller receives $byDay and $typeId instead.
                    if(!_isSelect)
                        TimeOffLeaveActivity.startActivityResult(TimeOffLeaveTypeActivity.this, _employeeId, item.typeId, byDay, null, null, false, 900);
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("$byDay", byDay);
                        intent.putExtra("$typeId", item.typeId);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }, _typeId);

        _dataView = new ListDataView<TimeOffTypeItem>(recyclerView, adapter)
        {
            private final TimeOffUISource _uiSource = new TimeOffUISource();

            @Override
            protected ActionBase onSyncData()
            {
                // The type sync is started here directly, while the balance action is handed back
                // to ListDataView as this list's sync action.
                new SyncTimeOffTypeAction(_employeeId).start();
                return new SyncEmployeeBalanceAction(_employeeId);
            }

            @Override
            protected Observable<Collection<TimeOffTypeItem>> createDataSource()
            {
                return _uiSource.getTimeOffTypes(_loginId, _employeeId, false);
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // _dataView is assigned only in onCreateContentView, so that must have run before this
        // array is built or it holds null.
        return new SubscriptionInfo[]{settingsSubscriber, _dataView};
    }

    public static void startActivity(Context context, String employeeId)
    {
        Intent i = new Intent(context, TimeOffLeaveTypeActivity.class);
        i.putExtra("$employeeId", employeeId);
        context.startActivity(i);
    }

    /**
     * Select-mode entry: sets $isSelect so a tap sends RESULT_OK with $byDay and $typeId back to
     * the caller under requestCode; typeId is also handed to the list adapter.
     */
    public static void startActivityResult(Activity activity, String employeeId, String typeId, int requestCode)
    {
        Intent i = new Intent(activity, TimeOffLeaveTypeActivity.class);
        i.putExtra("$isSelect", true);
        i.putExtra("$typeId", typeId);
        i.putExtra("$employeeId", employeeId);
        activity.startActivityForResult(i, requestCode);
    }
}
