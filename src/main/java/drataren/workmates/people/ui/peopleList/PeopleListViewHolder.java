/*
 * Binds a PeopleUIModel to a grouped list row: name, subtitle, admin or moderator tag, avatar,
 * online dot and leave status. Colours and padding follow the person's active state and channel
 * role. The shorter constructors chain to the four-argument one, which shows the group header and
 * leave status by default. A tap is resolved in order: first the select callback, then toggling a
 * visible checkbox, then opening the detail screen for active people. A long press notifies the
 * delegate and checks the box, and the info icon opens the comment list for the model's post.
 */
package drataren.workmates.people.ui.peopleList;

import android.graphics.Typeface;
import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.GroupRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.home.model.HomeEventType;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;

import rx.functions.Action1;

public class PeopleListViewHolder extends GroupRecyclerViewHolder<PeopleUIModel> {

    //region Fields
    private int _paddingRight;
    /**
     * Wider right padding, used whenever the tag text beside the name is visible.
     */
    private int _paddingInactiveRight;
    private Action1<People> _selectAction;
    private int _activeTextColor;
    private int _inactiveTextColor;
    private int _highlightTextColor;
    private Delegate<Boolean> _onIemLongClickListener;
    private boolean _showGroupHeader;
    private String _loginUserId;
    /**
     * When false, the leave-status icon stays hidden regardless of other calls.
     */
    private boolean _showLeave = true;
    //endregion

    //region Initializes

    public PeopleListViewHolder(View itemView, String loginUserId) {
        // Defaults to showing the group header and, through the next constructor, the leave
        // status.
        this(itemView, loginUserId, true);
    }

    public PeopleListViewHolder(View view, String loginUserId, boolean showGroupHeader) {
        this(view, loginUserId, showGroupHeader, true);
    }

    public PeopleListViewHolder(View view, String loginUserId, boolean showGroupHeader, boolean showLeave) {

        // txtMain is used below, so these reads must come after super(view).
        super(view);
        _showLeave = showLeave;
        _loginUserId = loginUserId;
        _showGroupHeader = showGroupHeader;
        // The values 10 and 105 go through UIHelper.convertPxToDp, and the results become the
        // right padding of the name.
        _paddingRight = UIHelper.convertPxToDp(txtMain, 10);
        _paddingInactiveRight = UIHelper.convertPxToDp(txtMain, 105);
        _activeTextColor = view.getResources().getColor(R.color.text_primary_color);
        _inactiveTextColor = view.getResources().getColor(R.color.text_second_color);
        _highlightTextColor = view.getResources().getColor(R.color.colorPrimary);
        view.setOnClickListener(_onClickListener);
        view.setOnLongClickListener(_onLongClickListener);
    }


