package drataren.workmates.inbox.model;

import java.io.Serializable;

/**
 * What the chat service sends on connect: the total number of unread threads.
 */
public class ThreadUnread implements Serializable {
    public int totalUnread;
}
