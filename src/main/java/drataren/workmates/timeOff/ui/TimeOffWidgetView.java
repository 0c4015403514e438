/*
 * Dashboard card showing the user's time-off balances, their requests and an add-time-off button.
 * Construction inflates the layout, starts both sections' loading animations and wires the clicks.
 * The host then pushes data through bindBalances and bindTimeOffRecent, each of which ends its own
 * section's loading state. The add button checks offline state, then asks whether a request may be
 * made and opens either a web request page or a leave-type screen. showTimeOffGroup lets the host
 * hide the card or the balance section, using the _hasBalance flag recorded by bindBalances.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.SyncData;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;

import rx.functions.Action2;

public class TimeOffWidgetView extends LinearLayout {

    public TimeOffWidgetView(Context context) {
        this(context, null);
    }

    public TimeOffWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TimeOffWidgetView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every constructor chains here, so the views are looked up whichever one the framework
        // calls.
        _initialize(context);
    }

    private void _initialize(Context context) {
        // Inflated with this view as parent, so the lookups below find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.time_off_widget_view, this);

        _balanceGroupView = (ViewGroup) findViewById(R.id.balanceGroupView);
        _futureLeaveGroupView = (ViewGroup) findViewById(R.id.futureLeaveGroupView);
        _loadingBalanceGroup = (LoadingLayout) findViewById(R.id.loadingBalanceGroup);
        _loadingLeaveGroup = (LoadingLayout) findViewById(R.id.loadingLeaveGroup);
        _txtBalance = (TextView) findViewById(R.id.txtBalance);
        _txtUpcoming = (TextView) findViewById(R.id.txtUpcoming);
        _balanceView = findViewById(R.id.balanceView);
        _requestView = findViewById(R.id.requestView);
        _addTimeOffView = findViewById(R.id.addTimeOffView);
        _requestDateView = (TimeOffRequestDateView) findViewById(R.id.requestDateView);
        _addTimeOffView.setOnClickListener(_onAddTimeOffClickListener);

        // Five fixed slots; bindBalances shows at most five balances.
        balanceViews = new TimeOffBalanceView[]{
                (TimeOffBalanceView) findViewById(R.id.firstBalance),
                (TimeOffBalanceView) findViewById(R.id.secondBalance),
                (TimeOffBalanceView) findViewById(R.id.thirdBalance),
                (TimeOffBalanceView) findViewById(R.id.fourthBalance),
                (TimeOffBalanceView) findViewById(R.id.fifthBalance)
        };

        //prepare data
        _requestDateView.showLoading(true);
        // Both sections stay in their loading state until their bind method is called.
        _loadingLeaveGroup.startAnimation();
        _loadingBalanceGroup.startAnimation();


        //configure data
        balanceViews[balanceViews.length - 1].showSeparateLine(false);
        // The request screen opens with false here and true from the requests area, so one
        // activity serves both.
        _balanceView.setOnClickListener(_onBalanceClickListener);
        _requestView.setOnClickListener(_onFutureLeaveClick);
    }


    protected View.OnClickListener _onBalanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.viewBalanceDashboard()).start();
            TimeOffRequestActivity.startActivity(getContext(), false);
        }

    };

    protected View.OnClickListener _onFutureLeaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimeOffRequestActivity.startActivity(getContext(), true);
        }
    };

    protected View.OnClickListener _onAddTimeOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Context context = getContext();
            // Returns before showing progress or logging analytics when the offline check reports
            // true.
            if (NetworkMessageHelper.isShowOffline())
                return;

            UIHelper.showWorkingProgress(context);
            new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.addTimeOffDashboard()).start();

            TimeOffHelper.checkTimeOffRequest(new Action2<Boolean, Throwable>() {
                @Override
                public void call(Boolean canRequest, Throwable error) {
                    UIHelper.hideProgress();

                    // An error takes priority; a null answer is treated like true and opens the
                    // web request page, only an explicit false opens the leave-type screen.
                    if (error != null)
                        SnackBarMessage.showGenericError();
                    else if (canRequest == null || canRequest)
                        WebRequestHelper.openWebRequestActivity(context, true, TimeOffHelper.addTimeOffRequest());
                    else
                        TimeOffLeaveTypeActivity.startActivity(context, AuthenticationStore.getUserId());
                }
            });

        }
    };

    public void bindBalances(List<BalanceItem> balances) {
        // Null hides the balance section and the add button and clears _hasBalance; the loading
        // animation is left running.
        if (balances == null) {
            _hasBalance = false;
            _balanceGroupView.setVisibility(GONE);
            UIHelper.setVisibility(_addTimeOffView, false);
            return;
        }
        int maxSize = balanceViews.length;
        int balanceCount = balances.size();
        String time_off_available_balances = getResources().getString(R.string.time_off_available_balances);
        // The count is appended only above one: three balances give the title plus " (3)", one
        // balance gives the plain title.
        if (balanceCount > 1) {
            time_off_available_balances += " (" + String.valueOf(balanceCount) + ")";
        }
        _hasBalance = true;
        _txtBalance.setText(time_off_available_balances);
        UIHelper.setVisibility(_addTimeOffView, true);
        _loadingBalanceGroup.finishAnimation();
        // With an empty list the title and add button are set, but the section is hidden.
        _balanceGroupView.setVisibility(balanceCount > 0 ? VISIBLE : GONE);

        for (int i = 0; i < maxSize; i++) {
            TimeOffBalanceView timeOffView = balanceViews[i];
            // A separator is drawn only when another visible slot follows: with three balances,
            // slots 0 and 1 get lines and slot 2 does not; with seven, slot 4 gets none since i +
            // 1 reaches maxSize, and balances beyond the fifth are not shown. Every slot ends its
            // loading state, hidden or not.
            timeOffView.showSeparateLine((i + 1) < balanceCount && (i + 1) < maxSize);
            timeOffView.setVisibility(i < balanceCount ? VISIBLE : GONE);
            timeOffView.finishLoading();
            if (i < balanceCount)
                timeOffView.bindBalance(balances.get(i));


        }
    }

    public void bindTimeOffRecent(SyncData<TimeOffRequestUIModel> requests) {

        // Null or unsynced data is ignored, leaving the section in its loading state.
        if (requests == null || !requests.isSync)
            return;

        boolean hasData = requests.data != null;
        // A null totalRequest counts as zero, as does missing data.
        int future = hasData && requests.data.totalRequest != null ? requests.data.totalRequest : 0;

        if (hasData)
            _requestDateView.bindData(requests.data);

        String time_off_my_requests = getResources().getString(R.string.time_off_my_requests);
        // Labeled like the balances: two requests give the title plus " (2)".
        if (future > 1) {
            time_off_my_requests += " (" + String.valueOf(future) + ")";
        }
        _txtUpcoming.setText(time_off_my_requests);
        // Missing data hides the section, yet the title and animation are still updated.
        _futureLeaveGroupView.setVisibility(!hasData ? View.GONE : View.VISIBLE);
        _loadingLeaveGroup.finishAnimation();
    }

    public void showTimeOffGroup(boolean showView, boolean hasBalance) {
        setVisibility(showView ? VISIBLE : GONE);
        _balanceGroupView.setVisibility(hasBalance ? VISIBLE : GONE);
        // The add button shows when the balance section is not wanted, or when a non-null balance
        // list was bound.
        UIHelper.setVisibility(_addTimeOffView, !hasBalance || _hasBalance);
    }

    private ViewGroup _balanceGroupView;
    private ViewGroup _futureLeaveGroupView;
    private LoadingLayout _loadingBalanceGroup;
    private LoadingLayout _loadingLeaveGroup;
    private TimeOffBalanceView[] balanceViews;

    private TextView _txtBalance;
    private TextView _txtUpcoming;
    private View _balanceView;
    private View _requestView;
    private View _addTimeOffView;
    private TimeOffRequestDateView _requestDateView;
    /**
     * True after bindBalances receives a list, false after it receives null; false before any
     * call.
     */
    private boolean _hasBalance;


}
