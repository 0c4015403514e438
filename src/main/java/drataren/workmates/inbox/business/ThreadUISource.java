/*
 * Turns the thread store's state and the temporary people map into UI models, for either one
 * thread or a filtered list. Both sources are combined with combineLatest, so every change in
 * either rebuilds the result from scratch. Each model resolves member ids to People through the
 * map; members not in it are left out. If either store is missing, both public methods return null
 * instead of an Observable.
 */
package drataren.workmates.inbox.business;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.inbox.model.Member;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.model.ThreadState;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.inbox.store.ThreadStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func3;

public class ThreadUISource
{
    private final ThreadStore _threadStore = StoreFactory.get(ThreadStore.class);
    private final TempPeopleStore _tempPeopleStore = StoreFactory.get(TempPeopleStore.class);

    /**
     * Emits a model for the thread on every state or people change, or null while neither item
     * list holds the id.
     */
    public Observable<ThreadUIModel> obsThreadById(final int threadId)
    {
        if (_threadStore != null && _tempPeopleStore != null)
        {
            return Observable.combineLatest(
                    _threadStore.obsThread,
                    _tempPeopleStore.obsTempPeople,
                    new Func2<ThreadState, Map<String, People>, ThreadUIModel>() {
                        @Override
                        public ThreadUIModel call(ThreadState threadState, Map<String, People> tempPeople) {
                            return _findThreadById(threadId, threadState, tempPeople);
                        }
                    });
        }
        return null;
    }

    //Map thread item to thread ui
    public Observable<Collection<ThreadUIModel>> dataSource(Observable<ThreadFilter> obsFilter)
    {
        if (_threadStore != null && _tempPeopleStore != null)
        {
            Observable<Collection<ThreadUIModel>> temp = Observable.combineLatest(
                    obsFilter,
                    _threadStore.obsThread,
                    _tempPeopleStore.obsTempPeople,
                    new Func3<ThreadFilter, ThreadState, Map<String, People>, Collection<ThreadUIModel>>() {
                        @Override
                        public Collection<ThreadUIModel> call(ThreadFilter threadFilter, ThreadState threadState, Map<String, People> tempPeople) {
                            Collection<Integer> ids = new ArrayList<>();
                            Collection<ThreadUIModel> result = new ArrayList<>();

                            //Check filter item first
                            if (threadState.filterKey != null && threadState.filterKey == threadFilter.hashCode())
                            {
                                for (ThreadItem item : threadState.filterItems)
                                {
                                    // Filter items are checked for archived and unread but not for
                                    // search text. For example, with unread set, a thread with
                                    // unreadCount 0 is dropped.
                                    if (threadFilter.archived == item.archived && (!threadFilter.unread || item.unreadCount >= 1))
                                    {
                                        List<People> memberPeople = new ArrayList<>();
                                        if (!CollectionHelper.isEmpty(item.members))
                                        {
                                            for (Member member : item.members)
                                            {
                                                People people = PeopleHelper.getPeople(tempPeople, member.id);
                                                if (people != null)
                                                {
                                                    memberPeople.add(people);
                                                }
                                            }
                                        }

                                        // The id is recorded so the same thread in mainItems is
                                        // not added twice.
                                        ids.add(item.getId());
                                        result.add(new ThreadUIModel(item, AuthenticationStore.getUserId(), memberPeople, InboxHelper.getInviteInfo(item.lastMessage, tempPeople)));
                                    }
                                }
                            }

                            //Check current items
                            for (ThreadItem item : threadState.mainItems)
                            {
                                // A null or empty search lets every item pass the text test.
                                boolean isFiltering = !StringHelper.isEmpty(threadFilter.search);
                                if (!ids.contains(item.id) && threadFilter.archived == item.archived && (!threadFilter.unread || item.unreadCount >= 1))
                                {
                                    List<People> memberPeople = new ArrayList<>();
                                    // A name match is tried first; the member loop below can also
                                    // make the item pass.
                                    boolean isContained = !isFiltering || StringHelper.containsIgnoreCase(item.name, threadFilter.search);

                                    if (!CollectionHelper.isEmpty(item.members))
                                    {
                                        for (Member member : item.members)
                                        {
                                            People people = PeopleHelper.getPeople(tempPeople, member.id);
                                            if (people != null)
                                            {
                                                // Only members found in the map can match. For
                                                // example, searching "ann" keeps a thread named
                                                // "Design" whose member is "Anna Lee", matching
                                                // without regard to case.
                                                isContained = isContained || StringHelper.containsIgnoreCase(people.fullName, threadFilter.search);
                                                memberPeople.add(people);
                                            }
                                        }
                                    }

                                    // memberPeople is built for every candidate, but the item is
                                    // added only if its name or a member matched.
                                    if (isContained)
                                    {
                                        result.add(new ThreadUIModel(item, AuthenticationStore.getUserId(), memberPeople, InboxHelper.getInviteInfo(item.lastMessage, tempPeople)));
                                    }
                                }
                            }

                            return result;
                        }
                    });
            return temp;
        }

        return null;
    }

    /**
     * Prefers the copy in filterItems over the one in mainItems, and returns null when neither
     * list holds the id.
     */
    private ThreadUIModel _findThreadById(final int threadId, ThreadState threadState, Map<String, People> tempPeople)
    {
        ThreadItem threadItem = null;
        for (ThreadItem item : threadState.filterItems)
        {
            if (item.getId() == threadId)
            {
                threadItem = item;
                break;
            }
        }

        if(threadItem == null)
        {
            for (ThreadItem item : threadState.mainItems)
            {
                if (item.getId() == threadId)
                {
                    threadItem = item;
                    break;
                }
            }
        }

        if(threadItem != null)
        {
            List<People> memberPeople = new ArrayList<>();
            if (!CollectionHelper.isEmpty(threadItem.members))
            {
                for (Member member : threadItem.members)
                {
                    People people = PeopleHelper.getPeople(tempPeople, member.id);
                    if (people != null)
                    {
                        memberPeople.add(people);
                    }
                }
            }

            return new ThreadUIModel(threadItem, AuthenticationStore.getUserId(), memberPeople, InboxHelper.getInviteInfo(threadItem.lastMessage, tempPeople));
        }

        return null;
    }
}
