/*
 * Shows a searchable list of posts for a birthday or anniversary bundle, opened either with one
 * post id or with a list of post ids. With one id, each resume subscribes to the feed store,
 * rebuilds that post and its related bundle posts from the store state, and pushes the result into
 * a subject that the list's data source reads. With a list of ids, the data source loads the posts
 * from the UI source directly. In both modes the header's search text reaches the data source
 * through a subject that starts with an empty string. The list view reaches the base activity
 * through setupSubscribers.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.SimpleItemAnimator;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.helpers.SortHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.SocialUISource;
import drataren.workmates.social.timeline.ui.list.TimelineAdapter;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class BundleActivity extends ProcessActivity
{
    /**
     * Store subscription opened on each resume in single-post mode and disposed on pause, so a new
     * one replaces it on every resume.
     */
    private Disposable _disposable;
    /**
     * Read only when no single post id was passed; it is null when the activity was started with
     * one id.
     */
    private ArrayList<String> _postIds;
    private String _postId;
    private BackHeaderView _headerView;
    private ReactRecyclerView _recyclerView;
    private boolean _isBirthday, _isCompany;
    /**
     * Being a BehaviorSubject, it replays the latest built item, so the list data source still
     * receives an item that was emitted before it subscribed.
     */
    private final BehaviorSubject<SocialItem> _sharePostSubject = BehaviorSubject.create();

    private Observable<String> _obsSearch;
    private BehaviorSubject<String> _searchSource;
    private ListDataView<SocialItemUIModel<SocialItem>> _listDataView;

    /**
     * Given to every item view holder so an item can turn the recycler view's touch interception
     * on or off, passing the flag through unchanged.
     */
    private Delegate<Boolean> _onItemReactionListener = new Delegate<Boolean>()
    {
        @Override
        public void execute(Object sender, Boolean isIntercepted)
        {
            _recyclerView.setInterceptOnTouch(isIntercepted);
        }
    };

    public BundleActivity()
    {
        // Seeded with "" so the data source gets an initial empty query before the user types
        // anything.
        _searchSource = BehaviorSubject.create("");
        _obsSearch = _searchSource.asObservable();
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle)
    {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnResume(() ->
        {
            // List mode has no store item to follow, so no subscription is opened and the pause
            // handler finds _disposable null.
            if (StringHelper.isEmpty(_postId))
            {
                return;
            }
            // Each emitted state rebuilds the item from scratch, so later store changes to the
            // post or its bundle reach the list.
            _disposable = StoreFactory.INSTANCE.getStore(FeedStore.class).obsState().subscribe(state ->
            {
                FeedItem feedItem = state.getFeedById(null, _postId);
                // If the post is not in the state yet, this emission is skipped and a later state
                // may still supply it.
                if (feedItem == null)
                {
                    return;
                }
                List<String> bundleIds = feedItem.getBundleIds();
                ApiSocialItem socialItem = SocialItemHelper.createItem(feedItem);
                // Related posts are attached only when the post converts and it has bundle ids; an
                // empty or null id list leaves relatedBundlePosts as createItem built it.
                if (socialItem != null && !CollectionHelper.isEmpty(bundleIds))
                {
                    List<ApiSocialItem> relatedBundlePosts = new ArrayList<>();
                    for (String id : bundleIds)
                    {
                        // Ids missing from the state are skipped, so with bundleIds [a, b, c] and
                        // only a and c present, relatedBundlePosts holds two items.
                        FeedItem bundle = state.getFeedById(null, id);
                        if (bundle != null)
                        {
                            relatedBundlePosts.add(SocialItemHelper.createItem(bundle));
                        }
                    }

                    socialItem.relatedBundlePosts = relatedBundlePosts;
                }

                if (socialItem != null)
                {
                    _sharePostSubject.onNext(SocialItemFactory.getSocialItem(socialItem));
                }

            }, throwable ->
            {

            });
        });

        lifeCycle.addOnPause(() ->
        {

            // Null when resume returned early in list mode or before any resume ran.
            if (_disposable != null)
            {
                _disposable.dispose();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.bundle_activity);

        // Each startActivity overload sets only one of these two extras, so exactly one of _postId
        // and _postIds is normally non-null.
        _postId = getIntent().getStringExtra(EXTRA_POST_ID);
        _postIds = getIntent().getStringArrayListExtra(EXTRA_POST_IDS);
        _isCompany = getIntent().getBooleanExtra(EXTRA_IS_COMPANY, false);
        _isBirthday = getIntent().getBooleanExtra(EXTRA_IS_BIRTHDAY, false);

        _headerView = findViewById(R.id.headerView);
        _recyclerView = findViewById(R.id.recyclerView);

        // Any launch without the birthday flag gets the anniversary title.
        _headerView.setTitle(ShareHelper.INSTANCE.getString(_headerView, _isBirthday ? R.string.Happy_Birthday : R.string.Happy_Anniversary));
        _headerView.showSearch(true);

        _recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(_recyclerView, 8)));
        ((SimpleItemAnimator)_recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        // Every created holder is wired to the reaction delegate, and rows are ordered by
        // SortHelper applied to the wrapped social items.
        TimelineAdapter timelineAdapter = new TimelineAdapter()
        {
            @Override
            protected SocialItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType)
            {
                SocialItemViewHolder itemHolder = ViewHolderFactory.getView(parent, viewType);
                itemHolder.setOnReactionListener(_onItemReactionListener);
                return itemHolder;
            }

            @Override
            protected int onSort(SocialItemUIModel<SocialItem> model1, SocialItemUIModel<SocialItem> model2)
            {
                return SortHelper.onSort(model1.socialItem, model2.socialItem);
            }
        };

        _listDataView = new ListDataView<SocialItemUIModel<SocialItem>>(_recyclerView, timelineAdapter)
        {
            @Override
            protected ActionBase onSyncData()
            {
                // No sync action: the data comes only from the data source below.
                return null;
            }

            private SocialUISource uiSource = new SocialUISource();
            @Override
            protected Observable<Collection<SocialItemUIModel<SocialItem>>> createDataSource()
            {
               // An empty _postId selects list mode, which loads by id with the company flag;
               // otherwise the list follows the subject that the resume subscription feeds.
               return StringHelper.isEmpty(_postId) ? uiSource.getBundlePosts(_postIds, _obsSearch, _isCompany) :
                       uiSource.getBundlePosts(_sharePostSubject.asObservable(), _obsSearch);
            }
        };



        _headerView.setSearchChangedAction(new Action1<String>()
        {
            @Override
            public void call(String s)
            {
                // Every text change becomes a new query emission for the active data source.
                _searchSource.onNext(s);
            }
        });

        _headerView.setBackAction(new Action0()
        {
            @Override
            public void call()
            {
                finish();
            }
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        return new SubscriptionInfo[]{_listDataView};
    }

    /**
     * Intent extra keys shared by the launchers and onCreateContentView.
     */
    private static final String EXTRA_IS_COMPANY = "$isCompany";
    private static final String EXTRA_IS_BIRTHDAY = "$isBirthday";
    private static final String EXTRA_POST_ID = "$postId";
    private static final String EXTRA_POST_IDS = "$postIds";


    /**
     * Single-post launcher; the post id list stays unset, so the activity follows this post in the
     * feed store.
     */
    public static void startActivity(Context context, String postId, boolean isBirthday, boolean isCompany)
    {
        Intent intent = new Intent(context, BundleActivity.class);
        intent.putExtra(EXTRA_IS_BIRTHDAY, isBirthday);
        intent.putExtra(EXTRA_IS_COMPANY, isCompany);
        intent.putExtra(EXTRA_POST_ID, postId);
        context.startActivity(intent);
    }

    /**
     * List launcher; the single post id stays unset, so createDataSource takes the list branch and
     * the resume hook does nothing.
     */
    public static void startActivity(Context context, ArrayList<String> postIds, boolean isBirthday, boolean isCompany)
    {
        Intent intent = new Intent(context, BundleActivity.class);
        intent.putStringArrayListExtra(EXTRA_POST_IDS, postIds);
        intent.putExtra(EXTRA_IS_BIRTHDAY, isBirthday);
        intent.putExtra(EXTRA_IS_COMPANY, isCompany);
        context.startActivity(intent);
    }
}
