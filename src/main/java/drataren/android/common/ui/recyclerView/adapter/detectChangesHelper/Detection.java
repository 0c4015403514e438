package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import drataren.android.utils.structure.ChangedSet;

import rx.functions.Action0;

/**
 * Applies one set of changes to a sorted list and returns the notifications to run afterwards.
 */
abstract class Detection {
    protected final Comparator comparator;
    protected final DataNotifier notifier;

    protected Detection(Comparator comparator, DataNotifier notifier) {
        this.comparator = comparator;
        this.notifier = notifier;
    }

    protected abstract Collection<Action0> execute(List oldCollection, ChangedSet changedSet);
}
