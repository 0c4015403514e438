/*
 * Immutable thread list filter combining a search text with unread and archived flags; the no-arg
 * form filters nothing.
 */
package drataren.workmates.inbox.model;

import drataren.workmates.shared.utilities.StringHelper;

public class ThreadFilter {
    public final String search;
    public final boolean unread;
    public final boolean archived;

    public ThreadFilter() {
        this(null, false, false);
    }

    public ThreadFilter(String search, boolean unread, boolean archived) {
        this.search = search;
        this.unread = unread;
        this.archived = archived;
    }

    /**
     * True when any criterion is set; a null or empty search on its own does not count.
     */
    public boolean isFilter(){
        return this.unread || this.archived || !StringHelper.isEmpty(this.search);
    }
}
