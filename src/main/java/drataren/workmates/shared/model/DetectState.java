package drataren.workmates.shared.model;

import java.util.Date;

import drataren.android.utils.structure.ImmutableSet;

/**
 * What a store holds of a paged list: the main items and those of the current search (known by
 * code), each with its last server date and whether more are left.
 */
public class DetectState<T> {
    public ImmutableSet<T> mainData;
    public ImmutableSet<T> searchData;
    public long code;
    public boolean hasMore = true;
    public boolean hasSearchMore = true;
    public Date lastDate;
    public Date lastSearchDate;

    /**
     * Whether the main items changed after the given date.
     */
    public boolean hasChanged(Date date) {
        return mainData != null && mainData.hasChanged(date);
    }
}
