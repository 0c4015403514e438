/*
 * Lets the user choose a leave start and end date on a scrolling calendar built from month and
 * week rows. Once the period is checked, the screen either returns the dates to its caller or
 * opens AddTimeOffActivity. Intent extras supply the preset dates, the type, the employee and the
 * mode. TimeOffHelper.generateLeaves builds the rows, and TimeOffUISource.getTimeOffDates combines
 * them with the selection emitted by _source to produce the list items and the existing leave
 * dates. Each day tap changes the shared _selectModel, warns when the range overlaps a date range
 * in _prevDates, and pushes the model into _source again. The apply button calls
 * TimeOffHelper.getLeavePeriod and treats any non-empty string it returns as an error message.
 */
package drataren.workmates.timeOff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.ui.view.WeekTextView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncAvailableDatesAction;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.DateModel;
import drataren.workmates.timeOff.model.SelectTimeOffModel;
import drataren.workmates.timeOff.model.TimeOffLeaveUIModel;
import drataren.workmates.timeOff.model.WeekUIModel;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Action3;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class TimeOffLeaveActivity extends SettingsObserverActivity {
    private HeaderActionView _headerActionView;
    private WeekTextView _headerWeekView;
    private TextView _txtApply;

    private View _applyView;
    private Locale _currentLocale;

    /**
     * The week rows with a side step added: while they pass through, the position of the current
     * month's title row is stored in _selectedIndex.
     */
    private Observable<Collection<WeekUIModel>> _obsDate;
    private ListDataView<WeekUIModel> _dataView;
    /**
     * A non-empty _typeId changes the apply button text to "Continue". Both ids are forwarded
     * unchanged to the helpers and the next screen.
     */
    private String _typeId, _employeeId;
    private boolean _showBack;
    /**
     * Today's year and month, taken from the same DateTimeHelper calls that are used on the row
     * dates, so the two can be compared directly.
     */
    private int _year, _month;
    /**
     * _isSelect returns the dates instead of opening the add screen. _isSelectStart holds the flag
     * that updateSelectDate last returned. _isUpdated means both dates came in through the intent.
     * _byDay is only forwarded.
     */
    private boolean _isSelect, _isSelectStart, _isUpdated, _byDay;

    /**
     * Stays null until the data source first emits. After that it holds the latest existing leave
     * date ranges, which the overlap check reads.
     */
    private List<DateModel> _prevDates;
    /**
     * Stays 0 when no title row matches today's month, so the first scroll then goes to the top.
     */
    private int _selectedIndex;
    /**
     * A BehaviorSubject keeps its latest value. getTimeOffDates therefore receives the current
     * selection as soon as it subscribes, and the apply handler can read it with getValue.
     */
    private final BehaviorSubject<SelectTimeOffModel> _source = BehaviorSubject.create();
    private final Observable<SelectTimeOffModel> _obsSource = _source.asObservable();
    /**
     * A single mutable model that is changed in place and emitted again, so every value in _source
     * is this same object.
     */
    private final SelectTimeOffModel _selectModel = new SelectTimeOffModel();

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                // When isShowOffline returns true, the sync for this resume is skipped.
                if (NetworkMessageHelper.isShowOffline()) return;

                // Syncs the available dates for the current calendar year only.
                new SyncAvailableDatesAction(_employeeId, DateTimeHelper.getNumberYear(new Date())).start();
            }
        });

        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent intent) {
                // 900 is the request code used when opening AddTimeOffActivity
                if (resultCode == RESULT_OK && requestCode == 900) {
                    // Success from the add screen is passed up: this screen also reports RESULT_OK
                    // to its caller and closes.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.time_off_leave_activity);

        Date currentDate = new Date();
        // The extras are read as Serializable and checked with instanceof, so a missing or wrongly
        // typed extra leaves that end of the model null.
        Serializable endDate = getIntent().getSerializableExtra("$endDate");
        Serializable startDate = getIntent().getSerializableExtra("$startDate");
        if (endDate instanceof Date) _selectModel.end = (Date) endDate;
        if (startDate instanceof Date) _selectModel.start = (Date) startDate;

        _year = DateTimeHelper.getNumberYear(currentDate);
        _month = DateTimeHelper.getNumberMonth(currentDate);

        // True only when both preset dates arrived. In that case the back action is hidden and the
        // apply button is enabled from the start.
        _isUpdated = _selectModel.start != null && _selectModel.end != null;
        _typeId = getIntent().getStringExtra("$typeId");
        _byDay = getIntent().getBooleanExtra("$byDay", false);
        _employeeId = getIntent().getStringExtra("$employeeId");
        // Defaults to true when the extra is absent. startActivity passes false and
        // startActivityResult passes true.
        _showBack = getIntent().getBooleanExtra("$showBack", true);
        _isSelect = getIntent().getBooleanExtra("$isSelect", false);

        _currentLocale = getResources().getConfiguration().locale;
        // Taken from the locale's Calendar, for example Calendar.SUNDAY (1) or Calendar.MONDAY
        // (2). The same value goes to the row generator, the weekday header and the adapter so the
        // columns line up.
        int firstDayOfWeek = Calendar.getInstance(_currentLocale).getFirstDayOfWeek();

        _obsDate = TimeOffHelper.generateLeaves(_currentLocale, firstDayOfWeek).map(new Func1<Collection<WeekUIModel>, Collection<WeekUIModel>>() {
            @Override
            public Collection<WeekUIModel> call(Collection<WeekUIModel> weekUIModels) {
                // Every row is counted, week rows included. For example, with rows [title, week,
                // week, week, week, title...] and today in the second month, the index becomes 5.
                // The collection is returned unchanged, and this runs again on each emission.
                int index = 0;
                for (WeekUIModel weekUIModel : weekUIModels) {
                    if (weekUIModel.isTitle && weekUIModel.date != null) {
                        int year = DateTimeHelper.getNumberYear(weekUIModel.date);

                        if (DateTimeHelper.getNumberMonth(weekUIModel.date) == _month && _year == year) {
                            _selectedIndex = index;
                            return weekUIModels;
                        }
                    }
                    index += 1;
                }
                return weekUIModels;
            }
        });

        _txtApply = (TextView) findViewById(R.id.txtApply);
        _applyView = findViewById(R.id.applyView);

        _headerWeekView = (WeekTextView) findViewById(R.id.headerWeekView);
        _headerWeekView.setFirstDayOfWeek(firstDayOfWeek);
        _headerWeekView.setText(DateTimeHelper.getDayTexts(firstDayOfWeek));

        _headerActionView = (HeaderActionView) findViewById(R.id.headerActionView);
        _headerActionView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        _headerActionView.enableAction(true);
        _headerActionView.showCancel(_showBack);
        _headerActionView.setCancelText("Back");
        _headerActionView.setActionText("Cancel");
        _headerActionView.setTitle("Specify Leave Dates");
        _headerActionView.setActionListener(new Action0() {
            @Override
            public void call() {
                // The first listener reports RESULT_OK before closing unless the dates were
                // preset. The second listener only closes the screen.
                if (!_isUpdated) setResult(RESULT_OK);

                finish();
            }
        }, new Action0() {
            @Override
            public void call() {
                finish();
            }
        });

        _applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while offline.
                if (NetworkMessageHelper.isOffline()) return;

                // Reads the latest selection from the subject. Both ends must be set before the
                // period is checked.
                final SelectTimeOffModel model = _source.getValue();
                if (model != null
                        && model.start != null
                        && model.end != null
                        ) {

                    // The progress indicator is shown before the asynchronous check and hidden
                    // first thing in its callback, whatever the outcome.
                    UIHelper.showWorkingProgress(TimeOffLeaveActivity.this);
                    TimeOffHelper.getLeavePeriod(_employeeId, model.start, model.end, _typeId, new Action2<String, Throwable>() {
                        @Override
                        public void call(String totalDay, Throwable throwable) {
                            UIHelper.hideProgress();
                            if (throwable != null){
                                SnackBarMessage.showGenericError();

                                return;
                            }
                            // A non-empty string is shown as the error text. Carriage returns and
                            // line feeds are removed so it displays on one line.
                            if (!StringHelper.isEmpty(totalDay)) {
                                SnackBarMessage.showError(totalDay.replace("\r", "").replace("\n", ""));

                                return;
                            }

                            if (_isSelect) {
                                // The dates are returned under the same extra keys this screen
                                // reads on start, so a caller can pass them back unchanged.
                                Intent lIntent = new Intent();
                                lIntent.putExtra("$endDate", model.end);
                                lIntent.putExtra("$startDate", model.start);

                                setResult(RESULT_OK, lIntent);
                                finish();
                            } else {
                                // Request code 900 matches the check in the activity-result
                                // handler registered in attachedLifeCycle.
                                AddTimeOffActivity.startActivityResult(TimeOffLeaveActivity.this, _typeId, _byDay, model.start, model.end, 900);
                            }
                        }
                    });
                }
            }
        });
        if (_isUpdated) _headerActionView.hideBackAction();
        if (!StringHelper.isEmpty(_typeId)) _txtApply.setText("Continue");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        TimeOffLeaveAdapter adapter = new TimeOffLeaveAdapter(_onDayClickAction, _year, firstDayOfWeek);

        this._dataView = new ListDataView<WeekUIModel>(recyclerView, adapter) {
            private final TimeOffUISource _uiSource = new TimeOffUISource();
            private boolean _isFirst = true;

            @Override
            protected Observable<Collection<WeekUIModel>> createDataSource() {
                return _uiSource.getTimeOffDates(_employeeId, _obsDate, _obsSource)
                        .map(new Func1<TimeOffLeaveUIModel, Collection<WeekUIModel>>() {
                            @Override
                            public Collection<WeekUIModel> call(TimeOffLeaveUIModel timeOffLeaveUIModel) {
                                // Refreshed on every emission so the overlap check always compares
                                // against the latest existing dates.
                                _prevDates = timeOffLeaveUIModel.dates;
                                return timeOffLeaveUIModel.items;
                            }
                        });
            }

            @Override
            protected void onDataChanged(Collection<WeekUIModel> items) {
                super.onDataChanged(items);
                // Only the first data arrival hides the progress indicator shown at the end of
                // onCreateContentView and scrolls to today's month. Later updates leave the scroll
                // position alone.
                if (_isFirst) {
                    _isFirst = false;
                    UIHelper.hideProgress();
                    _dataView.scrollToPosition(_selectedIndex);
                }
            }

            @Override
            protected ActionBase onSyncData() {
                // Null because this list has no sync of its own; the available dates are synced in
                // the resume handler.
                return null;
            }
        };

        // Seeds the subject with the starting model, which holds any preset dates, so the data
        // source has a selection from the start.
        _source.onNext(_selectModel);

        UIHelper.showWorkingProgress(this);
        // Enabled only when both dates were preset; the day handler updates this after each tap.
        UIHelper.enableUIView(_applyView, _isUpdated);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                settingsSubscriber,
                _dataView
        };
    }

    private final Action1<Date> _onDayClickAction = new Action1<Date>() {
        @Override
        public void call(Date date) {
            if (date == null) return;

            // updateSelectDate changes _selectModel in place and returns the new start/end flag.
            _isSelectStart = TimeOffHelper.updateSelectDate(date, _selectModel, _isSelectStart);

            boolean isOverLap = false;
            List<DateModel> prevDates = _prevDates;
            if (!CollectionHelper.isEmpty(prevDates)) {
                for (DateModel model : prevDates) {
                    boolean conditionStart = false;
                    boolean conditionEnd = false;

                    // the date just picked falls inside an existing request
                    if (_isSelectStart) {
                        // Checks whether the date just tapped falls within an existing date range,
                        // ends included.
                        conditionStart = DateTimeHelper.compareDate(_selectModel.start, model.start) >= 0 && DateTimeHelper.compareDate(_selectModel.start, model.end) <= 0;
                    } else {
                        conditionStart = DateTimeHelper.compareDate(_selectModel.end, model.start) >= 0 && DateTimeHelper.compareDate(_selectModel.end, model.end) <= 0;
                    }
                    // the selected range covers or crosses the end of an existing request
                    conditionEnd = (DateTimeHelper.compareDate(_selectModel.start, model.start) < 0 && DateTimeHelper.compareDate(_selectModel.end, model.end) > 0)
                            | (DateTimeHelper.compareDate(_selectModel.start, model.end) < 0 && DateTimeHelper.compareDate(_selectModel.end, model.end) > 0);

                    isOverLap = conditionStart | conditionEnd;
                    // Stops at the first overlapping date range; one warning is enough.
                    if (isOverLap) break;
                }

                if (isOverLap) {
                    // The dialog is only a warning: the selection is still kept, emitted and able
                    // to enable apply.
                    ConfirmDialog confirmDialog = new ConfirmDialog(TimeOffLeaveActivity.this, R.drawable.attention, "The selected dates are overlapping with the existing requests. The overlapped period is highlighted in red.", "Okay");
                    confirmDialog.hideSubBtn();
                    confirmDialog.show();
                }
            }

            _source.onNext(_selectModel);
            // Apply is enabled only when both ends of the range are set.
            UIHelper.enableUIView(_applyView, _selectModel.start != null && _selectModel.end != null);
        }
    };

    /**
     * It is static and takes parameters, so it does not replace Activity.getIntent(); the
     * no-argument calls in onCreateContentView still read the incoming intent. The extra keys must
     * match the ones read there.
     */
    private static Intent getIntent(Activity context, String employeeId,
                                    String typeId, boolean byDay,
                                    Date startDate, Date endDate, boolean isSelect, boolean showBack) {

        Intent lIntent = new Intent(context, TimeOffLeaveActivity.class);
        lIntent.putExtra("$employeeId", employeeId);
        lIntent.putExtra("$showBack", showBack);
        lIntent.putExtra("$isSelect", isSelect);
        lIntent.putExtra("$startDate", startDate);
        lIntent.putExtra("$typeId", typeId);
        lIntent.putExtra("$endDate", endDate);
        lIntent.putExtra("$byDay", byDay);

        return lIntent;
    }

    public static void startActivity(Activity context, String employeeId, String typeId, boolean byDay) {
        // A plain launch with no preset dates and not in select mode, with the back action hidden.
        Intent lIntent = getIntent(context, employeeId, typeId, byDay, null, null, false, false);
        context.startActivity(lIntent);
    }

    public static void startActivityResult(Activity context, String employeeId, String typeId, boolean byDay,
                                           Date startDate, Date endDate, boolean isSelect, int requestCode) {

        // Unlike startActivity, this launch always shows the back action and waits for a result
        // under requestCode.
        Intent lIntent = getIntent(context, employeeId, typeId, byDay, startDate, endDate, isSelect, true);
        context.startActivityForResult(lIntent, requestCode);
    }
}
