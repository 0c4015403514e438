/*
 * Renders what is attached to a post: a row of image thumbnails, a single GIF and a link preview,
 * each bound to the model through Anvil. The thumbnail row is rebuilt from the model's image list
 * whenever the image count changes, and each thumbnail's remove action deletes its image from the
 * model. The GIF view appears while the model holds GIF data and fades out over 200 ms before its
 * data is cleared. The article preview shows only for website, image and YouTube attachments, and
 * removing it clears the model's article details.
 */
package drataren.workmates.social.socialPost.ui;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.utils.helper.StringHelper;
import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.chat.chatDetail.models.GiphyData;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.giphy.GiphyItemView;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.PostUIModel;
import drataren.workmates.social.ui.widget.ArticlePreview;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class AttachmentViewHolder {

    public AttachmentViewHolder(final View itemView, final GiphyItemView giphyItemView,
            final ArticlePreview articlePreview,
            final PostUIModel model, final ActivityBase activity) {

        AnvilHelper.mount(itemView, new Anvil.Renderable() {
            @Override
            public void view() {
                // Keyed on the image count, so the row is rebuilt only when images are added or
                // removed. Changes to an existing image's fields with the same count do not
                // trigger it.
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View v, Integer value, Integer oldValue) {
                        final ViewGroup itemWrapper = (ViewGroup) v;
                        LinearLayout imageCollectionView = (LinearLayout) itemWrapper.findViewById(R.id.imageCollectionView);
                        // Clears the previous thumbnails first. Without this, each rebuild would
                        // append a duplicate of every image.
                        imageCollectionView.removeAllViews();
                        // Thumbnails are square, 90 dp per side, converted to pixels for the
                        // current screen density.
                        int imageSize = (int) UIHelper.dp2Px(90);

                        for (final ImageFileInfo imageFileInfo : model.getAttachImages()) {
                            final ImageWrapper imageView = new ImageWrapper(activity);

                            // Source priority is a non-empty thumbnail path, then the local file's
                            // path, then a server URL built from the resource id. An entry with
                            // none of these gets no source set.
                            if (!StringHelper.isEmpty(imageFileInfo.thumbnail)) {
                                imageView.fromFile(imageFileInfo.thumbnail);
                            } else if (imageFileInfo.file != null) {
                                imageView.fromFile(imageFileInfo.file.getPath());
                            } else if (!StringHelper.isEmpty(imageFileInfo.resourceId)) {
                                imageView.fromUrl(WebApiUrl.getResourceUrl(imageFileInfo.resourceId));
                            }

                            imageView.showDuration(imageFileInfo.durationInSecond);

                            imageView
                                    .id(imageFileInfo.id)
                                    .isRemovable(true)
                                    .onRemoved(new Delegate<String>() {
                                        @Override
                                        public void execute(Object sender, String value) {
                                            ((ImageWrapper) sender).dispose();
                                            itemWrapper.removeView((View) sender);
                                            // Removing the image lowers the count, so the binder
                                            // above rebuilds the row from the remaining images.
                                            model.removeImage(value);
                                        }
                                    })
                                    .layoutWidth(imageSize)
                                    .layoutHeight(imageSize)
                                    .showPlaceHolder(true)
                                    .showLoadingIndicator(true)
                                    .build();
                            // Thumbnails appear in the same order as model.getAttachImages().
                            imageCollectionView.addView(imageView);
                        }
                    }

                }, model.getAttachImages().size());

            }
        });

        giphyItemView.setRemovable(true);

        giphyItemView.setItemRemoveListener(new Delegate<Void>() {

            @Override
            public void execute(Object sender, Void value) {
                // On removal the GIF fades to transparent over 200 ms, and its data is cleared
                // only when the fade ends.
                giphyItemView.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .setListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Opacity is restored before the data is cleared, so the next GIF
                                // bound here is fully visible. Clearing the data makes the binder
                                // below hide the view.
                                giphyItemView.setAlpha(1f);
                                model.setGifImageData(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }


                        });
            }
        });

        AnvilHelper.mount(giphyItemView, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<GiphyData.GiphyImageData>() {
                    @Override
                    public void apply(View v, GiphyData.GiphyImageData value, GiphyData.GiphyImageData oldValue) {
                        GiphyItemView giphyItemView = (GiphyItemView) v;
                        // Non-null GIF data shows and binds the view. Null hides it with GONE, so
                        // it takes no layout space.
                        if (value != null) {
                            giphyItemView.setVisibility(View.VISIBLE);
                            giphyItemView.bindData(value);
                        } else {
                            giphyItemView.setVisibility(View.GONE);
                        }
                    }
                }, model.getGifImageData());
            }
        });

        articlePreview.onPreviewLinkRemoved(new Delegate<Void>() {
            @Override
            public void execute(Object sender, Void value) {
                // Clearing the article details hides this preview on the next render, through the
                // visibility rule below.
                model.setArticleDetails(null);
            }
        });

        AnvilHelper.mount(articlePreview, new Anvil.Renderable() {
            @Override
            public void view() {
                // Visible only for these three attachment types. Null details or any other type,
                // Giphy included, hide it.
                DSL.visibility(model.entity.articleDetails != null
                        && (model.entity.articleDetails.type == ArticleDetails.AttachmentType.Website
                        || model.entity.articleDetails.type == ArticleDetails.AttachmentType.Image
                        || model.entity.articleDetails.type == ArticleDetails.AttachmentType.YoutubeVideo)
                );

                DSL.attr(new Anvil.AttrFunc<ArticleDetails>() {
                    @Override
                    public void apply(View v, ArticleDetails value, ArticleDetails ov) {
                        // Never binds Giphy-type details. Null details are skipped too, which
                        // leaves the last bound content in the now-hidden view.
                        if (value != null && value.type != ArticleDetails.AttachmentType.Giphy) {
                            articlePreview.bindData(value);
                        }
                    }

                }, model.entity.articleDetails);
            }
        });
    }
}
