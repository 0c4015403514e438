/*
 * Builds the observable streams behind the home screen by combining the organisation's people map
 * from PeopleHelper.obsOrgPeople() with HomeStore streams, plus online status from
 * NotificationStore for home events and post detail. The kudos, posts, events and announcement
 * streams link each item to people through updateReference, drop items that fail, start a
 * people-list sync when any were dropped, and emit null when the source had items but none
 * survived. Kudos, posts and events are also sorted with SortHelper. homeEvents orders events by
 * date, groups them by calendar day, and caps the total with maxItems. getPostDetail picks one
 * post by id out of obsAllPosts.
 */
package drataren.workmates.home.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.home.model.HomeEventModel;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.helpers.SortHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func3;

public class HomeUISource {
    /**
     * Supplies every feed stream read below: kudos, posts, events, announcement, home events and
     * all posts.
     */
    private final HomeStore homeStore = StoreFactory.get(HomeStore.class);
    private final TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
    private final TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
    /**
     * Provides the per-employee online map used by homeEvents and the network online model passed
     * into getPostDetail's result.
     */
    private final NotificationStore notificationStore = StoreFactory.get(NotificationStore.class);

    /**
     * combineLatest waits until both the people map and the kudos set have emitted, then re-runs
     * this function whenever either emits again, so items dropped earlier come back once a later
     * people map links them.
     */
    public Observable<List<SocialItem>> kudos() {
        return Observable.combineLatest(PeopleHelper.obsOrgPeople(), homeStore.obsKudos, new Func2<Map<String, People>, ImmutableSet<SocialItem>, List<SocialItem>>() {
            @Override
            public List<SocialItem> call(Map<String, People> peopleMap, ImmutableSet<SocialItem> socialItems) {
                // Collects one flag across the loop so a single SyncPeopleListAction starts per
                // emission, not one per unlinked item.
                boolean allReferenced = true;
                List<SocialItem> items = new ArrayList<>();
                for (SocialItem post : socialItems) {
                    // Items for which updateReference returns false with the current people map
                    // are left out of this emission only.
                    if (post.updateReference(peopleMap)) {
                        items.add(post);
                    } else {
                        allReferenced = false;
                    }
                }
                // Starting the sync asks for fresh people data, and the next people-map emission
                // re-runs this function with the new map.
                if (!allReferenced)
                    new SyncPeopleListAction().start();

                Collections.sort(items, new Comparator<SocialItem>() {
                    @Override
                    public int compare(SocialItem o1, SocialItem o2) {
                        return SortHelper.onSort(o1, o2);
                    }
                });
                // Returning null when items existed but none linked lets subscribers tell this
                // case apart from a truly empty feed: 3 stored items with 0 linked gives null,
                // while 0 stored items gives an empty list.
                if (socialItems.size() > 0 && items.size() == 0)
                    return null;
                return items;
            }
        });
    }

    /**
     * Same link, sync, sort and null rules as kudos, applied to the posts set.
     */
    public Observable<List<SocialItem>> posts() {
        return Observable.combineLatest(PeopleHelper.obsOrgPeople(), homeStore.obsPosts, new Func2<Map<String, People>, ImmutableSet<SocialItem>, List<SocialItem>>() {
            @Override
            public List<SocialItem> call(Map<String, People> peopleMap, ImmutableSet<SocialItem> socialItems) {
                boolean allReferenced = true;
                List<SocialItem> items = new ArrayList<>();
                for (SocialItem post : socialItems) {
                    if (post.updateReference(peopleMap)) {
                        items.add(post);
                    } else {
                        allReferenced = false;
                    }
                }
                if (!allReferenced)
                    new SyncPeopleListAction().start();

                Collections.sort(items, new Comparator<SocialItem>() {
                    @Override
                    public int compare(SocialItem o1, SocialItem o2) {
                        return SortHelper.onSort(o1, o2);
                    }
                });
                if (socialItems.size() > 0 && items.size() == 0)
                    return null;
                return items;
            }
        });
    }

