/*
 * Shows a promotion announcement post. The header is a fixed localized sentence whose name
 * placeholder becomes the author's clickable name. The body is drawn by a
 * PromotionContentViewHolder that shares this holder's employee click handler.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.text.SpannableStringBuilder;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.PromotionContentViewHolder;

public class PromotionViewHolder extends TextViewHolder<TextSocialItem> {
    private PromotionContentViewHolder _contentViewHolder = null;

    public PromotionViewHolder(ViewGroup parent, ContentViewHolderBase<TextSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
        // The cast requires callers to pass a PromotionContentViewHolder; any other content holder
        // throws ClassCastException here. Passing onEmployeeClicked lets names inside the content
        // use the same click handling as the header.
        this._contentViewHolder = (PromotionContentViewHolder) contentViewHolder;
        _contentViewHolder.setEmployeeAction(onEmployeeClicked);
    }

    @Override
    protected CharSequence createChildText(TextSocialItem item) {
        LocalizeFunc localizeFunc = new LocalizeFunc();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text = ShareHelper.INSTANCE.getString(itemView, R.string.name_announced_a_promotion);

        localizeFunc.setName(
                model -> {
                    SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
                    SocialItemUIHelper.appendEmployeeDisplayName(nameBuilder, onEmployeeClicked, item.author, itemView.getContext(), null);
                    return nameBuilder;
                }
        );

        LocalizeHelper.INSTANCE.localize(text, builder, localizeFunc);
        return builder;
    }

    @Override
    protected String getSubText() {
        return ",";
    }
}
