/*
 * Passes notification taps through to the app. onCreate copies the intent extras into process-wide
 * static fields, restarts the app at ActivityStartup in a fresh task, and closes itself. The
 * static getters expose those values to whichever screen runs next. The values stay set until
 * resetGcmValues clears them; after that, the getters give null or 0.
 */
package drataren.workmates.shared.infrastructure.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.model.GcmActionType;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

/**
 * Target of a tapped push notification. It keeps the notification's values, then starts the app
 * through ActivityStartup; after sign-in, startNotificationActivity opens the home screen, which
 * reads the values once (and resets them) to open the screen the notification points at.
 */
public class GcmActivity extends Activity {
    /**
     * Static so the values outlive this short-lived activity and can be read from other screens in
     * the same process.
     */
    private static String _postUrl;
    private static String _groupId;
    private static String _commentId;
    private static String _commentType;
    private static int _threadId;
    private static String _messageId;
    private static String _referenceId;
    private static ApplicationType _appType;
    private static GcmActionType _actionType;
    private static FCMService.MessageType _messageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        _postUrl = intent.getStringExtra(FCMService.POST_URL);
        _groupId = intent.getStringExtra(FCMService.GROUP_ID);
        _commentId = intent.getStringExtra(FCMService.COMMENT_ID);
        _commentType = intent.getStringExtra(FCMService.COMMENT_TYPE);
        // 0 means no thread id, the same value resetGcmValues restores.
        _threadId = intent.getIntExtra(FCMService.THREAD_ID, 0);
        _messageId = intent.getStringExtra(FCMService.MESSAGE_ID);
        _referenceId = intent.getStringExtra(FCMService.REFERENCE_ID);
        _appType = TaskHelper.getApplicationType(intent.getStringExtra(FCMService.APPLICATION_TYPE));
        String actionType = intent.getStringExtra(FCMService.ACTION_TYPE);
        // An absent or empty extra gives null. Otherwise the text must be an exact GcmActionType
        // constant name, because valueOf throws on any other string.
        _actionType = StringHelper.isEmpty(actionType) ? null : GcmActionType.valueOf(actionType);
        String messageType = intent.getStringExtra(FCMService.MESSAGE_TYPE);
        // Same rule as the action type: empty gives null, and any other text must name a
        // MessageType constant exactly.
        _messageType = StringHelper.isEmpty(messageType) ? null : FCMService.MessageType.valueOf(messageType);

        Intent startup = new Intent(this, ActivityStartup.class);
        // NEW_TASK with CLEAR_TASK drops the activities already in the app's task, so startup
        // begins from an empty back stack.
        startup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startup);
        // Finished at once so this screen does not stay on the back stack.
        finish();
    }

    /**
     * Opens the home screen, which routes to the pending notification's screen.
     */
    public static void startNotificationActivity(Activity activity) {
        HomeActivity.startActivity(activity, true, false);
    }

    /**
     * Puts every field back to its unset value, null or 0 for the thread id. After this, the
     * getters report no pending notification.
     */
    public static void resetGcmValues() {
        _postUrl = null;
        _groupId = null;
        _commentId = null;
        _commentType = null;
        _threadId = 0;
        _messageId = null;
        _referenceId = null;
        _appType = null;
        _actionType = null;
        _messageType = null;
    }

    public static String getPostUrl() {
        return _postUrl;
    }

    public static String getGroupId() {
        return _groupId;
    }

    public static String getCommentId() {
        return _commentId;
    }

    public static String getCommentType() {
        return _commentType;
    }

    public static int getThreadId() {
        return _threadId;
    }

    public static String getMessageId() {
        return _messageId;
    }

    public static String getReferenceId() {
        return _referenceId;
    }

    public static ApplicationType getAppType() {
        return _appType;
    }

    public static GcmActionType getActionType() {
        return _actionType;
    }

    public static FCMService.MessageType getMessageType() {
        return _messageType;
    }
}
