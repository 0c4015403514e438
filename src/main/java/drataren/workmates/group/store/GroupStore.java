/*
 * Holds the group lists, group colors and per-group info models as one persisted state, and pushes
 * each change out through Rx subjects. Actions call the State methods, which swap in a new
 * ImmutableSet and then emit it, so subscribers see the set that was just stored. My groups,
 * colors and info models are written by onSave as a three-slot array and read back in that slot
 * order by onInitState. Discover groups are not saved and start empty. Group details, add-member
 * results and group-exist checks have their own subjects, and obsGroupInfo serves one group's info
 * model from a subject shared by all groups.
 */
package drataren.workmates.group.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.action.GetPendingCountAction;
import drataren.workmates.group.action.GetPendingRequestAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.CheckGroupModel;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.group.model.GroupInfoModel;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.group.model.constants.UpdateGroupMembersType;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.actions.SyncPendingPostsAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class GroupStore extends FileStoreBase<GroupStore.State> {

    public Observable<ImmutableSet<Group>> obsMyGroups;
    /**
     * Behavior subjects replay the latest value to each new subscriber, so a screen that
     * subscribes after init still gets the current list at once.
     */
    private BehaviorSubject<ImmutableSet<Group>> _myGroupsChangedSource;

    public Observable<ImmutableSet<Group>> obsDiscoverGroups;
    private BehaviorSubject<ImmutableSet<Group>> _discoverGroupsChangedSource;

    public Observable<ImmutableSet<GroupColor>> obsGroupColors;
    private BehaviorSubject<ImmutableSet<GroupColor>> _groupColorsChangedSource;

    public Observable<Group> obsGroupDetails;
    private BehaviorSubject<Group> _groupDetailsSource;

    public Observable<UpdateGroupMembersType> addMembersResponse;
    private BehaviorSubject<UpdateGroupMembersType> _addMembersResponse;

    public Observable<CheckGroupModel> obsGroupExit;
    /**
     * A publish subject, unlike the others: a check result reaches only observers already
     * subscribed when updateCheckGroup runs, and is not replayed.
     */
    private PublishSubject<CheckGroupModel> _groupExistSource;

    /**
     * Shared by every group: it carries info models for all groups, and obsGroupInfo filters it by
     * group id.
     */
    private BehaviorSubject<GroupInfoModel> _groupInfoSource = BehaviorSubject.create();

    /**
     * Each public observable wraps its subject with asObservable, so outside code can subscribe
     * but cannot push values.
     */
    public GroupStore() {

        obsMyGroups = (_myGroupsChangedSource = BehaviorSubject.create()).asObservable();

        obsDiscoverGroups = (_discoverGroupsChangedSource = BehaviorSubject.create()).asObservable();

        obsGroupColors = (_groupColorsChangedSource = BehaviorSubject.create()).asObservable();

        obsGroupDetails = (_groupDetailsSource = BehaviorSubject.create()).asObservable();

        addMembersResponse = (_addMembersResponse = BehaviorSubject.create()).asObservable();

        obsGroupExit = (_groupExistSource = PublishSubject.create()).asObservable();
    }

    @Override
    protected void onInitState(Object defaultValue, Action0 clearDefaultValueHandler) {

        state = new State();

        // A saved value that is not an Object array is treated as empty, so every field below
        // keeps the fresh State default.
        Object[] data = defaultValue instanceof Object[] ? (Object[]) defaultValue : new Object[0];

        // Slots match onSave: 0 my groups, 1 colors, 2 info models. A short or mistyped array
        // leaves that field as an empty set; a two-slot array, for example, restores groups and
        // colors and leaves infos empty.
        state.myGroups = ((data.length > 0 && data[0] instanceof ImmutableSet) ? (ImmutableSet<Group>) data[0] : state.myGroups);
        state.groupColors = ((data.length > 1 && data[1] instanceof ImmutableSet) ? (ImmutableSet<GroupColor>) data[1] : state.groupColors);
        state.groupInfos = ((data.length > 2 && data[2] instanceof ImmutableSet) ? (ImmutableSet<GroupInfoModel>) data[2] : state.groupInfos);

        clearDefaultValueHandler.call();

        // Seeds the replaying subjects so the first subscribers get the restored lists; discover
        // groups go out empty because they are never saved.
        _groupColorsChangedSource.onNext(state.groupColors);
        _discoverGroupsChangedSource.onNext(state.discoverGroups);
        _myGroupsChangedSource.onNext(state.myGroups);
    }

    @Override
    protected Object onSave() {

        // The slot order here must match the reads in onInitState.
        return new Object[]{state.myGroups, state.groupColors, state.groupInfos};
    }

    @Override
    protected boolean hasChanged(Date savedTime) {

        // Only my groups, colors and the dispatcher are asked whether they changed since
        // savedTime; groupInfos takes no part in this check.
        return state.myGroups.hasChanged(savedTime)
                || state.groupColors.hasChanged(savedTime)
                || dispatcher.hasChanged(savedTime);
    }

    @Override
    protected Rule[] createDispatchingRules() {

        return new Rule[]{
                new CancelExecutingRule(SyncDiscoverGroupAction.class),
                new CancelDispatchingRule(SyncMyGroupAction.class),
                new CancelDispatchingRule(SyncGroupDetailsAction.class),
                new CancelDispatchingRule(SyncGroupColor.class),
                new CancelExecutingRule(GetPendingRequestAction.class),
                new CancelExecutingRule(GetPendingCountAction.class),
                new CancelExecutingRule(SyncPendingPostsAction.class)
        };
    }

    //region state

    public class State {

        protected boolean hasMoreItems = true;

        protected ImmutableSet<Group> myGroups = new ImmutableSet<>();
        protected ImmutableSet<Group> discoverGroups = new ImmutableSet<>();

        protected ImmutableSet<GroupColor> groupColors = new ImmutableSet<>();

        protected ImmutableSet<GroupInfoModel> groupInfos = new ImmutableSet<>();

        public ImmutableSet<Group> getMyGroups() {
            return myGroups;
        }

        /**
         * An empty or null list is ignored, so a sync that returns no groups leaves the previous
         * my-groups list in place, unlike refreshDiscoverGroup, which clears.
         */
        public void addMyGroups(List<Group> groups) {

            if (!CollectionHelper.isEmpty(groups)) {

                myGroups = new ImmutableSet<>(groups);
                _myGroupsChangedSource.onNext(myGroups);
            }
        }

        public void updateMyGroup(Group group) {

            if (group == null) {
                return;
            }

            myGroups = myGroups.update(group);
            _myGroupsChangedSource.onNext(myGroups);
        }

        public void addGroupColors(List<GroupColor> colors) {

            if (!CollectionHelper.isEmpty(colors)) {

                groupColors = new ImmutableSet<>(colors);
                _groupColorsChangedSource.onNext(groupColors);
            }
        }

        /**
         * Replaces the whole discover list; an empty or null result clears it and still emits, so
         * observers see the empty state.
         */
        public void refreshDiscoverGroup(List<Group> discoverGroups) {

            if (!CollectionHelper.isEmpty(discoverGroups)) {

                this.discoverGroups = new ImmutableSet<>(discoverGroups);
            } else {
                this.discoverGroups = new ImmutableSet<>();
            }

            _discoverGroupsChangedSource.onNext(this.discoverGroups);
        }

        /**
         * Routes a fetched group by membership: if any member id equals the signed-in user's id it
         * is upserted into my groups, otherwise into discover groups, and either way it is then
         * emitted as the current details. For example, members [a, b] with user b go to my groups.
         */
        public void addGroupDetails(Group group) {

            if (group == null) {
                return;
            }

            boolean isMember = false;

            // A null or empty member list counts as not a member, so such a group lands in
            // discover groups.
            if (!CollectionHelper.isEmpty(group.memberList)) {

                for (GroupMember groupMember : group.memberList) {

                    if (StringHelper.equals(groupMember.memberId, AuthenticationStore.getUserId())) {

                        isMember = true;
                        break;
                    }
                }
            }

            if (isMember) {
                myGroups = myGroups.addOrUpdate(group);
                _myGroupsChangedSource.onNext(myGroups);
            } else {
                discoverGroups = discoverGroups.addOrUpdate(group);
                _discoverGroupsChangedSource.onNext(discoverGroups);
            }

            _groupDetailsSource.onNext(group);
        }

        /**
         * Works on the last group pushed through the details subject, not on the lists: matching
         * members are removed from that object's member list in place and the same object is
         * re-emitted.
         */
        public void removeGroupMembers(List<String> deletedMembers) {

            if (deletedMembers == null) {
                return;
            }

            Group group = _groupDetailsSource.getValue();

            if (group.memberList != null) {

                // Matches are collected first and removed after the loop, since removing from
                // memberList while iterating it would throw ConcurrentModificationException.
                List<GroupMember> removedItems = new ArrayList<>();

                for (GroupMember item : group.memberList) {
                    if (deletedMembers.contains(item.memberId)) {
                        removedItems.add(item);
                    }
                }
                group.memberList.removeAll(removedItems);
            }

            _groupDetailsSource.onNext(group);
        }

        /**
         * Moves a group from discover to mine and emits both lists so both views refresh together.
         */
        public void joinGroup(Group group) {

            if (group != null) {
                myGroups = myGroups.addOrUpdate(group);
                discoverGroups = discoverGroups.remove(group);

                _myGroupsChangedSource.onNext(myGroups);
                _discoverGroupsChangedSource.onNext(discoverGroups);
            }
        }

        /**
         * Looks up the stored group by id and delegates to leaveGroup(Group); an id not in my
         * groups does nothing and emits nothing.
         */
        public void leaveGroup(String groupId) {

            for (Group item : myGroups) {
                if (item.getId().equals(groupId)) {
                    leaveGroup(item);
                    break;
                }
            }
        }

        public void leaveGroup(Group group) {

            if (group == null || StringHelper.isEmpty(group.getId())) {
                return;
            }

            myGroups = myGroups.remove(group);

            // The group is put back into discover only if that list is already loaded; an empty
            // discover list stays empty until a discover sync fills it. Both lists are emitted
            // either way.
            if (!CollectionHelper.isEmpty(discoverGroups)) {
                discoverGroups = discoverGroups.addOrUpdate(group);
            }

            _myGroupsChangedSource.onNext(myGroups);
            _discoverGroupsChangedSource.onNext(discoverGroups);
        }

        public void updateDiscoverGroup(Group group) {

            if (group != null) {
                discoverGroups = discoverGroups.addOrUpdate(group);
                _discoverGroupsChangedSource.onNext(discoverGroups);
            }
        }

        /**
         * Touches no state; it only forwards the check result to current subscribers.
         */
        public void updateCheckGroup(CheckGroupModel result) {
            _groupExistSource.onNext(result);
        }

        /**
         * Unlike addGroupDetails, membership is tested with GroupHelper.containInGroup, a group
         * without an id is ignored, and no details are emitted.
         */
        public void addGroup(Group group) {
            if (group != null && !StringHelper.isEmpty(group.id)) {
                if (GroupHelper.containInGroup(group.memberList, AuthenticationStore.getUserId())) {
                    myGroups = myGroups.addOrUpdate(group);
                    _myGroupsChangedSource.onNext(myGroups);
                } else {
                    discoverGroups = discoverGroups.addOrUpdate(group);
                    _discoverGroupsChangedSource.onNext(discoverGroups);
                }
            }
        }

        /**
         * Which list loses the group depends on whether the current user is in the group's own
         * member list, so that list must reflect membership at the time of deletion.
         */
        public void deleteGroup(Group group) {
            if (group == null) return;
            if (GroupHelper.containInGroup(group.memberList, AuthenticationStore.getUserId())) {
                myGroups = myGroups.remove(group);
                _myGroupsChangedSource.onNext(myGroups);
            } else {
                discoverGroups = discoverGroups.remove(group);
                _discoverGroupsChangedSource.onNext(discoverGroups);
            }
        }

        public void updateGroupInfo(GroupInfoModel model) {

            if (model == null) {
                return;
            }

            // Stored as the model for its group, then emitted; obsGroupInfo subscribers for that
            // group id receive it through their filter.
            groupInfos = groupInfos.addOrUpdate(model);

            _groupInfoSource.onNext(model);
        }

        public void updatePendingPostCount(String groupId, int count) {

            // For a non-null id this is never null: an unknown group gets a fresh model, which
            // addOrUpdate below then stores, so a count for a group seen for the first time
            // creates its info entry.
            GroupInfoModel model = _getGroupInfo(groupId);

            if (model == null) {
                return;
            }

            model.pendingPostCount = count;
            // lastChanged is stamped with the current time on every edit of an info model.
            model.lastChanged = new Date();

            groupInfos = groupInfos.addOrUpdate(model);

            _groupInfoSource.onNext(model);
        }

        public void updatePendingMembers(String groupId, List<PendingMemberItem> pendingMembers) {

            GroupInfoModel model = _getGroupInfo(groupId);

            if (model == null) {
                return;
            }

            // The whole pending list is replaced, not merged.
            model.memberRequests = new ImmutableSet<>(pendingMembers);
            model.lastChanged = new Date();

            groupInfos = groupInfos.addOrUpdate(model);

            _groupInfoSource.onNext(model);
        }

        public void removePendingMember(String groupId, PendingMemberItem removedItem) {

            GroupInfoModel model = _getGroupInfo(groupId);

            if (model == null || removedItem == null) {
                return;
            }

            model.memberRequests = model.memberRequests.remove(removedItem);
            model.lastChanged = new Date();

            groupInfos = groupInfos.addOrUpdate(model);

            _groupInfoSource.onNext(model);
        }

        /**
         * Returns null only for a null id; otherwise the stored model with an equal groupId, or a
         * new unsaved model carrying only that id.
         */
        private GroupInfoModel _getGroupInfo(String groupId) {

            if (groupId == null) {
                return null;
            }

            for (GroupInfoModel item : groupInfos) {
                if (StringHelper.equals(item.groupId, groupId)) {
                    return item;
                }
            }

            GroupInfoModel model = new GroupInfoModel();
            model.groupId = groupId;

            return model;
        }

        /**
         * Only my groups are searched. The matching group is changed in place and the same set
         * instance is re-emitted, so observers get a new emission without a new set; an id not in
         * my groups emits nothing.
         */
        public void updateLastPostedOn(String groupId, Date lastPostedOn) {

            if (StringHelper.isEmpty(groupId)) {
                return;
            }

            Group groupToUpdate = null;

            for (Group group : myGroups) {
                if (StringHelper.equals(groupId, group.id)) {
                    groupToUpdate = group;
                    break;
                }
            }

            if (groupToUpdate != null) {
                groupToUpdate.lastPostedOn = lastPostedOn;
                _myGroupsChangedSource.onNext(myGroups);
            }
        }
    }

    //endregion

    public Observable<GroupInfoModel> obsGroupInfo(final String groupId) {

        // Waits for obsReady, then pushes the stored model for groupId, or null when none exists,
        // into the shared info subject and returns that subject filtered to this id. Because the
        // subject replays its latest value, the new subscriber gets the just-pushed model first.
        // Nulls and other groups' models are dropped by the filter, so with no stored model
        // nothing arrives until updateGroupInfo or a pending update emits one.
        return obsReady.flatMap(new Func1<Boolean, Observable<GroupInfoModel>>() {

            @Override
            public Observable<GroupInfoModel> call(Boolean aBoolean) {

                GroupInfoModel value = null;

                for (GroupInfoModel item : state.groupInfos) {

                    if (StringHelper.equals(item.groupId, groupId)) {

                        value = item;
                        break;
                    }
                }

                _groupInfoSource.onNext(value);

                return _groupInfoSource.filter(new Func1<GroupInfoModel, Boolean>() {

                    @Override
                    public Boolean call(GroupInfoModel model) {

                        return model != null && StringHelper.equals(groupId, model.groupId);
                    }
                });
            }
        });
    }
}
