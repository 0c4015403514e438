/*
 * Shows a channel's requests tab: rows for post requests, membership requests and history. The
 * group id comes from the fragment arguments under "$groupId". A sync with GetPendingRequestAction
 * refreshes the data, and the group info stream supplies counts, which are kept in _infoModel so
 * the row clicks can pass them to the next screen.
 */
package drataren.workmates.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.group.action.GetPendingRequestAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupInfoModel;

import rx.Observable;

public class ChannelRequestFragment extends FragmentBase {

    private View _mainView;
    private RequestItemView _postView;
    private RequestItemView _memberView;
    private RequestItemView _historyView;

    private String _groupId;
    private GroupInfoModel _infoModel;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments returns null unless the creator set a bundle, so this fragment must be
        // built with one carrying "$groupId", as ChannelDetailActivity does.
        _groupId = getArguments().getString("$groupId");
        _mainView = inflater.inflate(R.layout.channel_request_fragment, container, false);

        _postView = (RequestItemView) _mainView.findViewById(R.id.postView);
        _memberView = (RequestItemView) _mainView.findViewById(R.id.memberView);
        _historyView = (RequestItemView) _mainView.findViewById(R.id.historyView);

        // Only the post and member rows show counts; the history row is shown without a number.
        _postView.showNumber(true);
        _memberView.showNumber(true);

        _postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any info arrives the count passed on is 0.
                PostRequestActivity.startActivity(getContext(), _groupId, _infoModel == null ? 0 : _infoModel.postRequestCount);
            }
        });

        _memberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberRequestActivity.startActivity(getContext(), _groupId, _infoModel == null ? 0 : _infoModel.membershipRequestCount);
            }
        });

        _historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupHelper.openChannelHistory(getContext(), _groupId);
            }
        });

        // Company feeds have no membership requests row.
        boolean isCompanyFeed = GroupHelper.isCompanyFeed(_groupId);
        _memberView.setVisibility(isCompanyFeed ? View.GONE : View.VISIBLE);


        return _mainView;
    }


    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<GroupInfoModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new GetPendingRequestAction(_groupId);
                    }

                    @Override
                    protected Observable<GroupInfoModel> createDataSource() {
                        return GroupHelper.obsGroupInfo(_groupId);
                    }

                    @Override
                    protected void onDataChanging(GroupInfoModel model) {
                        // A null model is stored as is and both rows show 0.
                        _infoModel = model;
                        _postView.setNumber(model != null ? model.postRequestCount : 0);
                        _memberView.setNumber(model != null ? model.membershipRequestCount : 0);
                    }
                }
        };
    }
}
