/*
 * Merges the load-more flag, the thread's messages and the temporary people map into one list of
 * UI models. The whole list is rebuilt on any emission, and combineLatest emits nothing until all
 * three sources have emitted once. Each model gets the same flag.
 */
package drataren.workmates.inbox.business;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageUIModel;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;

import rx.Observable;
import rx.functions.Func3;

public class MessageUISource
{
    public Observable<Collection<MessageUIModel>> dataSource(MessageContext context, Observable<Boolean> obsLoadMore)
    {
        return Observable.combineLatest(
                obsLoadMore,
                context.obsMessages(),
                StoreFactory.get(TempPeopleStore.class).obsTempPeople,
                new Func3<Boolean, ImmutableSet<MessageItem>, Map<String, People>, Collection<MessageUIModel>>() {
                    @Override
                    public Collection<MessageUIModel> call(Boolean aBoolean, ImmutableSet<MessageItem> messageItems, Map<String, People> tempPeople) {
                        Collection<MessageUIModel> result = new ArrayList<>();
                        for(MessageItem item : messageItems)
                        {
                            People people = null;
                            // Messages from non-bot senders whose People entry is not yet in the
                            // map are skipped. They appear once a later people map includes them.
                            // Bot messages get a null People.
                            if(!InboxHelper.isBotUser(item.sentBy.id))
                            {
                                people = PeopleHelper.getPeople(tempPeople, item.sentBy.id);
                                if (people == null)
                                {
                                    continue;
                                }
                            }

                            MessageUIModel model = new MessageUIModel(item, people, InboxHelper.getInviteInfo(item, tempPeople), aBoolean);
                            result.add(model);
                        }
                        return result;
                    }
                });
    }
}
