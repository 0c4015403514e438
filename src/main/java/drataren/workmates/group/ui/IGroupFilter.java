package drataren.workmates.group.ui;

import drataren.workmates.group.model.GroupFilter;

/**
 * A channel list that can be narrowed by the filter chosen on ChannelActivity.
 */
public interface IGroupFilter {
    void onFilter(GroupFilter filter);
}
