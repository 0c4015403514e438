/*
 * Comparator logic for feed items. A negative result puts lhs first, zero keeps them equal, and a
 * positive result puts rhs first.
 */
package drataren.workmates.social.helpers;

import java.util.Date;

import drataren.workmates.social.models.item.SocialItem;

/**
 * Feed order: pinned posts first, then newest published first, then by id for a stable order.
 */
public class SortHelper {
    public static int onSort(SocialItem lhs, SocialItem rhs) {
        if (lhs.isPinned != rhs.isPinned) {
            return lhs.isPinned ? -1 : 1;
        }

        // An item with no published date falls back to its creation date.
        Date lhsDate = lhs.publishedDate != null ? lhs.publishedDate : lhs.createdOn;
        Date rhsDate = rhs.publishedDate != null ? rhs.publishedDate : rhs.createdOn;
        if (lhsDate != null && rhsDate != null && !lhsDate.equals(rhsDate)) {
            return rhsDate.compareTo(lhsDate);
        }
        // When exactly one date is missing, the dated item comes first.
        if (lhsDate == null ^ rhsDate == null) {
            return lhsDate == null ? 1 : -1;
        }

        // Equal dates, or both dates missing, fall through to this id comparison.
        return lhs.getIdOrTempId().compareTo(rhs.getIdOrTempId());
    }
}
