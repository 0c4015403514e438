package drataren.workmates.task.taskList.store;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The applications the signed-in user has tasks from, offered as task list filters.
 */
public class TaskApplicationStore extends MemoryStore<TaskApplicationStore.State> {
    private final BehaviorSubject<List<ApplicationType>> _appSource = BehaviorSubject.create();
    public final Observable<List<ApplicationType>> appSource = _appSource.asObservable();

    public TaskApplicationStore() {
        state = new State();
    }

    public class State {
        /**
         * A null list is ignored; unknown application names arrive as null and are dropped.
         */
        public void updateApplications(List<ApplicationType> apps) {
            if (apps == null) return;
            List<ApplicationType> result = new ArrayList<>();
            for (ApplicationType app : apps) {
                if (app != null && !result.contains(app)) result.add(app);
            }
            _appSource.onNext(result);
        }
    }
}
