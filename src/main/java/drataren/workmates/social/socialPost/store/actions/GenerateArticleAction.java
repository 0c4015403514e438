/*
 * Runs as an async store action. backgroundExecutor loads the preview for the given URL,
 * applyChangeOnBackground passes each result it gets to ArticleStore.State, and getStore tells the
 * base class which store receives it.
 */
package drataren.workmates.social.socialPost.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.socialPost.store.ArticleStore;

import rx.Observable;

/**
 * Loads the preview (title, summary, image) of a link and publishes it through ArticleStore.
 */
public class GenerateArticleAction extends AsyncActionBase<ArticleStore.State, ArticleDetails> {
    private final String _url;

    public GenerateArticleAction(String url) {
        _url = url;
    }

    @Override
    protected Observable<ArticleDetails> backgroundExecutor() {
        return UrlHelper.generateObsLoadArticleDetails(_url);
    }

    @Override
    protected void applyChangeOnBackground(ArticleStore.State state, ArticleDetails result) {
        // A null preview is dropped, so subscribers to ArticleStore.articles never receive null.
        if (result != null) {
            state.addArticle(result);
        }
    }

    /**
     * Looked up through StoreFactory, so every instance of this action targets the same
     * ArticleStore.
     */
    @Override
    protected StoreBase<ArticleStore.State> getStore() {
        return StoreFactory.get(ArticleStore.class);
    }
}
