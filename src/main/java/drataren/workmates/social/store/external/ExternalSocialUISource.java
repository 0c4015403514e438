/*
 * Builds UI-ready streams of the external social feed by combining three sources: the
 * ExternalSocialStore items, the organisation's people map and the network online state. Each
 * combination runs again whenever any of the three sources emits. It links every item to its
 * people through updateReference and wraps each linked item in a SocialItemUIModel together with
 * the current online state. When any item cannot be linked, it starts a SyncPeopleListAction to
 * reload the people list.
 */
package drataren.workmates.social.store.external;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.Observable;
import rx.functions.Func3;

public class ExternalSocialUISource {
    private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);
    private ExternalSocialStore _externalSocialStore = StoreFactory.get(ExternalSocialStore.class);
    private NotificationStore _notificationStore = StoreFactory.get(NotificationStore.class);

    /**
     * Same as the no-argument dataSource, except that the two ids are passed to the store, so only
     * the items it returns for that id range are emitted.
     */
    public Observable<Collection<SocialItemUIModel<SocialItem>>> dataSource(String oldSocialId, String newestSocialId) {
        return Observable.combineLatest(_externalSocialStore.socialItems(oldSocialId, newestSocialId), PeopleHelper.obsOrgPeople(), _notificationStore.networkOnlineSource, new Func3<ImmutableSet<SocialItem>, Map<String, People>, OnlineModel, Collection<SocialItemUIModel<SocialItem>>>() {
            @Override
            public Collection<SocialItemUIModel<SocialItem>> call(ImmutableSet<SocialItem> socialItems, Map<String, People> stringPeopleMap, OnlineModel onlineModel) {
                return _buildList(socialItems, stringPeopleMap, onlineModel);
            }
        });
    }

    public Observable<Collection<SocialItemUIModel<SocialItem>>> dataSource() {
        return Observable.combineLatest(_externalSocialStore.socialItems(), PeopleHelper.obsOrgPeople(), _notificationStore.networkOnlineSource, new Func3<ImmutableSet<SocialItem>, Map<String, People>, OnlineModel, Collection<SocialItemUIModel<SocialItem>>>() {
            @Override
            public Collection<SocialItemUIModel<SocialItem>> call(ImmutableSet<SocialItem> socialItems, Map<String, People> stringPeopleMap, OnlineModel onlineModel) {
                return _buildList(socialItems, stringPeopleMap, onlineModel);
            }
        });
    }

    /**
     * Items whose updateReference returns false are left out of the result rather than shown
     * half-linked. For example, with 10 items of which 2 fail, this returns 8 models and starts
     * one sync. An empty set returns an empty list and starts no sync.
     */
    private Collection<SocialItemUIModel<SocialItem>> _buildList(ImmutableSet<SocialItem> socialItems, Map<String, People> stringPeopleMap, OnlineModel onlineModel) {
        boolean hasUpdateAllRef = true;
        Collection<SocialItemUIModel<SocialItem>> returnValue = new ArrayList<>();
        for (SocialItem item : socialItems) {
            boolean rs = item.updateReference(stringPeopleMap);
            if (rs) {
                returnValue.add(new SocialItemUIModel<SocialItem>(item, onlineModel));
            } else hasUpdateAllRef = false;
        }

        // A single sync is started per build, however many items failed, but every emission that
        // still has unlinked items starts another one.
        if (!hasUpdateAllRef)
            new SyncPeopleListAction().start();
        return returnValue;
    }


    /**
     * Emits the one item whose id or temporary id matches socialId, and emits it again whenever
     * any source changes; it emits null when no item matches.
     */
    public Observable<SocialItemUIModel<SocialItem>> getSocialItemById(final String socialId) {
        return Observable.combineLatest(_externalSocialStore.socialItems(), PeopleHelper.obsOrgPeople(), _notificationStore.networkOnlineSource, new Func3<ImmutableSet<SocialItem>, Map<String, People>, OnlineModel, SocialItemUIModel<SocialItem>>() {
            @Override
            public SocialItemUIModel<SocialItem> call(ImmutableSet<SocialItem> socialItems, Map<String, People> stringPeopleMap, OnlineModel onlineModel) {
                SocialItemUIModel<SocialItem> returnValue = null;
                // The flag starts true, so a missing item does not trigger a people sync.
                boolean hasUpdateAllRef = true;

                for (SocialItem item : socialItems) {
                    // This is a linear scan that stops at the first match.
                    if (StringHelper.equals(socialId, item.getIdOrTempId())) {
                        hasUpdateAllRef = item.updateReference(stringPeopleMap);
                        // Unlike _buildList, the matched item is wrapped even when its reference
                        // update fails, and the sync below is still started.
                        returnValue = new SocialItemUIModel<SocialItem>(item, onlineModel);
                        break;
                    }
                }
                if (!hasUpdateAllRef)
                    new SyncPeopleListAction().start();

                return returnValue;
            }
        });
    }
}
