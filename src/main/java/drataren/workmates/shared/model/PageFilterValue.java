package drataren.workmates.shared.model;

import java.util.concurrent.atomic.AtomicLong;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * The filter of a paged list. Each value gets its own code, so results loaded for an older search
 * are not merged into a newer one.
 */
public class PageFilterValue {
    private static final AtomicLong NEXT_CODE = new AtomicLong();

    public final String search;
    public final long code = NEXT_CODE.incrementAndGet();

    public PageFilterValue() {
        this(null);
    }

    public PageFilterValue(String search) {
        this.search = search;
    }

    public boolean isSearch() {
        return !StringHelper.isEmpty(search);
    }
}
