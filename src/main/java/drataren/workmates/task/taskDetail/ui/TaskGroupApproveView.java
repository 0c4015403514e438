/*
 * Draws one approval step row: a badge showing either the step number or a status icon, beside a
 * group of people, with the whole row tinted when highlighted. bindData maps the step's status to
 * an icon and a badge background. It falls back to a background chosen by highlight, has
 * PeopleHelper place the signed-in user before the group is bound, and shows the icon or the
 * number depending on whether the step was acted on.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.view.GroupPeopleView;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskList.models.ApprovalStep;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class TaskGroupApproveView extends FrameLayout {
    private View _stepView;
    private ImageView _imgStep;
    private TextView _txtStep;
    private GroupPeopleView _groupPeopleView;

    public TaskGroupApproveView(Context context) {
        this(context, null);
    }

    public TaskGroupApproveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskGroupApproveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.task_group_approve_view, this);
        _groupPeopleView = (GroupPeopleView) findViewById(R.id.groupPeopleView);
        _stepView = findViewById(R.id.stepView);
        _txtStep = (TextView) findViewById(R.id.txtStep);
        _imgStep = (ImageView) findViewById(R.id.imgStep);
    }

    public void bindData(ApprovalStep step, List<People> peoples, String waitingTitle, final int numberStep, boolean highlight, boolean viewDetailMode) {
        // A step counts as acted on only when its status is set and is not Pending. For a null or
        // Pending status the step number is shown instead of the icon.
        boolean called = step.approvalStatus != null && step.approvalStatus != TimeOffStatusType.Pending;
        int colorResId = 0;
        int icon;

        // Applied and Approved get a check on the approve background, and Denied gets a cross on
        // the deny background. Canceled gets a cross but no background of its own, so it takes the
        // highlight-based background below. Null and any other status get no icon.
        if (step.approvalStatus == null) icon = 0;
        else if (step.approvalStatus == TimeOffStatusType.Applied || step.approvalStatus == TimeOffStatusType.Approved) {
            icon = R.drawable.ic_check;
            colorResId = R.drawable.bg_time_off_approve_round;
        } else if (step.approvalStatus == TimeOffStatusType.Canceled) {
            icon = R.drawable.ic_close;
        } else if (step.approvalStatus == TimeOffStatusType.Denied) {
            icon = R.drawable.ic_close;
            colorResId = R.drawable.bg_time_off_deny_round;
        } else icon = 0;

        // Example: a Canceled step with highlight true ends up with ic_close on
        // bg_time_off_apply_round. With highlight false it gets bg_time_off_step_round.
        if (colorResId == 0) {
            colorResId = highlight ? R.drawable.bg_time_off_apply_round : R.drawable.bg_time_off_step_round;
        }
        String currentUserId = AuthenticationStore.getUserId();
        // Runs before the group view binds, so any reordering this helper makes is the order the
        // group shows.
        PeopleHelper.moveCurrentToLast(peoples, currentUserId);
        _groupPeopleView.bindData(peoples, waitingTitle, viewDetailMode);

        _txtStep.setText(String.valueOf(numberStep));

        // The two visibilities are opposites, so exactly one of the icon and the number is
        // visible.
        UIHelper.setVisibility(_imgStep, called);
        UIHelper.setVisibility(_txtStep, !called);

        _imgStep.setImageResource(icon);
        _stepView.setBackgroundResource(colorResId);

        // The row background depends only on highlight, separately from the badge colour chosen
        // above.
        setBackgroundColor(highlight ? getResources().getColor(R.color.bg_highlight_color) : Color.TRANSPARENT);
    }
}
