package drataren.workmates.group.model;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * What the channel lists show: the checked group types (none checked means all), only groups with
 * a pending join request, and a search text.
 */
public class GroupFilter {
    public boolean isOpen;
    public boolean isClosed;
    public boolean isSecret;
    public boolean isJoining;
    public String search;

    public boolean hasFilter() {
        return isOpen || isClosed || isSecret || isJoining || !StringHelper.isEmpty(search);
    }

    public GroupFilter duplicate() {
        GroupFilter filter = new GroupFilter();
        filter.isOpen = isOpen;
        filter.isClosed = isClosed;
        filter.isSecret = isSecret;
        filter.isJoining = isJoining;
        filter.search = search;
        return filter;
    }
}
