/*
 * Holds the latest task widget counts in memory. State.updateTaskWidget pushes each new model into
 * the subject that taskWidgetSource exposes.
 */
package drataren.workmates.dashboard.store;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.dashboard.models.TaskWidgetModel;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Keeps the latest task widget counts; taskWidgetSource emits them and every later update.
 */
public class TaskWidgetStore extends MemoryStore<TaskWidgetStore.State> {
    /**
     * A BehaviorSubject replays its last model to each new subscriber; before the first update it
     * emits nothing.
     */
    private final BehaviorSubject<TaskWidgetModel> _taskWidgetSource = BehaviorSubject.create();

    public TaskWidgetStore() {
        state = new State();
    }

    public Observable<TaskWidgetModel> taskWidgetSource() {
        // asObservable hides onNext, so only State can push new counts.
        return _taskWidgetSource.asObservable();
    }

    public class State {

        public void updateTaskWidget(TaskWidgetModel model) {
            _taskWidgetSource.onNext(model);
        }
    }
}
