package drataren.android.redux.rules;

import java.util.Collection;

import drataren.android.redux.actions.ExecutingAction;

/**
 * SequenceRule(A): a new A waits until the earlier A's are done. SequenceRule(A, B, C): a new B
 * or C waits until the earlier A's are done.
 */
public class SequenceRule extends Rule {
    private final Class<?>[] _previous;
    private final Class<?>[] _next;

    public SequenceRule(Class<?> previous, Class<?>... next) {
        _previous = new Class<?>[]{previous};
        _next = next.length == 0 ? _previous : next;
    }

    @Override
    public void execute(ExecutingAction item, Collection<ExecutingAction> items) {
        if (!isMatched(_next, item))
            return;
        for (ExecutingAction old : items) {
            if (old != item && isMatched(_previous, old)) {
                item.addPreviousId(old.id);
                old.hasNextIds = true;
            }
        }
    }
}
