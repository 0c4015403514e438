/*
 * Holds the state of the social feeds in a file-backed store. Mutable maps in Model are changed
 * only through State, and after each change State pushes copied snapshots onto BehaviorSubjects
 * that the screens observe. Feed maps are keyed by feedKey, which turns the company-wide feed's
 * null group id into MAIN_KEY; pending posts use pendingKey, which turns a null or empty group id
 * into the company channel id. Only the company-wide main items and the pending posts are written
 * by onSave and read back in onInitState; search results, comments and sync dates live in memory
 * only.
 */
package drataren.workmates.social.timeline.store;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupSocialItem;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.KudosGivePointsMessageWrapper;
import drataren.workmates.social.models.LoadingModel;
import drataren.workmates.social.models.MoreSocialCommentModel;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialCommentModel;
import drataren.workmates.social.models.SocialState;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.LeaveMsgWrapper;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The social feeds. Posts are kept per feed: the company-wide feed (group id null), each group
 * feed by its id, and the company channel under GroupHelper.getCompanyId(). Each feed has its main
 * items and the search results of its last filter; pending posts, comments and the paging flags
 * are kept beside them. The company-wide feed and the pending posts are saved to disk.
 */
public class SocialStore extends FileStoreBase<SocialStore.State> implements NetworkStore {
    /**
     * Key of the company-wide feed in every per-feed map. feedKey maps only null to it, but an
     * empty group id is the same string and lands on the same entry.
     */
    private static final String MAIN_KEY = "";

    /**
     * Has no seed value; onInitState emits the first company-wide snapshot.
     */
    private final BehaviorSubject<SocialState> _socialStateSource = BehaviorSubject.create();
    public final Observable<SocialState> obsSocialState = _socialStateSource.asObservable();

    /**
     * Seeded with an empty snapshot for no group, so a group screen receives a value before
     * setCurrentGroup runs.
     */
    private final BehaviorSubject<SocialState> _groupSocialStateSource = BehaviorSubject.create(new SocialState(null, new ImmutableSet<SocialItem>(), new ImmutableSet<SocialItem>(), null));
    public final Observable<SocialState> obsGroupSocialState = _groupSocialStateSource.asObservable();

    /**
     * Carries a copy of every feed's main items; groupSocialItemsChanged picks one feed out of it.
     */
    private final BehaviorSubject<Map<String, ImmutableSet<SocialItem>>> _groupItemsSource = BehaviorSubject.create();

    private final BehaviorSubject<Map<String, ImmutableSet<SocialItem>>> _pendingPostsSource = BehaviorSubject.create();
    public final Observable<Map<String, ImmutableSet<SocialItem>>> obsPendingPosts = _pendingPostsSource.asObservable();

    /**
     * Comment sets keyed by post id. They and the more-comments flags below are first emitted
     * empty in onInitState.
     */
    private final BehaviorSubject<Map<String, ImmutableSet<SocialComment>>> _commentsSource = BehaviorSubject.create();
    private final BehaviorSubject<Map<String, Boolean>> _moreCommentsSource = BehaviorSubject.create();

    private final BehaviorSubject<Boolean> _loadingSource = BehaviorSubject.create(false);
    public final Observable<Boolean> obsLoading = _loadingSource.asObservable();

    private final BehaviorSubject<Boolean> _moreItemsSource = BehaviorSubject.create(false);
    public final Observable<Boolean> obsMoreItems = _moreItemsSource.asObservable();

    /**
     * Has no seed value. It carries the group id with the flag because one subject serves all
     * groups.
     */
    private final BehaviorSubject<LoadingModel> _groupLoadingSource = BehaviorSubject.create();
    public final Observable<LoadingModel> obsGroupLoading = _groupLoadingSource.asObservable();

    /**
     * A single flag shared by all group feeds; it does not say which group it belongs to.
     */
    private final BehaviorSubject<Boolean> _moreGroupItemsSource = BehaviorSubject.create(false);
    public final Observable<Boolean> obsMoreGroupItems = _moreGroupItemsSource.asObservable();

