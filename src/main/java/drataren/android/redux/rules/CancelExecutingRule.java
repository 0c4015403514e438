package drataren.android.redux.rules;

import java.util.Collection;

import drataren.android.redux.actions.ExecutingAction;

/**
 * A new action of the class cancels the earlier ones of the class, pending or running: only the
 * latest one applies its result.
 */
public class CancelExecutingRule extends Rule {
    private final Class<?>[] _classes;

    public CancelExecutingRule(Class<?>... classes) {
        _classes = classes;
    }

    @Override
    public void execute(ExecutingAction item, Collection<ExecutingAction> items) {
        if (isMatched(_classes, item))
            cancelAll(new Class<?>[]{item.action.getClass()}, items);
    }
}
