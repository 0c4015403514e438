/*
 * Builds RxJava streams of timeline UI models by combining social store state, people maps and
 * network online status with combineLatest, so each emission from any input recomputes a fresh
 * collection. An item becomes a SocialItemUIModel only after updateReference succeeds against the
 * current people map. In filterSource, dataSource and findSocialItem, a failed update sets
 * isAllPromised to false, which starts a SyncPeopleListAction. Where both sets are used, search
 * items come first and their ids are skipped in the main items. The store fields are resolved once
 * per instance; filterSource and both getBundlePosts overloads return null rather than an
 * observable when a store they need is null.
 */
package drataren.workmates.social.timeline.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.FeedFilter;
import drataren.workmates.social.models.SocialState;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.constants.FilterPostType;
import drataren.workmates.social.models.constants.PeoplePostType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func4;

public class SocialUISource {
    /**
     * Read once when the instance is built, so filterItem's MyPosts check keeps comparing against
     * this id for the life of the instance.
     */
    private final String _userId = AuthenticationStore.getUserId();
    /**
     * These lookups are null-checked in filterSource and getBundlePosts, but dataSource,
     * getSocialItemById and getSocialItem dereference them without a check.
     */
    private final SocialStore _socialStore = StoreFactory.get(SocialStore.class);
    private final TempPeopleStore _tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
    private final NotificationStore _notificationStore = StoreFactory.get(NotificationStore.class);

    public SocialUISource() {
    }

    /**
     * Search results are used only when the state's filterKey matches this filter's hashCode,
     * meaning the stored search items belong to this filter; main items are added only when there
     * is no search text and no scope other than MyPosts narrows the feed.
     */
    public Observable<Collection<SocialItemUIModel<SocialItem>>> filterSource(Observable<FeedFilter> filterObs) {
        if (_socialStore == null || _tempPeopleStore == null || _notificationStore == null) {
            // Callers get null here, not an empty observable, so they must check before
            // subscribing.
            return null;
        }

        return Observable.combineLatest(filterObs, _socialStore.obsSocialState,
                PeopleHelper.obsOrgPeople(), _notificationStore.networkOnlineSource,
                new Func4<FeedFilter, SocialState, Map<String, People>, OnlineModel, Collection<SocialItemUIModel<SocialItem>>>() {
            @Override
            public Collection<SocialItemUIModel<SocialItem>> call(FeedFilter filter, SocialState socialState, Map<String, People> peopleMap, OnlineModel onlineModel) {
                // Ids taken from the search items, used to keep the same post from being listed
                // again from the main items.
                List<String> filterIds = new ArrayList<>();

                Collection<SocialItemUIModel<SocialItem>> uiSocialItems = new ArrayList<>();
                boolean isAllPromised = true;

                // filterKey is compared to null before == unboxes it against the int hashCode;
                // without the check, a missing key would throw instead of skipping the search
                // items.
                if (socialState.filterKey != null && socialState.filterKey == filter.hashCode()) {
                    for (SocialItem socialItem : socialState.searchItems) {
                        if (socialItem.updateReference(peopleMap)) {
                            filterIds.add(socialItem.getId());
                            uiSocialItems.add(new SocialItemUIModel<>(socialItem, onlineModel, filter.search));
                        } else {
                            isAllPromised = false;
                        }
                    }
                }

                // Example: scopes [MyPosts, X] give count 2 and isMyPostOnly true, so the main
                // items are shown filtered by author; scopes [X] give count 1 and false, so only
                // matching search items appear.
                int openFilterCount = filter.scopes != null ? filter.scopes.size() : 0;
                boolean isMyPostOnly = openFilterCount > 0 && filter.scopes.contains(PeoplePostType.MyPosts.toString());

                if (StringHelper.isEmpty(filter.search) && (openFilterCount == 0 || isMyPostOnly)) {
                    for (SocialItem socialItem : socialState.mainItems) {

                        // The && order means updateReference runs only for items not already taken
                        // from search, and filterItem only after the references resolve.
                        if (!filterIds.contains(socialItem.getId()) && socialItem.updateReference(peopleMap)
                                && filterItem(socialItem, isMyPostOnly, filter.types)) {
                            uiSocialItems.add(new SocialItemUIModel<>(socialItem, onlineModel, filter.search));
                        } else {
                            isAllPromised = false;
                        }
                    }
                }

                // Asks for the people list to be synced when some item could not be shown from
                // this pass.
                if (!isAllPromised) {
                    new SyncPeopleListAction().start();
                }

                return uiSocialItems;
            }
        });
    }

