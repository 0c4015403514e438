/*
 * Binds the dashboard task widget to TaskWidgetStore through the DataView hooks: onSyncData
 * supplies the action that refreshes the store, createDataSource exposes the store's stream, and
 * onDataChanging renders each model it receives. The constructor caches the widget's views and
 * starts a loading animation, which keeps running until the first non-null model arrives.
 * Rendering fills the four count texts, colours the past-due and due-soon counts, and shows one
 * row per application with a nonzero count. Clicks on count tiles and application rows become a
 * FilterOption and ApplicationType pair, are logged as analytics events, and are forwarded to the
 * listener set through setOnTaskViewClickListener.
 */
package drataren.workmates.dashboard.ui;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.dashboard.action.SyncTaskWidgetAction;
import drataren.workmates.dashboard.models.TaskWidgetModel;
import drataren.workmates.dashboard.store.TaskWidgetStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.business.FilterOption;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

import rx.Observable;
import rx.functions.Action2;

public class TaskWidgetDataView extends DataView<TaskWidgetModel> {
    /**
     * Looked up once at construction; createDataSource guards against it being null.
     */
    private final TaskWidgetStore _taskWidgetStore = StoreFactory.get(TaskWidgetStore.class);
    private final View _widgetView;
    /**
     * Stays null until setOnTaskViewClickListener is called, and while null no click is forwarded.
     */
    private Action2<FilterOption, ApplicationType> _onTaskViewClickListener;
    private final TextView _txtPassDueCount, _txtDueSoonCount,_txtApprovalCount,_txtIncompleteCount;
    private final View _tasksCountView,_emptyTasksView;
    private final LoadingLayout _loadingApplication;
    private final int _pastDueColor,_dueSoonColor;
    private final UIHelper _uiHelper;
    public TaskWidgetDataView(View widgetView) {
        _widgetView = widgetView;
        _txtPassDueCount =  (TextView)findViewById(widgetView, R.id.txtPassDueCount);
        _txtDueSoonCount =  (TextView)findViewById(widgetView, R.id.txtDueSoonCount);
        _txtApprovalCount =  (TextView)findViewById(widgetView, R.id.txtApprovalCount);
        _txtIncompleteCount =  (TextView)findViewById(widgetView, R.id.txtIncompleteCount);
        _tasksCountView = findViewById(widgetView, R.id.tasksCountView);
        _emptyTasksView =  findViewById(widgetView, R.id.emptyTasksView);
        _loadingApplication = (LoadingLayout)findViewById(widgetView, R.id.loadingApplication);
        _pastDueColor = widgetView.getResources().getColor(R.color.red);
        _dueSoonColor = widgetView.getResources().getColor(R.color.spend_point_yellow);
        // The loading animation starts here and is stopped only in onDataChanging, once a non-null
        // model arrives.
        _loadingApplication.startAnimation();
        _uiHelper = new UIHelper(widgetView);
        // Field initializers run before the constructor body, so _widgetClickListener is already
        // set when it is attached here.
        _initClickListener();
    }

    @Override
    protected ActionBase onSyncData() {
        return new SyncTaskWidgetAction();
    }

    @Override
    protected Observable<TaskWidgetModel> createDataSource() {
        // A missing store yields a null source instead of throwing on the dereference.
        return _taskWidgetStore == null ? null : _taskWidgetStore.taskWidgetSource();
    }

    @Override
    protected void onDataChanging(TaskWidgetModel data) {
        // A null model is ignored, and the loading layout stays visible.
        if (data == null)
            return;
        setText(data);
        _loadingApplication.finishAnimation();
        // The loading layout is hidden only after the texts and rows have been filled.
        _loadingApplication.setVisibility(View.GONE);
    }

