/*
 * Drives a form that builds and submits one time-off leave request, held in a single
 * CreateLeaveModel that every handler mutates in place. The launching intent seeds the type, the
 * by-day flag and the date range, and the signed-in user is the default employee. Child screens
 * for type, date range and per-day customization return through one activity-result handler that
 * patches the model. Store subscriptions supply the type name, field permissions, selectable
 * employees, the leave period's date entries, the profile name, groups, posting restrictions and
 * settings. _updateHourText turns the entries into _totalBalance, and together with the
 * feed-posting state this decides whether the header action may submit through
 * TimeOffHelper.createTimeOffLeave.
 */
package drataren.workmates.timeOff.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.OnErrorActionEvent;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.account.action.SyncRestrictionAction;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.ui.view.PostingToView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.RestrictUIModel;
import drataren.workmates.social.ui.PostingDialog;
import drataren.workmates.timeOff.action.SyncEmployeeBalanceAction;
import drataren.workmates.timeOff.action.SyncFieldPermissionAction;
import drataren.workmates.timeOff.action.SyncLeavePeriodAction;
import drataren.workmates.timeOff.action.SyncTimeOffVisibleEmployeeAction;
import drataren.workmates.timeOff.action.TimeOffException;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.CreateEntryModel;
import drataren.workmates.timeOff.model.CreateLeaveModel;
import drataren.workmates.timeOff.model.LeaveEntryModel;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.model.TimeOffStatusType;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.model.TimeOffTypeModel;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Action3;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

/**
 * Overrides the attachedLifeCycle, onCreateContentView and setupSubscribers hooks of
 * SettingsObserverActivity, and places the inherited settingsSubscriber first in its own
 * subscription list.
 */
public class AddTimeOffActivity extends SettingsObserverActivity {

    private TextView _txtName, _txtType, _txtHour;
    private EditText _edtDesc;
    private View _typeView, _feedView;
    private TextView _txtStatus;
    private EditText _edtMessage;
    private View _statusView;
    private TextView _txtBalance, _txtCalendar;
    private View _balanceView, _calendarView, _employeeView;
    private HeaderActionView _headerView;
    private PostingToView _postingToView;
    private View _postingFeedView;
    private Switch _switchPostToFeed;
    private AlertDialog _discardDlg;