    /**
     * Unfiltered feed: search items are always included, whatever filterKey holds, and people come
     * from the temp people store instead of the organisation people stream.
     */
    public Observable<Collection<SocialItemUIModel<SocialItem>>> dataSource() {
        return Observable.combineLatest(_socialStore.obsSocialState, _tempPeopleStore.obsTempPeople,
                _notificationStore.networkOnlineSource, new Func3<SocialState, Map<String, People>, OnlineModel, Collection<SocialItemUIModel<SocialItem>>>() {
                    @Override
                    public Collection<SocialItemUIModel<SocialItem>> call(SocialState state, Map<String, People> personMap, OnlineModel onlineModel) {
                        List<String> filterIds = new ArrayList<>();
                        Collection<SocialItemUIModel<SocialItem>> uiSocialItems = new ArrayList<>();
                        boolean isAllPromised = true;

                        for (SocialItem socialItem : state.searchItems) {
                            if (socialItem.updateReference(personMap)) {
                                filterIds.add(socialItem.getId());
                                // Built without search text, unlike filterSource, which passes
                                // filter.search to each model.
                                uiSocialItems.add(new SocialItemUIModel<>(socialItem, onlineModel));
                            } else {
                                isAllPromised = false;
                            }
                        }

                        for (SocialItem socialItem : state.mainItems) {
                            if (!filterIds.contains(socialItem.getId()) && socialItem.updateReference(personMap)) {
                                uiSocialItems.add(new SocialItemUIModel<>(socialItem, onlineModel));
                            } else {
                                isAllPromised = false;
                            }
                        }

                        if (!isAllPromised) {
                            new SyncPeopleListAction().start();
                        }

                        return uiSocialItems;
                    }
                });
    }

    /**
     * Lists the bundled posts of each emitted parent item whose author passes the keyword filter;
     * unresolved posts are simply dropped, with no people sync, and the online state is fixed to
     * false.
     */
    public Observable<Collection<SocialItemUIModel<SocialItem>>> getBundlePosts(Observable<SocialItem> bundleSource, Observable<String> filterStream) {
        if (_tempPeopleStore == null)
            return null;

        return Observable.combineLatest(bundleSource, _tempPeopleStore.obsTempPeople, filterStream,
                new Func3<SocialItem, Map<String, People>, String, Collection<SocialItemUIModel<SocialItem>>>() {
                    @Override
                    public Collection<SocialItemUIModel<SocialItem>> call(SocialItem socialItem,
                                                                          Map<String, People> peopleMap,
                                                                          String keyword) {

                        Collection<SocialItemUIModel<SocialItem>> socialItemUIModels = new ArrayList<>();

                        // A parent without bundled posts emits an empty collection, not null.
                        if (socialItem.relatedBundlePosts != null) {

                            for (SocialItem bundleItem : socialItem.relatedBundlePosts) {
                                if (bundleItem.updateReference(peopleMap)
                                        && PeopleHelper.filterPeople(bundleItem.author, keyword)) {
                                    socialItemUIModels.add(new SocialItemUIModel<>(bundleItem, new OnlineModel(false)));
                                }
                            }
                        }
                        return socialItemUIModels;
                    }
                });
    }