    private void setText(TaskWidgetModel data){
        // With zero incomplete tasks the empty-state view replaces the counts and all eight
        // application rows are hidden.
        if(data.incompleteTasksCount == 0) {
            _tasksCountView.setVisibility(View.GONE);
            _emptyTasksView.setVisibility(View.VISIBLE);
            _uiHelper.setVisibility(R.id.kudosAppView,false);
            _uiHelper.setVisibility(R.id.assetsAppView,false);
            _uiHelper.setVisibility(R.id.peopleAppView,false);
            _uiHelper.setVisibility(R.id.onboardAppView,false);
            _uiHelper.setVisibility(R.id.timeoffAppView,false);
            _uiHelper.setVisibility(R.id.benefitsAppView,false);
            _uiHelper.setVisibility(R.id.offboardAppView,false);
            _uiHelper.setVisibility(R.id.peAppView,false);
        }else{
            showAppView(data);
            _emptyTasksView.setVisibility(View.GONE);
            _tasksCountView.setVisibility(View.VISIBLE);
        }
        // Counts are written in both branches, so the texts always match the latest model even
        // when their container is hidden.
        _txtPassDueCount.setText(String.valueOf(data.pastDueTasksCount));
        _txtDueSoonCount.setText(String.valueOf(data.dueSoonTasksCount));
        _txtApprovalCount.setText(String.valueOf(data.approvalTasksCount));
        _txtIncompleteCount.setText(String.valueOf(data.incompleteTasksCount));
        // The incomplete count is never recoloured, so its colour serves as the baseline for
        // resetting the other two; e.g. due-soon 3 turns yellow, and a later 0 returns to this
        // colour.
        int normalColor = _txtIncompleteCount.getCurrentTextColor();
        _txtDueSoonCount.setTextColor(data.dueSoonTasksCount > 0 ? _dueSoonColor : normalColor);
        _txtPassDueCount.setTextColor(data.pastDueTasksCount > 0 ? _pastDueColor:normalColor);
    }

    /**
     * Each application row is visible only when its count is nonzero, and its separator is visible
     * only when that row and some earlier row are visible, in the fixed order People, Onboard,
     * Kudos, TimeOff, Benefits, Assets, Offboard, PE. For example, with People 0, Onboard 2 and
     * Kudos 1, the onboard separator stays hidden because no row precedes it, and the kudos
     * separator is shown.
     */
    private void showAppView(TaskWidgetModel data){
        _uiHelper.setVisibility(R.id.peopleAppView,data.taskByApplications.People != 0);
        _uiHelper.setTextView(R.id.peoplePendingTasks,data.taskByApplications.People);
        // Running flag: true once any row so far is visible; each later flag ORs its own row into
        // it.
        boolean peopleVisible = data.taskByApplications.People != 0;

        _uiHelper.setVisibility(R.id.onboardAppView,data.taskByApplications.Onboard != 0);
        _uiHelper.setTextView(R.id.onboardPendingTasks,data.taskByApplications.Onboard);
        // The first visible row never gets a separator because no earlier flag is true yet.
        _uiHelper.setVisibility(R.id.onboardSeparator,peopleVisible &&  data.taskByApplications.Onboard != 0);
        boolean onboardVisible = data.taskByApplications.Onboard != 0 || peopleVisible;

        _uiHelper.setVisibility(R.id.kudosAppView,data.taskByApplications.Kudos != 0);
        _uiHelper.setTextView(R.id.kudosPendingTasks,data.taskByApplications.Kudos);
        _uiHelper.setVisibility(R.id.kudosSeparator,onboardVisible &&  data.taskByApplications.Kudos != 0);
        boolean kusosVisible = data.taskByApplications.Kudos != 0 || onboardVisible;

        _uiHelper.setVisibility(R.id.timeoffAppView,data.taskByApplications.TimeOff != 0);
        _uiHelper.setTextView(R.id.timeoffPendingTasks,data.taskByApplications.TimeOff);
        _uiHelper.setVisibility(R.id.timeoffSeparator,kusosVisible &&  data.taskByApplications.TimeOff != 0);
        boolean timeOffVisible = data.taskByApplications.TimeOff != 0 || kusosVisible;

        _uiHelper.setVisibility(R.id.benefitsAppView,data.taskByApplications.Benefits != 0);
        _uiHelper.setTextView(R.id.benefitsPendingTasks,data.taskByApplications.Benefits);
        _uiHelper.setVisibility(R.id.benefitsSeparator, timeOffVisible &&  data.taskByApplications.Benefits != 0);
        boolean benefitVisible = data.taskByApplications.Benefits != 0 || timeOffVisible;

        _uiHelper.setVisibility(R.id.assetsAppView,data.taskByApplications.Assets != 0);
        _uiHelper.setTextView(R.id.assetsPendingTasks,data.taskByApplications.Assets);
        _uiHelper.setVisibility(R.id.assetsSeparator, benefitVisible && data.taskByApplications.Assets != 0);
        boolean assetVisible = data.taskByApplications.Assets != 0 || benefitVisible;

        _uiHelper.setVisibility(R.id.offboardAppView,data.taskByApplications.Offboard != 0);
        _uiHelper.setTextView(R.id.offboardPendingTasks,data.taskByApplications.Offboard);
        _uiHelper.setVisibility(R.id.offboardSeparator, assetVisible && data.taskByApplications.Offboard != 0);
        boolean offboardVisible = data.taskByApplications.Offboard != 0 || assetVisible;

        // PE is last, so no running flag is computed after it.
        _uiHelper.setTextView(R.id.pePendingTasks,data.taskByApplications.PE);
        _uiHelper.setVisibility(R.id.peAppView,data.taskByApplications.PE != 0);
        _uiHelper.setVisibility(R.id.peSeparator,offboardVisible && data.taskByApplications.PE != 0);
    }

