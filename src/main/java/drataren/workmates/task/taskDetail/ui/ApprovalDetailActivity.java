/*
 * Shows a list of approval details for either a time-off request or a task. startActivity packs
 * both ids into the intent. onCreateContentView reads them back, sets up a back header and binds a
 * RecyclerView through a ListDataView. Which id is present decides that view's data source. The
 * data view is handed to the base class through setupSubscribers.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.ApprovalDetailUIModel;
import drataren.workmates.task.taskList.store.TaskUISource;

import rx.Observable;

public class ApprovalDetailActivity extends ProcessActivity
{
    private BackHeaderView _headerView;
    private RecyclerView _recyclerView;

    private String _timeOffId, _taskId;

    private ListDataView<ApprovalDetailUIModel> _dataView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.task_approval_detail_activity);

        // These keys must match the ones startActivity writes.
        _timeOffId = getIntent().getStringExtra("$timeOffId");
        _taskId = getIntent().getStringExtra("$taskId");

        _headerView = (BackHeaderView) findViewById(R.id.headerView);
        _recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        _headerView.setTitle("Approval Details");
        // Pressing back in the header closes this screen.
        _headerView.setBackAction(this::finish);

        _dataView = new ListDataView<ApprovalDetailUIModel>(_recyclerView, new ApprovalDetailAdapter()) {
            // Each data view gets one TaskUISource and reuses it for every source request.
            private final TaskUISource _uiSource = new TaskUISource();

            @Override
            protected Observable<Collection<ApprovalDetailUIModel>> createDataSource()
            {
                // A time-off id that StringHelper.isEmpty does not reject takes precedence. The
                // task id is used only otherwise, so a caller passing both ids gets the time-off
                // details.
                if(!StringHelper.isEmpty(_timeOffId))
                    return _uiSource.getTimeOffApprovalDetail(_timeOffId);

                return _uiSource.getApprovalDetail(_taskId);
            }
            @Override
            protected ActionBase onSyncData()
            {
                // Returns no sync action.
                return null;
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * Both ids are stored as given, and createDataSource picks which one to use.
     */
    public static void startActivity(Context context, String taskId, String timeOffId)
    {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);

        intent.putExtra("$timeOffId", timeOffId);
        intent.putExtra("$taskId", taskId);

        context.startActivity(intent);
    }
}
