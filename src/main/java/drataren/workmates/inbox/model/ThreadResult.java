package drataren.workmates.inbox.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of threads with the total number of unread threads.
 */
public class ThreadResult implements Serializable {
    public List<ThreadItem> threads;
    public int totalUnread;
}
