/*
 * Shows the user's notification settings on switches and rows, and sends each change back as a
 * store action. onSyncData starts the profile and inbox syncs and returns the settings fetch.
 * createDataSource pairs the latest account settings with the latest inbox setting. onDataChanging
 * copies that pair into the switches, decides which sections are visible and builds the due-soon
 * reminder schedule text. The last bound models are kept in fields so the due-task row's click
 * handler can read the task settings from them.
 */
package drataren.workmates.setting.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.actions.SyncProfileAction;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.InboxSettingModel;
import drataren.workmates.setting.models.SettingUIModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.setting.store.actions.SyncInboxSettingAction;
import drataren.workmates.setting.store.actions.UpdateInboxEmailAction;
import drataren.workmates.setting.store.actions.UpdateInboxPushAction;
import drataren.workmates.setting.store.actions.UpdateSettingsAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func2;

public class SettingsView extends DataView<SettingUIModel> {
    private SettingStore _settingStore = SettingStore.instance;
    /**
     * Both model fields stay null until a pair with all parts non-null reaches onDataChanging.
     */
    private SettingsModel _settingsModel;
    private InboxSettingModel _inboxSettingModel;

    private Switch _swtMyMentions;
    private Switch _swtReactionsToMyPosts;
    private Switch _swtCommentsToMyPosts;
    private Switch _swtChatNotification;
    private Switch _swtWeeklyDigest;
    private Switch _swtSettingSound;
    private Switch _swtFeedEmailNotification;
    private Switch _swtDuoSoonTasks;
    private Switch _swtMyNewTasks;
    private Switch _swtTaskStatusUpdates;
    /**
     * Receives the reminder schedule text from getNotificationSchedule, and only when at least one
     * task push flag is non-null.
     */
    private TextView txt_notification_time;

    private View _layoutFeedSettings;
    private View _layoutChatSettings;
    private View _layoutEmailNotifications;
    private View _layoutPushNotifications;
    private View task_feedNotifications;
    private TextView _txtApi;
    private TextView _txtAppVersion;
    private View _missMessageView;
    private ImageView _imgMissSeparate;
    private Switch _swtMissedMessage;
    private View _lyt_notification_schedule;
    private View lyt_duoTask;


