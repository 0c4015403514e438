/*
 * Keeps the user's settings, policy documents with their acceptance flags, inbox notification
 * switches and some tenant data in memory, persists them to one disk file, and republishes them
 * through Rx subjects. The single instance waits for the first app-create event, loads the file,
 * builds a State, signals obsReady, then replays the state into the subjects and copies tenant
 * values into the Kotlin SettingStore. Changes go through State methods; each pushes the new value
 * to its subject, and most then rewrite the whole file via onSaveState. Dispatching rules cancel
 * repeated actions and order settings and inbox updates against their fetch actions.
 */
package drataren.workmates.setting.store;

import java.util.Date;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;

import drataren.android.redux.Config;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.MemoryStore;
import drataren.android.storage.file.RxFile;
import drataren.workmates.company.models.AcceptInviteModel;
import drataren.workmates.company.models.SetupTokenModel;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.models.InboxSettingModel;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.actions.AcceptPrivacyPolicyAction;
import drataren.workmates.setting.store.actions.AcceptTermConditionAction;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.setting.store.actions.SyncInboxSettingAction;
import drataren.workmates.setting.store.actions.SyncPrivacyPolicyAction;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.setting.store.actions.UpdateInboxEmailAction;
import drataren.workmates.setting.store.actions.UpdateInboxPushAction;
import drataren.workmates.setting.store.actions.UpdateSettingsAction;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class SettingStore extends MemoryStore<SettingStore.State> implements NetworkStore {

    /**
     * Eagerly created singleton; the constructor is private, so this is the only instance.
     */
    public static final SettingStore instance = new SettingStore();

    private SettingStore() {
        // first() makes initialisation run once, on the first app-create event. The ready callback
        // pushes true into obsReady, which settingModel() and coreHrPresentAPIModelObservable()
        // wait on.
        ApplicationState.onAppCreate.first().subscribe(app -> initState(() -> obsReady.onNext(true)));
    }

    /**
     * A PublishSubject replays nothing, so settingModel() hands the cached model to each new
     * subscriber itself before subscribing here.
     */
    private PublishSubject<SettingsModel> _settingSource = PublishSubject.create();
    /**
     * Exposed only through coreHrPresentAPIModelObservable(), which gates it on obsReady.
     */
    private BehaviorSubject<CoreHrPresentAPIModel> _coreHrPresentSource = BehaviorSubject.create();

    private BehaviorSubject<ExtraSettingModel> _extraSettingSource = BehaviorSubject.create();
    public final Observable<ExtraSettingModel> obsExtraSetting = _extraSettingSource.asObservable();

    private BehaviorSubject<PolicyModel> _privacySource = BehaviorSubject.create();
    public final Observable<PolicyModel> obsPrivacy = _privacySource.asObservable();

    private BehaviorSubject<PolicyModel> _termConditionSource = BehaviorSubject.create();
    public final Observable<PolicyModel> obsTermCondition = _termConditionSource.asObservable();

    /**
     * Only emits; the value is not kept in State or written to the file.
     */
    private PublishSubject<Boolean> _acceptPolicySource = PublishSubject.create();
    public final Observable<Boolean> acceptPolicy = _acceptPolicySource.asObservable();

    private BehaviorSubject<Boolean> _acceptPrivacySource = BehaviorSubject.create();
    public final Observable<Boolean> obsAcceptPrivacy = _acceptPrivacySource.asObservable();

    private BehaviorSubject<Boolean> _acceptTermSource = BehaviorSubject.create();
    public final Observable<Boolean> obsAcceptTermCondition = _acceptTermSource.asObservable();

    /**
     * Held apart from the confirmed policies and persisted at their own slots: index 6 for terms,
     * index 5 for privacy.
     */
    private BehaviorSubject<PolicyModel> _tmpTermConditionSource = BehaviorSubject.create();
    public final Observable<PolicyModel> obsTmpTermCondition = _tmpTermConditionSource.asObservable();

    private BehaviorSubject<PolicyModel> _tmpPrivacySource = BehaviorSubject.create();
    public final Observable<PolicyModel> obsTmpPrivacy = _tmpPrivacySource.asObservable();

    private BehaviorSubject<InboxSettingModel> _inboxSettingSource = BehaviorSubject.create();
    public final Observable<InboxSettingModel> inboxSetting = _inboxSettingSource.asObservable();

    /**
     * Stays null until initState runs, so onSaveState writes nothing before the file has been
     * loaded.
     */
    private RxFile _rxFile;
    /**
     * Set by updateValue and updateModel and never cleared here; hasChanged reports it.
     */
    private boolean _isChanged;

    /**
     * Invite and setup-token models only pass through to current subscribers; they are not stored
     * or persisted.
     */
    private final PublishSubject<AcceptInviteModel> _acceptInviteSource = PublishSubject.create();
    public final Observable<AcceptInviteModel> obsAcceptInvite = _acceptInviteSource.asObservable();

    private final PublishSubject<SetupTokenModel> _setupTokenSource = PublishSubject.create();
    public final Observable<SetupTokenModel> obsSetupToken = _setupTokenSource.asObservable();

    /**
     * An inner class, so its methods write the store's subjects and _isChanged directly. Callers
     * reach it through the inherited state field.
     */
    public class State {
        protected SettingsModel settingModel = new SettingsModel();
        protected ExtraSettingModel extraSettingModel = new ExtraSettingModel();
        protected CoreHrPresentAPIModel presentAPIModel = new CoreHrPresentAPIModel();
        protected PolicyModel privacyModel, termConditionModel;
        protected PolicyModel tmpPrivacyModel, tmpTermConditionModel;
        protected boolean hasMandatory = false;
        /**
         * Both acceptance flags default to true, and onInitState also falls back to true when the
         * file lacks a Boolean at index 3 or 4.
         */
        protected boolean acceptPrivacy = true, acceptTermCondition = true;
        protected InboxSettingModel inboxSettingModel = new InboxSettingModel();

        /**
         * Maps one toggle onto a push or email field and emits the whole model, but does not save.
         * The change reaches disk only when a later call runs onSaveState. It assumes
         * settingModel.push and settingModel.email are non-null.
         */
        public void updateValue(UpdateSettingsAction.SettingType type, boolean value) {
            _isChanged = true;
            switch (type) {
                case comment:
                    settingModel.push.comments = value;
                    break;
                case chat:
                    settingModel.push.chats = value;
                    break;
                case reaction:
                    settingModel.push.reactions = value;
                    break;
                case feedUpdate:
                    settingModel.email.feedNotifications = value;
                    break;
                case mention:
                    settingModel.push.mentions = value;
                    break;
                case updateTaskStatus:
                    // These three task fields are strings, so the flag is stored as the text
                    // "true" or "false".
                    settingModel.push.updatedTaskStatus = String.valueOf(value);
                    break;
                case newTask:
                    settingModel.push.newTasks = String.valueOf(value);
                    break;
                case dueReminder:
                    settingModel.push.dueSoonReminders = String.valueOf(value);
                    break;
                case weeklyDigest:
                    settingModel.email.weeklyDigest = value;
                    break;
                case sound:
                    settingModel.soundsApp = value;
                    break;
            }
            _settingSource.onNext(settingModel);
        }

        /**
         * Replaces the whole model but carries over the current soundsApp. For example, if the
         * local value is false and the incoming model says true, the stored model still says
         * false.
         */
        public void updateModel(SettingsModel model) {
            if (model == null)
                return;
            _isChanged = true;
            if (settingModel != null)
                model.soundsApp = settingModel.soundsApp;
            settingModel = model;
            _settingSource.onNext(settingModel);
            onSaveState();
        }

        /**
         * Emits but does not save; the new model is written only by the next call that runs
         * onSaveState.
         */
        public void updateExtraModel(ExtraSettingModel model) {
            if (model == null)
                return;
            extraSettingModel = model;
            _extraSettingSource.onNext(extraSettingModel);
        }

        /**
         * There is no null guard here, so a null replaces the model and is emitted and saved as
         * is.
         */
        public void updateCoreHrPresentModel(CoreHrPresentAPIModel presentAPIModel) {
            this.presentAPIModel = presentAPIModel;
            _coreHrPresentSource.onNext(this.presentAPIModel);
            onSaveState();
        }

        /**
         * The value is only emitted. The save that follows rewrites unchanged state, because
         * nothing here stores the value.
         */
        public void updatePolicy(Boolean value) {
            _acceptPolicySource.onNext(value);
            onSaveState();
        }

        public void updatePrivacyPolicy(PolicyModel model) {
            privacyModel = model;
            _privacySource.onNext(privacyModel);
            onSaveState();
        }

        public void updateTermCondition(PolicyModel model) {
            termConditionModel = model;
            _termConditionSource.onNext(termConditionModel);
            onSaveState();
        }

        public void updateTmpTermCondition(PolicyModel model) {
            tmpTermConditionModel = model;
            _tmpTermConditionSource.onNext(tmpTermConditionModel);
            onSaveState();
        }

        public void updateTmpPrivacyPolicy(PolicyModel model) {
            tmpPrivacyModel = model;
            _tmpPrivacySource.onNext(tmpPrivacyModel);
            onSaveState();
        }

        public void acceptPrivacy(boolean value) {
            acceptPrivacy = value;
            _acceptPrivacySource.onNext(value);
            onSaveState();
        }

        public void acceptTermCondition(boolean value) {
            acceptTermCondition = value;
            _acceptTermSource.onNext(value);
            onSaveState();
        }

        /**
         * Resets the settings model, the four policy models and both acceptance flags, then
         * re-emits every replaying subject. It leaves extra, CoreHR, inbox and mandatory data as
         * they are, does not emit on _settingSource, and does not write the file.
         */
        public void clearState() {
            settingModel = new SettingsModel();
            privacyModel = null;
            termConditionModel = null;
            tmpTermConditionModel = null;
            tmpPrivacyModel = null;
            acceptPrivacy = true;
            acceptTermCondition = true;
            onNextSource();
        }

        /**
         * Rejecting null keeps inboxSettingModel non-null, which the push and email setters below
         * rely on.
         */
        public void updateInboxSetting(InboxSettingModel model) {
            if (model == null)
                return;

            inboxSettingModel = model;
            _inboxSettingSource.onNext(inboxSettingModel);
            onSaveState();
        }

        public void updateInboxPushSetting(boolean value) {
            inboxSettingModel.push = value;
            _inboxSettingSource.onNext(inboxSettingModel);
            onSaveState();
        }

        public void updateInboxEmailSetting(boolean value) {
            inboxSettingModel.email = value;
            _inboxSettingSource.onNext(inboxSettingModel);
            onSaveState();
        }

        /**
         * Writes the file only when the flag actually changes.
         */
        public void updateMandatory(boolean value) {
            if (hasMandatory == value)
                return;

            hasMandatory = value;
            onSaveState();
        }

        public void updateAcceptInvite(AcceptInviteModel model) {
            _acceptInviteSource.onNext(model);
        }

        public void updateSignUpInvite(SetupTokenModel model) {
            _setupTokenSource.onNext(model);
        }
    }

    @Override
    protected void initState(Action0 ready) {
        // The file is named after the class's simple name and lives in the configured disk storage
        // directory.
        _rxFile = new RxFile(Config.diskStorageDirectory, this.getClass().getSimpleName());

        // A load error is treated like an empty file, so the store still initialises with defaults
        // and still signals ready.
        _rxFile.obsLoad(null).subscribe((result) -> {
            onInitState(result, ready);
        }, (error) -> {
            onInitState(null, ready);
        });
    }

    private void onInitState(Object object, Action0 ready) {
        state = new State();

        // Only an Object[] written by onSave is understood; any other content becomes an empty
        // array, and every field keeps its default.
        Object[] obj = object instanceof Object[] ? (Object[]) object : new Object[0];

        // Each slot is checked for both length and type, so a shorter or mismatched array restores
        // what it can. For example, an 8-element array restores slots 0–7, while the CoreHR model,
        // extra settings and hasMandatory keep their defaults.
        state.settingModel = (obj.length > 0 && obj[0] instanceof SettingsModel) ? (SettingsModel) obj[0] : state.settingModel;
        state.privacyModel = (obj.length > 1 && obj[1] instanceof PolicyModel) ? (PolicyModel) obj[1] : state.privacyModel;
        state.termConditionModel = (obj.length > 2 && obj[2] instanceof PolicyModel) ? (PolicyModel) obj[2] : state.termConditionModel;
        state.acceptPrivacy = (obj.length > 3 && obj[3] instanceof Boolean) ? (boolean) obj[3] : true;
        state.acceptTermCondition = (obj.length > 4 && obj[4] instanceof Boolean) ? (boolean) obj[4] : true;
        state.tmpPrivacyModel = (obj.length > 5 && obj[5] instanceof PolicyModel) ? (PolicyModel) obj[5] : state.tmpPrivacyModel;
        state.tmpTermConditionModel = (obj.length > 6 && obj[6] instanceof PolicyModel) ? (PolicyModel) obj[6] : state.tmpTermConditionModel;
        state.inboxSettingModel = (obj.length > 7 && obj[7] instanceof InboxSettingModel) ? (InboxSettingModel) obj[7] : state.inboxSettingModel;
        state.presentAPIModel = (obj.length > 8 && obj[8] instanceof CoreHrPresentAPIModel) ? (CoreHrPresentAPIModel) obj[8] : state.presentAPIModel;
        state.extraSettingModel = (obj.length > 9 && obj[9] instanceof ExtraSettingModel) ? (ExtraSettingModel) obj[9] : state.extraSettingModel;
        state.hasMandatory = (obj.length > 10 && obj[10] instanceof Boolean) ? (boolean) obj[10] : state.hasMandatory;

        // All state fields are assigned before ready fires, so obsReady subscribers that read
        // state see the loaded values.
        ready.call();

        // Re-emits every replaying subject so that existing and later subscribers receive the
        // restored values.
        onNextSource();
        // Copies the subscription plan and the Workmates flag into the Kotlin SettingStore, once
        // GetSettingsAction has given it a tenant (on a first start it has none yet).
        SettingModel settingModel = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().getSettingModel();
        if (settingModel != null && settingModel.getTenant() != null) {
            settingModel.getTenant().setSubscriptionPlan(state.settingModel.tenant.subscriptionPlan);
            settingModel.getTenant().getApplicationSettings().setWorkmatesEnabled(state.settingModel.tenant.isWorkmatesEnabled());
            drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().updateSettingModel(settingModel);
        }
        // These Kotlin-side flags are refreshed from the restored state on every initialisation.
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.setSkillEnabled(isSkillEnabled());
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.setTimeOffEnabled(isTimeOffEnabled());
        drataren.workmates.kotlin.setting.store.SettingStore.Companion.setWorkmatesTenant(isWorkmateTenant());
    }

    @Override
    protected void onSaveState() {
        // Each save serialises the whole onSave array and discards the result.
        if (_rxFile != null)
            _rxFile.obsSave(onSave()).subscribe();
    }

    // Element order matches the indices read back in onInitState
    protected Object onSave() {
        // New fields must be appended at the end, so files written before the change still map
        // each index to the same field.
        return new Object[]{state.settingModel, state.privacyModel,
                state.termConditionModel, state.acceptPrivacy, state.acceptTermCondition,
                state.tmpPrivacyModel, state.tmpTermConditionModel,
                state.inboxSettingModel, state.presentAPIModel, state.extraSettingModel,
                state.hasMandatory};
    }

    /**
     * _settingSource is left out because it does not replay; settingModel() supplies the cached
     * model instead.
     */
    protected void onNextSource() {
        _privacySource.onNext(state.privacyModel);
        _termConditionSource.onNext(state.termConditionModel);
        _extraSettingSource.onNext(state.extraSettingModel);
        _acceptPrivacySource.onNext(state.acceptPrivacy);
        _acceptTermSource.onNext(state.acceptTermCondition);
        _tmpPrivacySource.onNext(state.tmpPrivacyModel);
        _tmpTermConditionSource.onNext(state.tmpTermConditionModel);
        _inboxSettingSource.onNext(state.inboxSettingModel);
        _coreHrPresentSource.onNext(state.presentAPIModel);
    }

    @Override
    protected boolean hasChanged(Date lastHydrated) {
        // The hydration date is ignored; the answer depends only on whether a local settings
        // change happened since startup.
        return _isChanged;
    }

    @Override
    protected Rule[] createDispatchingRules() {
        // Each SequenceRule pair is declared in both directions: settings fetch against settings
        // update, and inbox sync against the push and the email updates.
        return new Rule[]{
                new CancelDispatchingRule(GetSettingsAction.class),
                new CancelDispatchingRule(AcceptPrivacyPolicyAction.class),
                new CancelDispatchingRule(AcceptTermConditionAction.class),
                new CancelExecutingRule(SyncPrivacyPolicyAction.class),
                new CancelExecutingRule(SyncTermConditionAction.class),
                new SequenceRule(UpdateSettingsAction.class, GetSettingsAction.class),
                new SequenceRule(GetSettingsAction.class, UpdateSettingsAction.class),
                new SequenceRule(SyncInboxSettingAction.class, UpdateInboxPushAction.class),
                new SequenceRule(UpdateInboxPushAction.class, SyncInboxSettingAction.class),
                new SequenceRule(SyncInboxSettingAction.class, UpdateInboxEmailAction.class),
                new SequenceRule(UpdateInboxEmailAction.class, SyncInboxSettingAction.class)
        };
    }

    @Override
    public void onNetworkTurnOn() {
        // Each time the network returns, both policy syncs restart with their flag true, and the
        // CancelExecutingRule entries above apply to these two actions.
        new SyncTermConditionAction(null, true).start();
        new SyncPrivacyPolicyAction(true).start();
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff() {

    }

    public static final String BLANK_URL = "about:blank";

    public boolean getSoundOn() {
        // Returns true before the state is built, so sounds count as on during startup.
        return state == null || state.settingModel.soundsApp;
    }

    public SettingsModel getSettingsModel() {
        return state.settingModel;
    }

    /**
     * Waits for obsReady. With getLatest false, it emits the cached model at once, or starts
     * GetSettingsAction instead of emitting when there is no model or tenant. In both cases it
     * then forwards later emissions from _settingSource. With getLatest true, only later emissions
     * arrive.
     */
    public Observable<SettingsModel> settingModel(boolean getLatest) {
        return obsReady.flatMap(new Func1<Boolean, Observable<SettingsModel>>() {
            @Override
            public Observable<SettingsModel> call(Boolean aBoolean) {
                return Observable.create(new Observable.OnSubscribe<SettingsModel>() {
                    @Override
                    public void call(Subscriber<? super SettingsModel> subscriber) {
                        if (!getLatest) {
                            if (state.settingModel == null || state.settingModel.tenant == null)
                                new GetSettingsAction().start();
                            else
                                subscriber.onNext(state.settingModel);
                        }
                        _settingSource.subscribe(subscriber);
                    }
                });
            }
        });
    }

    /**
     * These tenant getters need state, settingModel and tenant to be non-null; unlike
     * hasSubscriptionPlan, they check none of them.
     */
    public boolean areSocialProviderEnabled() {
        return state.settingModel.tenant.areSocialNetworksEnabled;
    }

    public boolean isWorkmateTenant() {
        return state.settingModel.tenant.isWorkmateTenant();
    }

    public boolean isTrialOnboardTenant() {
        return state.settingModel.tenant.isTrialOnboardTenant();
    }

    public boolean isCustomWithWMEnabled() {
        return state.settingModel.tenant.isNotWMTenantAndWMEnabled();
    }

    public boolean hasSubscriptionPlan() {
        // Each level is null-checked, so an uninitialised store, a missing tenant, or an empty or
        // null plan all give false.
        return state != null && state.settingModel != null && state.settingModel.tenant != null && !StringHelper.isEmpty(state.settingModel.tenant.subscriptionPlan);
    }

    public boolean isTimeOffEnabled() {
        return state.settingModel.isTimeOffEnabled();
    }

    public boolean isChannelEnabled() {
        return state.settingModel.tenant.isChannelEnabled();
    }

    public boolean isChatEnabled() {
        return state.settingModel.tenant.isChatEnabled;
    }

    public boolean isMessageEnabled() {
        return state.settingModel.tenant.isMessagingEnabled;
    }

    public boolean isWorkmatesEnabled() {
        return state.settingModel.tenant.isWorkmatesEnabled();
    }

    public boolean isShowDirectory() {
        return state.settingModel.tenant.showDirectory;
    }

    public boolean isShowDashboard() {
        return state.settingModel.tenant.isDashboardEnabled;
    }

    public boolean isKudosWithReward() {
        return state.settingModel.isKudosWithRewards();
    }

    public boolean isSkillEnabled() {
        // Null-safe throughout, so it can be called from onInitState before any extra settings
        // exist and then returns false.
        return state.extraSettingModel != null &&
                state.extraSettingModel.tenant != null &&
                state.extraSettingModel.tenant.isEmployeeSkillSectionEnabled;
    }

    public Observable<CoreHrPresentAPIModel> coreHrPresentAPIModelObservable() {
        return obsReady.flatMap(new Func1<Boolean, Observable<CoreHrPresentAPIModel>>() {
            @Override
            public Observable<CoreHrPresentAPIModel> call(Boolean aBoolean) {
                // A BehaviorSubject replays its latest value, so subscribers after ready receive
                // the current CoreHR model, which onNextSource seeded during initialisation.
                return _coreHrPresentSource.asObservable();
            }
        });
    }

    /**
     * Requires state to exist, which means it is only valid after initialisation.
     */
    public boolean hasMandatory() {
        return state.hasMandatory;
    }

    public ExtraSettingModel getExtraSetting() {
        return state.extraSettingModel;
    }
}
