/*
 * Binds one pending-request row. The row shows the requester's short name followed by fixed join
 * text, the elapsed time since the request, and the avatar. The Deny and Approve buttons pass this
 * holder's group id and the bound request to GroupHelper.executePendingMemberAction, with false or
 * true. The click listeners read model when they fire, not when they are created, so a recycled
 * holder acts on whichever request it was last bound to.
 */
package drataren.workmates.group.ui;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.MemberRequestUIModel;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class MemberRequestViewHolder extends RecyclerViewHolder<MemberRequestUIModel> {
    private RoundImageView _imgUser;
    private TextView _txtRequest;
    private TextView _txtDeny;
    private TextView _txtApprove;
    private TextView _txtTime;

    private final String _groupId;
    /**
     * Resolved once per holder rather than on every bind.
     */
    private final int _inactiveTextColor;

    public MemberRequestViewHolder(View itemView, String groupId) {
        super(itemView);

        _groupId = groupId;
        _inactiveTextColor = itemView.getResources().getColor(R.color.lightText);
    }

    @Override
    protected void onInitialize() {
        // The views looked up here are reused by every later onBindData call on this holder.
        _imgUser = (RoundImageView) findViewById(R.id.imgUser);
        _txtTime = (TextView) findViewById(R.id.txtTime);
        _txtDeny = (TextView) findViewById(R.id.txtDeny);
        _txtApprove = (TextView) findViewById(R.id.txtApprove);
        _txtRequest = (TextView) findViewById(R.id.txtRequest);

        _txtDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects deny. model.item is read at click time, so it reflects the current
                // binding.
                GroupHelper.executePendingMemberAction(v.getContext(),
                        false,
                        _groupId,
                        model.item);
            }
        });

        _txtApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true selects approve, with the same click-time read of model.
                GroupHelper.executePendingMemberAction(v.getContext(),
                        true,
                        _groupId,
                        model.item);
            }
        });
    }

    @Override
    public void onBindData(MemberRequestUIModel data) {
        boolean isActive = data.people.isActiveUser();
        SpannableStringBuilder requestText = new SpannableStringBuilder();

        requestText.append(data.people.getShortName());

        // The span is applied before the join text is appended, so it covers only the name.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended afterwards from inheriting the grey colour
        // or the bold style.
        if (!isActive)
            requestText.setSpan(new ForegroundColorSpan(_inactiveTextColor), 0, requestText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            requestText.setSpan(new StyleSpan(Typeface.BOLD), 0, requestText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        requestText.append(" requested to join this channel.");

        _txtRequest.setText(requestText);
        // createdOn is passed to getElapsedTime as epoch milliseconds.
        _txtTime.setText(DateTimeHelper.getElapsedTime(data.item.createdOn.getTime()));

        UIHelper.setPeopleImageView(_imgUser, PeopleHelper.getPeopleImageResourceUrl(data.people));
    }
}