    /**
     * A PublishSubject, so only subscribers present at the time learn that a feed got a new post.
     */
    private final PublishSubject<String> _newItemSource = PublishSubject.create();
    private final BehaviorSubject<LeaveMsgWrapper> _leaveMessageSource = BehaviorSubject.create();
    private final BehaviorSubject<KudosGivePointsMessageWrapper> _kudosMessageSource = BehaviorSubject.create();

    /**
     * Set whenever the company-wide feed or the pending posts are emitted, and cleared by
     * hasChanged. It forces one save even when the base class sees no newer date.
     */
    private boolean _hasChange;

    //region STORE LIFE CYCLE

    @Override
    protected void onInitState(Object savedData, Action0 onReady) {
        // The saved data is expected as an Object array holding the company-wide main items and
        // the pending-posts map. Anything else, including null, starts empty.
        state = new State(new Model());

        Object[] args = savedData instanceof Object[] ? (Object[]) savedData : new Object[]{};
        // Each slot is checked by length and type, so a missing or mistyped slot is skipped, not
        // failed.
        if (args.length > 0 && args[0] instanceof ImmutableSet)
            state.model().mainItems.put(MAIN_KEY, (ImmutableSet<SocialItem>) args[0]);
        if (args.length > 1 && args[1] instanceof Map)
            state.model().pendingPosts.putAll((Map<String, ImmutableSet<SocialItem>>) args[1]);

        // Emitting the company-wide feed here also sets _hasChange. The remaining subjects get
        // their first values before onReady lets callers use the store.
        state.emitFeed(null);
        _groupItemsSource.onNext(new HashMap<>(state.model().mainItems));
        _pendingPostsSource.onNext(new HashMap<>(state.model().pendingPosts));
        _commentsSource.onNext(new HashMap<String, ImmutableSet<SocialComment>>());
        _moreCommentsSource.onNext(new HashMap<String, Boolean>());

        onReady.call();
    }

    @Override
    protected Object onSave() {
        // The slot order must match onInitState. Slot 0 holds the main items, null if the feed was
        // never loaded; slot 1 holds a copy of the pending map.
        return new Object[]{state.model().mainItems.get(MAIN_KEY), new HashMap<>(state.model().pendingPosts)};
    }

    @Override
    protected boolean hasChanged(Date lastChanged) {
        // Read and clear: a true flag is reported once, after which the base class's lastChanged
        // check decides alone.
        boolean changed = _hasChange;
        _hasChange = false;
        return changed || super.hasChanged(lastChanged);
    }

