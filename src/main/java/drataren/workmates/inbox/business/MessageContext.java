/*
 * Keeps one chat thread's message list and sends its outgoing items one at a time. The constructor
 * loads the stored history, signals readiness, re-queues items the server has not confirmed, then
 * fetches the newest page itself. Every change to the history, the send queue, the flags or the
 * retry timer happens under _lockObject and is published as a fresh snapshot on _source, which
 * obsMessages exposes only after _onReady fires. Sending is a chain: _startSending claims the
 * chain, _nextSending takes the queue head, _sendMessage dispatches it by type, a success drops
 * the head and continues, and a failure arms a 3000 ms timer that retries the same head.
 */
package drataren.workmates.inbox.business;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import drataren.android.network.HttpResult;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.android.utils.thread.RunnableBackGround;
import drataren.android.utils.thread.ThreadHelper;
import drataren.workmates.inbox.action.ExitMessageAction;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.store.MessageStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.item.ResourceModel;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class MessageContext
{
    /**
     * Shared by caller threads, background runnables, timer threads and network callbacks.
     */
    private final Object _lockObject = new Object();
    /**
     * FIFO send queue; index 0 is the item in flight and is removed only after that item succeeds,
     * so a failed head is retried before anything queued after it.
     */
    private final List<MessageItem> _sendingItems = new ArrayList<>();

    private MessageHistory _history;
    /**
     * Fires once the history has been loaded. Being a BehaviorSubject, it lets subscribers that
     * arrive later pass straight through.
     */
    private final BehaviorSubject<Void> _onReady = BehaviorSubject.create();
    /**
     * Replays the latest history snapshot to each new subscriber.
     */
    private final BehaviorSubject<ImmutableSet<MessageItem>> _source = BehaviorSubject.create();

    /**
     * True from _startSending until _nextSending finds the queue empty; this gate keeps at most
     * one send chain running.
     */
    private boolean _isSending = false;
    private boolean _isExit = false;
    /**
     * Stops a second fetch from starting while one is in flight; it is checked and set under the
     * lock.
     */
    private boolean _isSyncing = false;
    private final int _threadId;
    /**
     * Pending retry timer, or null. Each retry task compares itself against this field, so a timer
     * that restart or a later error has replaced does nothing.
     */
    private Timer _timer;

    public MessageContext(int threadId)
    {
        _threadId = threadId;
        _init ();
    }

    //region INIT

    private void _init()
    {
        // Loaded outside the lock; only the assignment and the ready signal need it.
        MessageHistory history = StoreFactory.get(MessageStore.class).loadHistory (_threadId);
        synchronized(_lockObject)
        {
            _history = history;
            _onReady.onNext(null);
        }

        // The queue must be rebuilt before the first fetch, because a fetch of new messages
        // replaces the history and then re-adds _sendingItems; otherwise pending local items would
        // vanish from the list.
        _sendUnSyncedMessage();
        _syncMessage(true);
    }

    /**
     * Runs with _lockObject held. While a chain is still draining the action is deferred, and
     * _nextSending calls this again when the queue empties.
     */
    private void _exit()
    {
        if (_isExit && !_isSending)
        {
            new ExitMessageAction(_threadId).start();
        }
    }

    //endregion

    //region SEND MESSAGE

    private void _nextSending()
    {
        // Stays null when the queue is empty; _sendMessage then returns at once, ending the chain.
        MessageItem temp = null;
        synchronized(_lockObject)
        {
            if (_sendingItems.size() == 0)
            {
                _isSending = false;
                _exit();
            }
            else
            {
                temp = _sendingItems.get(0);
            }
        }

        // Network work is moved off the main thread; timer and callback threads are already
        // background threads, so they send inline.
        if (ThreadHelper.isMainThread())
        {
            final MessageItem message = temp;
            ThreadHelper.start(new RunnableBackGround()
            {
                @Override
                public void execute()
                {
                    _sendMessage(message);
                }
            });
        }
        else
        {
            _sendMessage(temp);
        }
    }

    /**
     * The check-and-set under the lock makes a call return at once while a chain runs. That chain
     * still picks up new items, because _nextSending rereads the queue after each send.
     */
    private void _startSending()
    {
        synchronized(_lockObject)
        {
            if (_isSending)
            {
                return;
            }

            _isSending = true;
        }

        _nextSending();
    }

    private void _processSendError()
    {
        // The head stays queued. Keeping the timer in _timer lets restart cancel the wait and send
        // immediately.
        final Timer timer = new Timer();
        synchronized(_lockObject)
        {
            _timer = timer;
        }
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized(_lockObject)
                {
                    // Another path has replaced or cleared this timer and has already resumed the
                    // chain, so this task must not send the head a second time.
                    if (_timer != timer)
                    {
                        return;
                    }
                    _timer = null;
                }
                timer.cancel();
                _nextSending();
            }
        }, 3000);
    }

    //endregion

    //region SYNC MESSAGE

    private void _sendUnSyncedMessage()
    {
        // Read outside the lock. With no history nothing is re-queued and no chain starts.
        if (_history == null)
        {
            return;
        }

        synchronized(_lockObject)
        {
            // Items queued before the history existed are merged in first. The queue can then be
            // rebuilt entirely from the history.
            _history.addItems(_sendingItems);
            _source.onNext(_history.getItems());

            //Get un-synced message and re-sent to server
            List<MessageItem> temp = new ArrayList<>();
            for (MessageItem item : _history.getItems())
            {
                if (!item.isSynchronized())
                {
                    temp.add(item);
                }
            }

            // Oldest sentAt first, so resends reach the server in the order they were written.
            Collections.sort(temp, new Comparator<MessageItem>() {
                @Override
                public int compare(MessageItem lhs, MessageItem rhs) {
                    return DateTimeHelper.compareDate(lhs.sentAt, rhs.sentAt);
                }
            });

            _sendingItems.clear();
            _sendingItems.addAll(temp);
        }

        _startSending();
    }

    private void _syncMessage(boolean isNew)
    {
        // isNew true fetches the newest page and replaces the list; false fetches the page older
        // than the history's minDate and merges it in.
        MessageHistory history;
        synchronized(_lockObject)
        {
            history = _history;
            // Returns without scheduling a retry, so exit also stops a pending retry loop when it
            // next fires.
            if (history == null || _isExit || _isSyncing)
            {
                return;
            }

            _isSyncing = true;
        }

        Type type = new TypeToken<List<MessageItem>>() {}.getType();
        String url = InboxApp.getMessageUrl(_threadId, isNew, isNew ? null : history.getMinDate(), 20);
        // The network call runs outside the lock, so sends and UI updates are not blocked while it
        // waits.
        List<MessageItem> temp = InboxApp.get(url, type, null);

        synchronized(_lockObject)
        {
            _isSyncing = false;
            if (temp != null)
            {
                if (isNew)
                {
                    // refreshItems ignores an empty list, so an empty response keeps the old
                    // items; it still publishes a snapshot.
                    _history.refreshItems(temp);
                    _history.addItems(_sendingItems);
                }
                else
                {
                    _history.addItems(temp);
                }

                _source.onNext(_history.getItems());
            }
        }

        // A null result means the fetch failed. It retries after 3000 ms and stops only when a
        // list arrives or exit is set.
        if (temp == null)
        {
            final boolean retryNew = isNew;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    timer.cancel();
                    _syncMessage(retryNew);
                }
            }, 3000);
        }
    }

    //endregion

    //region SEND MESSAGE DETAIL

    private void _sendMessage(MessageItem message)
    {
        // A null message means _nextSending found the queue empty.
        if (message == null)
        {
            return;
        }

        // Plain text messages carry no type and go straight to message creation, as GIFs do.
        if (message.type == null)
        {
            _processMessage(message);
            return;
        }

        switch (message.type)
        {
            case JOIN:
            {
                _processInviteMessage(message);
                break;
            }
            case RENAME:
            {
                _processRenameMessage(message);
                break;
            }
            case GIF:
            {
                _processMessage(message);
                break;
            }
            case FILE:
            {
                _processFileMessage(message);
                break;
            }
        }
    }

    /**
     * JOIN and RENAME pass their local placeholder so it leaves the history. _processMessage
     * passes null; removeItem ignores null, so the server copy it just added stays. In both cases
     * the queue head is dropped.
     */
    private void _processNextItem(MessageItem item)
    {
        synchronized(_lockObject)
        {
            _history.removeItem(item);
            _source.onNext(_history.getItems());

            if (_sendingItems.size() > 0)
            {
                _sendingItems.remove(0);
            }
        }

        _nextSending();
    }

    private void _processMessage(final MessageItem message)
    {
        // A null result counts as a failure and schedules a retry of the same head.
        InboxApp.createMessage(_threadId, message, new Action1<MessageItem>()
        {
            @Override
            public void call(MessageItem messageItem)
            {
                if (messageItem != null)
                {
                    // Copies the server id onto the queued local item before the server copy is
                    // added.
                    message.setId(messageItem.getId());
                    synchronized(_lockObject)
                    {
                        _history.addItem(messageItem);
                        _source.onNext(_history.getItems());
                    }

                    _processNextItem(null);
                }
                else
                {
                    _processSendError();
                }
            }
        });
    }

    private void _processFileMessage(final MessageItem message)
    {
        try
        {
            ResourceModel resource = null;
            String url = WebApiUrl.getUploadResourceUrl();
            // Each retry repeats the upload, because the head is sent again from the start.
            HttpResult httpResult = NetworkHelper.apiPostImage(url, null, message.filePath, 2048, 2048);
            if (httpResult != null && httpResult.isSuccess())
            {
                resource = JsonHelper.deSerialize(ResourceModel.class, (String)httpResult.data, new ResourceModel());
            }

            if (resource == null || message.messageInfo == null)
            {
                _processSendError();
                return;
            }

            // The uploaded resource id goes into messageInfo, and data is re-serialized so the
            // created message refers to the upload.
            message.messageInfo.resource = resource.resourceId;
            message.data = JsonHelper.serialize(message.messageInfo);
            _processMessage(message);
        }
        catch(Throwable e)
        {
            _processSendError();
        }
    }

    private void _processInviteMessage(final MessageItem message)
    {
        InboxApp.addThreadMember(_threadId, message.joinIds, new Action1<String>() {
            @Override
            public void call(String s) {
                // A non-empty response string is taken as success.
                if (!StringHelper.isEmpty(s))
                {
                    _processNextItem(message);
                }
                else
                {
                    _processSendError();
                }
            }
        });
    }

    private void _processRenameMessage(final MessageItem message)
    {
        InboxApp.renameThread(_threadId, message.rename, new Action1<String>() {
            @Override
            public void call(String s) {
                if (!StringHelper.isEmpty(s))
                {
                    _processNextItem(message);
                }
                else
                {
                    _processSendError();
                }
            }
        });
    }

    //endregion

    //region PUBLIC

    public void exit()
    {
        // If the chain is idle the exit action fires now; otherwise it fires when the queue
        // drains. The flag also makes every later _syncMessage return early.
        synchronized(_lockObject)
        {
            _isExit = true;
            _exit();
        }
    }

    public void resume()
    {
        // Only clears the flag; it does not restart syncing or sending.
        synchronized(_lockObject)
        {
            _isExit = false;
        }
    }

    public void restart()
    {
        synchronized(_lockObject)
        {
            // Re-sends the head only while a retry is pending; it never starts a new loop.
            if (!_isSending || _timer == null)
            {
                return;
            }
            // Clearing _timer also makes the pending TimerTask's identity check fail, so the head
            // is sent here and not again by the timer.
            _timer.cancel();
            _timer = null;
        }

        _nextSending();
    }

    public void syncLatestMessage()
    {
        // The fetch is moved off the main thread; other threads run it inline.
        if (ThreadHelper.isMainThread())
        {
            ThreadHelper.start(new RunnableBackGround()
            {
                @Override
                public void execute()
                {
                    _syncMessage(true);
                }
            });
        }
        else
        {
            _syncMessage(true);
        }
    }

    public void syncPreviousMessage()
    {
        if (ThreadHelper.isMainThread())
        {
            ThreadHelper.start(new RunnableBackGround()
            {
                @Override
                public void execute()
                {
                    _syncMessage(false);
                }
            });
        }
        else
        {
            _syncMessage(false);
        }
    }

    public int getThreadId()
    {
        return _threadId;
    }

    public void addMessage(MessageItem message)
    {
        // Adds to the visible list without queueing a send; it is ignored while no history exists.
        synchronized (_lockObject)
        {
            if(_history != null)
            {
                this._history.addItem(message);
                _source.onNext(_history.getItems());
            }
        }
    }

    public void sendMessage(MessageItem message)
    {
        if (message == null) return;

        boolean sendUi = false;
        synchronized(_lockObject)
        {
            // The item is queued even with no history, but no send starts then.
            _sendingItems.add(message);
            if (_history != null)
            {
                sendUi = true;
                _history.addItem(message);
                _source.onNext(_history.getItems());
            }
        }

        if (sendUi)
        {
            _startSending();
        }
    }

    public MessageHistory getHistory()
    {
        // Read without the lock.
        return _history;
    }

    //endregion

    //region OBSERVABLE

    public Observable<ImmutableSet<MessageItem>> obsMessages()
    {
        // flatMap over _onReady holds back _source until the history is ready.
        return _onReady.flatMap(new Func1<Void, Observable<ImmutableSet<MessageItem>>>()
        {
            @Override
            public Observable<ImmutableSet<MessageItem>> call(Void aVoid)
            {
                return _source.asObservable();
            }
        });
    }

    //endregion

    //region OVERRIDE

    @Override
    public int hashCode()
    {
        // Identity is the thread id alone, so two contexts for the same thread are equal and share
        // one slot in hash-based collections.
        return _threadId;
    }

    @Override
    public boolean equals(Object o)
    {
        MessageContext other = o instanceof MessageContext ?(MessageContext) o : null;
        return other != null && _threadId == other.getThreadId();
    }

    //endregion
}
