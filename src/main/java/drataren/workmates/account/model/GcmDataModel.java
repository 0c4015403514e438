/*
 * Holds a push message's title, texts and the ids of the item it points to, plus an optional
 * channel action.
 */
package drataren.workmates.account.model;

/**
 * Payload of a push message (its "a" JSON field).
 */
public class GcmDataModel {
    public String type;
    public String title;
    public String subtitle;
    public String data;
    public String postId;
    public String postUrl;
    public String commentId;
    public String groupId;
    public String leaveStatusId;
    public String transactionId;
    public String taskId;
    /**
     * An int, unlike the other ids, which are strings.
     */
    public int threadId;
    public String messageId;
    public String applicationIcon;
    public GcmActionType action;
}
