package drataren.workmates.group.model;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.social.models.item.SocialItem;

/**
 * The posts loaded for one group.
 */
public class GroupSocialItem {
    public ImmutableSet<SocialItem> socialItems;
}
