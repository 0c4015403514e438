package drataren.workmates.shared.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One page of a list read from the server: the items, the changes since lastUpdatedOn, whether
 * more items are left, and whether the client's copy must be replaced.
 */
public class DetectResult<T> {
    public List<T> items = new ArrayList<>();
    public ChangedResult<T> changes = new ChangedResult<>();
    public boolean itemsLeft;
    public boolean shouldReset;
    public Date lastUpdatedOn;
    public int totalCount;
}
