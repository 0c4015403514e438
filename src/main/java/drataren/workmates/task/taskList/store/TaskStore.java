/*
 * Keeps task lists per status, a filtered search list, task details, time-off details, mandatory
 * tasks and a status map, and publishes each change through Rx subjects. The nested State's update
 * methods change the shared Model and then push the new value to the matching subject, so
 * subscribers read only the public observables. onInitState rebuilds the Model from the array that
 * onSave writes, so the two must use the same slot order. State methods can only run after
 * onInitState, since state is assigned there. Dispatching rules govern overlapping sync and upload
 * actions, and network recovery resumes the dispatcher.
 */
package drataren.workmates.task.taskList.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import drataren.android.redux.actions.ReadyState;
import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.store.NetworkStore;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.action.UploadDocumentAction;
import drataren.workmates.task.taskDetail.models.DocumentResult;
import drataren.workmates.task.taskDetail.models.TaskCookieResult;
import drataren.workmates.task.taskList.action.SyncMandatoryTaskAction;
import drataren.workmates.task.taskList.action.SyncTaskDetailAction;
import drataren.workmates.task.taskList.action.SyncTaskListAction;
import drataren.workmates.task.taskList.action.SyncTaskStatusAction;
import drataren.workmates.task.taskList.models.SearchCache;
import drataren.workmates.task.taskList.models.SyncTaskListParam;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskData;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.models.TaskResult;
import drataren.workmates.task.taskList.models.TaskState;
import drataren.workmates.task.taskList.models.constants.TaskStatus;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class TaskStore extends FileStoreBase<TaskStore.State> implements NetworkStore
{
    /**
     * Mutable data shared by every State method. mainCache is keyed by task status string, each
     * key mapping to that status's list. searchCache holds one filtered list tagged with the
     * status it was loaded for.
     */
    public class Model
    {
        protected Map<String, TaskData> mainCache = new HashMap<>();
        protected ImmutableSet<Task> taskDetails = new ImmutableSet<>();
        protected ImmutableSet<Task> timeOffDetails = new ImmutableSet<>();
        /**
         * Stays null, unlike the other sets, until updateMandatoryTask runs. onSave does not write
         * it, so it is null again after a restore.
         */
        protected ImmutableSet<Task> mandatoryTasks = null;
        /**
         * Also left out of onSave, so a restored store starts with an empty search cache.
         */
        protected SearchCache searchCache = new SearchCache();
        protected Map<String, String> statusMap = new HashMap<>();

        /**
         * Lazily creates and stores an empty TaskData for an unseen status, so callers never
         * receive null. A null status is stored like any other HashMap key.
         */
        public TaskData getTaskData(String status)
        {
            if (mainCache.get(status) == null)
            {
                mainCache.put(status, new TaskData());
            }
            return mainCache.get(status);
        }

        public ImmutableSet<Task> getSearchCacheTask()
        {
            return searchCache.getTasks();
        }

        /**
         * Unlike getTaskData, this never inserts into mainCache. An unknown status yields a fresh
         * empty set.
         */
        public ImmutableSet<Task> getMainCacheTask(String status)
        {
            TaskData taskData = mainCache.get(status);
            return taskData == null ? new ImmutableSet<Task>() : taskData.getTasks();
        }
    }

    public class State extends ReadyState<Model>
    {
        public State(Model model)
        {
            super(model);
        }

        /**
         * Merges one page or change batch into either the search cache or one status list, then
         * writes it back with the result's lastUpdatedOn. The order is: optional reset, deletions
         * by id, filtered updates, additions, then page items. Example: current {A,B}, deleted
         * [B's id], added [C], items [D] gives {A,C,D}.
         */
        private void _load(TaskResult<Task> result, boolean isSearh, String taskStatus)
        {
            TaskStatus status = TaskHelper.getTaskStatus(taskStatus);
            Model model = this.model;
            // In search mode the search cache is read whatever status it was last filled for.
            ImmutableSet<Task> currentTasks = isSearh ? model.searchCache.getTasks() : model.getTaskData(taskStatus).getTasks();

            // A reset only discards the starting set. The changes and items below are still
            // applied to the empty set.
            if (result.shouldReset)
            {
                currentTasks = new ImmutableSet<>();
            }

            if (result.changes != null && (!CollectionHelper.isEmpty(result.changes.added)
                    || !CollectionHelper.isEmpty(result.changes.updated) || !CollectionHelper.isEmpty(result.changes.deleted)))
            {
                Collection<Task> tasks;

                // deleted holds task ids, so each task's getId is tested and the survivors are
                // copied into a new set.
                if (!CollectionHelper.isEmpty(result.changes.deleted))
                {
                    tasks = new ArrayList<>();
                    for (Task task : currentTasks)
                    {
                        if (!result.changes.deleted.contains(task.getId()))
                        {
                            tasks.add(task);
                        }
                    }
                    currentTasks = new ImmutableSet<>(tasks);
                }

                // An updated task is kept only if it still has this list's status. When the page
                // has items, it must also sort before the page's last item, so the list gains no
                // entries beyond the loaded range. A null or empty items list skips the ordering
                // check.
                if (!CollectionHelper.isEmpty(result.changes.updated))
                {
                    Task lastItem = result.items != null && result.items.size() > 0 ? result.items.get(result.items.size() - 1) : null;
                    List<Task> items = new ArrayList<>();
                    for (Task item : result.changes.updated)
                    {
                        if (StringHelper.equals(item.status, taskStatus) &&
                                (lastItem == null || TaskHelper.sortTask(item, lastItem, status) < 0))
                        {
                            items.add(item);
                        }
                    }
                    currentTasks = currentTasks.addOrUpdate(items);
                }

                currentTasks = currentTasks.addOrUpdate(result.changes.added);
            }

            // Page items are merged after all change handling.
            currentTasks = currentTasks.addOrUpdate(result.items);

            if (isSearh)
            {
                model.searchCache.resetData(currentTasks, result.lastUpdatedOn, taskStatus);
            }
            else
            {
                model.getTaskData(taskStatus).resetData(currentTasks, result.lastUpdatedOn);
            }
        }

        /**
         * Applies one sync result according to its load type. After the switch, a TaskState built
         * from the model and the request's filter values is published whichever branch ran.
         */
        public void updateTaskState(TaskResult<Task> result, SyncTaskListParam syncTaskParam)
        {
            TaskState taskState = new TaskState();
            // Search mode comes from the request's filter, not the result, so filterValue must be
            // non-null.
            boolean isSearch = syncTaskParam.filterValue.isFilter();

            switch (syncTaskParam.loadType)
            {
                case Latest:
                    // For a filtered Latest sync only one cache keeps its data. If compareDate
                    // ranks the status list's date before the search date just stored, the status
                    // list is cleared. Otherwise the status list takes the new date and the search
                    // cache is cleared.
                    if (isSearch)
                    {
                        model.searchCache.lastSyncDate = result.lastUpdatedOn;
                        if (DateTimeHelper.compareDate(model.getTaskData(syncTaskParam.filterValue.taskStatus).lastSyncDate, model.searchCache.lastSyncDate) < 0)
                        {
                            model.getTaskData(syncTaskParam.filterValue.taskStatus).resetData(new ImmutableSet<Task>(), null);
                        }
                        else
                        {
                            model.getTaskData(syncTaskParam.filterValue.taskStatus).lastSyncDate = result.lastUpdatedOn;
                            model.searchCache.resetData(new ImmutableSet<Task>(), null, syncTaskParam.filterValue.taskStatus);
                        }
                    }
                    // Without shouldReset, a Latest result changes only dates and clears above.
                    // With it, the items replace the target cache outright instead of being merged
                    // as in _load.
                    if (result.shouldReset)
                    {
                        if (isSearch)
                        {
                            model.searchCache.resetData(new ImmutableSet<>(result.items), result.lastUpdatedOn, syncTaskParam.filterValue.taskStatus);
                        }
                        else
                        {
                            model.getTaskData(syncTaskParam.filterValue.taskStatus).resetData(new ImmutableSet<>(result.items), result.lastUpdatedOn);
                        }
                    }
                    break;

                case LoadMore:
                case LoadChange:
                    _load(result, isSearch, syncTaskParam.filterValue.taskStatus);
                    break;
            }

            // These are references to the live maps and caches, so later State calls are visible
            // through an already published TaskState.
            taskState.mainCache = model.mainCache;
            taskState.searchCache = model.searchCache;
            taskState.itemsLeft = result.itemsLeft;
            taskState.taskStatus = syncTaskParam.filterValue.taskStatus;
            taskState.searchText = syncTaskParam.filterValue.searchText;
            taskState.isDueSoon = syncTaskParam.filterValue.isDueSoon;
            taskState.isMyTask = syncTaskParam.filterValue.isMyTask;
            taskState.applicationTypes = syncTaskParam.filterValue.appTypes;

            _tasksSource.onNext(taskState);
        }

        /**
         * A null task publishes null to detail subscribers and changes nothing else. Otherwise the
         * task is merged into taskDetails and published. It is then dropped from the search cache
         * and from a status list wherever the cached copy has a different status.
         */
        public void updateTaskDetail(Task task)
        {
            if (task == null)
            {
                _taskDetailsSource.onNext(null);
                return;
            }

            model.taskDetails = model.taskDetails.addOrUpdate(task);

            _taskDetailsSource.onNext(model.taskDetails);

            // Remove the item from the cached lists if its status has changed
            Task searchItem = model.searchCache.getTaskById(task.getId());

            if (searchItem != null && !StringHelper.equals(task.status, searchItem.status))
            {
                model.searchCache.remove(searchItem);
            }

            // The loop stops at the first list holding a stale copy. A task cached under several
            // statuses loses only one entry, chosen by HashMap iteration order, which is
            // unspecified.
            for (Map.Entry<String, TaskData> entry : model.mainCache.entrySet())
            {
                TaskData mainItem = entry.getValue();
                Task item = mainItem != null ? mainItem.getTaskById(task.getId()) : null;
                if (item != null && !StringHelper.equals(task.status, item.status))
                {
                    mainItem.remove(item);
                    break;
                }
            }
        }

        /**
         * The subject feeds a 200 ms sample, so fast updates reach obsUploadProgress at most about
         * five times per second. Late subscribers get no earlier value.
         */
        public void updateProgress(int progress)
        {
            _progressSource.onNext(progress);
        }

        /**
         * Removes the document in place from a Task already held in taskDetails, then publishes a
         * DocumentResult. Nothing is emitted if either id is null, no task matches, or no document
         * has that resourceId.
         */
        public void removeDocument(String itemId, String resourceId)
        {
            if (itemId != null && resourceId != null)
            {
                for (Task i : model.taskDetails)
                {
                    if (itemId.equals(i.getId()))
                    {
                        TaskDocument document = _findDocumentByResourceId(i, resourceId);
                        if (document == null)
                        {
                            return;
                        }

                        i.documents.remove(document);
                        _documentSource.onNext(new DocumentResult(i));
                        break;
                    }
                }
            }
        }

        /**
         * Returns the first document with a matching resourceId. A null task, or a null or empty
         * document list, gives null.
         */
        private TaskDocument _findDocumentByResourceId(Task taskItem, String resourceId)
        {
            if (taskItem != null && taskItem.documents != null && taskItem.documents.size() > 0)
            {
                for (TaskDocument document : taskItem.documents)
                {
                    if (StringHelper.equals(document.resourceId, resourceId))
                    {
                        return document;
                    }
                }
            }

            return null;
        }

        /**
         * Appends the uploaded document to the first detail task with the same id, creating the
         * list if needed. It then emits a result marked complete with the response code. If no
         * task matches, nothing is stored or emitted, and result.taskId must be non-null because
         * equals is called on it.
         */
        public void updateTaskDocument(TaskDocument result)
        {
            if (result == null)
            {
                return;
            }

            for (Task i : model.taskDetails)
            {
                if (result.taskId.equals(i.getId()))
                {
                    if (i.documents == null)
                    {
                        i.documents = new ArrayList<>();
                    }

                    i.documents.add(result);
                    DocumentResult taskResult = new DocumentResult(i);
                    taskResult.responseCode = result.responseCode;
                    taskResult.isUploadComplete = true;
                    _documentSource.onNext(taskResult);
                    break;
                }
            }
        }

        /**
         * Emits only the response code for the matching task. It leaves the task's documents alone
         * and does not mark the upload complete.
         */
        public void updateResponseCode(TaskDocument result)
        {
            if (result == null)
            {
                return;
            }

            for (Task i : model.taskDetails)
            {
                if (result.taskId.equals(i.getId()))
                {
                    DocumentResult taskResult = new DocumentResult(i);
                    taskResult.responseCode = result.responseCode;
                    _documentSource.onNext(taskResult);
                    break;
                }
            }
        }

        public void updateTaskCookie(TaskCookieResult cookie)
        {
            _taskCookieSource.onNext(cookie);
        }

        /**
         * A null map is ignored, so the stored map and the value the subject replays stay as they
         * were. Otherwise the map is stored and emitted in one expression.
         */
        public void updateTaskStatus(Map<String, String> map)
        {
            if (map != null)
            {
                _taskStatusSource.onNext(model.statusMap = map);
            }
        }

        public void updateLoading(boolean isLoading)
        {
            _loadingSource.onNext(isLoading);
        }

        /**
         * Replaces the whole mandatory set rather than merging into it.
         */
        public void updateMandatoryTask(List<Task> tasks)
        {
            model.mandatoryTasks = new ImmutableSet<>(tasks);
            _mandatoryTaskSource.onNext(model.mandatoryTasks);
        }

        /**
         * The task's id is overwritten with taskId before merging, so the set is keyed by the
         * requested id. A null task is ignored without emitting.
         */
        public void updateTimeOffDetail(String taskId, Task task)
        {
            if (task == null)
            {
                return;
            }

            task.setId(taskId);
            model.timeOffDetails = model.timeOffDetails.addOrUpdate(task);
            _timeOffDetailSource.onNext(model.timeOffDetails);
        }
    }

    /**
     * Reads the saved array slot by slot: 0 mainCache, 1 taskDetails, 2 statusMap, 3 pending
     * actions, 4 timeOffDetails. A missing or wrongly typed slot falls back to the Model default,
     * so a null or shorter save still loads.
     */
    @Override
    protected void onInitState(Object savedState, Action0 onInitDone)
    {
        Object[] objects = savedState instanceof Object[] ? (Object[]) savedState : new Object[0];

        Model model = new Model();
        model.mainCache = objects.length > 0 && objects[0] instanceof Map<?,?> ? (Map<String, TaskData>) objects[0] : model.mainCache;
        model.taskDetails = objects.length > 1 && objects[1] instanceof ImmutableSet ? (ImmutableSet<Task>)objects[1] : model.taskDetails;
        model.statusMap = objects.length > 2 && objects[2] instanceof Map<?,?> ? (Map<String, String>)objects[2] : model.statusMap;

        if (objects.length > 3 && objects[3] instanceof List<?>)
        {
            // Saved actions from slot 3 are handed back to the dispatcher.
            dispatcher.resume((Collection) objects[3]);
        }
        model.timeOffDetails = objects.length > 4 && objects[4] instanceof ImmutableSet ? (ImmutableSet<Task>)objects[4] : model.timeOffDetails;

        state = new State(model);

        // onInitDone is called before the emissions below, so subscribers get the restored values
        // afterwards.
        onInitDone.call();

        // Lists, details and status map are replayed to new subscribers by their BehaviorSubjects.
        // Mandatory tasks and time-off details are not emitted here.
        _tasksSource.onNext(new TaskState(model.mainCache, model.searchCache));
        _taskDetailsSource.onNext(model.taskDetails);
        _taskStatusSource.onNext(model.statusMap);
    }

    /**
     * Each action class gets its own dispatching rule. List syncs use a cancel-executing rule and
     * detail syncs a sequence rule. Uploads, status syncs and mandatory-task syncs use
     * cancel-dispatching rules.
     */
    @Override
    protected Rule[] createDispatchingRules()
    {
        return new Rule[]  {
                new CancelExecutingRule(SyncTaskListAction.class),
                new SequenceRule(SyncTaskDetailAction.class),
                new CancelDispatchingRule(UploadDocumentAction.class),
                new CancelDispatchingRule(SyncTaskStatusAction.class),
                new CancelDispatchingRule(SyncMandatoryTaskAction.class)
        };
    }

    /**
     * Slot order must match onInitState's reads. searchCache and mandatoryTasks are not saved.
     */
    @Override
    protected Object onSave()
    {
        return new Object[]  {
                state.model().mainCache,
                state.model().taskDetails,
                state.model().statusMap,
                dispatcher.getSerializableActions(),
                state.model().timeOffDetails
        };
    }

    /**
     * Checks only the status lists in mainCache, stopping at the first changed one. Detail,
     * time-off and search data are ignored, and an empty mainCache returns false.
     */
    @Override
    protected boolean hasChanged(Date changePoint)
    {
        boolean hasChanged = false;
        for (TaskData data : state.model().mainCache.values())
        {
            if (data.getTasks().hasChanged(changePoint))
            {
                hasChanged = true;
                break;
            }
        }

        return hasChanged;
    }

    /**
     * Maps every taskDetails emission to the first task with the given id, or to null when none
     * matches.
     */
    public Observable<Task> getTaskById(String taskId)
    {
        return this.taskDetails.map(new Func1<ImmutableSet<Task>, Task>() {
            @Override
            public Task call(ImmutableSet<Task> taskItems)
            {
                Task retVal = null;
                for (Task taskItem : taskItems)
                {
                    if (StringHelper.equals(taskItem.getId(), taskId))
                    {
                        retVal = taskItem;
                        break;
                    }
                }

                return retVal;
            }
        });
    }

    /**
     * BehaviorSubjects replay their latest value to new subscribers. The progress and document
     * PublishSubjects deliver only later events.
     */
    private BehaviorSubject<TaskState> _tasksSource = BehaviorSubject.create();
    public final Observable<TaskState> tasks = _tasksSource.asObservable();

    private PublishSubject<Integer> _progressSource = PublishSubject.create();
    public Observable<Integer> obsUploadProgress = _progressSource.sample(200, TimeUnit.MILLISECONDS).asObservable();

    private BehaviorSubject<ImmutableSet<Task>> _taskDetailsSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<Task>> taskDetails = _taskDetailsSource.asObservable();

    private PublishSubject<DocumentResult> _documentSource = PublishSubject.create();
    public Observable<DocumentResult> obsDocumentSource = _documentSource.asObservable();

    private BehaviorSubject<TaskCookieResult> _taskCookieSource = BehaviorSubject.create();
    public final Observable<TaskCookieResult> obsTaskCookieSource = _taskCookieSource.asObservable();

    private BehaviorSubject<Map<String, String>> _taskStatusSource = BehaviorSubject.create();
    public final Observable<Map<String, String>> obsTaskStatus = _taskStatusSource.asObservable();

    private BehaviorSubject<Boolean> _loadingSource = BehaviorSubject.create();
    public final Observable<Boolean> obsLoading = _loadingSource.asObservable();

    private BehaviorSubject<ImmutableSet<Task>> _mandatoryTaskSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<Task>> obsMandatoryTask = _mandatoryTaskSource.asObservable();

    private BehaviorSubject<ImmutableSet<Task>> _timeOffDetailSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<Task>> obsTimeOffDetail = _timeOffDetailSource.asObservable();

    /**
     * Calls dispatcher.resume with no argument when the network returns. Going offline does
     * nothing.
     */
    @Override
    public void onNetworkTurnOn()
    {
        dispatcher.resume();
    }

    @Override
    public void onNetworkTurnOff()
    {
    }
}
