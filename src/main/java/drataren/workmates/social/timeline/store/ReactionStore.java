/*
 * Keeps a mutable map from comment id to the ids of the employees who liked it. After each change
 * it publishes a copy of the map, so a subscriber's map is not altered by later edits.
 * commentLikesChanged maps each published copy to one comment's list.
 */
package drataren.workmates.social.timeline.store;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.social.models.CommentLikeModel;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * Who liked which comment, keyed by comment id.
 */
public class ReactionStore extends MemoryStore<ReactionStore.State> {
    /**
     * Mutated only through State; every change is followed by a fresh copy on the subject.
     */
    private final Map<String, List<String>> _commentLikes = new HashMap<>();
    /**
     * Seeded with an empty map, so commentLikesChanged emits null at once for any comment.
     */
    private final BehaviorSubject<Map<String, List<String>>> _commentLikesSource = BehaviorSubject.create(new HashMap<String, List<String>>());

    public ReactionStore() {
        state = new State();
    }

    /**
     * The ids of the employees who liked a comment; null while unknown.
     */
    public Observable<List<String>> commentLikesChanged(final String commentId) {
        return _commentLikesSource.map(new Func1<Map<String, List<String>>, List<String>>() {
            @Override
            public List<String> call(Map<String, List<String>> likes) {
                // Emits on every change to any comment, even when this comment's list is the same;
                // there is no distinct filter.
                return likes.get(commentId);
            }
        });
    }

    public class State {
        public void updateCommentLike(CommentLikeModel commentLike) {
            // Replaces the whole liker list held for that comment id.
            _commentLikes.put(commentLike.id, commentLike.list);
            _commentLikesSource.onNext(new HashMap<>(_commentLikes));
        }

        public void removeCommentLike(CommentLikeModel commentLike) {
            // After removal the comment maps to null again, the same as one never loaded.
            _commentLikes.remove(commentLike.id);
            _commentLikesSource.onNext(new HashMap<>(_commentLikes));
        }
    }
}
