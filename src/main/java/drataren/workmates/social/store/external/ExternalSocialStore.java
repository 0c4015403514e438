/*
 * Keeps the profile-feed posts in an immutable set. After each State change it assigns the new set
 * and republishes it whole; a second stream carries the has-more flag. Both streams are
 * BehaviorSubjects, so a new subscriber first receives the latest set or flag. The filtered
 * socialItems view re-runs its author and tweet filter on every emitted set.
 */
package drataren.workmates.social.store.external;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.stores.MemoryStore;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.TweetSocialItem;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * Posts of one employee's profile feed, and whether older pages remain.
 */
public class ExternalSocialStore extends MemoryStore<ExternalSocialStore.State> {
    /**
     * Replaced on each change, never edited in place: each State mutator assigns the returned set
     * here before emitting it.
     */
    private ImmutableSet<SocialItem> _items = new ImmutableSet<>();
    /**
     * Seeded with the empty set, so subscribers get a value before the first load.
     */
    private final BehaviorSubject<ImmutableSet<SocialItem>> _itemsSource = BehaviorSubject.create(_items);
    /**
     * Starts false until a load reports more pages.
     */
    private final BehaviorSubject<Boolean> _hasMoreSource = BehaviorSubject.create(false);

    public ExternalSocialStore() {
        state = new State();
    }

    public Observable<ImmutableSet<SocialItem>> socialItems() {
        return _itemsSource.asObservable();
    }

    /**
     * The stored posts written by employeeId, with its tweets when a Twitter handle is given.
     */
    public Observable<ImmutableSet<SocialItem>> socialItems(final String employeeId, final String twitterHandle) {
        return _itemsSource.map(new Func1<ImmutableSet<SocialItem>, ImmutableSet<SocialItem>>() {
            @Override
            public ImmutableSet<SocialItem> call(ImmutableSet<SocialItem> items) {
                List<SocialItem> result = new ArrayList<>();
                for (SocialItem item : items) {
                    boolean isTweet = item instanceof TweetSocialItem;
                    // Tweets are kept whenever a non-empty Twitter handle is given, without
                    // checking their author; other posts are kept only when their authorId equals
                    // employeeId. For example, with a null handle every tweet is dropped, even one
                    // whose author matches.
                    if (isTweet ? !StringHelper.isEmpty(twitterHandle) : StringHelper.equals(employeeId, item.authorId))
                        result.add(item);
                }
                // Builds a new set for each emission, so subscribers receive a fresh object every
                // time the underlying set changes.
                return new ImmutableSet<>(result);
            }
        });
    }

    public Observable<Boolean> hasMoreItemChanged() {
        return _hasMoreSource.asObservable();
    }

    public class State {
        public void refreshSocialItems(List<SocialItem> items) {
            // A refresh discards all held posts and keeps only this page.
            _items = new ImmutableSet<>(items);
            _itemsSource.onNext(_items);
        }

        public void addSocialItems(List<SocialItem> items) {
            // A later page is merged through addOrUpdate into the held set.
            _items = _items.addOrUpdate(items);
            _itemsSource.onNext(_items);
        }

        public void updateSocialItem(SocialItem item) {
            if (item == null) return;
            // Stamping lastChanged gives UI models built from this post a newer date, which their
            // change detection compares.
            item.lastChanged = new java.util.Date();
            _items = _items.update(item);
            _itemsSource.onNext(_items);
        }

        public void removeSocialItem(SocialItem item) {
            if (item == null) return;
            _items = _items.remove(item);
            _itemsSource.onNext(_items);
        }

        /**
         * Linear scan by getId. Returns null when no held post has that id.
         */
        public SocialItem getSocialItemById(String socialId) {
            for (SocialItem item : _items) {
                if (StringHelper.equals(socialId, item.getId())) return item;
            }
            return null;
        }

        /**
         * Not tied to any post set; the latest value is replayed to new subscribers.
         */
        public void setHasMoreItems(boolean hasMore) {
            _hasMoreSource.onNext(hasMore);
        }
    }
}
