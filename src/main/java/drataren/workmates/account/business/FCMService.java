/*
 * Receives Firebase push messages and FCM token refreshes, and turns push data into system
 * notifications that open the relevant screen. A token refresh is sent on through
 * ProcessDeviceTokenAction, using the API token saved in the "wm_api_token" preferences or, if
 * that is empty, the one from AuthenticationStore. A push is parsed from its "custom" JSON into a
 * GcmDataModel. It is shown only when an API token is stored and no foreground process belongs to
 * this package. The data fields choose a MessageType, and startNotificationActivity maps that
 * type, or the action type, to a target Intent. The static threadMap keeps each chat thread's
 * earlier lines so they can be shown again in one messaging notification; the clearNotifications
 * methods empty it.
 */
package drataren.workmates.account.business;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.graphics.drawable.IconCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.account.action.ProcessDeviceTokenAction;
import drataren.workmates.account.model.GcmActionType;
import drataren.workmates.account.model.GcmDataModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.ui.ChannelActivity;
import drataren.workmates.group.ui.ChannelDetailActivity;
import drataren.workmates.group.ui.MemberRequestActivity;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.inbox.model.MessageInfo;
import drataren.workmates.inbox.ui.MessageActivity;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.infrastructure.framework.GcmActivity;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.comment.ui.CommentDetailActivity;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.models.constants.NotificationType;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.wallet.ui.WalletTransactionActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService
{
    /**
     * Keys for the intent extras put on the GcmActivity intent when the target screen cannot be
     * built directly. The values must match the keys that the receiving code reads.
     */
    public final static String POST_URL = "$postUrl";
    public final static String GROUP_ID = "$groupId";
    public final static String COMMENT_ID = "$commentId";
    public final static String COMMENT_TYPE = "$commentType";
    public final static String THREAD_ID = "$threadId";
    public final static String ACTION_TYPE = "$actionType";
    public final static String MESSAGE_TYPE = "$messageType";
    public final static String MESSAGE_ID = "$messageId";
    public final static String REFERENCE_ID = "$referenceId";
    public final static String APPLICATION_TYPE = "$applicationIcon";

    /**
     * Screen categories chosen from whichever id field a push carries; NONE means no field
     * matched.
     */
    public enum MessageType
    {
        NONE,
        INBOX,
        DETAIL,
        COMMENT,
        TASK_DETAIL,
        GROUP_DETAIL,
        WALLET_TRANSACTION
    }

    /**
     * Keyed by thread id, it keeps every line shown for that thread so each update can repost the
     * full conversation. It lives as long as the process and is only emptied by the
     * clearNotifications methods.
     */
    public static Map<Integer, List<ThreadMessage>> threadMap = new HashMap<>();

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("wm_api_token", Context.MODE_PRIVATE);
        String apiToken = preferences.getString("apiToken", null);
        String uniqueID = preferences.getString("uniqueId", null);
        if (StringHelper.isEmpty(apiToken))
            apiToken = AuthenticationStore.getApiToken();
        // Passes true as the final argument together with the new token, so the device
        // registration is refreshed under the current API token.
        new ProcessDeviceTokenAction(apiToken, uniqueID, token, true).start();

    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);
        final Map<String, String> payload = message.getData();
        // Pushes are ignored when no API token is stored, so nothing is shown while logged out.
        if (payload != null && _hasApiToken())
        {
            {
                String customValue = payload.get("custom");
                String alertMessage = payload.get("alert");
                if (customValue == null)
                    return;
                JSONObject json = null;
                try
                {
                    json = new JSONObject(customValue);
                    GcmDataModel gcmDataModel = null;
                    if (json != null && json.has("a"))
                    {
                        // The "a" field holds a nested JSON string. Without it, gcmDataModel stays
                        // null, and the call below returns without showing anything.
                        gcmDataModel = JsonHelper.deSerialize(GcmDataModel.class, json.getString("a"), null);
                    }
                    _showNotificationMessage(getApplicationContext(), _isAppInBackground(), gcmDataModel, alertMessage);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean _hasApiToken()
    {
        Context context = getApplicationContext();

        // Check Required Api Token
        SharedPreferences preferences = context.getSharedPreferences("wm_api_token", Context.MODE_PRIVATE);
        String apiToken = preferences.getString("apiToken", null);
        return !StringHelper.isEmpty(apiToken);
    }

    /**
     * Walks the running processes and reports foreground only if a process at
     * IMPORTANCE_FOREGROUND lists this package. Otherwise, or with no context, the app counts as
     * in the background.
     */
    private boolean _isAppInBackground()
    {
        // Check App in Background
        Context context = getApplicationContext();
        if (context != null)
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses())
            {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    for (String activeProcess : appProcess.pkgList)
                    {
                        if (activeProcess.equals(context.getPackageName()))
                            return false;
                    }
                }
            }
            return true; // no foreground process of this app
        }
        return true;
    }

    /**
     * Does nothing while the app is in the foreground, so notifications appear only when the app
     * is in the background.
     */
    private void _showNotificationMessage(Context context, boolean isAppInBackground, GcmDataModel gcmModel, String message)
    {
        ActivityBase _activityBase;
        Intent intent = null;
        MessageType messageType = MessageType.NONE;
        PendingIntent pendingIntent;

        if (context == null || gcmModel == null)
            return;

        if (isAppInBackground)
        {
            String referenceId = null;
            // The first non-empty id in this order wins: post, leave status, transaction, group,
            // thread, task. A push carrying both a postId and a threadId is routed as a comment.
            if (!StringHelper.isEmpty(gcmModel.postId))
            {
                referenceId = gcmModel.postId;
                messageType = MessageType.COMMENT;
            } else if (!StringHelper.isEmpty(gcmModel.leaveStatusId))
            {
                referenceId = gcmModel.leaveStatusId;
                messageType = MessageType.DETAIL;
            } else if (!StringHelper.isEmpty(gcmModel.transactionId))
            {
                referenceId = gcmModel.transactionId;
                messageType = MessageType.WALLET_TRANSACTION;
            } else if (!StringHelper.isEmpty(gcmModel.groupId))
            {
                referenceId = gcmModel.groupId;
                messageType = MessageType.GROUP_DETAIL;
            } else if (gcmModel.threadId != 0)
            {
                messageType = MessageType.INBOX;
            } else if (!StringHelper.isEmpty(gcmModel.taskId))
            {
                referenceId = gcmModel.taskId;
                messageType = MessageType.TASK_DETAIL;
            }

            // This value serves as both the notification id for non-thread messages and the intent
            // action.
            int newRequestCode = DateTimeHelper.getIdByDate();

            Activity currentActivity = ApplicationState.getCurrentActivity();
            // A target intent is built directly only when the current activity is an ActivityBase,
            // there is no postUrl, and the type is not GROUP_DETAIL. Building it calls
            // startNotificationActivity, which cancels every posted notification and empties
            // threadMap before the new one is posted.
            if (messageType != MessageType.GROUP_DETAIL && StringHelper.isEmpty(gcmModel.postUrl) && currentActivity instanceof ActivityBase)
            {
                _activityBase = (ActivityBase) currentActivity;
                intent = startNotificationActivity(_activityBase, gcmModel.threadId, gcmModel.messageId, gcmModel.groupId, referenceId, gcmModel.commentId, messageType, gcmModel.type, gcmModel.action, TaskHelper.getApplicationType(gcmModel.applicationIcon));
            } else
            {
                // Otherwise all routing data is put into extras, and GcmActivity is left to
                // resolve the screen when it is opened.
                intent = new Intent(context, GcmActivity.class);
                intent.putExtra(POST_URL, gcmModel.postUrl);
                intent.putExtra(GROUP_ID, gcmModel.groupId);
                intent.putExtra(COMMENT_TYPE, gcmModel.type);
                intent.putExtra(THREAD_ID, gcmModel.threadId);
                intent.putExtra(REFERENCE_ID, referenceId);
                intent.putExtra(COMMENT_ID, gcmModel.commentId);
                intent.putExtra(MESSAGE_ID, gcmModel.messageId);
                intent.putExtra(MESSAGE_TYPE, messageType.toString());
                intent.putExtra(APPLICATION_TYPE, gcmModel.applicationIcon);
                intent.putExtra(ACTION_TYPE, gcmModel.action != null ? gcmModel.action.toString() : "");
            }

            // startNotificationActivity returns null when neither the action nor the message type
            // matches, and then no notification is posted.
            if (intent != null)
            {
                // The PendingIntent request code is always 0, so a distinct action is what keeps
                // each pending intent separate. Without it, a new notification could reuse an
                // older intent's extras.
                intent.setAction(String.valueOf(newRequestCode));
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 1);
                _showNotificationMessage(context, newRequestCode, message, gcmModel, pendingIntent);
            }
        }
    }

    /**
     * Synchronized on this service instance so that appending to a thread's history and posting
     * its notification are done as one step.
     */
    private synchronized void _showNotificationMessage(Context context, int requestCode, String message, GcmDataModel gcmDataModel, PendingIntent pendingIntent)
    {
        if (context == null || StringHelper.isEmpty(message))
            return;

        String channelId = null;
        // Before API 26 the channel id stays null, since channels do not exist there.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            channelId = "gcm_channel";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        notificationBuilder.setTicker(message)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.mipmap.ic_app_notify)
            .setContentTitle(getString(R.string.app_name))
            .setColor(context.getResources().getColor(R.color.colorPrimary))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (gcmDataModel.threadId != 0)
        {
            // For thread messages, data holds a MessageInfo. File and GIF types replace the alert
            // text with a short label, and then the subtitle is put in front, giving "subtitle:
            // text".
            MessageInfo messageInfo = JsonHelper.deSerialize(MessageInfo.class, gcmDataModel.data, new MessageInfo());
            if (null != messageInfo)
            {
                if (messageInfo.type == drataren.workmates.inbox.model.MessageType.FILE)
                    message = "Sent a photo";
                else if (messageInfo.type == drataren.workmates.inbox.model.MessageType.GIF)
                    message = "Sent a GIF";
            }

            message = String.format("%s: %s", gcmDataModel.subtitle, message);

            List<ThreadMessage> messages = threadMap.get(gcmDataModel.threadId);
            if (messages == null)
            {
                messages = new ArrayList<>();
                threadMap.put(gcmDataModel.threadId, messages);
            }

            // The new line is appended, and the whole history is re-added to the style. This way,
            // the second message in thread 42 shows both lines.
            messages.add(new ThreadMessage(message, System.currentTimeMillis()));
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(new Person.Builder()
                .setName(gcmDataModel.title == null ? "Empty" : gcmDataModel.title)
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_app_message).setTint(context.getResources().getColor(R.color.colorPrimary))).build());

            for (ThreadMessage msg : messages)
                messagingStyle.addMessage(msg.message, msg.time, (Person) null);
            notificationBuilder.setStyle(messagingStyle);

            NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                // Creating a channel with an id that already exists does not make a second
                // channel, so repeating this on each notification is harmless.
                NotificationChannel channel = new NotificationChannel(channelId, "channel", NotificationManager.IMPORTANCE_HIGH);
                notificationCompat.createNotificationChannel(channel);
            }
            // The thread id is used as the notification id, so each new message replaces that
            // thread's notification instead of adding another one.
            notificationCompat.notify(gcmDataModel.threadId, notificationBuilder.build());
        } else
        {
            notificationBuilder.setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                NotificationChannel channel = new NotificationChannel(channelId, "channel", NotificationManager.IMPORTANCE_HIGH);
                notificationCompat.createNotificationChannel(channel);
            }
            // Non-thread messages use the requestCode derived from the date, so they stack as
            // separate notifications.
            notificationCompat.notify(requestCode, notificationBuilder.build());
        }
    }

    /**
     * Removes every notification this app has posted and drops all stored thread history.
     */
    public static void clearNotifications(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancelAll();

        threadMap.clear();
    }

    /**
     * Removes one thread's notification, whose id is the thread id, together with its history,
     * leaving other threads as they are.
     */
    public static void clearNotifications(Context context, int threadId)
    {
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
        if (notificationCompat != null)
            notificationCompat.cancel(threadId);

        threadMap.remove(threadId);
    }

    /**
     * A matching group action takes precedence over the message type. The message type is
     * consulted only when no action applies, and null is returned when neither matches.
     */
    public static Intent startNotificationActivity(ActivityBase activityBase,
                                                   int threadId, String messageId,
                                                   String groupId, String referenceId,
                                                   String commentId, MessageType messageType,
                                                   String type, GcmActionType actionType,
                                                   ApplicationType applicationType)
    {
        clearNotifications(activityBase);
        Intent intent = null;

        if (actionType != null)
        {
            switch (actionType)
            {
                case ApproveMember:
                case PromoteMember:
                case DenyPost:
                    intent = ChannelDetailActivity.getIntent(activityBase, groupId);
                    break;
                case DenyMember:
                    intent = ChannelActivity.getIntent(activityBase, true);
                    break;
                case RequestToJoin:
                    intent = MemberRequestActivity.getIntent(activityBase, groupId, 0);
                    break;
                case ApprovePost:
                    intent = CommentListActivity.getIntent(activityBase, groupId, referenceId);
                    break;
            }
        }
        if (intent != null)
            return intent;
        if (messageType != null)
        {
            switch (messageType)
            {
                case COMMENT:
                    // Without a comment id, the post's comment list opens. Otherwise the comment
                    // detail opens, marked as a Comment only when the type is exactly "Comment"
                    // and as a Mention for any other value.
                    if (StringHelper.isEmpty(commentId))
                        intent = CommentListActivity.getIntent(activityBase, groupId, referenceId);
                    else
                        intent = CommentDetailActivity.getIntent(activityBase, groupId, referenceId, commentId, (StringHelper.equals(type, "Comment") ? NotificationType.Comment : NotificationType.Mention));
                    break;
                case INBOX:
                    // If HomeActivity is already current, the message screen opens directly.
                    // Otherwise HomeActivity is opened with the thread and message ids as extras.
                    if (activityBase instanceof HomeActivity)
                        intent = MessageActivity.getIntent(activityBase, threadId, messageId, false, false, false);
                    else
                    {
                        intent = HomeActivity.getIntent(activityBase, true);
                        intent.putExtra(MESSAGE_ID, messageId);
                        intent.putExtra(THREAD_ID, threadId);
                    }
                    break;
                case DETAIL:
                    // Leave-status pushes open the signed-in user's own profile rather than the
                    // record named by referenceId.
                    intent = PeopleDetailActivity.getIntent(activityBase, AuthenticationStore.getUserId());
                    break;
                case WALLET_TRANSACTION:
                    intent = WalletTransactionActivity.getIntent(activityBase, referenceId);
                    break;
                case TASK_DETAIL:
                    // Time-off and kudos tasks use the request detail screen; every other
                    // application type uses the plain task detail.
                    if (applicationType == ApplicationType.TIME_OFF || applicationType == ApplicationType.KUDOS)
                        intent = TaskRequestDetailActivity.getIntent(activityBase, referenceId, null, applicationType);
                    else
                        intent = TaskDetailActivity.getIntent(activityBase, referenceId);
                    break;
                case GROUP_DETAIL:
                    intent = ChannelDetailActivity.getIntent(activityBase, groupId);
                    break;
            }
        }
        return intent;
    }

    /**
     * One line of a thread notification with its post time, which is used as the MessagingStyle
     * timestamp.
     */
    private static class ThreadMessage
    {
        public ThreadMessage(String message, long time)
        {
            this.message = message;
            this.time = time;
        }

        public String message;
        public long time;
    }
}