    @Override
    protected void onInitialize() {
        super.onInitialize();
        this.imgInfo.setImageResource(R.drawable.ic_info_outline);
        this.imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a post id; onBindData also hides this icon in that case.
                if (itemView.getContext() == null || model == null || StringHelper.isEmpty(model.postId))
                    return;

                CommentListActivity.startActivity(itemView.getContext(), null, model.postId,
                        true, false, false, false, false, false, true);
            }
        });
    }

    @Override
    protected char getGroupCharacter(PeopleUIModel peopleUIModel) {
        // A null or empty name groups under '#'. Otherwise the first character is used unchanged,
        // so "anna" groups under 'a' and "Anna" under 'A'.
        return StringHelper.isEmpty(peopleUIModel.people.fullName) ? '#' : peopleUIModel.people.fullName.charAt(0);
    }
    //endregion

    //region Event handlers

    @Override
    public void onBindData(PeopleUIModel viewModel) {

        boolean isActive = viewModel.people.isActiveUser();
        // The channel role counts only when showChannel is set.
        boolean isChannelAdmin = viewModel.showChannel && (viewModel.isChannelAdmin || viewModel.isModerator);
        txtMain.setText(viewModel.people.fullName);
        this.txtGroupHeader.setTextColor(_highlightTextColor);
        txtMain.setTextColor(isActive ? _activeTextColor : _inactiveTextColor);
        txtMain.setPadding(0, 0, isActive && !isChannelAdmin ? _paddingRight : _paddingInactiveRight, 0);
        txtMain.setTypeface(StringHelper.equals(viewModel.people.getId(), _loginUserId) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        if (viewModel.eventType == null) {
            this.txtSub.setText(viewModel.people.positionName);
        } else if (viewModel.eventType == HomeEventType.EmployeeBirthdays) {
            this.txtSub.setText("Birthday");
        } else if (viewModel.eventType == HomeEventType.EmployeeAnniversaries) {

            // The years between eventDate and startDate give the count; for example, 5 yields "5",
            // then getOrdinal(5), then " Work Anniversary".
            int currentYear = DateTimeHelper.getNumberYear(viewModel.eventDate);
            int userStartedYear = DateTimeHelper.getNumberYear(viewModel.people.startDate);
            this.txtSub.setText(String.format("%s%s Work Anniversary", currentYear - userStartedYear,
                    DateTimeHelper.getOrdinal(currentYear - userStartedYear)));
        }

        txtInActive.setTextColor(isActive ? _highlightTextColor : _inactiveTextColor);

        // Admin takes precedence over moderator; a plain user gets empty text.
        txtInActive.setText(viewModel.isChannelAdmin ? " (Admin)" : viewModel.isModerator ? " (Moderator)" : "");
        txtInActive.setVisibility(isActive && !isChannelAdmin ? View.GONE : View.VISIBLE);
        this.txtGroupHeader.setVisibility(_showGroupHeader ? View.VISIBLE : View.GONE);
        this.imgInfo.setVisibility(StringHelper.isEmpty(viewModel.postId) ? View.GONE : View.VISIBLE);
        // The subtitle is hidden only when there is no event and no position name.
        this.txtSub.setVisibility(viewModel.eventType == null && StringHelper.isEmpty(viewModel.people.positionName) ? View.GONE : View.VISIBLE);
        UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(viewModel.people));
        imgSub.setImageResource(viewModel.isOnline ? R.drawable.status_online : R.drawable.status_offline);
        // The online dot is shown only for active users.
        imgSub.setVisibility(isActive ? View.VISIBLE : View.GONE);

        if (_showLeave) {
            PeopleHelper.bindPeopleStatus(this.imgStatusType, viewModel.people, isActive, viewModel.hasTimeOff);
        } else {
            this.imgStatusType.setVisibility(View.GONE);
        }
    }
    //endregion

    //region Public methods

    public void showTimeOffType() {
        // model is null until the first bind.
        if (this.model == null)
            return;

        this.txtSub.setText(this.model.timeOffType);
        this.txtSub.setVisibility(StringHelper.isEmpty(this.model.timeOffType) ? View.GONE : View.VISIBLE);
    }

    public void showImageStatusType(boolean isVisible) {
        // Leave status shows only if both the caller and _showLeave allow it.
        this.imgStatusType.setVisibility(isVisible && _showLeave ? View.VISIBLE : View.GONE);
    }

    public void setSelectPeopleAction(Action1<People> onSelectAction) {
        this._selectAction = onSelectAction;
    }

    public void setOnItemLongClickListener(Delegate<Boolean> onItemLongClickListener) {
        this._onIemLongClickListener = onItemLongClickListener;
    }
    //endregion

    //region Action methods
    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Add selected people
            if (_selectAction != null) {
                // A select callback takes precedence over checkbox toggling and navigation.
                _selectAction.call(model.people);
                return;
            }

            //Handler checked item in channel
            if (chkSelected.getView().getVisibility() == View.VISIBLE) {
                chkSelected.setChecked(!chkSelected.isChecked());
                return;
            }

            //Navigation to people detail
            if (model != null && model.people.isActive)
                PeopleHelper.navigateToPeopleDetail(model.people, imgMain);
        }
    };

    private View.OnLongClickListener _onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (_onIemLongClickListener != null) {
                _onIemLongClickListener.execute(v, true);
                chkSelected.setChecked(true);
            }
            // Returning true consumes the long press, so no click follows, even without a
            // delegate.
            return true;
        }
    };
    //endregion
}
