/*
 * Holds the home screen's cached feed sections (kudos, posts, events, announcements, home events),
 * the company event model, and sync and loading flags, and pushes each to subscribers through its
 * own BehaviorSubject. State's refresh methods replace a section, emit it, merge it into the
 * combined allPosts set and mark the section synced. updatePost and setGoingEvent patch single
 * items across sections. onSave writes the sections as a positional Object array that onInitState
 * reads back by the same indexes, rebuilding allPosts and re-emitting only the sections already
 * synced.
 */
package drataren.workmates.home.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.home.action.SyncAnnouncementHomeAction;
import drataren.workmates.home.action.SyncCompanyEventHomeAction;
import drataren.workmates.home.action.SyncCompanyEventUrlAction;
import drataren.workmates.home.action.SyncEventHomeAction;
import drataren.workmates.home.action.SyncKudosHomeAction;
import drataren.workmates.home.action.SyncPostHomeAction;
import drataren.workmates.home.model.CompanyEventModel;
import drataren.workmates.home.model.HomeEventModel;
import drataren.workmates.home.model.HomeLoadModel;
import drataren.workmates.home.model.HomeSyncModel;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.actions.GoingEventAction;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class HomeStore extends FileStoreBase<HomeStore.State> {

    /**
     * Mutating operations on the store's Model. Each change is followed by onNext on the matching
     * subject, so observers see the new value.
     */
    public class State extends ReadyState<Model> {
        public State(Model viewModel) {
            super(viewModel);
        }

        /**
         * Removes the section's previous items from allPosts before merging the new ones, then
         * emits the combined set.
         */
        private void updateAllPosts(Iterable<SocialItem> removeItems, List<SocialItem> posts){
            model.allPosts = model.allPosts.removeAll(removeItems);
            model.allPosts = model.allPosts.addOrUpdate(posts);
            allPostsSource.onNext(model.allPosts);
        }

        /**
         * A null list is ignored. Otherwise the home events are replaced wholesale and marked
         * synced, so a later onInitState re-emits them.
         */
        public void refreshHomeEvent(List<HomeEventModel> events)
        {
            if(events == null)
                return;
            model.homeEvents = new ImmutableSet<>(events);
            homeEventSource.onNext(model.homeEvents);
            model.syncModel.syncHomeEvents = true;
        }

        public void refreshAnnouncement(List<SocialItem> items){
            if(items == null)
                return;
            // The old list is kept so its items can be removed from allPosts after the
            // replacement.
            List<SocialItem> oldAnnounces = model.announces;
            // Copied into a fresh ArrayList because updatePost later replaces entries in this list
            // in place.
            model.announces = new ArrayList<>(items);
            announcementSource.onNext(model.announces);
            updateAllPosts(oldAnnounces, items);
            model.syncModel.syncAnnounces = true;
        }

        /**
         * Same flow as refreshAnnouncement for the events section: replace, emit, swap the old
         * items out of allPosts, then set the sync flag.
         */
        public void refreshEvents(List<SocialItem> items) {
            if(items == null)
                return;
            ImmutableSet<SocialItem> oldEvents = model.events;
            model.events = new ImmutableSet<>(items);
            eventsSource.onNext(model.events);
            updateAllPosts(oldEvents, items);
            model.syncModel.syncEvents = true;
        }

        /**
         * Same replace, emit, merge and flag sequence, for kudos.
         */
        public void refreshKudos(List<SocialItem> items) {
            if(items == null)
                return;
            ImmutableSet<SocialItem> oldKudos = model.kudos;
            model.kudos = new ImmutableSet<>(items);
            kudosSource.onNext(model.kudos);
            updateAllPosts(oldKudos, items);
            model.syncModel.syncKudos = true;
        }

        /**
         * Same replace, emit, merge and flag sequence, for posts.
         */
        public void refreshPosts(List<SocialItem> items) {
            if(items == null)
                return;
            ImmutableSet<SocialItem> oldPosts = model.posts;
            model.posts = new ImmutableSet<>(items);
            postsSource.onNext(model.posts);
            updateAllPosts(oldPosts, items);
            model.syncModel.syncPosts = true;
        }

        /**
         * Spreads one changed item to every section. allPosts uses addOrUpdate, while kudos, posts
         * and events use update. Each of these four is re-emitted whatever the outcome.
         */
        public void updatePost(SocialItem post) {
            if(post == null)
                return;
            model.allPosts = model.allPosts.addOrUpdate(post);
            allPostsSource.onNext(model.allPosts);

            model.kudos = model.kudos.update(post);
            kudosSource.onNext(model.kudos);
            model.posts = model.posts.update(post);
            postsSource.onNext(model.posts);
            // Announcements are a plain List, so the item is matched by postId and replaced at its
            // index. The subject is emitted only when a match was found.
            if(model.announces != null) {
                SocialItem selected = null;
                for (SocialItem item : model.announces) {
                    if (StringHelper.equals(item.postId, post.postId)) {
                        selected = item;
                        break;
                    }
                }
                if(selected != null){
                    int i = model.announces.indexOf(selected);
                    if(i > -1) {
                        model.announces.set(i, post);
                        announcementSource.onNext(model.announces);
                    }
                }
            }

            model.events = model.events.update(post);
            eventsSource.onNext(model.events);

        }

        /**
         * The parameter hides the field, so the store's model is reached as this.model.
         */
        public void updateCompanyEventModel(CompanyEventModel model) {
            if (this.model == null) return;
            this.model.eventModel = model;
            eventModelSource.onNext(this.model.eventModel);
        }

        /**
         * Looks the post up in allPosts and acts only on company event posts; other or unknown ids
         * are ignored. The item is changed in place, then stamped and pushed through events and
         * allPosts.
         */
        public void setGoingEvent(GoingEventAction.GoingEventResult result)
        {
            //update in events
            SocialItem item = model.getSocialItemById(result.postId);
            if(item != null && item.contentType == ContentType.CompanyEventPost) {
                CompanyEventSocialItem eventItem = (CompanyEventSocialItem)item;
                if (result.type == GoingEventAction.GoingType.Attending) {
                    // The count rises only on a change into Attending. With 5 attendees and a
                    // non-attending user it becomes 6, and a repeated Attending result keeps it at
                    // 6.
                    if (!StringHelper.equals(eventItem.eventDetails.isLoggedInUserAttending, "Attending"))
                        eventItem.eventDetails.attendeesCount++;
                    eventItem.eventDetails.isLoggedInUserAttending = "Attending";
                } else{
                    // Leaving Attending lowers the count once. GoingType.None clears the status to
                    // null, and any other non-Attending type stores NotAttending.
                    if(StringHelper.equals(eventItem.eventDetails.isLoggedInUserAttending, "Attending"))
                        eventItem.eventDetails.attendeesCount--;
                    eventItem.eventDetails.isLoggedInUserAttending = result.type == GoingEventAction.GoingType.None ? null :"NotAttending";
                }
                eventItem.lastChanged = new Date();
                model.events = model.events.update(item);
                model.allPosts = model.allPosts.update(item);
                eventsSource.onNext(model.events);
                allPostsSource.onNext(model.allPosts);
            }
        }

        /**
         * A null argument leaves that loading flag unchanged, so callers pass only the flags they
         * set. The loading model is emitted on every call.
         */
        public void updateLoading(Boolean announcements, Boolean kudos, Boolean posts, Boolean events, Boolean homeEvents){
            if(posts != null)
                model.loadingModel.post = posts;
            if(kudos != null)
                model.loadingModel.kudos = kudos;
            if(events != null)
                model.loadingModel.event = events;
            if(announcements != null)
                model.loadingModel.announce = announcements;
            if(homeEvents != null)
                model.loadingModel.homeEvent = homeEvents;
            loadingSource.onNext(model.loadingModel);
        }
    }

    /**
     * Plain data holder behind State. The ImmutableSet sections are reassigned rather than
     * mutated, while announces is a mutable list.
     */
    public class Model {
        protected List<SocialItem> announces = new ArrayList<>();
        protected ImmutableSet<SocialItem> kudos = new ImmutableSet<>(new SocialItem[0]);
        protected ImmutableSet<SocialItem> posts = new ImmutableSet<>(new SocialItem[0]);
        protected ImmutableSet<SocialItem> events = new ImmutableSet<>(new SocialItem[0]);
        protected ImmutableSet<HomeEventModel> homeEvents = new ImmutableSet<>(new HomeEventModel[0]);

        protected HomeSyncModel syncModel = new HomeSyncModel();
        protected HomeLoadModel loadingModel = new HomeLoadModel();
        protected CompanyEventModel eventModel = new CompanyEventModel();

        /**
         * Union of the kudos, posts, events and announcement items, used for lookups by postId. It
         * is not saved and is rebuilt in onInitState.
         */
        protected ImmutableSet<SocialItem> allPosts = new ImmutableSet<>(new SocialItem[0]);

        /**
         * Scans every item without stopping, so with duplicate postIds the last match wins.
         * Returns null when nothing matches.
         */
        public SocialItem getSocialItemById(String id){
            SocialItem selected = null;
            for(SocialItem item: allPosts){
                if(StringHelper.equals(item.postId, id))
                    selected = item;
            }
            return selected;
        }
    }

    /**
     * Builds a fresh Model and State, then overlays whatever saved slots pass their type checks.
     */
    protected void onInitState(Object savedState, Action0 callback) {
        Model model = new Model();
        state = new State(model);

        // Anything other than an Object array is treated as empty, leaving every default in place.
        Object[] objs = (savedState != null && savedState instanceof Object[]) ? (Object[]) savedState : new Object[0];
        // Slot indexes follow onSave's order. A short array or a wrong type in a slot keeps the
        // default for that field only.
        model.kudos = objs.length > 0 && objs[0] instanceof ImmutableSet ? (ImmutableSet<SocialItem>) objs[0] : model.kudos;
        model.posts =  objs.length > 1 && objs[1] instanceof ImmutableSet ? (ImmutableSet<SocialItem>) objs[1] : model.posts;
        model.events =  objs.length > 2 && objs[2] instanceof ImmutableSet ? (ImmutableSet<SocialItem>) objs[2] : model.events;
        model.announces =  objs.length > 3 && objs[3] instanceof List ? (List<SocialItem>) objs[3] : model.announces;
        model.homeEvents =  objs.length > 4 && objs[4] instanceof ImmutableSet ? (ImmutableSet<HomeEventModel>) objs[4] : model.homeEvents;
        model.eventModel =  objs.length > 5 && objs[5] instanceof CompanyEventModel ? (CompanyEventModel) objs[5] : model.eventModel;
        model.syncModel =  objs.length > 6 && objs[6] instanceof HomeSyncModel ? (HomeSyncModel)objs[6] : model.syncModel;

        // allPosts is recomputed from the restored sections. Home events are left out because they
        // are not SocialItem data.
        model.allPosts = model.allPosts.addOrUpdate(model.kudos);
        model.allPosts = model.allPosts.addOrUpdate(model.posts);
        model.allPosts = model.allPosts.addOrUpdate(model.events);
        model.allPosts = model.allPosts.addOrUpdate(model.announces);

        // allPosts and the event model are emitted unconditionally. Each section is emitted only
        // if its sync flag shows it was loaded before, so unsynced sections produce no value yet.
        allPostsSource.onNext(model.allPosts);
        eventModelSource.onNext(model.eventModel);

        if(model.syncModel.syncKudos)
            kudosSource.onNext(model.kudos);

        if(model.syncModel.syncPosts)
            postsSource.onNext(model.posts);

        if(model.syncModel.syncEvents)
            eventsSource.onNext(model.events);

        if(model.syncModel.syncAnnounces)
            announcementSource.onNext(model.announces);

        if(model.syncModel.syncHomeEvents)
            homeEventSource.onNext(model.homeEvents);

        // The callback runs only after all restored values have been emitted.
        callback.call();
    }

    /**
     * One CancelDispatchingRule per home sync action type, six in all.
     */
    protected Rule[] createDispatchingRules() {
        return new Rule[] {
                new CancelDispatchingRule(SyncAnnouncementHomeAction.class),
                new CancelDispatchingRule(SyncCompanyEventHomeAction.class),
                new CancelDispatchingRule(SyncCompanyEventUrlAction.class),
                new CancelDispatchingRule(SyncEventHomeAction.class),
                new CancelDispatchingRule(SyncKudosHomeAction.class),
                new CancelDispatchingRule(SyncPostHomeAction.class)
        };
    }

    /**
     * Array order is the contract read by onInitState. allPosts and loadingModel are not written.
     */
    protected Object onSave() {
        return new Object[] { state.model().kudos, state.model().posts, state.model().events,
                state.model().announces, state.model().homeEvents,
                state.model().eventModel,
                state.model().syncModel
        };
    }

    /**
     * Only the four ImmutableSet sections are checked for changes since lastSaved. announces,
     * eventModel and syncModel are not consulted.
     */
    protected boolean hasChanged(Date lastSaved) {
        return state.model().kudos.hasChanged(lastSaved)
                || state.model().posts.hasChanged(lastSaved)
                || state.model().events.hasChanged(lastSaved)
                || state.model().homeEvents.hasChanged(lastSaved);
    }

    //Kudos
    private BehaviorSubject<ImmutableSet<SocialItem>> kudosSource = BehaviorSubject.create();
    /**
     * Each source is a BehaviorSubject that replays its latest value to new subscribers. Only the
     * read-only Observable view is public.
     */
    public final Observable<ImmutableSet<SocialItem>> obsKudos = kudosSource.asObservable();

    //Posts
    private BehaviorSubject<ImmutableSet<SocialItem>> postsSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<SocialItem>> obsPosts = postsSource.asObservable();

    //Events
    private BehaviorSubject<ImmutableSet<SocialItem>> eventsSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<SocialItem>> obsEvents = eventsSource.asObservable();

    //Home Events
    private BehaviorSubject<ImmutableSet<HomeEventModel>> homeEventSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<HomeEventModel>> obsHomeEvents = homeEventSource.asObservable();


    //Announcement
    private BehaviorSubject<List<SocialItem>> announcementSource = BehaviorSubject.create();
    public final Observable<List<SocialItem>> obsAnnouncement = announcementSource.asObservable();

    //All posts
    private BehaviorSubject<ImmutableSet<SocialItem>> allPostsSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<SocialItem>> obsAllPosts = allPostsSource.asObservable();

    //CompanyEvent
    private BehaviorSubject<CompanyEventModel> eventModelSource = BehaviorSubject.create();
    public final Observable<CompanyEventModel> obsEventModel = eventModelSource.asObservable();

    /**
     * Loading flags have no saved copy and emit nothing until updateLoading is first called.
     */
    private BehaviorSubject<HomeLoadModel> loadingSource = BehaviorSubject.create();
    public final Observable<HomeLoadModel> obsLoading = loadingSource.asObservable();
}
