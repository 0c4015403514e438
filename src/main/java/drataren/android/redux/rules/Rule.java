package drataren.android.redux.rules;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.actions.ExecutingAction;

/**
 * Runs when an action is dispatched, before it joins the dispatcher's items. A rule may cancel
 * the new item or earlier ones, or make the new item wait for earlier ones.
 */
public abstract class Rule {
    public abstract void execute(ExecutingAction item, Collection<ExecutingAction> items);

    protected static boolean isMatched(Class<?>[] classes, ExecutingAction item) {
        for (Class<?> clazz : classes)
            if (clazz.isInstance(item.action))
                return true;
        return false;
    }

    /**
     * Cancels every earlier item of the classes and takes it out of the dispatcher's items, so
     * nothing waits for it any more.
     */
    protected static void cancelAll(Class<?>[] classes, Collection<ExecutingAction> items) {
        for (ExecutingAction old : new ArrayList<>(items)) {
            if (!isMatched(classes, old))
                continue;
            old.subscription.unsubscribe();
            items.remove(old);
            for (ExecutingAction other : items)
                if (other.previousIds != null)
                    other.previousIds.remove(old.id);
        }
    }
}
