/*
 * Mounts an Anvil renderable on the GIF button. The button's tint follows the post model, and a
 * tap flips the model's GIF-search flag and re-renders.
 */
package drataren.workmates.social.socialPost.ui;

import android.view.View;

import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.PostUIModel;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

/**
 * The GIF button: highlighted while a GIF is attached or the GIF search is open; a tap opens or
 * closes the search.
 */
public class AttachGifViewHolder {
    public AttachGifViewHolder(View itemView, final PostUIModel model) {
        AnvilHelper.mount(itemView, new Anvil.Renderable() {
            @Override
            public void view() {
                // The attribute value is true while the search is open or a GIF is attached. Only
                // a TransformImage is tinted: it gets the model's highlight color, and null clears
                // the tint.
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View v, Boolean newValue, Boolean oldValue) {
                        if (v instanceof TransformImage)
                            ((TransformImage) v).setTransformColor(newValue ? model.iconHighlightColor : null);
                    }
                }, model.visibleGifSearch || model.isGifAttached());

                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag lives on the shared post model. Anvil.render redraws the
                        // mounted views so the tint and anything else reading the flag pick up the
                        // new value.
                        model.visibleGifSearch = !model.visibleGifSearch;
                        Anvil.render();
                    }
                });
            }
        });
    }
}
