package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

/**
 * A company announcement: cover, title, content and acknowledgement come from its content holder.
 */
class AnnouncementViewHolder<T extends TextSocialItem> extends TextViewHolder<T> {
    public AnnouncementViewHolder(ViewGroup parent, ContentViewHolderBase<T> contentViewHolder) {
        super(parent, contentViewHolder);
    }
}