    /**
     * Resolves the given post ids against either the group or the main social state, taking search
     * items before main items and applying the keyword filter to each author.
     */
    public Observable<Collection<SocialItemUIModel<SocialItem>>> getBundlePosts(final ArrayList<String> itemIds, Observable<String> filterStream, boolean isGroupPost) {
        if (_socialStore == null || _tempPeopleStore == null || _notificationStore == null) {
            return null;
        }

        return Observable.combineLatest(isGroupPost ? _socialStore.obsGroupSocialState : _socialStore.obsSocialState,
                _tempPeopleStore.obsTempPeople, _notificationStore.networkOnlineSource,
                filterStream, new Func4<SocialState, Map<String, People>, OnlineModel, String, Collection<SocialItemUIModel<SocialItem>>>() {
            @Override
            public Collection<SocialItemUIModel<SocialItem>> call(SocialState socialState,
                                                                  Map<String, People> peopleMap,
                                                                  OnlineModel onlineModel, String keyword) {
                ArrayList<SocialItemUIModel<SocialItem>> socialItemUIModels = new ArrayList<>();
                // Copied on every emission because updateBundleItems removes matched ids from this
                // list; reusing itemIds directly would leave later emissions with nothing to
                // match.
                ArrayList<String> selectedIds = new ArrayList<>(itemIds);

                // Search items go first, so an id matched there is removed and cannot be added a
                // second time by the main-items pass.
                updateBundleItems(socialState.searchItems, peopleMap, keyword, onlineModel, selectedIds, socialItemUIModels);
                updateBundleItems(socialState.mainItems, peopleMap, keyword, onlineModel, selectedIds, socialItemUIModels);

                return socialItemUIModels;
            }
        });
    }

    /**
     * Emits null whenever the id is not found or the matching item's people references do not
     * resolve.
     */
    public Observable<SocialItemUIModel<SocialItem>> getSocialItemById(final String socialId) {
        return Observable.combineLatest(_socialStore.obsSocialState, _tempPeopleStore.obsTempPeople,
                _notificationStore.networkOnlineSource, new Func3<SocialState, Map<String, People>, OnlineModel, SocialItemUIModel<SocialItem>>() {
                    @Override
                    public SocialItemUIModel<SocialItem> call(SocialState socialState, Map<String, People> peopleMap, OnlineModel onlineModel) {
                        return findSocialItem(socialState, peopleMap, onlineModel, socialId);
                    }
                });
    }

    /**
     * Online state is fixed to true here, and an item whose references fail to resolve yields null
     * without starting a people sync.
     */
    public Observable<SocialItemUIModel<SocialItem>> getSocialItem(Observable<SocialItem> socialItemStream) {
        return Observable.combineLatest(socialItemStream, _tempPeopleStore.obsTempPeople, new Func2<SocialItem, Map<String, People>, SocialItemUIModel<SocialItem>>() {
            @Override
            public SocialItemUIModel<SocialItem> call(SocialItem socialItem, Map<String, People> peopleMap) {
                if (socialItem.updateReference(peopleMap)) {
                    return new SocialItemUIModel<>(socialItem, new OnlineModel(true));
                }
                return null;
            }
        });
    }

    // region Internal methods

    protected boolean filterItem(SocialItem socialItem, boolean isMyPost, List<String> types) {
        // With isMyPost false every author passes; with it true only items authored by the
        // signed-in user go on to the type check.
        boolean result = isMyPost ? StringHelper.equals(socialItem.authorId, _userId) : true;

        // An empty or null type list means no type restriction, so the author result alone
        // decides.
        if (!result || CollectionHelper.isEmpty(types))
            return result;

        boolean isMatchType = false;
        // The loop breaks on the first match, so each pass starts with isMatchType false and an
        // unrecognised type string leaves it false. Example: types [Kudos, Photos] on a status
        // post with a picture: Kudos sets false, Photos sets true, the loop breaks, and the item
        // is kept.
        for (String type : types) {

            if (StringHelper.equals(type, FilterPostType.Kudos.toString())) {
                isMatchType = socialItem.contentType == ContentType.KudosPost;
            } else if (StringHelper.equals(type, FilterPostType.Status.toString())) {
                isMatchType = socialItem.contentType == ContentType.AvailabilityStatusPost;
            } else if (StringHelper.equals(type, FilterPostType.Photos.toString())) {
                isMatchType = SocialItemUIHelper.hasPicture(socialItem);
            } else if (StringHelper.equals(type, FilterPostType.Birthdays.toString())) {
                isMatchType = socialItem.contentType == ContentType.BirthdayPost;
            } else if (StringHelper.equals(type, FilterPostType.Events.toString())) {
                isMatchType = socialItem.contentType == ContentType.CompanyEventPost;
            } else if (StringHelper.equals(type, FilterPostType.Spotlights.toString())) {
                isMatchType = socialItem.contentType == ContentType.SpotlightPost;
            } else if (StringHelper.equals(type, FilterPostType.RecentHires.toString())) {
                isMatchType = socialItem.contentType == ContentType.AnnounceHirePost;
            } else if (StringHelper.equals(type, FilterPostType.Anniversaries.toString())) {
                isMatchType = socialItem.contentType == ContentType.WorkAnniversaryPost;
            } else if (StringHelper.equals(type, FilterPostType.Announcements.toString())) {
                isMatchType = socialItem.isCompanyAnnouncement;
            }

            if (isMatchType) {
                break;
            }
        }

        // result is known to be true at this point, so this simply yields isMatchType.
        result &= isMatchType;

        return result;
    }

