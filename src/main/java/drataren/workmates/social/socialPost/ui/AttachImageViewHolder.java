/*
 * Binds the attach-photo icon to the post model through Anvil, recomputing its tint, enabled state
 * and opacity whenever the attached-image count or the highlight color changes. A click closes the
 * GIF search, opens the photo picker limited to the slots still free under the ten-image limit,
 * and appends whatever the picker emits to the model.
 */
package drataren.workmates.social.socialPost.ui;

import android.view.View;

import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;

import rx.functions.Action1;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class AttachImageViewHolder {
    /**
     * Upper bound on images attached to one post. Both the icon's enabled state and the picker's
     * remaining quota derive from it.
     */
    private static final int MAX_NUMBER_OF_UPLOAD_IMAGES = 10;

    public AttachImageViewHolder(final ActivityBase activity, View itemView,
            final PostUIModel model) {
        AnvilHelper.mount(itemView, new Anvil.Renderable() {
            @Override
            public void view() {
                // Keyed on the attached-image count, so Anvil re-runs this binder only when images
                // are added or removed between renders.
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View v, Integer value, Integer oldValue) {
                        TransformImage imageView = (TransformImage) v;
                        // Tints with the highlight color once at least one image is attached.
                        // Passing null clears the tint.
                        imageView.setTransformColor(value > 0 ? model.iconHighlightColor : null);
                        boolean isEnabled = value != null && value < MAX_NUMBER_OF_UPLOAD_IMAGES;
                        imageView.setEnabled(isEnabled);
                        // The icon stays fully opaque below the limit and drops to half opacity
                        // once the limit is reached. At exactly 10 images it is disabled and
                        // dimmed.
                        float alpha = value != null && value < MAX_NUMBER_OF_UPLOAD_IMAGES ? 1f : .5f;
                        imageView.setAlpha(alpha);
                    }
                }, model.getAttachImages().size());

                // A second binder keyed on the highlight color re-tints the icon when that color
                // changes and the image count does not. It reads the count straight from the model
                // rather than from its own value.
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View v, Integer value, Integer oldValue) {
                        TransformImage imageView = (TransformImage) v;
                        imageView.setTransformColor(model.getAttachImages().size() > 0 ? model.iconHighlightColor : null);
                    }
                }, model.iconHighlightColor);

                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the GIF search panel before the photo picker opens.
                        model.visibleGifSearch = false;
                        // Remaining quota for the picker. For example, with 3 images already
                        // attached the picker may return at most 10 - 3 = 7 more.
                        int maxImages = MAX_NUMBER_OF_UPLOAD_IMAGES - model.getAttachImages().size();
                        CameraHelper.addPhotos(activity, maxImages, true).subscribe(new Action1<List<ImageFileInfo>>() {
                            @Override
                            public void call(List<ImageFileInfo> imageFileInfos) {
                                // Appending raises the image count, so the next render re-runs the
                                // icon binder above and may disable the icon at the limit.
                                model.addAttachImages(imageFileInfos);
                            }
                        });
                    }
                });
            }
        });
    }
}
