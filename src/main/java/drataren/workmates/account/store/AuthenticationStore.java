/*
 * Keeps the signed-in session in State, writes it to a file named after the class, and reads it
 * back once the app is created. State's methods are the only writers: login stores the session and
 * hands tenant settings to SettingStore, logOut and processLogOut wipe it and tell the device
 * endpoint. The static getters read instance.state, so they give null or false until loading ends.
 * Separate streams carry sign-out, the pending logout confirmation and the user's restrictions.
 */
package drataren.workmates.account.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.redux.Config;
import drataren.android.redux.stores.MemoryStore;
import drataren.android.storage.file.RxFile;
import drataren.workmates.account.action.ProcessDeviceTokenAction;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.model.LoginModel;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The signed-in session. It is saved to a file and restored when the app starts; login emits the
 * session (a model without a user when nobody is signed in) once it is known and again on each
 * sign-in or sign-out.
 */
public class AuthenticationStore extends MemoryStore<AuthenticationStore.State> {
    public static final AuthenticationStore instance = new AuthenticationStore();

    /**
     * Token handed out before the session is complete (sign-in, sign-up, password reset); requests
     * use it while no api token is stored.
     */
    public String tempAccessToken;

    private final BehaviorSubject<AuthenticationModel> _loginSource = BehaviorSubject.create();
    public final Observable<AuthenticationModel> login = _loginSource.asObservable();

    private final PublishSubject<Boolean> _logOutSource = PublishSubject.create();
    public final Observable<Boolean> logOut = _logOutSource.asObservable();

    /**
     * Starts at null, meaning no logout confirmation is waiting; a new subscriber gets the latest
     * value.
     */
    private final BehaviorSubject<ConfirmLogoutModel> _confirmLogoutSource = BehaviorSubject.create((ConfirmLogoutModel) null);
    public final Observable<ConfirmLogoutModel> confirmLogout = _confirmLogoutSource.asObservable();

    /**
     * Starts with an empty list, so a new subscriber always gets a list.
     */
    private final BehaviorSubject<List<RestrictModel>> _restrictionSource = BehaviorSubject.create((List<RestrictModel>) new ArrayList<RestrictModel>());
    public final Observable<List<RestrictModel>> restriction = _restrictionSource.asObservable();

    /**
     * Stays null until initState runs; onSaveState skips saving until then.
     */
    private RxFile _rxFile;

    public enum ConfirmLogoutType {
        CHANGE_PASSWORD
    }

    public static class ConfirmLogoutModel {
        public final ConfirmLogoutType type;
        public final Object data;