    /**
     * Matches on either getId() or tempId and stops at the first match. The search items are
     * scanned only when no model came from the main items, which includes a main match that failed
     * to resolve; a resolved search match then also resets isAllPromised, so no sync starts.
     */
    protected SocialItemUIModel<SocialItem> findSocialItem(SocialState socialState, Map<String, People> peopleMap, OnlineModel onlineModel, final String socialId) {
        SocialItemUIModel<SocialItem> socialItemUIModel = null;

        boolean isAllPromised = true;

        for (SocialItem socialItem : socialState.mainItems) {
            if (StringHelper.equals(socialId, socialItem.getId()) || StringHelper.equals(socialId, socialItem.tempId)) {
                isAllPromised = socialItem.updateReference(peopleMap);

                if (isAllPromised)
                    socialItemUIModel = new SocialItemUIModel<>(socialItem, onlineModel);
                break;
            }
        }

        if (socialItemUIModel == null) {
            for (SocialItem socialItem : socialState.searchItems) {
                if (StringHelper.equals(socialId, socialItem.getId()) || StringHelper.equals(socialId, socialItem.tempId)) {
                    isAllPromised = socialItem.updateReference(peopleMap);

                    if (isAllPromised)
                        socialItemUIModel = new SocialItemUIModel<>(socialItem, onlineModel);

                    break;
                }
            }
        }

        // A sync starts only when the last matched item failed to resolve; no match at all leaves
        // the flag true and simply returns null.
        if (!isAllPromised) {
            new SyncPeopleListAction().start();
        }

        return socialItemUIModel;
    }

    /**
     * Matches items by postId rather than getId(), and returns early when either the items or the
     * remaining ids are empty.
     */
    protected void updateBundleItems(ImmutableSet<SocialItem> socialItems, Map<String, People> peopleMap, String keyword, OnlineModel onlineModel,
                                     List<String> itemIds, List<SocialItemUIModel<SocialItem>> socialItemUIModels) {
        if (CollectionHelper.isEmpty(socialItems) || CollectionHelper.isEmpty(itemIds)) {
            return;
        }

        for (SocialItem socialItem : socialItems) {
            // Only itemIds is modified during the loop, never the set being iterated.
            if (itemIds.contains(socialItem.postId) && socialItem.updateReference(peopleMap)) {

                SocialItem copyItem = socialItem;

                // Items carrying bundled posts are replaced by a new instance of the matching
                // subclass, passed to copyValue, whose relatedBundlePosts is then cleared, so the
                // model shows no nested bundle while the stored item keeps its own list.
                if (!CollectionHelper.isEmpty(copyItem.relatedBundlePosts)) {
                    if (socialItem.contentType == ContentType.BirthdayPost) {
                        copyItem = new BirthdaySocialItem(new ApiSocialItem());
                    } else if (socialItem.contentType == ContentType.WorkAnniversaryPost) {
                        copyItem = new AnniversarySocialItem(new ApiSocialItem());
                    } else {
                        copyItem = new SocialItem(new ApiSocialItem());
                    }

                    socialItem.copyValue(copyItem);
                    copyItem.relatedBundlePosts = null;
                }

                // The id is removed even when the keyword filter rejects the author below, so a
                // filtered-out post is not reconsidered in the next pass over the other item set.
                itemIds.remove(socialItem.postId);

                if (PeopleHelper.filterPeople(copyItem.author, keyword)) {
                    socialItemUIModels.add(new SocialItemUIModel<>(copyItem, onlineModel));
                }
            }
        }
    }

    // endregion
}