    /**
     * Same link, sync, sort and null rules as kudos, applied to the events set.
     */
    public Observable<List<SocialItem>> events() {
        return Observable.combineLatest(PeopleHelper.obsOrgPeople(), homeStore.obsEvents, new Func2<Map<String, People>, ImmutableSet<SocialItem>, List<SocialItem>>() {
            @Override
            public List<SocialItem> call(Map<String, People> peopleMap, ImmutableSet<SocialItem> socialItems) {
                boolean allReferenced = true;
                List<SocialItem> eventItems = new ArrayList<>();
                for (SocialItem item : socialItems) {
                    if (item.updateReference(peopleMap)) {
                        eventItems.add(item);
                    } else {
                        allReferenced = false;
                    }
                }
                if (!allReferenced)
                    new SyncPeopleListAction().start();

                Collections.sort(eventItems, new Comparator<SocialItem>() {
                    @Override
                    public int compare(SocialItem o1, SocialItem o2) {
                        return SortHelper.onSort(o1, o2);
                    }
                });

                if (socialItems.size() > 0 && eventItems.size() == 0)
                    return null;
                return eventItems;
            }
        });
    }

    /**
     * Unlike the other feeds, the source is a plain List and no sort is applied, so announcements
     * keep the store's order.
     */
    public Observable<List<SocialItem>> announcement() {
        return Observable.combineLatest(PeopleHelper.obsOrgPeople(), homeStore.obsAnnouncement, new Func2<Map<String, People>, List<SocialItem>, List<SocialItem>>() {
            @Override
            public List<SocialItem> call(Map<String, People> peopleMap, List<SocialItem> items) {
                boolean allReferenced = true;
                List<SocialItem> announcementItems = new ArrayList<>();

                for (SocialItem item : items) {
                    if (item.updateReference(peopleMap)) {
                        announcementItems.add(item);
                    } else {
                        allReferenced = false;
                    }
                }
                if (!allReferenced)
                    new SyncPeopleListAction().start();

                // Null when announcements exist but none could be linked; an empty source still
                // yields an empty list.
                if (items.size() > 0 && announcementItems.size() == 0)
                    return null;

                return announcementItems;
            }
        });
    }

