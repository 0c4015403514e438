/*
 * Keeps sign-up progress in memory and hands it out through two streams. modelChanged replays the
 * latest sign-up data to each new subscriber, so a screen opened later can still read it.
 * validateUpdatePasswordChanged only reaches subscribers present when a reset-link check ends,
 * with null for a valid link. getInstance makes the store and marks it ready in one step.
 */
package drataren.workmates.account.store;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.model.SignupDataModel;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Sign-up in progress (the provider's token and the sign-up token) and the outcome of checking a
 * password-reset link. Kept in memory only.
 */
public class SignupStore extends MemoryStore<SignupStore.State> {
    private static SignupStore _instance;

    private final BehaviorSubject<SignupDataModel> _modelSource = BehaviorSubject.create();
    public final Observable<SignupDataModel> modelChanged = _modelSource.asObservable();

    private final PublishSubject<ErrorModel> _validateUpdatePasswordSource = PublishSubject.create();
    public final Observable<ErrorModel> validateUpdatePasswordChanged = _validateUpdatePasswordSource.asObservable();

    /**
     * Synchronized so that two callers can't each make a store; the first call also marks it
     * ready.
     */
    public static synchronized SignupStore getInstance() {
        if (_instance == null) {
            _instance = new SignupStore();
            _instance.initState(() -> _instance.obsReady.onNext(true));
        }
        return _instance;
    }

    public class State {
        public void updateModel(SignupDataModel model) {
            _modelSource.onNext(model);
        }

        /**
         * @param error null when the link is valid
         */
        public void validateUpdatePassword(ErrorModel error) {
            _validateUpdatePasswordSource.onNext(error);
        }
    }

    @Override
    protected void initState(Action0 onReady) {
        // Nothing is loaded, so the store is ready as soon as it is made.
        state = new State();
        onReady.call();
    }
}
