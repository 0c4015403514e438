package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

/**
 * A page post: title, cover and page content come from its content holder.
 */
class PageViewHolder<T extends TextSocialItem> extends TextViewHolder<T> {
    public PageViewHolder(ViewGroup parent, ContentViewHolderBase<T> contentViewHolder) {
        super(parent, contentViewHolder);
    }
}