        public ConfirmLogoutModel(ConfirmLogoutType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public class State {
        protected AuthenticationModel model = new AuthenticationModel();
        protected String deviceIdentifier;
        protected String pushToken;

        /**
         * Emits last, so the session is saved and the settings updates are requested before
         * subscribers hear of it.
         */
        public void login(LoginModel data) {
            model = data.authModel;
            // The temporary token is no longer needed once the full session with an api token is
            // stored.
            tempAccessToken = null;
            onSaveState();

            if (data.settingsModel != null)
                SettingStore.instance.applyChange(state -> state.updateModel(data.settingsModel));
            if (data.presentModel != null)
                SettingStore.instance.applyChange(state -> state.updateCoreHrPresentModel(data.presentModel));

            _loginSource.onNext(model);
        }

        /**
         * Replaces the signed-in user's profile; the session itself goes on, so login does not
         * emit.
         */
        public void updateUser(People user) {
            // A profile only replaces the current one if its employeeId matches; when signed out,
            // or for another employee, nothing changes.
            if (user == null || model.user == null || !StringHelper.equals(user.employeeId, model.user.employeeId))
                return;

            model.user = user;
            onSaveState();
        }

        public void updateDeviceInfo(String deviceIdentifier, String pushToken) {
            this.deviceIdentifier = deviceIdentifier;
            this.pushToken = pushToken;
            onSaveState();
        }

        public void updateRestriction(List<RestrictModel> restrictions) {
            // A null list becomes an empty one, so subscribers never get null.
            _restrictionSource.onNext(restrictions == null ? new ArrayList<RestrictModel>() : restrictions);
        }

        public void confirmLogout(ConfirmLogoutType type, Object data) {
            _confirmLogoutSource.onNext(new ConfirmLogoutModel(type, data));
        }

        public void clearConfirmLogout() {
            _confirmLogoutSource.onNext(null);
        }

        public void logOut() {
            processLogOut();
        }
    }

    private AuthenticationStore() {
        // The file lives in the redux store folder, which ActivityStartup names when the app is
        // created; a store made before ActivityStartup's class (a push starting the process)
        // names the same folder, or it would load nothing and fail to save.
        ApplicationState.onAppCreate.first().subscribe(app -> {
            // Only fills in the folder when nothing has named it yet, so a folder set earlier is
            // kept.
            if (Config.diskStorageDirectory == null)
                Config.diskStorageDirectory = app.getFilesDir() + "/_STORE_";
            // The check keeps the state from being loaded a second time if the store is already
            // ready.
            if (!obsReady.hasValue())
                initState(() -> obsReady.onNext(true));
        });
    }

    @Override
    protected void initState(Action0 ready) {
        _rxFile = new RxFile(Config.diskStorageDirectory, getClass().getSimpleName());

        // A failed load is handled like an empty file, so the store still becomes ready, with no
        // one signed in.
        _rxFile.obsLoad(null).subscribe(result -> onInitState(result, ready), error -> onInitState(null, ready));
    }

    private void onInitState(Object object, Action0 ready) {
        state = new State();

        // The saved form is {model, deviceIdentifier, pushToken}, as onSaveState writes it. A
        // missing or wrongly typed entry falls back on its own: a file holding only [model] gives
        // a null device identifier and push token.
        Object[] obj = object instanceof Object[] ? (Object[]) object : new Object[0];
        state.model = obj.length > 0 && obj[0] instanceof AuthenticationModel ? (AuthenticationModel) obj[0] : state.model;
        state.deviceIdentifier = obj.length > 1 && obj[1] instanceof String ? (String) obj[1] : null;
        state.pushToken = obj.length > 2 && obj[2] instanceof String ? (String) obj[2] : null;

        // Ready is signalled before login emits the restored session.
        ready.call();

        _loginSource.onNext(state.model);
    }

    @Override
    protected void onSaveState() {
        // Nothing is written before initState has made the file and the state.
        if (_rxFile != null && state != null)
            _rxFile.obsSave(new Object[]{state.model, state.deviceIdentifier, state.pushToken}).subscribe(ok -> { }, Throwable::printStackTrace);
    }

    @Override
    protected boolean hasChanged(Date lastChanged) {
        return false;
    }

    /**
     * State is null until loading ends, so each getter built on this returns null or false until
     * then.
     */
    private static AuthenticationModel _model() {
        State state = instance.state;
        return state == null ? null : state.model;
    }

    public static People getUser() {
        AuthenticationModel model = _model();
        return model == null ? null : model.user;
    }

    public static String getUserId() {
        People user = getUser();
        return user == null ? null : user.employeeId;
    }

    public static String getApiToken() {
        AuthenticationModel model = _model();
        return model == null ? null : model.apiToken;
    }

    /**
     * Needs both a user and a non-empty api token; a user alone does not count.
     */
    public static boolean isAuthenticated() {
        return getUser() != null && !StringHelper.isEmpty(getApiToken());
    }

    public static boolean hasAccessToken() {
        // Either token is enough, so requests can be made during sign-in or sign-up before a
        // session exists.
        return !StringHelper.isEmpty(getApiToken()) || !StringHelper.isEmpty(instance.tempAccessToken);
    }

    public static boolean isFirstLogin() {
        AuthenticationModel model = _model();
        return model != null && model.isFirstLogin;
    }

    public static SecurityRoleType getSecurityRole() {
        People user = getUser();
        return user == null ? null : user.securityRole;
    }

    public static boolean isHrAdminUser() {
        return getSecurityRole() == SecurityRoleType.HrAdmin;
    }

    /**
     * Signs out: the device stops receiving pushes, logOut tells the app to tear down, and login
     * emits an empty session.
     */
    public static void processLogOut() {
        State state = instance.state;
        if (state == null)
            return;

        // The unregister action is built from the api token and device values before _clear wipes
        // them. It only runs when both the token and a device identifier are known.
        if (!StringHelper.isEmpty(state.model.apiToken) && !StringHelper.isEmpty(state.deviceIdentifier))
            new ProcessDeviceTokenAction(state.model.apiToken, state.pushToken, state.deviceIdentifier, false).start();

        _clear(state);
        instance._confirmLogoutSource.onNext(null);
        instance._logOutSource.onNext(true);
        // state.model is now the empty model from _clear, so subscribers get a session with no
        // user.
        instance._loginSource.onNext(state.model);
    }

    /**
     * Forgets the session and the saved file's content.
     */
    public static void clearData() {
        // Unlike processLogOut, this does not tell the device endpoint and does not emit on logOut
        // or login.
        State state = instance.state;
        if (state != null)
            _clear(state);
    }

    private static void _clear(State state) {
        instance.tempAccessToken = null;
        state.model = new AuthenticationModel();
        state.deviceIdentifier = null;
        state.pushToken = null;
        instance._restrictionSource.onNext(new ArrayList<RestrictModel>());
        // The file is overwritten with an empty model and null device values, so the next start
        // restores no session.
        instance.onSaveState();
    }
}
