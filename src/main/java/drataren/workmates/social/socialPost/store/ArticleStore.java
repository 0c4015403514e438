/*
 * Passes each link preview handed to its State straight on to the articles stream.
 */
package drataren.workmates.social.socialPost.store;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.social.models.ArticleDetails;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Publishes the link previews as they are generated.
 */
public class ArticleStore extends MemoryStore<ArticleStore.State> {
    /**
     * A PublishSubject keeps no last value, so a subscriber sees only the previews added after it
     * subscribed.
     */
    private final PublishSubject<ArticleDetails> _articleSource = PublishSubject.create();
    public final Observable<ArticleDetails> articles = _articleSource.asObservable();

    public ArticleStore() {
        state = new State();
    }

    public class State {
        public void addArticle(ArticleDetails articleDetails) {
            _articleSource.onNext(articleDetails);
        }
    }
}
