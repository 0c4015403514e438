package drataren.android.redux.stores;

import java.util.Date;
import java.util.Objects;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.actions.Dispatcher;
import drataren.android.redux.rules.Rule;
import drataren.android.utils.queueTask.QueueTask;
import drataren.android.utils.queueTask.TaskItem;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * Base for a store of state S. Changes are queued through _reducer and take effect only once
 * initState has signalled ready.
 */
public abstract class StoreBase<S> {
    private final QueueTask<TaskItem> _reducer = new QueueTask<>();

    private Date _lastChanged = new Date();

    protected S state;

    protected BehaviorSubject<Boolean> obsReady = BehaviorSubject.create();

    protected final Dispatcher<S> dispatcher = new Dispatcher<S>(this) {
        @Override
        protected Rule[] createRules() {
            return StoreBase.this.createDispatchingRules();
        }
    };

    /**
     * Stop dispatcher
     */
    public void stop() {
        dispatcher.stop();
    }

    /**
     * Resume dispatcher
     */
    public void resume() {
        dispatcher.resume();
    }

    /**
     * Save the state
     */
    protected void saveState() {
        // Saves only after the store is ready and the subclass reports a change. The timestamp
        // moves before onSaveState, so the next hasChanged compares against this save.
        if (Objects.equals(obsReady.getValue(), true) && hasChanged(_lastChanged)) {
            _lastChanged = new Date();

            onSaveState();
        }
    }

    /**
     * Clear resource
     */
    protected final void clear() {
        // Ready goes false first, so any queued change that runs after this sees false and skips
        // the state being cleared.
        obsReady.onNext(false);
        dispatcher.clear();

        _reducer.clear();

        onClear();
    }

    /**
     * Apply a change to state with ready waiting
     * @param actionApplyChange Change state
     */
    public void applyChange(final Action1<S> actionApplyChange) {
        _reducer.add(new TaskItem() {
            @Override
            public Observable<Boolean> execute() {
                // first() takes the current ready value, or waits for the first one if none has
                // been sent yet. A false value means the change is not applied.
                return obsReady.first().doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean next) {
                        if (next) actionApplyChange.call(state);
                    }
                });
            }
        });
    }

    /**
     * Dispatch an action
     * @param action Action contain a reducer function to change state or send data to outside subscribers
     */
    public Subscription dispatch(ActionBase<S> action) {
        return dispatcher.dispatch(action);
    }

    /**
     * Override and return dispatch rules set
     * @return Dispatch rules set
     */
    protected Rule[] createDispatchingRules() {
        // Null means no dispatching rules; subclasses override this to supply them.
        return null;
    }

    /**
     * Initialize value for state
     * @param onReady After had value for state, call this method to get ready for operating in state
     */
    protected abstract void initState(Action0 onReady);

    /**
     * Save state when it changed
     */
    protected abstract void onSaveState();

    /**
     * Override hasChanged method to detect state has changed or not
     * @param lastChanged The moment when value for state was changed last time
     * @return state has changed or not when last time
     */
    protected abstract boolean hasChanged(Date lastChanged);

    /**
     * Override onClear method to clear resource explicitly when you want to reset to initial state
     */
    protected void onClear(){}
}
