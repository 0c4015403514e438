/*
 * Shows one calendar leave or status entry of a person in a full-width dialog.
 * showLeaveStatusDetail stores the event, fills the status and date lines at once from the
 * calendar event alone, and shows the dialog. The data view returned by setupSubscribers then asks
 * the store to load the full leave-status detail, picks the entry whose id matches the event,
 * attaches the shared people map, and rebinds the views with feeling, tags, check-in and post
 * text. The loaded detail is kept in _statusDetail, which the click handlers read and the dismiss
 * listener clears. For the logged-in user an edit and delete bar is shown, enabled or grayed out
 * as the network state changes.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.calendar.business.CalendarHelper;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.LeaveStatusDetail;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.calendar.store.actions.DeleteLeaveStatusAction;
import drataren.workmates.calendar.store.actions.LoadLeaveStatusAction;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.ui.peopleList.TaggedPeopleListActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.leaveStatus.ui.CreateStatusActivity;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.SocialLocation;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class CalendarDetailDialog extends DialogBase {
    /**
     * calendarDataView is the list that receives the delete action; isLoginUser selects which
     * store stream and load action are used, whether edit and delete are offered, and how the post
     * text is laid out.
     */
    public CalendarDetailDialog(Context context, PeopleDetailCalendarListView calendarDataView, int themeResId,
                                boolean isLoginUser) {
        super(context, themeResId);
        _isLoginUser = isLoginUser;
        _calendarDataView = calendarDataView;

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps the theme's other window settings, so
            // only the width becomes full width and the height follows the content.
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        _txtDate = (TextView) this.findViewById(R.id.txtDate);
        _txtStatus = (TextView) this.findViewById(R.id.txtStatus);
        _txtContent = (TextView) this.findViewById(R.id.txtContent);
        _imgStatusType = (ImageView) this.findViewById(R.id.imgStatusType);
        _calendarActionView = (ViewGroup) this.findViewById(R.id.calendarActionView);
        // Stays hidden until showLeaveStatusDetail decides from _isLoginUser whether edit and
        // delete are offered.
        _calendarActionView.setVisibility(View.GONE);
        _calendarContentView = (ViewGroup) this.findViewById(R.id.calendarContentView);
        _calendarContentView.setOnClickListener(_onCalendarContentClicked);
        _txtEdit = (TextView) this.findViewById(R.id.txtEdit);
        _txtEdit.setOnClickListener(_onEditClicked);
        _txtDelete = (TextView) this.findViewById(R.id.txtDelete);
        _txtDelete.setOnClickListener(_onDeleteClicked);

        // The logged-in user's own entry gets a three-line ellipsized preview; for anyone else the
        // full text scrolls inside a box capped at 60 percent of the window height, for example
        // 1200 px for a 2000 px window.
        if (_isLoginUser) {
            _txtContent.setMaxLines(3);
            _txtContent.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            int maxHeight = (int) (UIHelper.getWindowHeightSize(getContext()) * 0.6f);
            _txtContent.setMaxHeight(maxHeight);
            _txtContent.setVerticalScrollBarEnabled(true);
            _txtContent.setMovementMethod(new ScrollingMovementMethod());
        }

        // Clearing _statusDetail on dismiss keeps the click handlers from acting on the detail of
        // an entry that is no longer shown.
        setOnDismissListener(_onDismissDialogListener);

        // Resolved once here; _setEnableButtons switches between these and the offline gray
        // whenever the network state changes.
        _editColor = _calendarActionView.getResources().getColor(R.color.blue);
        _deleteColor = _calendarActionView.getResources().getColor(R.color.colorAccent);
        _offlineColor = _calendarActionView.getResources().getColor(R.color.offline_gray_color);
        _dataView = new DataView<LeaveStatusDetail>() {

            private CalendarStore _calendarStore = StoreFactory.get(CalendarStore.class);

            @Override
            protected ActionBase onSyncData() {
                // With no event there is no id to load, so no action is returned.
                if (_model != null && _model.event != null) {
                    return new LoadLeaveStatusAction(_isLoginUser, _model.event.getId());
                }
                return null;
            }

            @Override
            protected Observable<LeaveStatusDetail> createDataSource() {
                // combineLatest emits only after both the detail stream and the people stream have
                // produced a value, and again whenever either one changes, so a people update also
                // rebinds the dialog.
                return Observable.combineLatest(
                        _calendarStore.statusDetailChanged(_isLoginUser).map(new Func1<ImmutableSet<LeaveStatusDetail>
                                , LeaveStatusDetail>() {
                            @Override
                            public LeaveStatusDetail call(ImmutableSet<LeaveStatusDetail> items) {
                                // Linear search on _calendarEventId, read at emission time, so a
                                // new event set through showLeaveStatusDetail changes the filter
                                // without resubscribing; null is returned when the set holds no
                                // match.
                                for (LeaveStatusDetail item : items) {
                                    if (StringHelper.equals(item.getId(), _calendarEventId)) {
                                        return item;
                                    }
                                }

                                return null;
                            }
                        }),
                        StoreFactory.get(TempPeopleStore.class).obsTempPeople,
                        new Func2<LeaveStatusDetail, Map<String, People>, LeaveStatusDetail>() {
                            @Override
                            public LeaveStatusDetail call(LeaveStatusDetail detail, Map<String, People> people) {
                                // The map is attached only when the stream delivered a HashMap,
                                // because the detail field has that type; otherwise the detail
                                // keeps whatever map it already had.
                                if (detail != null && people instanceof HashMap) {
                                    detail.peopleMap = (HashMap<String, People>) people;
                                }
                                return detail;
                            }
                        });
            }

            @Override
            protected void onDataChanging(LeaveStatusDetail value) {
                // Stored before binding so the click handlers see the latest detail; a null value
                // clears it and leaves the views as they were, since the bind returns early on
                // null.
                _statusDetail = value;
                _bindLeaveStatusDetail(value);
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Two subscriptions: the leave detail above, and the network state, which enables or grays
        // out edit and delete.
        return new SubscriptionInfo[] {
                _dataView,
                new SubscriptionInfo<Boolean>() {

                    private NotificationStore _notificationStore = StoreFactory.get(NotificationStore.class);

                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return _notificationStore.networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean value) {
                        _setEnableButtons(value);
                    }
                }
        };
    }

    public void showLeaveStatusDetail(People employee, CalendarEventUIModel model) {
        _model = model;
        _employee = employee;
        // The id is set before binding or showing, because the detail stream filters on it and
        // onSyncData reads _model to build its load action.
        _calendarEventId = _model != null ? _model.event.getId() : null;
        _calendarActionView.setVisibility(_isLoginUser ? View.VISIBLE : View.GONE);

        LeaveTypeDisplayConfig config = SocialItemUIHelper.getLeaveDisplayConfig(model.event.status);
        // When the status has no display config, resource id 0 is passed instead of an icon.
        _imgStatusType.setImageResource(config != null ? config.iconId : 0);

        // Old text is cleared, then the event alone supplies a status line and date range, so the
        // dialog has content before the detail arrives.
        _resetStatus();
        _bindLeaveStatusDetail(model);
        show();
    }

    private void _bindLeaveStatusDetail(LeaveStatusDetail detail) {
        if (detail == null) {
            return;
        }

        // Only a leavingOn strictly later than the date returned by
        // DateTimeHelper.getDateWithoutTime counts as future, which switches the wording from "is"
        // to "will be".
        Date nowDate = DateTimeHelper.getDateWithoutTime(new Date());

        _bindDialogStatus(detail.leavingOn != null && detail.leavingOn.compareTo(nowDate) > 0
                , detail);

        // Text comes from the full post, then from the preview, else it is empty; empty text hides
        // the view and skips building spans and links.
        String content = detail.post != null
                ? detail.post.content : (detail.postPreview != null ? detail.postPreview.content : "");
        _txtContent.setText(content);
        _txtContent.setVisibility(StringHelper.isEmpty(content) ? View.GONE : View.VISIBLE);
        _txtDate.setText(_getDate(detail.leavingOn, detail.returningOn));

        if (!StringHelper.isEmpty(content)) {
            // Mention spans look names up in detail.peopleMap, and a tap opens that person's
            // detail page without the isActive check that _onEmployeeClicked applies.
            SocialItemUIHelper.createMentionSpan(_txtContent,
                    detail.peopleMap,
                    new Action1<People>() {
                        @Override
                        public void call(People people) {
                            if (people != null) {
                                PeopleDetailActivity.startActivity(_txtContent.getContext(), people.getId(), null);
                            }
                        }
                    });

            UIHelper.createLinkTag(_txtContent);
        }
    }

    /**
     * Quick bind from the calendar event alone: a status line with no feeling, tags, check-in or
     * closing period, and the post text hidden.
     */
    private void _bindLeaveStatusDetail(CalendarEventUIModel model) {
        Date leaveDate = model.event.leavingOn;
        Date nowDate = DateTimeHelper.getDateWithoutTime(new Date());
        boolean isFuture = leaveDate != null && leaveDate.compareTo(nowDate) > 0;
        _txtContent.setVisibility(View.GONE);
        _txtStatus.setText(_getMainText(model.event.status, isFuture));
        _txtDate.setText(_getDate(model.event.leavingOn, model.event.returningOn));
    }

    /**
     * The year is added when the date's year differs from currentYear or when isYearDifferent
     * forces it for both ends of a range, giving "month day, year" instead of "month day".
     */
    private String _getCalendarDateString(int currentYear, Date date, boolean isYearDifferent) {
        int day = DateTimeHelper.getNumberDay(date);
        int year = DateTimeHelper.getNumberYear(date);
        String month = DateTimeHelper.getMonth(date);
        if (currentYear != year || isYearDifferent) {
            return String.format("%s %s, %s", month, day, year);
        }

        return String.format("%s %s", month, day);
    }

    /**
     * Builds the status sentence from _getMainText followed by feeling, tagged people and
     * check-in, each taken from the full post when present, else from the preview.
     */
    private void _bindDialogStatus(boolean isFuture, LeaveStatusDetail detail) {
        _txtStatus.setText("");
        SpannableStringBuilder mainText = _getMainText(detail.status, isFuture);
        SpannableStringBuilder subPart = new SpannableStringBuilder();

        SocialLocation checkInModel = null;
        if (detail.post != null) {
            checkInModel = detail.post.checkin;
        } else if (detail.postPreview != null) {
            checkInModel = detail.postPreview.checkin;
        }

        CharSequence checkInText = SocialItemUIHelper.buildCheckInText(checkInModel);
                CharSequence feelingText = SocialItemUIHelper.buildFeelingText(getContext(),
                detail.post != null
                        ? detail.post.feelingType : (detail.postPreview != null ? detail.postPreview
                        .feelingType : null),
                        (int) drataren.android.utils.ui.UIHelper.dp2Px(14));
        CharSequence taggedText = SocialItemUIHelper.buildTagPeopleText(
                PeopleHelper.getPeople(detail.peopleMap,
                        detail.post != null ? detail.post.taggedEmployees
                                : (detail.postPreview != null ? detail.postPreview.taggedEmployees : null)),
                _onEmployeeClicked, _onTxtOthersClick, getContext(),
                getContext().getResources().getColor(R.color.text_primary_color));
        subPart.append(feelingText).append(taggedText).append(checkInText);

        // A non-empty sub-part is joined with a comma; otherwise the sentence ends with a period,
        // e.g. "<name> is on Vacation."
        if (!StringHelper.isEmpty(subPart)) {
            mainText.append(", ");
            mainText.append(subPart);
        } else {
            mainText.append(".");
        }

        _txtStatus.setText(mainText);
        // This touch listener lets taps reach the clickable spans of the tagged names.
        _txtStatus.setOnTouchListener(UIHelper.customTouchForMentionSpan);
    }

    /**
     * Produces "<name><verb phrase><status>" with the name and status in bold; willOn picks the
     * future wording, so Vacation in the future gives "<name> will be on Vacation". A type outside
     * the switch leaves the verb phrase and status empty, so only the name remains.
     */
    private SpannableStringBuilder _getMainText(LeaveStatusType type, boolean willOn) {
        String name = _employee != null ? _employee.fullName : "";

        String daySting = "";
        String status = "";
        switch (type) {
            case OutOfOffice:
                daySting = willOn ? " will be " : " is ";
                status = "Out of Office";
                break;
            case Vacation:
                daySting = willOn ? " will be on " : " is on ";
                status = "Vacation";
                break;
            case Sick:
                daySting = willOn ? " will be " : " is ";
                status = "Sick";
                break;
            case Parental:
                daySting = willOn ? " will be on " : " is on ";
                status = "Parental Leave";
                break;
            case Remote:
                daySting = willOn ? " will be on " : " is on ";
                status = "Remote";
                break;
            case BusinessTrip:
                daySting = willOn ? " will be on " : " is on ";
                status = "Business Trip";
                break;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString nameString = new SpannableString(name);
        nameString.setSpan(new StyleSpan(Typeface.BOLD), 0, nameString.length(), 0);
        SpannableString statusString = new SpannableString(status);
        statusString.setSpan(new StyleSpan(Typeface.BOLD), 0, statusString.length(), 0);
        builder.append(nameString).append(daySting).append(statusString);

        return builder;
    }


    /**
     * A missing date counts as the current year for the year check. If either end falls outside
     * the current year, both ends carry the year, so a range running into next year shows the year
     * on both sides. Equal start and end collapse to one date, and a missing end gives just the
     * start.
     */
    private String _getDate(Date start, Date end) {
        int thisYear = DateTimeHelper.getNumberYear(new Date());
        int startYear = start != null ? DateTimeHelper.getNumberYear(start) : thisYear;
        int endYear = end != null ? DateTimeHelper.getNumberYear(end) : thisYear;
        boolean isYearDifferent = startYear != thisYear || endYear != thisYear;

        String startDate = "";
        String endDate = "";
        if (start != null) {
            startDate = _getCalendarDateString(thisYear, start, isYearDifferent);
        }

        if (end != null) {
            endDate = _getCalendarDateString(thisYear, end, isYearDifferent);
        }

        if (start != null && end != null) {
            if (start.compareTo(end) == 0) {
                endDate = "";
            }
        }

        if (!StringHelper.isEmpty(endDate)) {
            return String.format("%s - %s", startDate, endDate);
        }

        return startDate;
    }

    /**
     * Opens the list of everyone tagged, taking the ids from the post, else from the preview, else
     * an empty list, and passes them as a String array.
     */
    private Delegate _onTxtOthersClick = new Delegate() {
        @Override
        public void execute(Object item, Object value) {
            List<String> arr;
            if (_statusDetail.post != null) {
                arr = _statusDetail.post.taggedEmployees;
            } else if (_statusDetail.postPreview != null) {
                arr = _statusDetail.postPreview.taggedEmployees;
            } else {
                arr = new ArrayList<String>();
            }
            TaggedPeopleListActivity.startActivity(getContext(), arr.toArray(new String[arr.size()]));
        }
    };

    /**
     * Inactive people are not opened.
     */
    private Action1<People> _onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people != null && people.isActive) {
                PeopleDetailActivity.startActivity(getContext(), people.getId(), null);
            }
        }
    };

    private DialogInterface.OnDismissListener _onDismissDialogListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            _statusDetail = null;
        }
    };

    private View.OnClickListener _onCalendarContentClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a loaded full post with a non-empty id opens its comments, after which the
            // dialog closes; a detail that has only a preview ignores the tap.
            if (_statusDetail != null && _statusDetail.post != null &&
                    !StringHelper.isEmpty(_statusDetail.post.getId())) {
                CommentListActivity.startActivity(getContext(), _statusDetail.post.groupId, _statusDetail.post.getId());
                CalendarDetailDialog.this.dismiss();
            }
        }
    };

    private View.OnClickListener _onEditClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Edit needs both the event and the loaded detail, so a tap before the detail arrives
            // does nothing.
            if (_model == null || _model.event == null || _statusDetail == null) {
                return;
            }

            ApiSocialItem postPreview = _statusDetail.postPreview;
            // The people map goes to CreateStatusActivity through a static field rather than the
            // start call, and it is set before that call; the boolean argument is true exactly
            // when a preview exists.
            CreateStatusActivity.peopleMap = _statusDetail.peopleMap;
            CreateStatusActivity.startActivity(getContext(),
                    _model.event.groupId,
                    postPreview,
                    postPreview != null,
                    CalendarHelper.createLeaveEvent(_model.event));

            CalendarDetailDialog.this.dismiss();
        }
    };

    private View.OnClickListener _onDeleteClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_model == null || _model.event == null || _statusDetail == null) {
                return;
            }

            // The dialog closes before the delete action is dispatched through the list view; with
            // no list view, nothing is dispatched.
            CalendarDetailDialog.this.dismiss();

            if (_calendarDataView != null) {
                _calendarDataView.startCalendarAction(new DeleteLeaveStatusAction(_isLoginUser, _model.event.getId()));
            }
        }
    };

    /**
     * A disabled action also loses focus and takes the offline color, so the offline state can be
     * seen.
     */
    private void _setEnableAction(TextView view, boolean isEnable, int color) {
        view.setEnabled(isEnable);
        view.setFocusable(isEnable);
        view.setTextColor(color);
    }

    private void _setEnableButtons(boolean isEnable) {
        _setEnableAction(_txtEdit, isEnable, isEnable ? _editColor : _offlineColor);
        _setEnableAction(_txtDelete, isEnable, isEnable ? _deleteColor : _offlineColor);
    }

    private void _resetStatus() {
        _txtStatus.setText("");
        _txtContent.setText("");
        _txtDate.setText("");
    }

    private DataView<LeaveStatusDetail> _dataView;
    private People _employee;
    private CalendarEventUIModel _model;
    private PeopleDetailCalendarListView _calendarDataView;
    /**
     * Null until the detail loads and again after dismiss; edit, delete, content taps and the
     * tagged-others link read it.
     */
    private LeaveStatusDetail _statusDetail;
    private boolean _isLoginUser;
    /**
     * The key the detail stream matches against; set only in showLeaveStatusDetail.
     */
    private String _calendarEventId;

    private TextView _txtContent;
    private TextView _txtStatus;
    private TextView _txtDate;
    private ImageView _imgStatusType;
    private TextView _txtEdit;
    private TextView _txtDelete;

    private ViewGroup _calendarContentView;
    private ViewGroup _calendarActionView;

    private final int _editColor;

    private final int _deleteColor;
    private final int _offlineColor;
}
