package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.models.item.PollSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

/**
 * A post with a poll; the answers are shown by its content holder.
 */
class PollViewHolder extends TextViewHolder<PollSocialItem> {
    public PollViewHolder(ViewGroup parent, ContentViewHolderBase<PollSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
    }
}