    public SettingsView(View view) {
        _swtMyMentions = view.findViewById(R.id.swtMyMentions);
        _swtReactionsToMyPosts = view.findViewById(R.id.swtReactionsToMyPosts);
        _swtCommentsToMyPosts = view.findViewById(R.id.swtCommentsToMyPosts);
        _swtChatNotification = view.findViewById(R.id.swtChatNotification);
        _swtWeeklyDigest = view.findViewById(R.id.swtWeeklyDigest);
        _swtSettingSound = view.findViewById(R.id.swtSettingSound);
        _swtFeedEmailNotification = view.findViewById(R.id.swtFeedEmailNotification);
        _swtDuoSoonTasks = view.findViewById(R.id.swtDuoSoonMyTasks);
        _swtMyNewTasks = view.findViewById(R.id.swtMyNewTasks);
        _swtTaskStatusUpdates = view.findViewById(R.id.swtTaskStatusUpdates);
        txt_notification_time = view.findViewById(R.id.txt_notification_time);

        _layoutFeedSettings = view.findViewById(R.id.lyt_feedNotifications);
        _layoutChatSettings = view.findViewById(R.id.layotuChatSettings);
        _layoutEmailNotifications = view.findViewById(R.id.lyt_emailNotifications);
        _layoutPushNotifications = view.findViewById(R.id.lyt_pushnotifications);
        task_feedNotifications = view.findViewById(R.id.task_feedNotifications);
        _txtApi = view.findViewById(R.id.txtApi);
        _txtAppVersion = view.findViewById(R.id.txtAppVersion);
        _missMessageView = view.findViewById(R.id.missMessageView);
        _imgMissSeparate = view.findViewById(R.id.imgMissSeparate);
        _swtMissedMessage = view.findViewById(R.id.swtMissedMessage);
        _lyt_notification_schedule = view.findViewById(R.id.lyt_notificationSchedule);

        lyt_duoTask = view.findViewById(R.id.lyt_due_task);
        // The handler casts the row's context to SettingsActivity and reads _settingsModel, which
        // only onDataChanging sets, so it expects a bound model.
        lyt_duoTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingTimeActivity.startActivity((SettingsActivity)v.getContext(),_settingsModel.task);
            }
        });
        // Filled in the constructor because getNotificationDays looks day names up in this map and
        // runs only later, during a bind.
        daysmap = getDaysMap();

        // The API label is hidden but still gets its text.
        UIHelper.setVisibility(_txtApi, false);
        _txtApi.setText("https://api.workspace.example/api/v6.3/");
        // Builds the version label from a fixed version name and a build number, in the form "HRC
        // name (number)".
        _txtAppVersion.setText(String.format("HRC %s (%s)", "3.35.1", String.valueOf(34)));
    }

    @Override
    protected ActionBase onSyncData() {
        // These two syncs are started here as side effects. Only the settings fetch is returned as
        // this view's sync action.
        new SyncProfileAction(AuthenticationStore.getUserId()).start();
        new SyncInboxSettingAction().start();
        return new GetSettingsAction();
    }

    @Override
    protected Observable<SettingUIModel> createDataSource() {
        // combineLatest emits nothing until both store streams have emitted once. After that, each
        // new value from either stream is paired with the latest value of the other.
        return Observable.combineLatest(_settingStore.settingModel(false), _settingStore.inboxSetting, new Func2<SettingsModel, InboxSettingModel, SettingUIModel>() {
            @Override
            public SettingUIModel call(SettingsModel setting, InboxSettingModel inboxSetting) {
                return new SettingUIModel(setting, inboxSetting);
            }
        });
    }

    @Override
    protected void onDataChanging(SettingUIModel model) {
        // A pair with any null part is dropped, so the switches keep their previous state.
        if (model == null || model.settingsModel == null || model.inboxSettingModel == null) return;

        _settingsModel = model.settingsModel;
        _inboxSettingModel = model.inboxSettingModel;

        _registerEvent(null);
        _swtSettingSound.setChecked(_settingsModel.soundsApp);
        _swtMyMentions.setChecked(_settingsModel.push.mentions);
        _swtWeeklyDigest.setChecked(_settingsModel.email.weeklyDigest);
        _swtCommentsToMyPosts.setChecked(_settingsModel.push.comments);
        _swtReactionsToMyPosts.setChecked(_settingsModel.push.reactions);
        _swtFeedEmailNotification.setChecked(_settingsModel.email.feedNotifications);
        // The task flags are strings. parseBoolean gives true only for "true" in any letter case,
        // so null or any other text leaves the switch off.
        _swtMyNewTasks.setChecked(Boolean.parseBoolean(_settingsModel.push.newTasks));
        _swtDuoSoonTasks.setChecked(Boolean.parseBoolean(_settingsModel.push.dueSoonReminders));
        _swtTaskStatusUpdates.setChecked(Boolean.parseBoolean(_settingsModel.push.updatedTaskStatus));
        _swtChatNotification.setChecked(_inboxSettingModel.push);
        _swtMissedMessage.setChecked(_inboxSettingModel.email);

        // SettingHelper decides this flag from the tenant. It then gates the push, email, chat and
        // feed sections and the task-section rules below.
        final boolean showPost = SettingHelper.showPost(_settingsModel.tenant);
        _layoutPushNotifications.setVisibility(showPost ? View.VISIBLE : View.GONE);
        _layoutEmailNotifications.setVisibility(showPost ? View.VISIBLE : View.GONE);
        // Chat settings need both chat enabled on the tenant and showPost. For example,
        // isChatEnabled true with showPost false hides the row.
        _layoutChatSettings.setVisibility(_settingsModel.tenant.isChatEnabled && showPost ? View.VISIBLE : View.GONE);
        // The feed row is hidden for onboard and trial onboard tenants even when showPost is true.
        _layoutFeedSettings.setVisibility(!_settingsModel.tenant.isOnboardTenant() && !_settingsModel.tenant.isTrialOnboardTenant() && showPost ? View.VISIBLE : View.GONE);

        // The missed-message row and its separator copy the chat layout's visibility, so they must
        // be set after the chat layout.
        _missMessageView.setVisibility(_layoutChatSettings.getVisibility());
        _imgMissSeparate.setVisibility(_layoutChatSettings.getVisibility());
        // If all three task flags are null, the task section and the schedule row are hidden and
        // no schedule text is built.
        if (_settingsModel.push.newTasks == null && _settingsModel.push.updatedTaskStatus == null && _settingsModel.push.dueSoonReminders == null) {
            task_feedNotifications.setVisibility(View.GONE);
            _lyt_notification_schedule.setVisibility(View.GONE);
        }else{
            if(showPost){
                // When showPost is true, only the HrAdmin security role sees the task section and
                // schedule row.
                if(AuthenticationStore.getUser().securityRole == SecurityRoleType.HrAdmin){
                    task_feedNotifications.setVisibility(View.VISIBLE);
                    _lyt_notification_schedule.setVisibility(View.VISIBLE);
                }else{
                    task_feedNotifications.setVisibility(View.GONE);
                    _lyt_notification_schedule.setVisibility(View.GONE);
                }

            }else{
                // When showPost is false, the task section and schedule row are shown for every
                // role.
                task_feedNotifications.setVisibility(View.VISIBLE);
                _lyt_notification_schedule.setVisibility(View.VISIBLE);
            }
            // Set whenever any task flag is non-null, even if the schedule row is hidden. On a
            // parse failure the value is null.
            txt_notification_time.setText(getNotificationSchedule(_settingsModel));
        }

        // Attached after the setChecked calls so the first bind sends no updates. On every
        // emission the listener is detached before the setChecked calls, so a state change here
        // does not fire _onCheckedChange.
        _registerEvent(_onCheckedChange);
    }

    /**
     * Maps each switch id to an analytics event and an update action carrying the new checked
     * state. An id with no case does nothing.
     */
    private CompoundButton.OnCheckedChangeListener _onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.swtMyMentions:
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                    new UpdateSettingsAction(UpdateSettingsAction.SettingType.mention, WebApiUrl.getSettingsPushNotificationsMentionsUrl(), isChecked).start();
                    break;
                case R.id.swtReactionsToMyPosts:
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                    new UpdateSettingsAction(UpdateSettingsAction.SettingType.reaction, WebApiUrl.getSettingsPushNotificationsReactionsUrl(), isChecked).start();
                    break;
                case R.id.swtCommentsToMyPosts:
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                    new UpdateSettingsAction(UpdateSettingsAction.SettingType.comment, WebApiUrl.getSettingsPushNotificationsCommentsUrl(), isChecked).start();
                    break;
                case R.id.swtChatNotification:
                    // The two inbox switches use their own inbox actions and start the update
                    // before the analytics event. The others log first.
                    new UpdateInboxPushAction(isChecked).start();
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                    break;
                case R.id.swtMissedMessage:
                    new UpdateInboxEmailAction(isChecked).start();
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setEmaiNotification()).start();
                    break;
                case R.id.swtWeeklyDigest:
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setEmaiNotification()).start();
                    new UpdateSettingsAction(UpdateSettingsAction.SettingType.weeklyDigest, WebApiUrl.getSettingsEmailNotificationsWeeklyDigestUrl(), isChecked).start();
                    break;
                case R.id.swtFeedEmailNotification:
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setEmaiNotification()).start();
                    new UpdateSettingsAction(UpdateSettingsAction.SettingType.feedUpdate, WebApiUrl.getSettingsEmailNotificationsFeedUrl(), isChecked).start();
                    break;
                case R.id.swtDuoSoonMyTasks:
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                    new UpdateSettingsAction(UpdateSettingsAction.SettingType.dueReminder, WebApiUrl.getSettingsDueSoonReminders(), isChecked).start();
                    break;
                case R.id.swtMyNewTasks:
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                    new UpdateSettingsAction(UpdateSettingsAction.SettingType.newTask, WebApiUrl.getSettingsNewTasks(), isChecked).start();
                    break;
                case R.id.swtTaskStatusUpdates:
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setNotification()).start();
                    new UpdateSettingsAction(UpdateSettingsAction.SettingType.updateTaskStatus, WebApiUrl.getSettingsUpdateTaskStatus(), isChecked).start();
                    break;
                case R.id.swtSettingSound:
                    new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.setSound()).start();
                    // Sound is the only setting sent with a null URL.
                    new UpdateSettingsAction(UpdateSettingsAction.SettingType.sound, null, isChecked).start();
                    break;
            }
        }
    };

    /**
     * Sets the same listener on all eleven switches. Passing null detaches it from every switch.
     */
    private void _registerEvent(CompoundButton.OnCheckedChangeListener onCheckedChange) {
        _swtMyMentions.setOnCheckedChangeListener(onCheckedChange);
        _swtReactionsToMyPosts.setOnCheckedChangeListener(onCheckedChange);
        _swtCommentsToMyPosts.setOnCheckedChangeListener(onCheckedChange);
        _swtChatNotification.setOnCheckedChangeListener(onCheckedChange);
        _swtDuoSoonTasks.setOnCheckedChangeListener(onCheckedChange);
        _swtTaskStatusUpdates.setOnCheckedChangeListener(onCheckedChange);
        _swtMyNewTasks.setOnCheckedChangeListener(onCheckedChange);
        _swtWeeklyDigest.setOnCheckedChangeListener(onCheckedChange);
        _swtFeedEmailNotification.setOnCheckedChangeListener(onCheckedChange);
        _swtSettingSound.setOnCheckedChangeListener(onCheckedChange);
        _swtMissedMessage.setOnCheckedChangeListener(onCheckedChange);
    }

    private String getNotificationSchedule (SettingsModel model) {
        // Parses the stored reminder time as a 24-hour "HH:mm:ss" string in the English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        try {
            String time = null;
            Calendar c = Calendar.getInstance();
            Date dateObj = sdf.parse(model.task.dueSoonReminderNotificationTime);
            c.setTime(dateObj);

            final String hour = SettingHelper.getSettingHourFormat(c.get(Calendar.HOUR_OF_DAY));
            // Minutes are zero-padded to two digits and followed by a space before the meridian.
            // For example, minute 5 becomes "05 ".
            final String minute = String.format("%02d ", c.get(Calendar.MINUTE));
            final String meridian = SettingHelper.getMeridian(c.get(Calendar.HOUR_OF_DAY));

            time = hour + ":" + minute + meridian;
            // Repeated days are a bit mask: 31 = Mon-Fri, 127 = all days, 96 = Sat+Sun
            switch (model.task.dueSoonRepeatedReminderRepeatedDays) {
                // These three masks get fixed phrases. Any other mask falls to the default branch
                // and lists each day.
                case "31" :
                    time +=  ", every weekday";
                    break;
                case "127" :
                    time +=  ", everyday";
                    break;
                case "96" :
                    time +=  ", every weekend";
                    break;
                default:
                    // The default branch needs a decimal integer string. For example, "5" selects
                    // 1 and 4 and yields ", every Mon, Wed".
                    time +=  ", every"+ getNotificationDays(model.task.dueSoonRepeatedReminderRepeatedDays);
                    break;
            }

            return time;
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys are the decimal strings of single-day bit values, and values are day names with a
     * leading space.
     */
    private HashMap<String, String> daysmap;

    /**
     * Joins the names of the selected days with commas, in ascending bit order. The names' leading
     * spaces separate the words. For example, 96 gives " Sat, Sun".
     */
    private String getNotificationDays(String daysNumber) {
        StringBuilder sb = new StringBuilder();
        int _keyIndex = 0;

        for (Integer day : getSelectedDay(Integer.parseInt(daysNumber))) {
            if (_keyIndex == 0) {
                sb.append(daysmap.get(String.valueOf(day)));
            } else{
                sb.append("," + daysmap.get(String.valueOf(day)));
            }
            _keyIndex++;
        }
        return sb.toString();
    }

    /**
     * Keys are powers of two from 1 to 64, one bit per weekday starting with Monday.
     */
    private LinkedHashMap<String, String> getDaysMap() {
        LinkedHashMap<String, String> daysMap = new LinkedHashMap<String, String>();
        daysMap.put("1", " Mon");
        daysMap.put("2", " Tue");
        daysMap.put("4", " Wed");
        daysMap.put("8", " Thu");
        daysMap.put("16", " Fri");
        daysMap.put("32", " Sat");
        daysMap.put("64", " Sun");

        return daysMap;
    }

    /**
     * Collects the bit values set in dayNumber from lowest to highest. Trace for 5: bit 1 is odd
     * so 1 is added and 4 remains, then halving gives 2, which is even, then 1, which is odd so 4
     * is added and 0 remains. The result is {1, 4}.
     */
    private Set<Integer> getSelectedDay(int dayNumber) {
        Set<Integer> keys = new LinkedHashSet<Integer>();
        for (double i = 0; dayNumber > 0; dayNumber/=2, i++) {
            if (dayNumber % 2 == 1) {
                keys.add((int)Math.pow(2, i));
                dayNumber--;
            }
        }
        return keys;
    }
}
