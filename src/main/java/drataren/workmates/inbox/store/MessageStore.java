/*
 * Store for per-thread message histories and live message contexts. Histories are read from disk
 * on demand into an LRU cache of three entries keyed by thread id. State.saveHistory writes a
 * context's history back to a file named from the class name and thread id. Live contexts sit in
 * an immutable set that is replaced on each change; adding one pushes it to obsMessageChanged, and
 * the BehaviorSubject replays the latest context to new subscribers. onSave returns null and
 * hasChanged returns false, so histories reach disk only through saveHistory.
 */
package drataren.workmates.inbox.store;

import android.util.LruCache;

import java.util.Date;

import drataren.android.redux.Config;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.storage.file.FileHelper;
import drataren.android.storage.file.executor.DeserializeReadExecutor;
import drataren.android.storage.file.executor.SerializeWriteExecutor;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.inbox.business.MessageContext;
import drataren.workmates.inbox.business.MessageHistory;
import drataren.workmates.inbox.model.MessageItem;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class MessageStore extends FileStoreBase<MessageStore.State> {
    private LruCache<Integer, MessageHistory> _cache;
    private BehaviorSubject<MessageContext> _messageChangedSource;

    public final Observable<MessageContext> obsMessageChanged;

    public MessageStore() {
        // Holds at most three thread histories; loading a fourth evicts the least recently used
        // one.
        this._cache = new LruCache<>(3);

        this._messageChangedSource = BehaviorSubject.create();
        this.obsMessageChanged = this._messageChangedSource.asObservable();
    }

    @Override
    protected void onInitState(Object oldState, Action0 onInit) {
        // Each init starts with an empty context set and ignores oldState.
        this.state = new State();
        onInit.call();
    }

    private String getFileDirectory(int threadId) {
        // Example: thread 42 maps to "MessageStore_42"; a subclass would put its own simple name
        // in front.
        return String.format("%s_%s", this.getClass().getSimpleName(), String.valueOf(threadId));
    }

    @Override
    protected Object onSave() {
        return null;
    }

    @Override
    protected boolean hasChanged(Date updatedTime) {
        return false;
    }


    /**
     * Returns the cached history, otherwise loads it from disk. Any load failure is printed and
     * replaced by a fresh empty MessageHistory, which is cached as well, so the result is never
     * null.
     */
    public MessageHistory loadHistory(int threadId) {
        MessageHistory history = this._cache.get(threadId);
        if (history == null) {
            try {
                history = FileHelper.load(Config.diskStorageDirectory,
                        this.getFileDirectory(threadId),
                        new DeserializeReadExecutor<MessageHistory>());
            } catch (Throwable ex) {
                ex.printStackTrace();
            } finally {
                // The finally block runs after both success and failure, so a non-null history is
                // always cached.
                if (history == null) history = new MessageHistory(threadId);

                this._cache.put(threadId, history);
            }
        }

        return history;
    }

    public MessageContext getMessageContext(int threadId) {
        return this.state.getContextByThreadId(threadId);
    }

    public class State {
        protected ImmutableSet<MessageContext> contexts;

        public State() {
            this.contexts = new ImmutableSet<>(new MessageContext[0]);
        }

        /**
         * A null context is ignored, and errors while writing are printed and swallowed.
         */
        public void saveHistory(MessageContext context) {
            if (context != null) {
                try {
                    FileHelper.save(Config.diskStorageDirectory,
                            getFileDirectory(context.getThreadId()),
                            context.getHistory(),
                            new SerializeWriteExecutor(),
                            null);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }

        public void addMessageContext(MessageContext context) {
            if (context != null) {
                // The returned set replaces the field before subscribers are notified, so a lookup
                // by getContextByThreadId from a subscriber already finds the new context.
                this.contexts = this.contexts.addOrUpdate(context);
                _messageChangedSource.onNext(context);
            }

        }

        public void removeMessageContext(MessageContext context) {
            // Removal emits nothing on obsMessageChanged.
            if (context != null)
                this.contexts = this.contexts.remove(context);
        }

        /**
         * Linear scan that returns the first context with this thread id, or null.
         */
        public MessageContext getContextByThreadId(int id) {
            for (MessageContext context : this.contexts)
                if (id == context.getThreadId()) return context;

            return null;
        }

        /**
         * Does nothing for a null message or for a thread with no registered context; the change
         * is not emitted on obsMessageChanged.
         */
        public void updateMessage(int threadId, MessageItem message) {
            if (message == null) return;

            MessageContext context = getContextByThreadId(threadId);
            if (context == null) return;

            context.addMessage(message);
        }

        public ImmutableSet<MessageContext> getAllContext() {
            return this.contexts;
        }
    }
}
