package drataren.workmates.social.timeline.ui.list;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;

/**
 * A list of posts; each post's row type comes from ViewHolderFactory.viewType, and subclasses
 * build the row with ViewHolderFactory.getView.
 */
public abstract class TimelineAdapter extends HeaderAndFooterRecyclerAdapter<SocialItemUIModel<SocialItem>, SocialItemViewHolder<SocialItem>> {
    @Override
    protected int onGetItemViewType(SocialItemUIModel<SocialItem> item) {
        return ViewHolderFactory.viewType(item.socialItem);
    }
}
