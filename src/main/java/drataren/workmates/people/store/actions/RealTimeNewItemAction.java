package drataren.workmates.people.store.actions;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.model.DetectLoadType;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.actions.SyncFeedAction;

/**
 * The server announced new content in a feed (no group id: the company feed): that feed's changes
 * are fetched, so new posts reach the stores (and the feed tab) and its new-item notice.
 */
public class RealTimeNewItemAction extends ActionBase<SocialStore.State> {
    private final String _groupId;

    public RealTimeNewItemAction(String groupId) {
        _groupId = groupId;
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        if (StringHelper.isEmpty(_groupId))
            new SyncFeedAction(new FeedFilter(), DetectLoadType.CHANGE).start();
        else
            new SyncFeedAction(new FeedFilter(), _groupId, DetectLoadType.CHANGE).start();
        // the feed tab's list (kotlin FeedStore): the same changes
        new drataren.workmates.kotlin.feed.action.SyncFeedAction(drataren.workmates.kotlin.share.model.SyncType.CHANGED,
                new drataren.workmates.kotlin.feed.model.FeedFilter(), StringHelper.isEmpty(_groupId) ? null : _groupId, false).start();
    }
}
