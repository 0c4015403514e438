/*
 * Holds one thread's messages as an immutable set that is replaced on every change, together with
 * the oldest and newest sentAt seen. MessageContext uses minDate to request the page before the
 * oldest message. Every add runs InboxHelper.updateMessageInfo on the incoming messages first.
 */
package drataren.workmates.inbox.business;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class MessageHistory implements Serializable
{
    protected int threadId;
    protected Date maxDate, minDate;
    protected ImmutableSet<MessageItem> items = new ImmutableSet<>(new MessageItem[0]);

    public MessageHistory (int threadId)
    {
        this.threadId = threadId;
    }

    /**
     * Widens the stored range and never narrows it. It takes first as the oldest item and last as
     * the newest, and a stored bound that is null is simply replaced.
     */
    private void _updateDate(MessageItem first, MessageItem last)
    {
        Date maxDate = last != null ? last.sentAt : null;
        Date minDate = first != null ? first.sentAt : null;

        if (this.minDate == null || DateTimeHelper.compareDate(this.minDate, minDate) > 0)
        {
            this.minDate = minDate;
        }

        if (this.maxDate == null || DateTimeHelper.compareDate(this.maxDate, maxDate) < 0)
        {
            this.maxDate = maxDate;
        }
    }

    private void _updateMessageInfo(List<MessageItem> messages)
    {
        if (CollectionHelper.isEmpty(messages)) return;

        for (MessageItem message : messages)
        {
            InboxHelper.updateMessageInfo(message);
        }
    }

    public Date getMinDate()
    {
        return minDate;
    }

    public int getThreadId()
    {
        return threadId;
    }

    public ImmutableSet<MessageItem> getItems()
    {
        return items;
    }

    public void addItem(MessageItem item)
    {
        if(item == null) return;
        // Unconfirmed local items skip the info update and leave the date range unchanged.
        if (item.isSynchronized())
        {
            InboxHelper.updateMessageInfo(item);
            this._updateDate(item, item);
        }

        items = items.addOrUpdate(item);
    }

    public void removeItem(MessageItem item)
    {
        if(item == null) return;
        items = items.remove(item);
    }

    public void addItems(List<MessageItem> items)
    {
        if (CollectionHelper.isEmpty(items)) return;

        this._updateMessageInfo(items);
        // The list is not sorted here, so the bounds come from whatever order the caller used.
        this._updateDate(items.get(0), items.get(items.size() - 1));
        this.items = this.items.addOrUpdate(items);
    }

    public void refreshItems(List<MessageItem> items)
    {
        if (CollectionHelper.isEmpty(items)) return;

        // The range is cleared so it reflects only the new page. An empty list returns earlier and
        // keeps both items and range.
        this.minDate = null;
        this.maxDate = null;

        this._updateMessageInfo(items);
        this._updateDate(items.get(0), items.get(items.size() - 1));
        this.items = new ImmutableSet<>(items);
    }
}
