/*
 * Queues actions for one store and runs them in dependency order. dispatch wraps an action, runs
 * the rules over it and the queue, and queues it unless a rule unsubscribed it. It then starts a
 * drain, on a background thread when called from the main thread. Each pass starts every queued
 * item that has no previousIds and is not already running. When an item ends and has hasNextIds,
 * items whose previousIds become empty start. The shared sets are guarded by lock, and isExecuting
 * keeps to one drain loop at a time.
 */
package drataren.android.redux.actions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.StoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.thread.RunnableBackGround;
import drataren.android.utils.thread.ThreadHelper;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class Dispatcher<S>
{
    /**
     * A single shared marker; AsyncActionBase compares it by identity, and equals on Exception
     * here is the same identity check.
     */
    public static final Exception PAUSE_EXCEPTION = new Exception();
    /**
     * ArrayList that stamps the current time on each mutating call, so hasChanged can tell whether
     * the queue moved since a given moment.
     */
    private class ActionList extends ArrayList<ExecutingAction>
    {
        /**
         * Starts at the epoch, so until the first change hasChange is false for any non-null date
         * from the epoch on.
         */
        private final Date _lastChanged = new Date(0);

        @Override
        public boolean add(ExecutingAction object)
        {
            return super.add(object) && _markChanged();
        }

        @Override
        public void add(int index, ExecutingAction object)
        {
            _markChanged();
            super.add(index, object);
        }

        @Override
        public boolean addAll(Collection<? extends ExecutingAction> collection)
        {
            return super.addAll(collection) && _markChanged();
        }

        @Override
        public boolean removeAll(Collection<?> collection)
        {
            // Short-circuit: the time is stamped only when the call reports a change.
            return super.removeAll(collection) && _markChanged();
        }

        @Override
        public boolean remove(Object object)
        {
            return super.remove(object) && _markChanged();
        }

        @Override
        protected void removeRange(int start, int end)
        {
            _markChanged();
            super.removeRange(start, end);
        }

        private boolean _markChanged()
        {
            _lastChanged.setTime(System.currentTimeMillis());
            // Always true so it can be chained with && after the super call.
            return true;
        }

        public boolean hasChange(Date date)
        {
            // Null counts as changed; a change in the same millisecond as date is not reported,
            // since after is strict.
            return date == null || _lastChanged.after(date);
        }
    }

    protected final Object lock = new Object();
    protected final StoreBase<S> store;
    protected final ActionList allItems = new ActionList();
    /**
     * Started and unfinished items, paused ones included; a false from add is how a drain skips
     * them.
     */
    protected HashSet<ExecutingAction> executingItems = new HashSet<>();
    /**
     * Paused items. They keep their place in executingItems, so only resume starts them again.
     */
    protected final HashSet<ExecutingAction> pausedItems = new HashSet<>();
    protected Rule[] rules;
    /**
     * isExecuting is true while a drain loop runs; isStopping asks that loop to end at its next
     * pass.
     */
    protected boolean isExecuting;
    protected boolean isStopping;

    public Dispatcher(StoreBase<S> store)
    {
        super();

        this.store = store;
    }

    public Subscription dispatch(ActionBase<S> m)
    {
        final ExecutingAction item = new ExecutingAction(m);
        // From any other thread, dispatch and possibly a drain run on the caller before returning.
        if(ThreadHelper.isMainThread())
        {
            ThreadHelper.start(new RunnableBackGround()
            {
                @Override
                public void execute()
                {
                    executeDispatch(item);
                }
            });
        }
        else
            executeDispatch(item);

        return item.subscription;
    }

    public void resume()
    {
        synchronized (lock)
        {
            // Paused items leave the running set so the next drain treats them as startable; they
            // never left allItems.
            executingItems.removeAll(pausedItems);
            pausedItems.clear();
        }
        if(ThreadHelper.isMainThread())
        {
            ThreadHelper.start(new RunnableBackGround()
            {
                @Override
                public void execute()
                {
                    executeResume();
                }
            });
        }
        else
            executeResume();
    }

    public void resume(final Collection<ExecutingAction> items)
    {
        if(ThreadHelper.isMainThread())
        {
            ThreadHelper.start(new RunnableBackGround()
            {
                @Override
                public void execute()
                {
                    executeResume(items);
                }
            });
        }
        else
            executeResume(items);
    }

    public void stop()
    {
        // Set without the lock. The next drain pass reads it and ends, and any later resume or
        // dispatch clears it again.
        isStopping = true;
    }

    public void clear()
    {
        synchronized (lock)
        {
            // Only the running set is emptied; queued items stay in allItems.
            if(!executingItems.isEmpty())
                executingItems.clear();
        }
    }

    public Collection<ExecutingAction> getSerializableActions()
    {
        synchronized (lock)
        {
            ArrayList<ExecutingAction> list = new ArrayList<>(allItems.size());
            for(ExecutingAction item : allItems)
            {
                Class<Serializable> s = Serializable.class;
                // Tests the action's runtime class, so subclasses that implement Serializable
                // count too; the list is a copy taken under lock.
                if (s.isAssignableFrom(item.action.getClass()))
                    list.add(item);
            }

            return list;
        }
    }

    public boolean isEmpty()
    {
        return allItems.isEmpty();
    }

    public boolean hasChanged(Date date)
    {
        return allItems.hasChange(date);
    }

    protected void executeDispatch(ExecutingAction item)
    {
        item.generateId();
        processRules(item);
        if(!item.subscription.isUnsubscribed())
        {
            synchronized (lock)
            {
                allItems.add(item);
            }
        }

        executeResume();
    }

    protected void executeResume()
    {
        synchronized (lock)
        {
            isStopping = false;
            // A running drain picks up new items on its next pass, so no second one starts;
            // isStopping is cleared first so that drain does not end.
            if(isExecuting)
                return;

            isExecuting = true;
        }

        executeRecursive();
    }

    protected void executeResume(Collection<ExecutingAction> items)
    {
        if(!CollectionHelper.isEmpty(items))
        {
            synchronized (lock)
            {
                // Items are appended as given; nothing checks whether they are already queued.
                allItems.addAll(items);
            }
        }

        executeResume();
    }

    protected void processRules(ExecutingAction item)
    {
        synchronized (lock)
        {
            if(rules == null)
            {
                // Rules are built once, on first use; a null from createRules is stored as an
                // empty array so it is not called again.
                rules = createRules();
                if(rules == null)
                    rules = new Rule[0];
            }

            if(rules.length <= 0)
                return;

            for(Rule rule : rules)
            {
                // A rule may unsubscribe the item; the remaining rules are skipped and
                // executeDispatch will not queue it.
                if(item.subscription.isUnsubscribed())
                    return;

                rule.execute(item, allItems);
            }
        }
    }

    protected void executeRecursive()
    {
        List<ExecutingAction> items = new ArrayList<>();
        synchronized (lock)
        {
            if (isStopping)
            {
                isExecuting = false;
                return;
            }

            for (ExecutingAction item : allItems)
                if (CollectionHelper.isEmpty(item.previousIds) && executingItems.add(item))
                    items.add(item);

            if (items.size() == 0)
            {
                isExecuting = false;
                return;
            }
        }

        // Items start outside the lock, so callbacks on other threads that need lock are not
        // blocked meanwhile.
        while (items.size() > 0)
            executeItem(items.remove(0));

        // Recurses to find items queued or unblocked meanwhile, and stops when a pass finds none
        // or isStopping is set.
        executeRecursive();
    }

    protected void executeItem(final ExecutingAction item)
    {
        item.execute().subscribe(new Subscriber<Action1>()
        {
            @Override
            public void onCompleted()
            {
                ActionEvent.sendCompletedEvent(item.action);
                executeNextItem(item);
            }

            @Override
            public void onError(Throwable e)
            {
                // A paused item stays in allItems and in the running set, so a later resume starts
                // it again, and a dispatch of another action does not.
                if(PAUSE_EXCEPTION.equals(e))
                {
                    synchronized (lock)
                    {
                        pausedItems.add(item);
                    }
                }
                else
                {
                    ActionEvent.sendErrorEvent(item.action, e);
                    executeNextItem(item);
                }
            }

            @Override
            public void onNext(Action1 action)
            {
                // Each wrapped change reaches the store in emission order.
                store.applyChange(action);
            }
        });
    }

    protected void executeNextItem(ExecutingAction item)
    {
        List<ExecutingAction> items = new ArrayList<>();
        synchronized (lock)
        {
            allItems.remove(item);
            executingItems.remove(item);
            // When hasNextIds is false, no dependents are scanned or started here.
            if(item.hasNextIds)
            {
                for (ExecutingAction i : allItems)
                {
                    if (i.previousIds != null)
                        i.previousIds.remove(item.id);

                    // e.g. B with previousIds {A} starts here when A ends; add fails for items
                    // already running, so none starts twice.
                    if (CollectionHelper.isEmpty(i.previousIds))
                    {
                        if (executingItems.add(i))
                            items.add(i);
                    }
                }
            }
        }

        while (items.size() > 0)
            executeItem(items.remove(0));
    }

    protected Rule[] createRules()
    {
        // Default is no rules, so processRules returns early.
        return new Rule[0];
    }
}