    /**
     * All twelve views share one listener, which dispatches on the view id; the layout must
     * contain every one of these ids, or findViewById returns nothing to attach the listener to.
     */
    private void _initClickListener(){
        findViewById(_widgetView,R.id.passDueTasksView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.dueSoonTasksView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.approvalTasksView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.incompleteTasksView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.peopleAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.onboardAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.kudosAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.timeoffAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.benefitsAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.assetsAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.offboardAppView).setOnClickListener(_widgetClickListener);
        findViewById(_widgetView,R.id.peAppView).setOnClickListener(_widgetClickListener);
    }

    /**
     * The four count tiles map to a filter with no application, and the eight application rows map
     * to MY_TASK plus their application type. Any other id does nothing.
     */
    private View.OnClickListener _widgetClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.passDueTasksView:
                    _taskViewClickListener(FilterOption.PAST_DUE,null);
                    break;
                case R.id.dueSoonTasksView:
                    _taskViewClickListener(FilterOption.DUE_SOON,null);
                    break;
                case R.id.approvalTasksView:
                    _taskViewClickListener(FilterOption.APPROVAL,null);
                    break;
                case R.id.incompleteTasksView:
                    // This status-filter event is logged before the listener check in
                    // _taskViewClickListener, so it is recorded even when no listener is set.
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskStatus()).start();
                    _taskViewClickListener(FilterOption.MY_TASK,null);
                    break;
                case R.id.peopleAppView:
                    _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.PEOPLE);
                    break;
                case R.id.onboardAppView:
                    _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.ON_BOARD);
                    break;
                case R.id.kudosAppView:
                    _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.KUDOS);
                    break;
                case R.id.timeoffAppView:
                    _taskViewClickListener(FilterOption.MY_TASK, ApplicationType.TIME_OFF);
                    break;
                case R.id.benefitsAppView:
                    _taskViewClickListener(FilterOption.MY_TASK,ApplicationType.BENEFITS);
                    break;
                case R.id.assetsAppView:
                    _taskViewClickListener(FilterOption.MY_TASK,ApplicationType.ASSETS);
                    break;
                case R.id.offboardAppView:
                    _taskViewClickListener(FilterOption.MY_TASK,ApplicationType.OFF_BOARD);
                    break;
                case R.id.peAppView:
                    _taskViewClickListener(FilterOption.MY_TASK,ApplicationType.PE);
                    break;
            }
        }
    };

    /**
     * Logs the dashboard event, then filter-specific events, then forwards the pair. For example,
     * DUE_SOON logs both the due-soon and my-task events, and MY_TASK with KUDOS logs the my-task
     * and application events.
     */
    private void _taskViewClickListener(FilterOption filterOption,ApplicationType applicationType){
        if(_onTaskViewClickListener != null){
            new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.viewTaskDashboard()).start();
            // Every call from the click switch passes a non-null filter, so the null branch is
            // only a guard.
            if(filterOption != null){
                if(filterOption == FilterOption.DUE_SOON){
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskDueSoon()).start();
                }
                if(filterOption == FilterOption.DUE_SOON || filterOption == FilterOption.MY_TASK){
                    new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskMyTask()).start();
                }
            }
            if(applicationType != null){
                new AnalyticAction(AnalyticType.Task, LocalizeUtil.localize.filterTaskApplication()).start();
            }
            // Count tiles deliver a null application type, so the receiver must accept null in the
            // second argument.
            _onTaskViewClickListener.call(filterOption,applicationType);
        }
    }

    /**
     * Replaces any previous listener. Passing null stops forwarding and the analytics logged in
     * _taskViewClickListener, but not the status-filter event for the incomplete tile.
     */
    public void setOnTaskViewClickListener(Action2<FilterOption,ApplicationType> listener){
        _onTaskViewClickListener = listener;
    }
}
