/*
 * Fills the "about" tab of a group's detail screen: its privacy type with icon and text, its
 * description, a member count that opens the member list, and a leave button. onCreateContentView
 * reads the group id from the "$groupId" argument and works out whether the group is the company
 * feed; the data view uses both values to decide whether to sync and which group to stream, and
 * each non-null model is bound to the views. What leaving does is supplied from outside through
 * setLeaveAction.
 */
package drataren.workmates.group.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupDetailsUIModel;
import drataren.workmates.group.model.constants.GroupType;
import drataren.workmates.group.store.GroupUISource;
import drataren.workmates.group.store.SyncGroupDetailsAction;
import drataren.workmates.shared.ui.media.TransformImage;

import rx.Observable;
import rx.functions.Action0;

public class GroupDetailsAboutFragment extends FragmentBase {
    private TextView _txtChannelType;
    private TextView _txtChannelDesc;
    private TextView _txtGroupDescription;
    private TextView _txtNumberOfMembers;
    private TransformImage _imgType;
    private View _btnLeaveGroup;
    private View _viewAboutGroup;
    private View _viewAboutType;

    private boolean _isCompanyChannel;
    private Action0 _leaveAction;
    private String _groupId;

    public GroupDetailsAboutFragment() {}

    @Override
    protected View onCreateContentView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.group_details_about_fragment, container, false);

        // Requires an arguments bundle; if the fragment was created without one, getArguments()
        // returns null and this line throws.
        _groupId = getArguments().getString("$groupId");
        _isCompanyChannel = GroupHelper.isCompanyFeed(_groupId);

        _txtChannelType = (TextView) v.findViewById(R.id.txtChannelType);
        _txtChannelDesc = (TextView) v.findViewById(R.id.txtChannelDesc);
        _txtGroupDescription = (TextView) v.findViewById(R.id.txtDescription);
        _txtNumberOfMembers = (TextView) v.findViewById(R.id.txtNumberOfMembers);
        _viewAboutGroup = v.findViewById(R.id.viewAboutGroup);
        _viewAboutType = v.findViewById(R.id.viewAboutType);
        _btnLeaveGroup = v.findViewById(R.id.btnLeaveGroup);
        _imgType = (TransformImage) v.findViewById(R.id.imgType);

        // The listener field is declared further down, but field initializers run at construction,
        // so it is already set here.
        _txtNumberOfMembers.setOnClickListener(_onViewGroupMembersClick);
        _btnLeaveGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a leave action, tapping the button does nothing.
                if (_leaveAction != null) {
                    _leaveAction.call();
                }
            }
        });

        return v;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<GroupDetailsUIModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // The company feed gets null instead of a sync action; every other group
                        // syncs its details by id.
                        return _isCompanyChannel ? null : new SyncGroupDetailsAction(_groupId);
                    }

                    @Override
                    protected Observable<GroupDetailsUIModel> createDataSource() {
                        return new GroupUISource().group(_groupId);
                    }

                    @Override
                    protected void onDataChanging(GroupDetailsUIModel group) {
                        // Null emissions are skipped, so the views keep whatever they last showed.
                        if (group != null) {
                            bindData(group);
                        }
                    }
                }
        };
    }

    private void bindData(GroupDetailsUIModel group) {
        Resources res = getResources();
        boolean isOpenChannel = group.group.privacyType == GroupType.Open;
        boolean isClosedChannel = group.group.privacyType == GroupType.Closed;
        boolean isSecretChannel = group.group.privacyType == GroupType.Secret;

        if (group.group.privacyType == GroupType.Open) {
            _setChannelInfo(res.getString(R.string.open_channel), res.getString(R.string.open_channel_description), R.drawable.ic_unlock);
        } else if (group.group.privacyType == GroupType.Closed) {
            _setChannelInfo(res.getString(R.string.closed_channel), res.getString(R.string.closed_channel_description), R.drawable.ic_lock);
        } else if (group.group.privacyType == GroupType.Secret) {
            _setChannelInfo(res.getString(R.string.secret_channel), res.getString(R.string.secret_channel_description), R.drawable.ic_not_see);
        } else {
            // An unrecognised privacy type clears the title and description and shows the unlock
            // icon.
            _setChannelInfo(null, null, R.drawable.ic_unlock);
        }

        _txtGroupDescription.setText(group.group.description);
        // The label is a fixed English format; for example, 12 members gives "Members (12)".
        _txtNumberOfMembers.setText(String.format("Members (%s)", String.valueOf(group.group.numberOfMembers)));

        // The company feed hides the privacy-type section and the leave button, and only members
        // of the group see the leave button.
        _viewAboutType.setVisibility(_isCompanyChannel ? View.GONE : View.VISIBLE);
        _viewAboutGroup.setVisibility(StringHelper.isEmpty(group.group.description) ? View.GONE : View.VISIBLE);

        _btnLeaveGroup.setVisibility(_isCompanyChannel || !group.isIncludeCurrentUser ? View.GONE : View.VISIBLE);
        // The count shows for open and closed groups, and for secret groups only when the current
        // user is a member. An unrecognised type hides it.
        _txtNumberOfMembers.setVisibility(isOpenChannel || isClosedChannel || (isSecretChannel && group.isIncludeCurrentUser) ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener _onViewGroupMembersClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is set in onCreateContentView, so a click before that point is ignored.
            if (_groupId == null) {
                return;
            }

            GroupMembersActivity.startActivity(getContext(), _groupId);
        }
    };

    /**
     * Title and description may be null, which leaves both text views empty.
     */
    private void _setChannelInfo(String title, String desc, int resImage) {
        _txtChannelType.setText(title);
        _txtChannelDesc.setText(desc);
        _imgType.setImageResource(resImage);
    }

    /**
     * Read when the leave button is clicked, so it can be set or replaced at any time after the
     * view exists.
     */
    public void setLeaveAction(Action0 leaveGroup) {
        this._leaveAction = leaveGroup;
    }
}
