package drataren.workmates.social.models;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.social.models.item.SocialItem;

/**
 * The posts of one feed: the main (unfiltered) items and the search results fetched for the filter
 * whose hashCode is filterKey.
 */
public class SocialState {
    public final String groupId;
    public final ImmutableSet<SocialItem> mainItems;
    public final ImmutableSet<SocialItem> searchItems;
    public final Integer filterKey;

    public SocialState(String groupId, ImmutableSet<SocialItem> mainItems, ImmutableSet<SocialItem> searchItems, Integer filterKey) {
        this.groupId = groupId;
        this.mainItems = mainItems;
        this.searchItems = searchItems;
        this.filterKey = filterKey;
    }
}
