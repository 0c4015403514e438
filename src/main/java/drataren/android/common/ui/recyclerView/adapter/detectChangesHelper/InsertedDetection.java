/*
 * Merges a set of new items into an already sorted list and records one insertion notice per
 * contiguous run. execute sorts the changed items with the shared comparator and walks both lists.
 * Each run of new items is inserted before the first old item it does not exceed. The notices are
 * returned as deferred actions for the notifier.
 */
package drataren.android.common.ui.recyclerView.adapter.detectChangesHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drataren.android.utils.structure.ChangedSet;

import rx.functions.Action0;

class InsertedDetection extends Detection {

    public InsertedDetection(Comparator comparator, DataNotifier notifier) {
        super(comparator, notifier);
    }

    @Override
    protected Collection<Action0> execute(final List oldCollection, ChangedSet changedSet) {
        List newCollection = new ArrayList(changedSet);
        Collections.sort(newCollection, comparator);

        ArrayList<Action0> actions = new ArrayList<>();
        int startNew           = -1;
        int oldIndex           = 0;
        int newIndex           = 0;

        // Trace with old [10,20,30] and new [5,15,25,35]: runs of size 1 go in at 0, 2 and 4, then
        // at 6 after the loop, and old ends as [5,10,15,20,25,30,35].
        while (newIndex < newCollection.size() && oldIndex < oldCollection.size()) {
            Object o1 = newCollection.get(newIndex);
            Object o2 = oldCollection.get(oldIndex);

            if (comparator.compare(o1, o2) > 0) {
                int countNew = startNew < 0 ? 0 : _onInsertRange(oldCollection, actions, oldIndex, newCollection, startNew, newIndex);
                // Skips past the inserted run plus the old item that was just passed.
                oldIndex += countNew + 1;
                startNew = -1;
            } else {
                // A new item that compares equal to the old one goes before it.
                if (startNew < 0) {
                    startNew = newIndex;
                }

                newIndex++;
            }
        }

        if (startNew >= 0) {
            _onInsertRange(oldCollection, actions, oldIndex, newCollection, startNew, newIndex);
        }

        if (newIndex < newCollection.size()) {
            _onInsertRange(oldCollection, actions, oldIndex, newCollection, newIndex, newCollection.size());
        }

        return actions;
    }

    private int _onInsertRange(List oldCollection, Collection<Action0> actions, final int oldIndex, List newCollection, int startNew, int endNew) {
        int countNew = endNew - startNew;
        if (countNew > 0) {
            // The list changes at once, so later indices already count earlier runs; the returned
            // actions must run in order.
            oldCollection.addAll(oldIndex, newCollection.subList(startNew, endNew));

            actions.add(new Action0() {
                @Override
                public void call() {
                    notifier.notifyItemRangeInserted(oldIndex, countNew);
                }
            });
        }

        return countNew;
    }
}
