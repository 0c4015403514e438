/*
 * Shows the organizations of one posting type for a post, combined with the post's privacy
 * entries. The constructor stores its inputs in the arguments bundle, and onCreateContentView
 * reads them back and builds a list view over an OrganizationAdapter. setupSubscribers returns
 * that list view, so it depends on onCreateContentView having run first.
 */
package drataren.workmates.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.kotlin.organization.action.SyncOrgAction;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;

import rx.Observable;

public class SeePostFragment extends FragmentBase {
    private String _postId;
    private PostingType _postingType;
    private List<RestrictModel> _privacies;
    private RecyclerView _recyclerView;
    private ListDataView<Organization> _listDataView;

    /**
     * Needed so the fragment can be recreated, with its values coming back from the saved
     * arguments.
     */
    public SeePostFragment() {}

    /**
     * Values go into arguments rather than fields so they survive recreation; privacies is copied
     * into an ArrayList so the bundle gets a Serializable list, and a null privacies list throws
     * here.
     */
    public SeePostFragment(String postId, PostingType postingType, List<RestrictModel> privacies) {
        Bundle args = new Bundle();
        args.putString("$postId", postId);
        args.putSerializable("$postingType", postingType);
        args.putSerializable("$privacies", new ArrayList<>(privacies));
        setArguments(args);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _postId = getArguments().getString("$postId");
        _postingType = (PostingType) getArguments().getSerializable("$postingType");
        _privacies = (List<RestrictModel>) getArguments().getSerializable("$privacies");
        View view = inflater.inflate(R.layout.posting_fragment_view, container, false);
        _recyclerView = view.findViewById(R.id.recyclerView);

        final OrganizationAdapter adapter = new OrganizationAdapter(false, _postingType, null);
        _listDataView = new ListDataView<Organization>(_recyclerView, adapter) {
            @Override
            protected ActionBase onSyncData() {
                // Starts the organization sync itself and hands no action back to the list view.
                new SyncOrgAction().start();
                return null;
            }

            @Override
            protected Observable<Collection<Organization>> createDataSource() {
                // A posting type with no organization stream yields no data source at all.
                Observable<ImmutableSet<Organization>> organizationSet = SocialUIHelper.obsOrganization(_postingType);
                if(organizationSet == null) return null;
                return SocialUIHelper.obsRestriction(
                        _postingType,
                        Observable.just(_privacies),
                        organizationSet);
            }
        };
        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _listDataView
        };
    }
}