    /**
     * Decides whether totals count selectedNumberOfDays or the span from start hour to end hour.
     * It comes from the launching intent and is replaced whenever the type screen returns a
     * different value.
     */
    private boolean _byDay;
    private String _typeId, _employeeId;
    /**
     * This one instance is passed to TimeOffCustomizeActivity and later submitted, so handlers
     * assign its fields rather than replacing it.
     */
    private final CreateLeaveModel _createLeaveModel = new CreateLeaveModel();
    /**
     * These three request codes let the single result handler in attachedLifeCycle tell which
     * child screen answered.
     */
    private static final int TIME_OFF_TYPE_REQUEST_CODE = 900;
    private static final int ALTER_TIMEOFF_DATE_REQUEST_CODE = 901;
    private static final int CUSTOMIZE_TIMEOFF_REQUEST_CODE = 902;
    private PostingDialog _postingDialog;
    private TimeOffStatusDialog _statusDialog;
    /**
     * Set only by _updateHourText to the sum of the current entries. The header action stays
     * disabled, and the submit click returns early, while this is zero or below.
     */
    private double _totalBalance;
    /**
     * Holds the audience last applied in PostingDialog, keyed by posting type. _updatePolicy reads
     * the location, division and department lists from it.
     */
    private final Map<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();
    private boolean _postToEveryOne;
    /**
     * A nonzero count of restriction entries is enough for _checkShowPostingToFeed to show the
     * post-to-feed row without looking at groups.
     */
    private int _restrictSize;
    private boolean _enableTimeFrame;
    private Date _startDate, _endDate;
    private Collection<GroupUIModel> _groups;
    /**
     * A BehaviorSubject replays its latest value, so the profile subscription receives the current
     * employee id even if it subscribes after the first onNext.
     */
    private final BehaviorSubject<String> _employeeIdSource = BehaviorSubject.create();
    private final Observable<String> _obsEmployeeId = _employeeIdSource.asObservable();
    /**
     * Ids the user may file time off for, copied from the store. It is null until the store emits,
     * and the employee picker opens only when it holds two or more ids.
     */
    private ArrayList<String> _visibleIds;
    /**
     * Hash of the last period that hid the progress indicator, so each distinct period hides it
     * only once. It is reset to 0 when an empty period arrives.
     */
    private int _leavePeriodKey;
    /**
     * The period whose entries were merged into the model. While this is null, the next emitted
     * period is applied, so handlers clear it when they want fresh entries.
     */
    private LeavePeriodModel _periodModel;
    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent intent) {
                // A cancelled screen, or one that returns no intent, leaves the form untouched.
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    return;
                }

                if (requestCode == TIME_OFF_TYPE_REQUEST_CODE) {
                    // The type screen returns both the new type id and its unit. Because the same
                    // entries total differently per unit, the hour text is recomputed only when
                    // the unit flips. For example, one entry with selectedNumberOfDays 1 and hours
                    // 9 to 17 shows 1 day by day and 8 hours otherwise.
                    boolean newByDay = intent.getBooleanExtra("$byDay", false);
                    _typeId = intent.getStringExtra("$typeId");
                    if (_byDay != newByDay) {
                        _byDay = newByDay;
                        _updateHourText(_createLeaveModel.dateEntries);
                    }
                    _createLeaveModel.timeOffTypeId = _typeId;
                } else if (requestCode == ALTER_TIMEOFF_DATE_REQUEST_CODE) {
                    Serializable endDate = intent.getSerializableExtra("$endDate");
                    Serializable startDate = intent.getSerializableExtra("$startDate");
                    // Both extras must be Dates; a result carrying only one of them is ignored.
                    if (endDate instanceof Date && startDate instanceof Date) {
                        // Clearing the applied period lets the next period the store emits rebuild
                        // the date entries for the new range.
                        _periodModel = null;

                        _endDate = (Date) endDate;
                        _startDate = (Date) startDate;
                        // The model carries the dates as yyyy-MM-dd strings, while _startDate and
                        // _endDate keep the Date values for the date screen and
                        // SyncLeavePeriodAction.
                        _createLeaveModel.endDate = DateTimeHelper.format(_endDate, "yyyy-MM-dd");
                        _createLeaveModel.startDate = DateTimeHelper.format(_startDate, "yyyy-MM-dd");
                        _txtCalendar.setText(TimeOffHelper.getDateString(_startDate, _endDate));
                    }
                } else if (requestCode == CUSTOMIZE_TIMEOFF_REQUEST_CODE) {
                    Serializable modelCache = intent.getSerializableExtra("$leaveModel");
                    if (modelCache instanceof CreateLeaveModel) {
                        // Only the entries are taken from the customized copy. Type, dates and
                        // status stay as this form holds them.
                        _createLeaveModel.dateEntries = ((CreateLeaveModel) modelCache).dateEntries;
                        _updateHourText(_createLeaveModel.dateEntries);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.add_time_off_activity);
        // Defaults to the signed-in user. The employee picker may replace it later.
        _employeeId = AuthenticationStore.getUserId();
        _typeId = getIntent().getStringExtra("$typeId");
        _byDay = getIntent().getBooleanExtra("$byDay", false);
        // These casts expect the Date extras that startActivityResult puts.
        _endDate = (Date) getIntent().getSerializableExtra("$endDate");
        _startDate = (Date) getIntent().getSerializableExtra("$startDate");

        _createLeaveModel.timeOffTypeId = _typeId;
        _createLeaveModel.employeeId = _employeeId;
        _createLeaveModel.endDate = DateTimeHelper.format(_endDate, "yyyy-MM-dd");
        _createLeaveModel.startDate = DateTimeHelper.format(_startDate, "yyyy-MM-dd");
        // New requests start as Pending, which matches the badge set a few lines below.
        _createLeaveModel.approvalStatus = TimeOffHelper.getTimeOffStatus(TimeOffStatusType.Pending);

        _txtName = (TextView) findViewById(R.id.txtName);
        _txtType = (TextView) findViewById(R.id.txtType);
        _txtHour = (TextView) findViewById(R.id.txtHour);

        _edtDesc = (EditText) findViewById(R.id.edtDesc);
        _typeView = findViewById(R.id.typeView);
        _feedView = findViewById(R.id.feedView);

        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _edtMessage = (EditText) findViewById(R.id.edtMessage);
        _statusView = findViewById(R.id.statusView);

        _txtBalance = (TextView) findViewById(R.id.txtBalance);
        _txtCalendar = (TextView) findViewById(R.id.txtCalendar);
        _balanceView = findViewById(R.id.balanceView);
        _calendarView = findViewById(R.id.calendarView);
        _employeeView = findViewById(R.id.employeeView);
        _headerView = (HeaderActionView) findViewById(R.id.headerActionView);
        _postingToView = (PostingToView) findViewById(R.id.postingToView);
        _postingFeedView = findViewById(R.id.postingFeedView);
        _switchPostToFeed = (Switch) findViewById(R.id.switchPostToFeed);


        _txtCalendar.setText(TimeOffHelper.getDateString(_startDate, _endDate));
        _postingDialog = new PostingDialog(this);
        _statusDialog = new TimeOffStatusDialog(this);
        // Confirming discard sets RESULT_OK and finishes, so the caller receives OK whether or not
        // anything was saved.
        _discardDlg = UIHelper.getFormDirtyDlg(this, R.style.AlertDialogTheme, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddTimeOffActivity.this.setResult(Activity.RESULT_OK);
                AddTimeOffActivity.this.finish();
            }
        });

        _postingToView.showSetting(false);
        _headerView.setTitle("Add Time Off");
        _headerView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        _setStatus(_createLeaveModel.approvalStatus, R.drawable.bg_time_off_pending_round_4);

        // Must run after the dialogs above are built, because it registers actions on
        // _statusDialog and _postingDialog.
        initEvent();
        // Pushes the starting employee into the id stream so the profile subscription can show the
        // name.
        _employeeIdSource.onNext(_employeeId);

        // Starts fetching field permissions and the selectable employees. Their results arrive
        // through the TimeOffStore observables subscribed in setupSubscribers.
        new SyncFieldPermissionAction().start();
        new SyncTimeOffVisibleEmployeeAction().start();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Each entry pairs a source from createDataSource with a handler in onDataChanging. The
        // TimeOffStore-backed entries return null as their source when StoreFactory has no such
        // store. The DataView entries also return a sync action from onSyncData.
        return new SubscriptionInfo[] {
                settingsSubscriber,
                new SubscriptionInfo<String>() {
                    @Override
                    protected Observable<String> createDataSource() {
                        TimeOffStore store = StoreFactory.get(TimeOffStore.class);
                        // Maps the current type model to the name of the item whose typeId equals
                        // _typeId, or to null when nothing matches, which clears the label.
                        // _typeId is read at emission time, so a newly picked type's name shows
                        // only after the store emits again.
                        return store == null ? null : store.obsCurrentType.map(new Func1<TimeOffTypeModel, String>() {
                            @Override
                            public String call(TimeOffTypeModel model) {
                                if (model != null && model.items != null) {
                                    for (TimeOffTypeItem item : model.items) {
                                        if (StringHelper.equals(_typeId, item.typeId)) {
                                            return item.typeName;
                                        }
                                    }
                                }
                                return null;
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(String data) {
                        _txtType.setText(data);
                    }
                },
                new SubscriptionInfo<List<String>>() {
                    @Override
                    protected Observable<List<String>> createDataSource() {
                        TimeOffStore store = StoreFactory.get(TimeOffStore.class);
                        return store == null ? null : store.obsFieldPermission;
                    }

                    @Override
                    protected void onDataChanging(List<String> data) {
                        // The permission list gates two fields: the description shows only if it
                        // contains "xDescription", and the status row only if it contains
                        // "xApprovalStatus". A null list hides both.
                        drataren.workmates.shared.utilities.UIHelper.setVisibility(_edtDesc, data != null && data.contains("xDescription"));
                        drataren.workmates.shared.utilities.UIHelper.setVisibility(_statusView, data != null && data.contains("xApprovalStatus"));
                    }
                },
                new SubscriptionInfo<List<String>>() {
                    @Override
                    protected Observable<List<String>> createDataSource() {
                        TimeOffStore store = StoreFactory.get(TimeOffStore.class);
                        return store == null ? null : store.obsVisibleEmployees;
                    }

                    @Override
                    protected void onDataChanging(List<String> data) {
                        // Keeps a copy for the picker. The employee row is enabled only with more
                        // than one id; a list holding just the user's own id leaves it disabled.
                        _visibleIds = data != null ? new ArrayList<>(data) : null;
                        drataren.workmates.shared.utilities.UIHelper.enableUIView(_employeeView, data != null && data.size() > 1);
                    }
                },
                new SubscriptionInfo<LeavePeriodModel>() {
                    private final TimeOffStore _store = StoreFactory.get(TimeOffStore.class);
                    @Override
                    protected Observable<LeavePeriodModel> createDataSource() {
                        // combineLatest waits until both sources have emitted, then re-emits the
                        // current period whenever the extra settings change. The combining
                        // function ignores the settings value and passes the period through.
                        return _store == null ? null : Observable.combineLatest(
                                SettingStore.instance.obsExtraSetting,
                                _store.obsPeriod, new Func2<ExtraSettingModel, LeavePeriodModel, LeavePeriodModel>() {
                                    @Override
                                    public LeavePeriodModel call(ExtraSettingModel extraSettingModel, LeavePeriodModel leavePeriodModel) {
                                        return leavePeriodModel;
                                    }
                                });
                    }

                    @Override
                    protected void onDataChanging(LeavePeriodModel data) {
                        // The balance label follows the unit in force at the moment the period
                        // arrives.
                        _txtBalance.setText(_byDay ? "View Balance in Days" : "View Balance in Hours");

                        // A period is merged only while none is applied. Later emissions are
                        // ignored until a handler clears _periodModel.
                        if (_periodModel == null && data != null) {
                            _periodModel = data;
                            if (data.dateEntries != null) {
                                // Merges by date. Each period date reuses an existing entry for
                                // the same day, which keeps customized hours, and otherwise gets a
                                // new entry filled by update(entry). Entries for days outside the
                                // period are dropped. For example, saved Monday and Tuesday
                                // entries merged with a Tuesday–Wednesday period keep Tuesday, add
                                // Wednesday and drop Monday.
                                List<CreateEntryModel> savedModel = _createLeaveModel.dateEntries;
                                _createLeaveModel.dateEntries = new ArrayList<>();
                                for (LeaveEntryModel entry : data.dateEntries) {
                                    boolean isSaved = false;
                                    if (savedModel != null) {
                                        for (CreateEntryModel item : savedModel) {
                                            // compareDate returning 0 counts as the same day. The
                                            // first saved match wins and the inner loop stops.
                                            if (DateTimeHelper.compareDate(item.date, entry.date) == 0) {
                                                _createLeaveModel.dateEntries.add(item);
                                                isSaved = true;

                                                break;
                                            }
                                        }
                                    }
                                    if (isSaved) {
                                        continue;
                                    }

                                    CreateEntryModel item = new CreateEntryModel();
                                    _createLeaveModel.dateEntries.add(item);
                                    item.update(entry);
                                }
                            }

                            _updateHourText(_createLeaveModel.dateEntries);

                            // The progress indicator is hidden only when this period's hash
                            // differs from the last one recorded, and the new hash is then stored.
                            if (_leavePeriodKey != data.hashCode()) {
                                drataren.workmates.shared.utilities.UIHelper.hideProgress();
                                _leavePeriodKey = data.hashCode();
                            }
                        } else if (_periodModel == null) {
                            _updateHourText(new ArrayList<CreateEntryModel>());
                            drataren.workmates.shared.utilities.UIHelper.hideProgress();
                            _leavePeriodKey = 0;
                        }
                    }
                },
                new SubscriptionInfo<PeopleDetailUIModel>() {
                    private final PeopleUISource _uiSource = new PeopleUISource();
                    @Override
                    protected Observable<PeopleDetailUIModel> createDataSource() {
                        // switchMap drops the previous employee's profile stream when a new id
                        // arrives, so a late answer for the old employee cannot overwrite the
                        // name.
                        return _obsEmployeeId.switchMap(new Func1<String, Observable<PeopleDetailUIModel>>() {
                            @Override
                            public Observable<PeopleDetailUIModel> call(String employeeId) {
                                return _uiSource.profilePeople(employeeId);
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(PeopleDetailUIModel data) {
                        // A missing model or person clears the name.
                        _txtName.setText(data == null || data.people == null ? null : data.people.getShortName());
                    }
                },
                new SubscriptionInfo<Collection<GroupUIModel>>() {

                    private final GroupUISource _source = new GroupUISource();
                    @Override
                    protected Observable<Collection<GroupUIModel>> createDataSource() {

                        return _source.groups(true);
                    }

                    @Override
                    protected void onDataChanging(Collection<GroupUIModel> data) {
                        // Groups and restrictions both feed _checkShowPostingToFeed, which
                        // recomputes from the latest value of each.
                        _groups = data;
                        _checkShowPostingToFeed();
                    }
                },
                new DataView<RestrictUIModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // Refreshes groups as well, and returns the restriction sync as this
                        // view's own action.
                        new SyncMyGroupAction().start();

                        return new SyncRestrictionAction();
                    }

                    @Override
                    protected Observable<RestrictUIModel> createDataSource() {
                        return AuthenticationStore.instance.restriction.map(new Func1<List<RestrictModel>, RestrictUIModel>() {
                            @Override
                            public RestrictUIModel call(List<RestrictModel> restrictModels) {
                                return new RestrictUIModel(restrictModels, false);
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(RestrictUIModel uiModel) {
                        // Ignores emissions until both the dialog and a model exist.
                        if (_postingDialog != null && uiModel != null) {
                            _restrictSize = uiModel.data != null ? uiModel.data.size() : 0;
                            _checkShowPostingToFeed();
                            // Once the dialog already holds a posting choice, only the row
                            // visibility is refreshed, so the user's audience is not reset.
                            if (_postingDialog.hasPosting()) {
                                return;
                            }

                            // When hasEveryOne reports true, privacyType is cleared and the
                            // location, division and department lists are taken from the current
                            // selection.
                            if (SocialUIHelper.hasEveryOne(uiModel.data)) {
                                _updatePolicy(false, _selectedItems);
                            }
                            _postingDialog.updateUI(uiModel.data);
                            // _postToEveryOne stays false until an audience is applied, so the row
                            // reads "Required" until then.
                            _updatePostingTo(_postToEveryOne, false);
                        }
                    }
                },
                new SubscriptionInfo<ActionEvent>() {
                    @Override
                    protected Observable<ActionEvent> createDataSource() {
                        return ActionEvent.actionLifecycle;
                    }

                    @Override
                    protected void onDataChanging(ActionEvent event) {
                        // Only lifecycle events of SyncLeavePeriodAction matter here, and every
                        // such event hides the progress indicator.
                        if (event == null || !(event.action instanceof SyncLeavePeriodAction)) {
                            return;
                        }

                        drataren.workmates.shared.utilities.UIHelper.hideProgress();

                        if (event instanceof OnErrorActionEvent) {
                            OnErrorActionEvent error = (OnErrorActionEvent) event;

                            // Only a TimeOffException with a non-empty message is shown. Other
                            // errors just end the progress indicator.
                            if (error.error instanceof TimeOffException) {
                                String message = ((TimeOffException) error.error).timeOffErrorMessage;
                                if (!StringHelper.isEmpty(message)) {
                                    SnackBarMessage.showError(message);
                                }
                            }
                        }
                    }
                },
                new DataView<SettingsModel>() {

                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(false);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel data) {
                        // The balance row needs the whole chain present and both flags true; any
                        // null link hides it.
                        drataren.workmates.shared.utilities.UIHelper.setVisibility(_balanceView, data != null && data.tenant != null
                                && data.tenant.applicationSettings != null
                                && data.tenant.applicationSettings.isTimeOffEnabled
                                && data.tenant.isTimeOffBalanceTrackingEnabled);
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }
                },
                new SubscriptionInfo<TimeOffTypeModel>() {
                    @Override
                    protected Observable<TimeOffTypeModel> createDataSource() {
                        TimeOffStore store = StoreFactory.get(TimeOffStore.class);
                        return store == null ? null : store.obsCurrentType;
                    }

                    @Override
                    protected void onDataChanging(TimeOffTypeModel data) {
                        // Ignores type models for other employees. _enableTimeFrame is taken from
                        // the item matching _typeId and keeps its old value when nothing matches.
                        if (data != null && StringHelper.equals(data.employeeId, _employeeId)) {
                            for (TimeOffTypeItem item : data.items) {
                                if (StringHelper.equals(_typeId, item.typeId)) {
                                    _enableTimeFrame = item.enableTimeFrameEdit;
                                    break;
                                }
                            }
                        }
                    }
                }
        };
    }

    /**
     * Back never finishes directly. It opens the discard dialog, and only that dialog's confirm
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (!_discardDlg.isShowing()) {
            _discardDlg.show();
        }
    }

    private void initEvent() {
        _headerView.setActionListener(new Action0() {
            @Override
            public void call() {
                // Repeats the rule of _enableHeaderAction: a positive total is required, and when
                // the feed row is visible and posting is on, a privacy type is required too.
                // Otherwise the click does nothing.
                boolean postFeedVisible = _postingFeedView.getVisibility() == View.VISIBLE;
                if (_totalBalance <= 0 || (postFeedVisible && _createLeaveModel.isPostedToWorkmates
                        && StringHelper.isEmpty(_createLeaveModel.privacyType))) {
                    return;
                }

                // A hidden feed row forces posting off, so a switch left on cannot post.
                if (!postFeedVisible) {
                    _createLeaveModel.isPostedToWorkmates = false;
                }

                // The message text is copied only when the request will be posted.
                if (_createLeaveModel.isPostedToWorkmates)
                    _createLeaveModel.message = _edtMessage.getText().toString();
                _createLeaveModel.description = _edtDesc.getText().toString();
                // The callback handles three outcomes: a throwable shows a generic error, an
                // ErrorModel shows its message, and neither means success, which returns OK and
                // finishes. On failure the form stays open for another try.
                TimeOffHelper.createTimeOffLeave(AddTimeOffActivity.this, _createLeaveModel, new Action2<ErrorModel, Throwable>() {
                    @Override
                    public void call(ErrorModel error, Throwable throwable) {
                        if (throwable != null) {
                            SnackBarMessage.showGenericError();
                        } else if (error != null) {
                            SnackBarMessage.showError(error.errorMessage);
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
            }


        }, new Action0() {
            @Override
            public void call() {
                _discardDlg.show();
            }
        });

        _balanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the balance screen for the current employee, type and unit. No result is
                // awaited.
                BalanceHourActivity.startActivity(AddTimeOffActivity.this, _employeeId, _typeId, _byDay);
            }
        });

        _txtHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries are null until a period is merged, and again right after an employee
                // change, so customization is blocked in those windows.
                if (_createLeaveModel.dateEntries == null) {
                    return;
                }

                // The customize screen receives the live model and returns its edited entries
                // under the CUSTOMIZE request code.
                TimeOffCustomizeActivity.startActivityResult(AddTimeOffActivity.this, _createLeaveModel, _byDay, _enableTimeFrame, CUSTOMIZE_TIMEOFF_REQUEST_CODE);
            }
        });

        _typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen type comes back under TIME_OFF_TYPE_REQUEST_CODE together with its
                // by-day flag.
                TimeOffLeaveTypeActivity.startActivityResult(AddTimeOffActivity.this, _employeeId, _typeId, TIME_OFF_TYPE_REQUEST_CODE);
            }
        });

        _statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _statusDialog.show();
            }
        });

        _statusDialog.setSelectAction(new Action1<TimeOffStatusType>() {
            @Override
            public void call(TimeOffStatusType statusType) {
                if (statusType == null) {
                    return;
                }

                // Picks the badge drawable for the chosen status. A status not handled in the
                // switch keeps resId 0.
                int resId = 0;
                String status = TimeOffHelper.getTimeOffStatus(statusType);
                switch (statusType) {
                    case Approved:
                        resId = R.drawable.bg_time_off_approve_round_4;
                        break;
                    case Denied:
                        resId = R.drawable.bg_time_off_deny_round_4;
                        break;
                    case Pending:
                        resId = R.drawable.bg_time_off_pending_round_4;
                        break;
                    case Canceled:
                        resId = R.drawable.bg_time_off_cancel_round_4;
                        break;
                    case Applied:
                        resId = R.drawable.bg_time_off_apply_round_4;
                        break;
                }

                _setStatus(status, resId);

                _createLeaveModel.approvalStatus = status;
                _createLeaveModel.approvalStatus = TimeOffHelper.getTimeOffStatus(statusType);
            }
        });

        _employeeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same threshold as the row's enablement: at least two selectable ids.
                if (_visibleIds == null || _visibleIds.size() < 2) {
                    return;
                }

                PeopleSelectionListActivity.start(AddTimeOffActivity.this, null, null, null,
                        new ArrayList<String>(_visibleIds), false, false, true, false).subscribe(new Action1<Collection<String>>() {
                    @Override
                    public void call(Collection<String> ids) {
                        if (CollectionHelper.isEmpty(ids)) {
                            return;
                        }

                        // Takes the last id the iteration yields as the new employee.
                        String employeeId = null;
                        for (String id : ids) {
                            employeeId = id;
                        }
                        // Re-selecting the current employee changes nothing.
                        if (StringHelper.equals(employeeId, _employeeId)) {
                            return;
                        }

                        // Order matters here. _periodModel is cleared before the id is emitted so
                        // the next period will be applied. The entries are nulled so the merge
                        // starts empty and the old employee's hours are not reused. Then balance
                        // and period syncs start for the current dates and type, and the progress
                        // shown last is hidden by the period subscription or by the action
                        // lifecycle.
                        _employeeId = employeeId;
                        _periodModel = null;
                        _employeeIdSource.onNext(_employeeId);

                        _createLeaveModel.dateEntries = null;
                        // Showing an empty list sets the total to 0 and disables submit until the
                        // new period arrives.
                        _updateHourText(new ArrayList<CreateEntryModel>());
                        _createLeaveModel.employeeId = _employeeId;

                        new SyncEmployeeBalanceAction(_employeeId).start();
                        new SyncLeavePeriodAction(_employeeId, _startDate, _endDate, _typeId).start();

                        drataren.workmates.shared.utilities.UIHelper.showWorkingProgress(AddTimeOffActivity.this);
                    }
                });
            }
        });

        _calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date screen with the current range. The new range returns under
                // ALTER_TIMEOFF_DATE_REQUEST_CODE.
                TimeOffLeaveActivity.startActivityResult(AddTimeOffActivity.this, _employeeId, _typeId, _byDay,
                        _startDate, _endDate, true, ALTER_TIMEOFF_DATE_REQUEST_CODE);
            }
        });

        _switchPostToFeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch state goes into the model and toggles the message field. Submit is
                // rechecked because posting without a privacy type disables it.
                _createLeaveModel.isPostedToWorkmates = isChecked;
                drataren.workmates.shared.utilities.UIHelper.setVisibility(_feedView, isChecked);

                _enableHeaderAction();
            }
        });

        _postingToView.findViewById(R.id.postingToView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_postingDialog == null) {
                    return;
                }

                // The dialog's apply action, registered below, delivers the chosen audience.
                _postingDialog.openPostingTo(true);
            }
        });

        _postingDialog.setApplyAction(new Action1<Map<PostingType, ArrayList<String>>>() {
            @Override
            public void call(Map<PostingType, ArrayList<String>> items) {
                // Replaces the previous audience rather than merging into it.
                _selectedItems.clear();
                _selectedItems.putAll(items);

                boolean _hasSelected = !_selectedItems.isEmpty();
                // Then privacyType is computed from the selection through SocialItemHelper. An
                // empty selection passes postToEveryOne true, a non-empty one passes hasSelected
                // true, and in both cases the row reads "Company Feed" while the icon differs.
                _postToEveryOne = true;
                _updatePolicy(true, _selectedItems);
                _updatePostingTo(!_hasSelected, _hasSelected);
            }
        });
    }

    /**
     * Enabled when the total is positive and the feed row is hidden, posting is off, or a privacy
     * type is set. For example, a total of 8 with the row visible, the switch on and privacyType
     * null stays disabled.
     */
    private void _enableHeaderAction() {
        boolean postFeedVisible = _postingFeedView.getVisibility() == View.VISIBLE;
        _headerView.enableAction(_totalBalance > 0 && (!postFeedVisible
                || !_createLeaveModel.isPostedToWorkmates
                || !StringHelper.isEmpty(_createLeaveModel.privacyType)));
    }

    private void _checkShowPostingToFeed() {
        // Without posting restrictions, the feed option needs a group other than the company feed
        boolean hasWorkmatesFeed = _restrictSize > 0;
        // Groups are scanned only when there are no restrictions. Any group whose id fails
        // isCompanyFeed is enough, and the row also needs isWorkmatesEnabled.
        if (_restrictSize == 0 && _groups != null) {
            for (GroupUIModel model : _groups) {
                if (!GroupHelper.isCompanyFeed(model.group.id)) {
                    hasWorkmatesFeed = true;
                    break;
                }
            }
        }
        drataren.workmates.shared.utilities.UIHelper.setVisibility(
                _postingFeedView, SettingStore.instance.isWorkmatesEnabled() && hasWorkmatesFeed);
    }

    private void _setStatus(String status, int drawableRes) {
        _txtStatus.setText(status);
        _txtStatus.setBackgroundResource(drawableRes);
    }

    /**
     * A null list leaves both the text and the total unchanged.
     */
    private void _updateHourText(List<CreateEntryModel> dateEntries) {
        if (dateEntries == null) {
            return;
        }

        double total = 0;
        for (CreateEntryModel model : dateEntries) {
            // By hour, each entry adds its end hour minus its start hour. For example, entries of
            // 9 to 17 and 9 to 13 total 8 + 4 = 12.
            total += _byDay ? model.selectedNumberOfDays : model.selectedEndHour - model.selectedStartHour;
        }

        if (_byDay) {
            _txtHour.setText(TimeOffHelper.getDayDetailText(total));
        } else {
            _txtHour.setText(TimeOffHelper.getHourDetailText(0, total));
        }

        // Every recomputation also refreshes submit enablement, since it depends on this total.
        _totalBalance = total;

        _enableHeaderAction();
    }

    private void _updatePolicy(boolean postToEveryOne, Map<PostingType, ArrayList<String>> selectedItems) {
        // privacyType is set only when posting to everyone. Each id list is copied from the
        // selection and becomes null when its key is absent.
        _createLeaveModel.privacyType = postToEveryOne ? SocialItemHelper.getPolicyType(selectedItems) : null;
        _createLeaveModel.visibleForLocationIds = selectedItems.containsKey(PostingType.LOCATION)
                ? selectedItems.get(PostingType.LOCATION) : null;
        _createLeaveModel.visibleForDivisionIds = selectedItems.containsKey(PostingType.DIVISION)
                ? selectedItems.get(PostingType.DIVISION) : null;
        _createLeaveModel.visibleForDepartmentIds = selectedItems.containsKey(PostingType.DEPARTMENT)
                ? selectedItems.get(PostingType.DEPARTMENT) : null;
        _enableHeaderAction();
    }

    private void _updatePostingTo(boolean postToEveryOne, boolean hasSelected) {
        // The row reads "Required" only when there is no everyone flag and no selection.
        _postingToView.setDescription(postToEveryOne || hasSelected ? "Company Feed" : "Required");
        _postingToView.setPostingIcon(postToEveryOne, hasSelected, false, getResources().getColor(R.color.darkText));
    }

    /**
     * Starts this screen with the four extras that onCreateContentView reads. The caller gets
     * RESULT_OK back after a successful save or a confirmed discard.
     */
    public static void startActivityResult(Activity from, String typeId, boolean byDay, Date startDate, Date endDate, int requestCode) {
        Intent intent = new Intent(from, AddTimeOffActivity.class);
        intent.putExtra("$startDate", startDate);
        intent.putExtra("$typeId", typeId);
        intent.putExtra("$endDate", endDate);
        intent.putExtra("$byDay", byDay);

        from.startActivityForResult(intent, requestCode);
    }
}