    /**
     * maxItems limits how many people models are emitted across all days. A value of 0 or less
     * never equals the counter, so there is no cap.
     */
    public Observable<List<PeopleUIModel>> homeEvents(final int maxItems) {
        return Observable.combineLatest(PeopleHelper.obsOrgPeople(), homeStore.obsHomeEvents, notificationStore.onlines,
                new Func3<Map<String, People>, ImmutableSet<HomeEventModel>, HashMap<String, OnlineModel>, List<PeopleUIModel>>() {
                    @Override
                    public List<PeopleUIModel> call(Map<String, People> peopleMap, ImmutableSet<HomeEventModel> homeEvents, HashMap<String, OnlineModel> onlineList) {
                        if (peopleMap == null || homeEvents == null)
                            return null;
                        List<HomeEventModel> homeEventModelList = homeEvents.toList();
                        // Sorting by eventDate puts events of the same day next to each other,
                        // which the day-boundary check in the loop depends on.
                        Collections.sort(homeEventModelList, new Comparator<HomeEventModel>() {
                            @Override
                            public int compare(HomeEventModel lhs, HomeEventModel rhs) {
                                return DateTimeHelper.compareDate(lhs.eventDate, rhs.eventDate);
                            }
                        });

                        List<PeopleUIModel> peopleUIModels = new ArrayList<>();
                        List<PeopleUIModel> eventPeopleUIModels = new ArrayList<>();
                        // The flag is read once per emission and passed to every PeopleUIModel
                        // built below.
                        boolean isLunarCalendar = SettingStore.instance.isTimeOffEnabled();
                        Date currentEventDate = null;
                        // Starts at 1 and is compared after each model is added. With maxItems 3,
                        // models are added at counts 1, 2 and 3, and the loop breaks after the
                        // third.
                        int numberHomeEvent = 1;
                        for (HomeEventModel homeEvent : homeEventModelList) {
                            Date eventDate = DateTimeHelper.getDateWithoutTime(homeEvent.eventDate);
                            // Compares date-only values, so two events on the same day at
                            // different times stay in one group. The previous day's group is
                            // flushed before the person lookup, so even an event whose person is
                            // missing closes it.
                            if (currentEventDate != null && DateTimeHelper.compareDate(currentEventDate, eventDate) != 0) {
                                _addHomeEvent(peopleUIModels, eventPeopleUIModels);
                                // Clearing is safe because _addHomeEvent copies the models into
                                // peopleUIModels with addAll.
                                eventPeopleUIModels.clear();
                            }
                            People people = peopleMap.get(homeEvent.employeeId);
                            OnlineModel onlineModel = onlineList.get(homeEvent.employeeId);
                            // Events for people absent from the map are skipped. They neither
                            // count toward maxItems nor move currentEventDate.
                            if (people == null)
                                continue;
                            // Online only when an OnlineModel exists for the employee and reports
                            // isOnline.
                            PeopleUIModel peopleUIModel = new PeopleUIModel(people, onlineModel != null && onlineModel.isOnline, homeEvent.lastChanged, isLunarCalendar);
                            peopleUIModel.eventDate = homeEvent.eventDate;
                            peopleUIModel.eventType = homeEvent.eventType;
                            peopleUIModel.postId = homeEvent.postId;
                            eventPeopleUIModels.add(peopleUIModel);
                            // Breaking here skips the currentEventDate update, and the group still
                            // being collected is flushed after the loop.
                            if (numberHomeEvent == maxItems)
                                break;
                            numberHomeEvent++;
                            currentEventDate = eventDate;
                        }

                        // The loop only flushes a group when a new day starts, so the last group
                        // must be added here.
                        _addHomeEvent(peopleUIModels, eventPeopleUIModels);
                        // Null when events existed but none matched a known person, following the
                        // same convention as the feed streams.
                        if (homeEvents.size() > 0 && peopleUIModels.size() == 0)
                            return null;
                        return peopleUIModels;
                    }
                });
    }

    /**
     * Re-evaluates whenever the people map, the network online model or the full post set emits.
     * It returns null until a post with postId exists and links successfully.
     */
    public Observable<SocialItemUIModel<SocialItem>> getPostDetail(final String postId) {
        return Observable.combineLatest(PeopleHelper.obsOrgPeople(), notificationStore.networkOnlineSource, homeStore.obsAllPosts, new Func3<Map<String, People>, OnlineModel, ImmutableSet<SocialItem>, SocialItemUIModel<SocialItem>>() {
            @Override
            public SocialItemUIModel<SocialItem> call(Map<String, People> peopleMap, OnlineModel onlineModel, ImmutableSet<SocialItem> items) {
                if (items == null)
                    return null;
                for (SocialItem item : items) {
                    // Because of the && short-circuit, updateReference runs only on the post whose
                    // id matches. The first match that links is returned.
                    if (StringHelper.equals(postId, item.postId) && item.updateReference(peopleMap))
                        return new SocialItemUIModel<>(item, onlineModel);
                }
                return null;
            }
        });
    }

    /**
     * Sorts one day's group in place by full name, ascending, stamps each model with the group
     * size, then appends the group to the result. A day with 3 people gives each model a
     * numberEvent of 3.
     */
    private void _addHomeEvent(List<PeopleUIModel> peopleUIModels, List<PeopleUIModel> eventPeopleUIModels) {
        int size = eventPeopleUIModels.size();
        Collections.sort(eventPeopleUIModels, new Comparator<PeopleUIModel>() {
            @Override
            public int compare(PeopleUIModel lhs, PeopleUIModel rhs) {
                return PeopleHelper.sortByFullNameASC(lhs.people, rhs.people);
            }
        });
        for (PeopleUIModel item : eventPeopleUIModels)
            item.numberEvent = size;
        peopleUIModels.addAll(eventPeopleUIModels);
    }
}