    @Override
    public void onNetworkTurnOn() {
        // Resumes the dispatcher when the network returns; going offline does nothing here.
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {
    }

    //endregion

    //region SOURCES

    /**
     * Emits the group id of a feed that got a post it did not hold before (null for the
     * company-wide feed).
     */
    public Observable<String> newItemChanged() {
        return _newItemSource.asObservable();
    }

    public Observable<LeaveMsgWrapper> messageChange() {
        return _leaveMessageSource.asObservable();
    }

    public Observable<KudosGivePointsMessageWrapper> kudosGivePointsMessageChange() {
        return _kudosMessageSource.asObservable();
    }

    public Observable<SocialCommentModel> commentsChanged(final String socialId) {
        // A post with no comments maps to an empty set. distinctUntilChanged drops snapshots whose
        // set for this post equals the previous one, so changes to other posts' comments do not
        // emit here.
        return _commentsSource.map(new Func1<Map<String, ImmutableSet<SocialComment>>, ImmutableSet<SocialComment>>() {
            @Override
            public ImmutableSet<SocialComment> call(Map<String, ImmutableSet<SocialComment>> comments) {
                ImmutableSet<SocialComment> items = comments.get(socialId);
                return items != null ? items : new ImmutableSet<SocialComment>();
            }
        }).distinctUntilChanged().map(new Func1<ImmutableSet<SocialComment>, SocialCommentModel>() {
            @Override
            public SocialCommentModel call(ImmutableSet<SocialComment> comments) {
                return new SocialCommentModel(socialId, comments.toList());
            }
        });
    }

    public Observable<MoreSocialCommentModel> moreCommentChanged(final String socialId) {
        return _moreCommentsSource.map(new Func1<Map<String, Boolean>, MoreSocialCommentModel>() {
            @Override
            public MoreSocialCommentModel call(Map<String, Boolean> moreComments) {
                // A missing flag counts as no more comments.
                return new MoreSocialCommentModel(socialId, Boolean.TRUE.equals(moreComments.get(socialId)));
            }
        });
    }

    public Observable<GroupSocialItem> groupSocialItemsChanged(final String groupId) {
        return _groupItemsSource.map(new Func1<Map<String, ImmutableSet<SocialItem>>, ImmutableSet<SocialItem>>() {
            @Override
            public ImmutableSet<SocialItem> call(Map<String, ImmutableSet<SocialItem>> items) {
                // A feed never loaded yields null here, and the GroupSocialItem then carries null
                // socialItems.
                return items.get(groupId == null ? MAIN_KEY : groupId);
            }
        }).distinctUntilChanged().map(new Func1<ImmutableSet<SocialItem>, GroupSocialItem>() {
            @Override
            public GroupSocialItem call(ImmutableSet<SocialItem> items) {
                GroupSocialItem groupSocialItem = new GroupSocialItem();
                groupSocialItem.socialItems = items;
                return groupSocialItem;
            }
        });
    }

    //endregion

    private static String feedKey(String groupId) {
        // Null becomes MAIN_KEY; any other group id, including the company channel id, is its own
        // key.
        return groupId == null ? MAIN_KEY : groupId;
    }

    /**
     * Pending posts follow a different rule from feedKey: a null or empty group id means the
     * company channel id, not MAIN_KEY.
     */
    private static String pendingKey(String groupId) {
        return StringHelper.isEmpty(groupId) ? GroupHelper.getCompanyId() : groupId;
    }

    /**
     * Matches the server id or the temp id a post carries before it has one. A null post or a null
     * id matches nothing.
     */
    private static boolean isMatch(SocialItem item, String socialId) {
        return item != null && socialId != null && (StringHelper.equals(socialId, item.getId()) || StringHelper.equals(socialId, item.tempId));
    }

    /**
     * Linear scan that returns the first match, or null for a null set.
     */
    private static <T extends SocialItem> T find(ImmutableSet<T> items, String socialId) {
        if (items != null) {
            for (T item : items) {
                if (isMatch(item, socialId)) return item;
            }
        }
        return null;
    }

    public class Model {
        /**
         * Per feed key, the posts of the synced pages.
         */
        final Map<String, ImmutableSet<SocialItem>> mainItems = new HashMap<>();
        /**
         * Per feed key, the results of the feed's latest filter.
         */
        final Map<String, ImmutableSet<SocialItem>> searchItems = new HashMap<>();
        /**
         * Per feed key, the hash of the filter behind searchItems. A different hash makes
         * setSearchItems discard the old results.
         */
        final Map<String, Integer> filterKeys = new HashMap<>();
        /**
         * Per feed key, the lastUpdatedOn of the last sync that reported one.
         */
        final Map<String, Date> lastSync = new HashMap<>();
        /**
         * Keyed by pendingKey, not feedKey.
         */
        final Map<String, ImmutableSet<SocialItem>> pendingPosts = new HashMap<>();
        /**
         * Comment sets keyed by post id, or by temp id until updateComments moves them.
         */
        final Map<String, ImmutableSet<SocialComment>> comments = new HashMap<>();
        final Map<String, Boolean> moreComments = new HashMap<>();

        /**
         * The post with this id or temp id in a feed's main items or search results.
         */
        public SocialItem getSocialItemById(String groupId, String socialId) {
            // Main items are searched first, so when both sets hold the post the main copy is
            // returned.
            SocialItem item = find(mainItems.get(feedKey(groupId)), socialId);
            return item != null ? item : find(searchItems.get(feedKey(groupId)), socialId);
        }

        public SocialItem getCompanySocialItemById(String socialId) {
            // The company channel is a feed under its own id, separate from the company-wide feed
            // under MAIN_KEY.
            return getSocialItemById(GroupHelper.getCompanyId(), socialId);
        }

        /**
         * A post of the feed that shares the post socialId.
         */
        public SocialItem getSocialItemByShareId(String groupId, String socialId) {
            // Main items first, then search results. The first post whose shared post matches is
            // returned, even when several posts share it.
            for (Map<String, ImmutableSet<SocialItem>> map : new Map[]{mainItems, searchItems}) {
                ImmutableSet<SocialItem> items = map.get(feedKey(groupId));
                if (items == null) continue;
                for (SocialItem item : items) {
                    if (item.sharedPost != null && isMatch(item.sharedPost, socialId)) return item;
                }
            }
            return null;
        }

        /**
         * Uses pendingKey, so a null or empty group id looks in the company channel's pending
         * posts.
         */
        public SocialItem getPendingPost(String groupId, String socialId) {
            return find(pendingPosts.get(pendingKey(groupId)), socialId);
        }

        public SocialComment getSocialCommentById(String socialId, String commentId) {
            ImmutableSet<SocialComment> items = comments.get(socialId);
            if (items != null) {
                for (SocialComment comment : items) {
                    // A comment matches by server id or by temp id.
                    if (StringHelper.equals(commentId, comment.getId()) || StringHelper.equals(commentId, comment.tempId))
                        return comment;
                }
            }
            return null;
        }

        /**
         * A feed never loaded counts as 0.
         */
        public int getItemCount(String groupId, boolean isSearch) {
            ImmutableSet<SocialItem> items = (isSearch ? searchItems : mainItems).get(feedKey(groupId));
            return items == null ? 0 : items.size();
        }

        /**
         * Null until a sync for this feed has reported a date.
         */
        public Date getLastSync(String groupId) {
            return lastSync.get(feedKey(groupId));
        }

        public int getCommentCount(String socialId) {
            ImmutableSet<SocialComment> items = comments.get(socialId);
            return items == null ? 0 : items.size();
        }
    }

    public class State extends ReadyState<Model> {
        /**
         * Group whose snapshots go to obsGroupSocialState; other group feeds are stored but not
         * emitted there.
         */
        private String _currentGroupId;

        public State(Model model) {
            super(model);
        }

        /**
         * Builds a snapshot with empty sets in place of missing ones.
         */
        private void emitFeed(String groupId) {
            String key = feedKey(groupId);
            ImmutableSet<SocialItem> main = model().mainItems.get(key);
            ImmutableSet<SocialItem> search = model().searchItems.get(key);
            SocialState socialState = new SocialState(groupId, main != null ? main : new ImmutableSet<SocialItem>(),
                    search != null ? search : new ImmutableSet<SocialItem>(), model().filterKeys.get(key));

            // The company-wide feed always goes to obsSocialState and marks the store for saving.
            // A group feed goes out only when it is the current group. The map of all main items
            // is republished in every case.
            if (groupId == null) {
                _hasChange = true;
                _socialStateSource.onNext(socialState);
            } else if (StringHelper.equals(groupId, _currentGroupId)) {
                _groupSocialStateSource.onNext(socialState);
            }
            _groupItemsSource.onNext(new HashMap<>(model().mainItems));
        }

        /**
         * Writes only the map; callers still need emitFeed to publish the change.
         */
        private void putItems(String groupId, ImmutableSet<SocialItem> items) {
            model().mainItems.put(feedKey(groupId), items);
        }

        /**
         * Never returns null, so callers can call addOrUpdate on the result directly.
         */
        private ImmutableSet<SocialItem> mainOf(String groupId) {
            ImmutableSet<SocialItem> items = model().mainItems.get(feedKey(groupId));
            return items != null ? items : new ImmutableSet<SocialItem>();
        }

        /**
         * Replaces (refresh) or extends the main items of a feed with a synced page, then applies
         * the changes the server reported; changes that bring a post the feed did not hold are
         * announced on newItemChanged.
         */
        public void setSocialItems(String groupId, Collection<SocialItem> items, boolean refresh,
                                   Collection<SocialItem> changedItems, Collection<String> deletedIds, Date lastUpdatedOn) {
            // A refresh starts from empty, so held posts missing from the page are dropped.
            // Otherwise the page extends the current items.
            ImmutableSet<SocialItem> current = refresh ? new ImmutableSet<SocialItem>() : mainOf(groupId);
            boolean hasNew = false;
            if (!refresh && changedItems != null) {
                // A changed post counts as new when its id is not already held; refreshes never
                // announce new posts. For example, with current {a, b} and changedItems {b, c}, c
                // is unknown, so hasNew becomes true.
                for (SocialItem item : changedItems) hasNew |= find(current, item.getId()) == null;
            }
            current = _applyChanges(current, items, changedItems, deletedIds);
            putItems(groupId, current);
            // A null date keeps the previous sync date.
            if (lastUpdatedOn != null) model().lastSync.put(feedKey(groupId), lastUpdatedOn);
            emitFeed(groupId);
            // Announced after emitFeed, so a listener already finds the post in the latest
            // snapshot.
            if (hasNew) _newItemSource.onNext(groupId);
        }

        /**
         * Keeps the search results of a feed for the filter whose hashCode is filterKey.
         */
        public void setSearchItems(String groupId, int filterKey, Collection<SocialItem> items, boolean refresh,
                                   Collection<SocialItem> changedItems, Collection<String> deletedIds) {
            String key = feedKey(groupId);
            Integer oldKey = model().filterKeys.get(key);
            ImmutableSet<SocialItem> current = model().searchItems.get(key);
            // Held results survive only for a non-refresh page of the same filter. For example,
            // stored key 42 and new key 17 start from an empty set.
            if (refresh || current == null || oldKey == null || oldKey != filterKey)
                current = new ImmutableSet<>();
            model().searchItems.put(key, _applyChanges(current, items, changedItems, deletedIds));
            // Stored after the results, so the next call compares against this filter.
            model().filterKeys.put(key, filterKey);
            emitFeed(groupId);
        }

        private ImmutableSet<SocialItem> _applyChanges(ImmutableSet<SocialItem> current, Collection<SocialItem> items,
                                                       Collection<SocialItem> changedItems, Collection<String> deletedIds) {
            // Deletions are applied first, then the page, then the changes. A post present in both
            // the page and the changes goes through addOrUpdate twice, with its changed copy last.
            if (deletedIds != null && !deletedIds.isEmpty()) {
                java.util.List<SocialItem> removed = new java.util.ArrayList<>();
                for (SocialItem item : current) {
                    // Matched by getId only; the temp id is not checked.
                    if (deletedIds.contains(item.getId())) removed.add(item);
                }
                current = current.removeAll(removed);
            }
            if (items != null) current = current.addOrUpdate(items);
            if (changedItems != null) current = current.addOrUpdate(changedItems);
            return current;
        }

        /**
         * Makes groupId the group whose feed obsGroupSocialState emits.
         */
        public void setCurrentGroup(String groupId) {
            _currentGroupId = groupId;
            // Emits at once, so the group screen gets the selected group's snapshot even when that
            // feed is empty.
            emitFeed(groupId);
        }

        public void setLoading(String groupId, boolean isLoading) {
            // The company-wide feed and the group feeds report loading on separate streams.
            if (groupId == null)
                _loadingSource.onNext(isLoading);
            else
                _groupLoadingSource.onNext(new LoadingModel(groupId, isLoading));
        }

        public void setHasMoreItems(String groupId, boolean hasMore) {
            // A group's flag goes to the shared group stream, overwriting the value of whichever
            // group set it last.
            if (groupId == null)
                _moreItemsSource.onNext(hasMore);
            else
                _moreGroupItemsSource.onNext(hasMore);
        }

        public void addSocialItem(String groupId, SocialItem item) {
            if (item == null) return;
            ImmutableSet<SocialItem> items = mainOf(groupId);
            // A post is new when neither its id-or-temp-id nor its temp id is already held. For
            // example, a held post with only temp id t1, re-added with id s1 and temp id t1, is
            // found by t1 and is not announced.
            boolean isNew = find(items, item.getIdOrTempId()) == null && (item.tempId == null || find(items, item.tempId) == null);
            // Stamped before insertion so UI models built from it see a newer date.
            item.lastChanged = new Date();
            putItems(groupId, items.addOrUpdate(item));
            emitFeed(groupId);
            if (isNew) _newItemSource.onNext(groupId);
        }

        /**
         * Puts the post in the feed's main items (a post synced by id, e.g. one whose comments are
         * open, joins them) and replaces it in the search results that hold it.
         */
        public void updateSocialItem(String groupId, SocialItem item) {
            if (item == null) return;
            String key = feedKey(groupId);
            item.lastChanged = new Date();
            // Main items use addOrUpdate, but search results are only updated, so the post is not
            // added to results that lacked it.
            putItems(groupId, mainOf(groupId).addOrUpdate(item));
            ImmutableSet<SocialItem> search = model().searchItems.get(key);
            if (search != null) model().searchItems.put(key, search.update(item));
            emitFeed(groupId);
        }

        public void updateCompanySocialItem(SocialItem item) {
            updateSocialItem(GroupHelper.getCompanyId(), item);
        }

        public void removeSocialItem(String groupId, SocialItem item) {
            if (item == null) return;
            String key = feedKey(groupId);
            ImmutableSet<SocialItem> main = model().mainItems.get(key);
            // Removed from both main items and search results; emitFeed runs even when neither
            // held the post.
            if (main != null) model().mainItems.put(key, main.remove(item));
            ImmutableSet<SocialItem> search = model().searchItems.get(key);
            if (search != null) model().searchItems.put(key, search.remove(item));
            emitFeed(groupId);
        }

        public void removeCompanySocialItem(SocialItem item) {
            removeSocialItem(GroupHelper.getCompanyId(), item);
        }

        //region PENDING POSTS

        public SocialItem getPendingPost(String groupId, String socialId) {
            return model().getPendingPost(groupId, socialId);
        }

        /**
         * Replaces the whole pending list for that key.
         */
        public void updatePendingPosts(String groupId, List<SocialItem> items) {
            model().pendingPosts.put(pendingKey(groupId), new ImmutableSet<>(items));
            _emitPending();
        }

        public void updatePendingPost(String groupId, SocialItem item) {
            if (item == null) return;
            String key = pendingKey(groupId);
            ImmutableSet<SocialItem> items = model().pendingPosts.get(key);
            item.lastChanged = new Date();
            // A key with no pending list yet starts from an empty set.
            model().pendingPosts.put(key, (items != null ? items : new ImmutableSet<SocialItem>()).addOrUpdate(item));
            _emitPending();
        }

        public void removePendingPost(String groupId, SocialItem item) {
            String key = pendingKey(groupId);
            ImmutableSet<SocialItem> items = model().pendingPosts.get(key);
            // Nothing is emitted when the key has no pending posts or the post is null.
            if (items == null || item == null) return;
            model().pendingPosts.put(key, items.remove(item));
            _emitPending();
        }

        private void _emitPending() {
            // Pending posts are saved to disk, so each change marks the store for saving.
            _hasChange = true;
            _pendingPostsSource.onNext(new HashMap<>(model().pendingPosts));
        }

        //endregion

        //region COMMENTS

        public void setComments(String socialId, Collection<SocialComment> comments, boolean refresh, Boolean hasMoreItems) {
            ImmutableSet<SocialComment> items = model().comments.get(socialId);
            // A refresh or a post with no held comments starts a new set; otherwise the page is
            // merged into the held comments.
            if (refresh || items == null) items = new ImmutableSet<>();
            model().comments.put(socialId, items.addOrUpdate(comments));
            // A null flag leaves the stored more-comments value unchanged and skips its emission.
            if (hasMoreItems != null) {
                model().moreComments.put(socialId, hasMoreItems);
                _moreCommentsSource.onNext(new HashMap<>(model().moreComments));
            }
            _commentsSource.onNext(new HashMap<>(model().comments));
        }

        public void addComment(String socialId, SocialComment comment) {
            if (comment == null) return;
            ImmutableSet<SocialComment> items = model().comments.get(socialId);
            // Stamped so comment views see a newer date for this comment.
            comment.lastChanged = new Date();
            model().comments.put(socialId, (items != null ? items : new ImmutableSet<SocialComment>()).addOrUpdate(comment));
            _commentsSource.onNext(new HashMap<>(model().comments));
        }

        public void removeComment(String socialId, SocialComment comment) {
            ImmutableSet<SocialComment> items = model().comments.get(socialId);
            // Nothing is emitted when the post has no held comments or the comment is null.
            if (items == null || comment == null) return;
            model().comments.put(socialId, items.remove(comment));
            _commentsSource.onNext(new HashMap<>(model().comments));
        }

        public void removeComment(String socialId, String commentId) {
            // Looked up by id or temp id; an unknown id becomes null, which removeComment ignores.
            removeComment(socialId, model().getSocialCommentById(socialId, commentId));
        }

        /**
         * Moves the comments kept under oldSocialId (a post's temp id) to socialId.
         */
        public void updateComments(String socialId, String oldSocialId) {
            // With equal ids there is nothing to move.
            if (StringHelper.equals(socialId, oldSocialId)) return;
            ImmutableSet<SocialComment> oldItems = model().comments.remove(oldSocialId);
            if (oldItems == null) return;
            ImmutableSet<SocialComment> items = model().comments.get(socialId);
            // Comments already under the new id are merged with the moved ones. For example, t1
            // holding {c1} and s1 holding {c2} end as s1 holding {c1, c2}, with no t1 entry.
            model().comments.put(socialId, items == null ? oldItems : items.addOrUpdate(oldItems));
            _commentsSource.onNext(new HashMap<>(model().comments));
        }

        /**
         * Checks only the in-memory comment cache, by id or temp id.
         */
        public boolean isCommentInCached(String socialId, String commentId) {
            return model().getSocialCommentById(socialId, commentId) != null;
        }

        //endregion

        //region MESSAGES

        public void setLeaveMessage(String msg) {
            _leaveMessageSource.onNext(new LeaveMsgWrapper(msg));
        }

        public void setGiveKudosPointsMessage(String msg, boolean isError) {
            _kudosMessageSource.onNext(new KudosGivePointsMessageWrapper(msg, isError));
        }

        //endregion

        /**
         * Marks every active status post of the current user inactive, in every feed.
         */
        public void deactivateAllStatusPost() {
            // Iterates a copy of the keys, since the loop puts new sets back into mainItems.
            String userId = AuthenticationStore.getUserId();
            for (String key : new java.util.ArrayList<>(model().mainItems.keySet())) {
                boolean changed = false;
                ImmutableSet<SocialItem> items = model().mainItems.get(key);
                // The for-each keeps walking the set it started from while items is reassigned to
                // each updated set. Only main items are scanned; search results are not touched.
                for (SocialItem item : items) {
                    if (item instanceof LeaveSocialItem && ((LeaveSocialItem) item).isStatusNowActive
                            && StringHelper.equals(userId, item.authorId)) {
                        ((LeaveSocialItem) item).isStatusNowActive = false;
                        item.lastChanged = new Date();
                        // Each update returns a new set, so items ends holding every change made
                        // to this feed.
                        items = items.update(item);
                        changed = true;
                    }
                }
                if (changed) {
                    model().mainItems.put(key, items);
                    // MAIN_KEY converts back to null so the company-wide feed goes to
                    // obsSocialState. A group feed goes out only if it is the current group.
                    emitFeed(MAIN_KEY.equals(key) ? null : key);
                }
            }
        }

        /**
         * Records the user's answer to an event post of the feed.
         */
        public void setGoingEvent(String groupId, GoingEventAction.GoingEventResult result) {
            SocialItem item = model().getSocialItemById(groupId, result.postId);
            // Posts that are not events, or that have no event details, are left untouched.
            if (!(item instanceof CompanyEventSocialItem) || ((CompanyEventSocialItem) item).eventDetails == null)
                return;

            CompanyEventSocialItem eventItem = (CompanyEventSocialItem) item;
            // The count moves only when the answer changes: answering Attending again adds
            // nothing, and leaving subtracts one, never below zero. For example, with count 5
            // while attending, NotAttending gives 4; None gives 4 and clears the status to null.
            boolean wasAttending = StringHelper.equals(eventItem.eventDetails.isLoggedInUserAttending, "Attending");
            if (result.type == GoingEventAction.GoingType.Attending) {
                if (!wasAttending) eventItem.eventDetails.attendeesCount++;
                eventItem.eventDetails.isLoggedInUserAttending = "Attending";
            } else {
                if (wasAttending) eventItem.eventDetails.attendeesCount = Math.max(0, eventItem.eventDetails.attendeesCount - 1);
                eventItem.eventDetails.isLoggedInUserAttending = result.type == GoingEventAction.GoingType.None ? null : "NotAttending";
            }
            // updateSocialItem stamps lastChanged and re-emits the feed.
            updateSocialItem(groupId, eventItem);
        }

        /**
         * Applies the user's single-choice vote to the poll of a post of the feed and returns the
         * post, or null when the feed does not hold it.
         */
        public SocialItem updatePostVote(String groupId, String socialId, String answerId) {
            SocialItem item = model().getSocialItemById(groupId, socialId);
            // The post is changed in place and its date stamped, but no snapshot is emitted here.
            if (item == null || !_vote(item, answerId)) return null;
            item.lastChanged = new Date();
            return item;
        }

        /**
         * Applies the vote to the shared copies of the post in the company-wide feed.
         */
        public void updateSharePostVote(String socialId, String answerId) {
            // Matches are collected first, and the sets are replaced only after both loops finish.
            java.util.List<SocialItem> sharePosts = new java.util.ArrayList<>();
            // Only the company-wide feed is searched, in its main items and its search results.
            for (Map<String, ImmutableSet<SocialItem>> map : new Map[]{model().mainItems, model().searchItems}) {
                ImmutableSet<SocialItem> items = map.get(MAIN_KEY);
                if (items == null) continue;
                for (SocialItem item : items) {
                    if (item.sharedPost != null && isMatch(item.sharedPost, socialId)) sharePosts.add(item);
                }
            }
            for (SocialItem sharePost : sharePosts) {
                if (_vote(sharePost.sharedPost, answerId)) {
                    // Null targets the company-wide feed; the sharing post is stamped and the feed
                    // re-emitted.
                    updateSocialItem(null, sharePost);
                }
            }
        }

        private boolean _vote(SocialItem item, String answerId) {
            // Returns false only when the post has no poll or no answers; otherwise it returns
            // true even if the vote changed nothing.
            if (item.pollDetails == null || item.pollDetails.answers == null) return false;
            for (PollAnswerItem answer : item.pollDetails.answers) {
                // Single choice: the chosen answer gains a vote unless it already holds the user's
                // vote, and any other answer the user had voted for loses one, never below zero.
                // For example, with A at 3 (voted) and B at 1, voting B gives A 2 and B 2.
                boolean selected = StringHelper.equals(answerId, answer.id);
                if (selected && !answer.isLoggedInUserVoted) {
                    answer.numberOfVotes += 1;
                    answer.isLoggedInUserVoted = true;
                } else if (!selected && answer.isLoggedInUserVoted) {
                    answer.numberOfVotes = Math.max(0, answer.numberOfVotes - 1);
                    answer.isLoggedInUserVoted = false;
                }
            }
            return true;
        }
    }
}
