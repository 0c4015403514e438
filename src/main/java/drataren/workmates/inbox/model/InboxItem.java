/*
 * Serializable holder pairing a thread, one message and an unread total.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;

public class InboxItem implements Serializable {
    public ThreadItem thread;
    public MessageItem message;
    public int totalUnread;
}
