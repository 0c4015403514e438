/*
 * Holds calendar events and leave status details in two slots, one for the logged-in user and one
 * for another user being viewed. Each new set is pushed to subscribers through four publish
 * subjects. Only the logged-in user's id, events and details are saved to file and restored, so
 * the other slot lives in memory only. Both sources wait for obsReady, emit the current set, then
 * forward later sets. calendarSource first switches users, which clears any slot whose user id
 * changed.
 */
package drataren.workmates.calendar.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.calendar.models.CalendarEvent;
import drataren.workmates.calendar.models.LeaveStatusDetail;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

public class CalendarStore extends FileStoreBase<CalendarStore.State> implements NetworkStore {
    /**
     * There is one subject per kind of data and per slot, and the "Login" subjects carry the
     * logged-in user's data.
     */
    private PublishSubject<ImmutableSet<CalendarEvent>> _obsEventSource = PublishSubject.create();
    private PublishSubject<ImmutableSet<CalendarEvent>> _obsLoginEventSource = PublishSubject.create();

    private PublishSubject<ImmutableSet<LeaveStatusDetail>> _obsDetailSource = PublishSubject.create();
    private PublishSubject<ImmutableSet<LeaveStatusDetail>> _obsLoginDetailSource = PublishSubject.create();

    @Override
    protected void onInitState(Object oldState, Action0 onSuccess) {
        // State is always reset, and earlier values are restored only when oldState is an array in
        // the layout onSave writes.
        state = new State();

        // The expected layout is [loginUserId, loginEvents, loginDetails]. A missing or wrongly
        // typed entry falls back to null or an empty set, so a one-element array restores only the
        // user id.
        if (oldState instanceof Object[]) {
            Object[] arr = (Object[]) oldState;
            state.loginUserId = arr.length > 0 && arr[0] != null ? arr[0].toString() : null;
            state.loginEvents = arr.length > 1 && arr[1] instanceof ImmutableSet ?
                    (ImmutableSet<CalendarEvent>) arr[1]
                    : new ImmutableSet<>();
            state.loginDetails = arr.length > 2 && arr[2] instanceof ImmutableSet ?
                    (ImmutableSet<LeaveStatusDetail>) arr[2]
                    : new ImmutableSet<>();
        }

        // onSuccess is called in every case, including when nothing was restored.
        onSuccess.call();
    }

    @Override
    protected Object onSave() {
        // The element order must match the order read back in onInitState.
        return new Object[]{state.loginUserId, state.loginEvents, state.loginDetails};
    }

    @Override
    protected boolean hasChanged(Date savedOn) {
        // Only the login sets are checked, matching what onSave writes.
        return state.loginEvents.hasChanged(savedOn)
                || state.loginDetails.hasChanged(savedOn);
    }

    public Observable<ImmutableSet<CalendarEvent>> calendarSource(String loginUserId, String userId, boolean isMyself) {
        // changeUsers runs when each subscriber subscribes, so the set read next has already been
        // cleared if the user changed.
        return obsReady.flatMap(c -> Observable.create((Subscriber<? super ImmutableSet<CalendarEvent>> t) -> {
            state.changeUsers(loginUserId, userId);

            ImmutableSet<CalendarEvent> events = isMyself ? state.loginEvents : state.events;
            PublishSubject<ImmutableSet<CalendarEvent>> source = isMyself ? _obsLoginEventSource : _obsEventSource;

            // The current set is emitted first, and later replacements arrive through the subject.
            t.onNext(events);
            source.subscribe(t);
        }));
    }

    public Observable<ImmutableSet<LeaveStatusDetail>> statusDetailChanged(boolean isMyself) {
        // Unlike calendarSource, this does not switch users and reads whichever details the slot
        // holds now.
        return obsReady.flatMap(c -> Observable.create((Subscriber<? super ImmutableSet<LeaveStatusDetail>> t) -> {
            ImmutableSet<LeaveStatusDetail> details = isMyself ? state.loginDetails : state.details;
            PublishSubject<ImmutableSet<LeaveStatusDetail>> source = isMyself ? _obsLoginDetailSource : _obsDetailSource;

            t.onNext(details);
            source.subscribe(t);
        }));
    }

    /**
     * State is an inner class so its mutators can emit on the store's subjects.
     */
    public class State {
        protected String loginUserId;
        protected String userId;
        protected ImmutableSet<CalendarEvent> loginEvents = new ImmutableSet<>();
        protected ImmutableSet<CalendarEvent> events = new ImmutableSet<>();
        protected ImmutableSet<LeaveStatusDetail> loginDetails = new ImmutableSet<>();
        protected ImmutableSet<LeaveStatusDetail> details = new ImmutableSet<>();

        /**
         * Linear search by id with StringHelper.equals, which returns null when nothing matches.
         */
        public CalendarEvent getCalendarEventById(boolean isMyself, String eventId) {
            ImmutableSet<CalendarEvent> events = isMyself ? loginEvents : this.events;

            for (CalendarEvent event : events) {
                if (StringHelper.equals(eventId, event.getId()))
                    return event;
            }

            return null;
        }

        /**
         * Replaces the slot's events entirely and clears its details, emitting the empty details
         * before the new events.
         */
        public void addEvents(boolean isMyself, Collection<CalendarEvent> events) {
            if (isMyself) {
                loginDetails = new ImmutableSet<>();
                loginEvents = new ImmutableSet<>(events);
                _obsLoginDetailSource.onNext(loginDetails);
                _obsLoginEventSource.onNext(loginEvents);
            } else {
                details = new ImmutableSet<>();
                this.events = new ImmutableSet<>(events);
                _obsDetailSource.onNext(details);
                _obsEventSource.onNext(this.events);
            }
        }

        public void removeEvent(boolean isMyself, CalendarEvent removed) {
            if (removed == null)
                return;

            final List<CalendarEvent> events = new ArrayList<>();
            events.add(removed);

            if (isMyself) {
                // remove returns a new set, which is assigned back and then emitted.
                this.loginEvents = this.loginEvents.remove(removed);
                _obsLoginEventSource.onNext(this.loginEvents);
            } else {
                this.events = this.events.remove(removed);
                _obsEventSource.onNext(this.events);
            }
        }

        public void addDetail(boolean isMyself, LeaveStatusDetail detail) {
            // A null detail is ignored, and nothing is emitted.
            if (detail == null)
                return;

            if (isMyself) {
                // addOrUpdate returns a new set, which is assigned back and then emitted to that
                // slot's subscribers.
                loginDetails = loginDetails.addOrUpdate(detail);
                _obsLoginDetailSource.onNext(loginDetails);
            } else {
                details = details.addOrUpdate(detail);
                _obsDetailSource.onNext(details);
            }
        }

        public void changeUsers(String loginUserId, String userId) {
            // Each slot is checked on its own, so changing only userId clears the viewed user's
            // events and details but keeps the login data. These clears emit nothing.
            if (!StringHelper.equals(this.loginUserId, loginUserId)) {
                this.loginUserId = loginUserId;

                this.loginEvents = new ImmutableSet<>();
                loginDetails = new ImmutableSet<>();
            }

            if (!StringHelper.equals(this.userId, userId)) {
                this.userId = userId;

                this.events = new ImmutableSet<>();
                details = new ImmutableSet<>();
            }
        }
    }

    @Override
    public void onNetworkTurnOn() {
        // When the network returns, this store's dispatcher is resumed.
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {
    }
}
