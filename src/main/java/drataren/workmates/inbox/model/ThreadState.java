/*
 * Paging and filter state for the thread list: separate main and filtered item sets, last dates
 * per mode, and whether more pages remain.
 */
package drataren.workmates.inbox.model;

import java.util.Date;

import drataren.android.utils.structure.ImmutableSet;

public class ThreadState {
    public boolean hasMoreItems = true;
    public Integer filterKey;
    public Date lastDate, lastSearchDate;

    public ImmutableSet<ThreadItem> mainItems = new ImmutableSet<>(new ThreadItem[0]);
    public ImmutableSet<ThreadItem> filterItems = new ImmutableSet<>(new ThreadItem[0]);
}
