/*
 * Binds one People entry to a group-member list row and handles taps on it. Binding sets the
 * photo, name, position and an inactive marker, and bolds the signed-in user. A tap toggles the
 * row's checkbox while that checkbox is visible, and otherwise opens the detail screen for active
 * members. A long press reports to an optional delegate and checks the row.
 */
package drataren.workmates.group.ui;

import android.graphics.Typeface;
import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.GeneralRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class GroupMemberViewHolder extends GeneralRecyclerViewHolder<People> {
    private int _activeTextColor;
    private int _inactiveTextColor;

    /**
     * Read once in the constructor, so a recycled holder keeps comparing against the user who was
     * signed in when it was created.
     */
    private String _loginUserId;
    private Delegate<Boolean> _longClickListener;

    /**
     * Right padding for the name: 10 for active rows and 105 for inactive ones, each passed
     * through UIHelper.convertPxToDp against txtMain.
     */
    private int _paddingRight;
    private int _paddingInactiveRight;

    public GroupMemberViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(_onMemberClickListener);
        itemView.setOnLongClickListener(_onLongClickListener);

        // These row parts are hidden once at construction; onBindData never changes them.
        imgStatusType.setVisibility(View.GONE);
        imgSub.setVisibility(View.GONE);

        _loginUserId = AuthenticationStore.getUserId();

        _activeTextColor = itemView.getResources().getColor(R.color.text_primary_color);
        _inactiveTextColor = itemView.getResources().getColor(R.color.text_second_color);

        _paddingRight = UIHelper.convertPxToDp(txtMain, 10);
        _paddingInactiveRight = UIHelper.convertPxToDp(txtMain, 105);
    }

    @Override
    public void onBindData(People people) {
        boolean isActive = people.isActiveUser();

        UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(people));
        txtMain.setText(people.fullName);
        txtMain.setTextColor(isActive ? _activeTextColor : _inactiveTextColor);
        // Inactive rows get the wider right padding while txtInActive is made visible below.
        txtMain.setPadding(0, 0, (isActive ? _paddingRight : _paddingInactiveRight), 0);
        txtMain.setTypeface(StringHelper.equals(people.getId(), _loginUserId) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // Rows with no position hide txtSub instead of showing it empty.
        txtSub.setVisibility(StringHelper.isEmpty(people.positionName) ? View.GONE : View.VISIBLE);
        txtSub.setText(people.positionName);

        txtInActive.setTextColor(_inactiveTextColor);
        txtInActive.setVisibility(isActive ? View.GONE : View.VISIBLE);

        UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(people));
        txtSub.setVisibility(StringHelper.isEmpty(people.positionName) ? View.GONE : View.VISIBLE);
    }

    public void setOnLongClickListener(Delegate<Boolean> longClickListener) {
        _longClickListener = longClickListener;
    }

    private View.OnClickListener _onMemberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Selection mode is inferred from the checkbox being on screen; in that mode a tap
            // only toggles the checkbox and never navigates.
            if (chkSelected.getView().getVisibility() == View.VISIBLE) {
                chkSelected.setChecked(!chkSelected.isChecked());
            } else if (model != null && model.isActive) {
                PeopleHelper.navigateToPeopleDetail(model, imgMain);
            }
        }
    };

    private View.OnLongClickListener _onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (_longClickListener != null) {
                // The row is checked on a long press only when a delegate is set; the press is
                // consumed either way by returning true.
                _longClickListener.execute(v, true);
                chkSelected.setChecked(true);
            }

            return true;
        }
    };
}
