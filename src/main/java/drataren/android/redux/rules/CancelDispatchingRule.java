package drataren.android.redux.rules;

import java.util.Collection;

import drataren.android.redux.actions.ExecutingAction;

/**
 * A new action of the class is dropped while another one of the class is still pending or
 * running.
 */
public class CancelDispatchingRule extends Rule {
    private final Class<?>[] _classes;

    public CancelDispatchingRule(Class<?>... classes) {
        _classes = classes;
    }

    @Override
    public void execute(ExecutingAction item, Collection<ExecutingAction> items) {
        if (!isMatched(_classes, item))
            return;
        for (ExecutingAction old : items) {
            if (old.action.getClass() == item.action.getClass()) {
                item.subscription.unsubscribe();
                return;
            }
        }
    }
}
