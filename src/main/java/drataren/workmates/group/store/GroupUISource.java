/*
 * Builds UI models for group lists and for a single group by joining the store's group observables
 * with its color observable through combineLatest. Each emission is rebuilt from scratch: colors
 * are turned into a map and each group's model takes its color from that map. Because
 * combineLatest waits for every source to emit once, these streams start only after the store has
 * seeded its subjects.
 */
package drataren.workmates.group.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.group.model.GroupDetailsUIModel;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func3;

public class GroupUISource {

    /**
     * Fetched once at construction; each method returns null instead of an observable when the
     * factory gave no store.
     */
    private final GroupStore _groupStore;

    //region constructor

    public GroupUISource() {

        _groupStore = StoreFactory.get(GroupStore.class);
    }

    //endregion

    //region groups

    public Observable<Collection<GroupUIModel>> groups(boolean isMyGroups) {

        if (_groupStore == null) {
            return null;
        }

        // Re-emits whenever either the chosen group list or the colors change, so a new color set
        // recolors every group without a resync.
        return Observable.combineLatest(
                isMyGroups ? _groupStore.obsMyGroups : _groupStore.obsDiscoverGroups,
                _groupStore.obsGroupColors, new Func2<ImmutableSet<Group>, ImmutableSet<GroupColor>, Collection<GroupUIModel>>() {

                    @Override
                    public Collection<GroupUIModel> call(ImmutableSet<Group> groups, ImmutableSet<GroupColor> groupColors) {

                        List<GroupUIModel> collection = new ArrayList<>(groups.size());

                        Map<String, GroupColor> colorMap = CollectionHelper.toMap(groupColors.toList());

                        for (Group item : groups) {

                            GroupUIModel groupUI = new GroupUIModel(item);
                            groupUI.updateColor(colorMap);
                            collection.add(groupUI);
                        }

                        return collection;
                    }

                });
    }

    public Observable<GroupDetailsUIModel> group(final String groupId) {

        if (_groupStore == null) {
            return null;
        }

        // Searches my groups first, then discover groups, so a group present in both is reported
        // as mine. Emits null when the id is in neither list, for example before details for it
        // have loaded.
        return Observable.combineLatest(
                _groupStore.obsMyGroups, _groupStore.obsDiscoverGroups, _groupStore.obsGroupColors,
                new Func3<ImmutableSet<Group>, ImmutableSet<Group>, ImmutableSet<GroupColor>, GroupDetailsUIModel>() {

                    @Override
                    public GroupDetailsUIModel call(ImmutableSet<Group> myGroups, ImmutableSet<Group> otherGroups, ImmutableSet<GroupColor> groupColors) {

                        Group groupSelected = null;

                        boolean isMyGroup = false;

                        Map<String, GroupColor> colorMap = CollectionHelper.toMap(groupColors.toList());

                        for (Group item : myGroups) {

                            if (StringHelper.equals(item.getId(), groupId)) {

                                groupSelected = item;
                                isMyGroup = true;
                                break;
                            }
                        }

                        if (!isMyGroup) {

                            for (Group item : otherGroups) {

                                if (StringHelper.equals(item.getId(), groupId)) {

                                    groupSelected = item;
                                    break;
                                }
                            }
                        }

                        if (groupSelected != null) {

                            GroupDetailsUIModel model = new GroupDetailsUIModel(groupSelected, isMyGroup);
                            model.updateColor(colorMap);

                            return model;
                        }

                        return null;
                    }
                });
    }

    //endregion

}
