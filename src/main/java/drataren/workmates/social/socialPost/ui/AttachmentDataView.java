/*
 * Wires the attachment area of the post composer. It hands the model and activity to the action
 * bar and to AttachmentViewHolder, hides the action bar while the mention list is open, and shows
 * or hides the GIF search panel from model flags. As a DataView it also receives parsed link
 * previews from the article store and writes them into the model, but only while the model still
 * waits for the preview of the same URL. The public show and set methods forward to the action
 * bar.
 */
package drataren.workmates.social.socialPost.ui;

import android.view.View;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.framework.function.IAction0;
import drataren.android.framework.function.IFunction0;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GiphyData;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.giphy.GiphyItemView;
import drataren.workmates.shared.ui.giphy.GiphySearchView;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.socialPost.store.ArticleStore;
import drataren.workmates.social.ui.widget.ArticlePreview;
import drataren.workmates.social.ui.widget.AttachmentActionBar;

import rx.Observable;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class AttachmentDataView extends DataView<ArticleDetails> {
    private AttachmentActionBar _attachmentActionBar;
    /**
     * Post model shared with the render blocks and the data callback. Anvil re-renders from its
     * fields.
     */
    private PostUIModel _model;

    public AttachmentDataView(View itemView, final PostUIModel model, final ActivityBase activity) {
        this._model = model;

        _attachmentActionBar = (AttachmentActionBar) findViewById(itemView, R.id.viewStatusAction);
        _attachmentActionBar.initViewHolder(model, activity);

        // The action bar and its wrapper are both hidden while the mention list is visible and
        // return once it closes.
        AnvilHelper.mount(_attachmentActionBar, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.visibility(!_model.isVisibleMentionList);
            }
        });

        AnvilHelper.mount(findViewById(itemView, R.id.viewStatusActionWrapper), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.visibility(!_model.isVisibleMentionList);
            }
        });

        GiphyItemView giphyItemView = (GiphyItemView) findViewById(itemView, R.id.attachmentGiphyView);
        giphyItemView.setMatchParent();

        ArticlePreview articlePreview = (ArticlePreview) findViewById(itemView, R.id.attachmentArticleView);

        new AttachmentViewHolder(findViewById(itemView, R.id.imageCollectionContainer), giphyItemView, articlePreview, model, activity);

        Anvil.mount(findViewById(itemView, R.id.giphySearchView), new Anvil.Renderable() {
            @Override
            public void view() {
                // The bound flag is true only when GIF search was requested and the mention list
                // is closed, so an open mention list hides the panel even if search was requested.
                // The binder runs each time this combined flag changes.
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View v, Boolean value, Boolean oldValue) {
                        GiphySearchView giphyView = (GiphySearchView) v;
                        giphyView.bindView(value);
                        // The item listener is set again on every change of the flag.
                        giphyView.setOnItemClickListener(new Delegate<GiphyData.GiphyImageData>() {

                            @Override
                            public void execute(Object sender, GiphyData.GiphyImageData value) {
                                // Picking a GIF flips the search flag, which closes an open panel.
                                // It also stores the GIF, which AttachmentViewHolder then
                                // displays.
                                model.visibleGifSearch = !model.visibleGifSearch;
                                model.setGifImageData(value);
                            }
                        });

                        // Opening the panel focuses its search field and raises the keyboard.
                        // Closing it leaves focus unchanged.
                        if (value) {
                            giphyView.getTextSearch().requestFocus();
                            UIHelper.showKeyboard(activity, giphyView.getTextSearch());
                        }
                    }
                }, model.visibleGifSearch && !model.isVisibleMentionList);
            }
        });
    }


    @Override
    protected Observable<ArticleDetails> createDataSource() {
        // Stream of parsed article previews from the shared ArticleStore. Each emission arrives in
        // onDataChanging.
        return StoreFactory.get(ArticleStore.class).articles;
    }

    @Override
    protected void onDataChanging(ArticleDetails data) {
        // Acts only while the model's preview is pending (NotComplete). A finished or absent
        // preview is never overwritten by later store emissions.
        if (_model.entity.articleDetails != null
                && _model.entity.articleDetails.parseResult == ArticleDetails.ParseResult.NotComplete) {
            if (data != null && !data.isEmpty()) {
                // A non-empty result is applied only when its URL matches the pending one by
                // UrlHelper.equals. A result for a different link is ignored and the preview stays
                // pending.
                if (UrlHelper.equals(_model.entity.articleDetails.getUrl(), data.getUrl())) {
                    _model.setArticleDetails(data);
                }
            } else {
                // A null or empty result drops the pending preview by clearing the article
                // details.
                _model.setArticleDetails(null);
            }
        }
    }

    @Override
    protected ActionBase onSyncData() {
        // Returns null, so this view supplies no sync action.
        return null;
    }

    public void showPhoto() {
        if (_attachmentActionBar != null) {
            _attachmentActionBar.showUpload();
        }
    }

    public void showGif(boolean showGif) {
        _attachmentActionBar.showGif(showGif);
    }

    public void showFeeling(boolean showFeeling) {
        _attachmentActionBar.showFeeling(showFeeling);
    }

    public void showSetting(boolean showSetting) {
        _attachmentActionBar.showSetting(showSetting);
    }

    public void setFeelingAction(IFunction0<Boolean> feelingAction) {
        _attachmentActionBar.setFeelingAction(feelingAction);
    }

    public void setSettingAction(IAction0 settingAction) {
        _attachmentActionBar.setSettingAction(settingAction);
    }

}
