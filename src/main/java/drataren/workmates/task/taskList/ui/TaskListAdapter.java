package drataren.workmates.task.taskList.ui;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.task.taskList.models.TaskUIModel;

/**
 * Task rows; the screen gives the view holder and the order. With showStatus each row also
 * shows its status label.
 */
public abstract class TaskListAdapter extends HeaderAndFooterRecyclerAdapter<TaskUIModel, TaskItemViewHolder> {
    private final boolean _showStatus;

    public TaskListAdapter() {
        this(false);
    }

    public TaskListAdapter(boolean showStatus) {
        _showStatus = showStatus;
    }

    @Override
    protected void onBindDataViewHolder(TaskItemViewHolder holder, int position) {
        super.onBindDataViewHolder(holder, position);
        if (_showStatus) holder.bindStatus();
    }
}
