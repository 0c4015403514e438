/*
 * Builds the observable view models behind the task screens by combining the task, kudos, people
 * and settings stores with RxJava `combineLatest`. Each public method returns a stream that emits
 * again whenever any of its sources emits, but only after every source has emitted at least once.
 * The list stream filters, searches and sorts the cached tasks for the current filter. The detail
 * streams look a task up by id in a detail set and wrap it with people and approver data. The
 * kudos and request streams build on `getTaskById`.
 */
package drataren.workmates.task.taskList.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.ApprovalDetail;
import drataren.workmates.task.taskList.models.ApprovalDetailUIModel;
import drataren.workmates.task.taskList.models.FilterValue;
import drataren.workmates.task.taskList.models.RequestDetailUIModel;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskDetailUIModel;
import drataren.workmates.task.taskList.models.TaskState;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.TaskUIState;
import drataren.workmates.task.taskList.models.constants.TaskStatus;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func3;
import rx.functions.Func4;
import rx.subjects.BehaviorSubject;

public class TaskUISource {
    /**
     * Stores are fetched once when the object is created; several methods return null instead of a
     * stream when a store is missing.
     */
    private final TaskStore _taskStore = StoreFactory.get(TaskStore.class);
    private final KudosStore _kudosStore = StoreFactory.get(KudosStore.class);
    private final TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);

    /**
     * Returns an unsorted list of UI models for one filter; `dataSource` sorts it afterwards.
     * Tasks come from the main cache entry for the filter's status, or an empty set if there is
     * none.
     */
    private List<TaskUIModel> _searchTasks(TaskState state, FilterValue filterValue) {
        List<TaskUIModel> result = new ArrayList<>();

        ImmutableSet<Task> items = null;
        if (state.mainCache != null && state.mainCache.get(filterValue.taskStatus) != null) {
            items = state.mainCache.get(filterValue.taskStatus).getTasks();
        }

        // Falling back to an empty set lets the merge and filter steps below run without null
        // checks.
        if (items == null) items = new ImmutableSet<>(new Task[0]);

        // Search results are merged in only while a filter is active and the search cache was
        // built for the same status. Results cached for another status would otherwise leak into
        // this list.
        String status = state.searchCache != null ? state.searchCache.getTaskStatus() : null;
        if (filterValue.isFilter() && state.searchCache != null && StringHelper.equals(status, filterValue.taskStatus))
            items = items.addOrUpdate(state.searchCache.getTasks());

        List<Task> filter = TaskHelper.filter(
            items.toList(),
            filterValue.isDueSoon,
            filterValue.isMyTask,
            filterValue.appTypes,
            filterValue.isPastDue,
            filterValue.isApproval,
            filterValue.taskStatus
        );

        // The search call is told whether application types were chosen; an empty or null type
        // list counts as no filter.
        boolean hasFilter = filterValue.appTypes != null && filterValue.appTypes.size() > 0;
        List<Task> searchedTasks = TaskHelper.containSearchText(
            filter,
            filterValue.searchText,
            hasFilter);

        for (Task data : searchedTasks)
            result.add(new TaskUIModel(data));

        return result;
    }

    /**
     * Sorts the list in place, so the caller's list is reordered rather than copied; the order
     * depends on the status passed in.
     */
    private void _sortData(List<TaskUIModel> list, final TaskStatus taskStatus) {
        //Sort by rules
        Collections.sort(list, new Comparator<TaskUIModel>() {
            @Override
            public int compare(TaskUIModel lhs, TaskUIModel rhs) {
                return TaskHelper.sortTask(lhs.task, rhs.task, taskStatus);
            }
        });
    }

    /**
     * Adds the kudos badge name to a task's detail. It re-emits when either the task detail or the
     * badge set changes.
     */
    public Observable<RequestDetailUIModel> getTaskKudosById(String id) {
        if (_kudosStore == null) return null;

        return Observable.combineLatest(
                getTaskById(id, true),
            _kudosStore.kudosBadgeSource(),
                new Func2<TaskDetailUIModel, ImmutableSet<KudosBadge>, RequestDetailUIModel>() {
                    @Override
                    public RequestDetailUIModel call(TaskDetailUIModel model, ImmutableSet<KudosBadge> kudosBadges) {
                        // A null detail, meaning the task was not found, passes through as null
                        // rather than an empty model.
                        if (model == null) return null;
                        // The badge name stays an empty string when the task has no kudos details,
                        // the badge set is null or no id matches. The first matching badge wins.
                        String kudoBadgeName = "";
                        if (model.task != null && model.task.kudosDetails != null && kudosBadges != null) {
                            for (KudosBadge badge : kudosBadges)
                            {
                                if (StringHelper.equals(model.task.kudosDetails.badgeId,badge.id)) {
                                    kudoBadgeName = badge.name;
                                    break;
                                }
                            }
                        }
                        RequestDetailUIModel requestDetailUIModel = new RequestDetailUIModel(model.task, model.peopleMap);
                        requestDetailUIModel.receivePeople = model.receivePeople;
                        requestDetailUIModel.givenPeople = model.givenPeople;
                        requestDetailUIModel.approvers = model.approvers;
                        requestDetailUIModel.badgeName = kudoBadgeName;
                        return requestDetailUIModel;
                    }
                }
        );
    }

    /**
     * The extra settings value is not read here. It only holds back the first emission until
     * settings have emitted, and it re-emits the model on each settings change.
     */
    public Observable<RequestDetailUIModel> getTaskRequestById(String id) {
        return Observable.combineLatest(
            getTaskById(id, true),
            SettingStore.instance.obsExtraSetting,
                new Func2<TaskDetailUIModel, ExtraSettingModel, RequestDetailUIModel>() {
                    @Override
                    public RequestDetailUIModel call(TaskDetailUIModel model, ExtraSettingModel extraSettingModel) {
                        if (model == null) return null;
                        RequestDetailUIModel requestDetailUIModel = new RequestDetailUIModel(model.task, model.peopleMap);
                        requestDetailUIModel.relatedPeople = model.relatedPeople;
                        requestDetailUIModel.approvers = model.approvers;
                        return requestDetailUIModel;
                    }
                }
        );
    }

    /**
     * Drives the task list. A new state is computed from scratch whenever the store's task state
     * or the filter subject emits; the subject's latest filter is seen at once because a
     * BehaviorSubject replays it.
     */
    public Observable<TaskUIState> dataSource(BehaviorSubject<FilterValue> subject) {
        return Observable.combineLatest(
            _taskStore.tasks,
            subject,
                new Func2<TaskState, FilterValue, TaskUIState>() {
                    @Override
                    public TaskUIState call(TaskState taskState, FilterValue filter) {
                        TaskUIState state = new TaskUIState();

                        //Bind Data
                        state.taskUIModels = _searchTasks(taskState, filter);

                        //Sort Data
                        _sortData(state.taskUIModels, TaskHelper.getTaskStatus(filter.taskStatus));

                        //Update View
                        state.taskStatus = taskState.taskStatus;
                        // The filter value on the state is rebuilt from the store's own search
                        // text, status, flags and types, not copied from the incoming filter.
                        state.filterValue = new FilterValue(taskState.searchText, taskState.taskStatus, taskState.isDueSoon, taskState.isMyTask, taskState.applicationTypes);
                        state.itemsLeft = taskState.itemsLeft;

                        return state;
                    }
                });
    }

    /**
     * Looks up a time-off request by id in the time-off detail set; it emits null while no entry
     * with that id is present.
     */
    public Observable<RequestDetailUIModel> getTimeOffRequestById(String timeOffId) {
        if(_taskStore == null || _peopleStore == null) return null;

        return Observable.combineLatest(
            _taskStore.obsTimeOffDetail,
            _peopleStore.obsTempPeople,
            SettingStore.instance.obsExtraSetting,
                new Func3<ImmutableSet<Task>, Map<String, People>, ExtraSettingModel, RequestDetailUIModel>() {
                    @Override
                    public RequestDetailUIModel call(ImmutableSet<Task> timeOffs, Map<String, People> peopleMap, ExtraSettingModel extraData) {
                        //get data
                        Task task = null;
                        if(timeOffs != null) {
                            for (Task item : timeOffs) {
                                if(StringHelper.equals(timeOffId, item.getId())) {
                                    task = item;
                                    break;
                                }
                            }
                        }

                        // `RequestDetailUIModel` gets the people map here, but no approvers or
                        // related people, unlike the task request streams.
                        return task != null ? new RequestDetailUIModel(task, peopleMap) : null;
                    }
                }
        );
    }

    /**
     * Builds one approval row per approver of the task, in the order of `approversDetails`. The
     * result is an empty collection, not null, when the task or its approvers are missing.
     */
    public Observable<Collection<ApprovalDetailUIModel>> getApprovalDetail(String taskId) {
        return Observable.combineLatest(_taskStore.taskDetails, _peopleStore.obsTempPeople, new Func2<ImmutableSet<Task>,
            Map<String, People>, Collection<ApprovalDetailUIModel>>() {
            @Override
            public Collection<ApprovalDetailUIModel> call(ImmutableSet<Task> tasks, Map<String, People> peopleMap) {

                Collection<ApprovalDetailUIModel> data = new ArrayList<>();

                //get data
                Task task = null;
                if(tasks != null) {
                    for (Task item : tasks) {
                        if(StringHelper.equals(taskId, item.getId())) {
                            task = item;
                            break;
                        }
                    }
                }
                if (task != null && task.approversDetails != null) {
                    for (ApprovalDetail item : task.approversDetails) {
                        // The person may be absent from the map; the row is still added with
                        // whatever `getPeople` returns.
                        People userInfo = PeopleHelper.getPeople(peopleMap, item.approverId);
                        data.add(new ApprovalDetailUIModel(item, userInfo));
                    }
                }

                return data;
            }
        });
    }

    /**
     * Finds a task for the detail screen. The detail set is searched first and the list state is
     * used as a fallback. `bindExtra` adds approvers resolved against the people map.
     */
    public Observable<TaskDetailUIModel> getTaskById(String taskId, boolean bindExtra) {
        if(_taskStore == null || _peopleStore == null)
            return null;

        // `tasks.first()` takes only the first list state and then completes. `combineLatest`
        // keeps that value, so later list updates do not re-trigger this stream; only detail,
        // status map and people changes do.
        return Observable.combineLatest(
            _taskStore.taskDetails,
            _taskStore.tasks.first(),
            _taskStore.obsTaskStatus,
            _peopleStore.obsTempPeople,
                new Func4<ImmutableSet<Task>, TaskState, Map<String, String>, Map<String, People>, TaskDetailUIModel>() {
                    @Override
                    public TaskDetailUIModel call(ImmutableSet<Task> taskDetails, TaskState taskState, Map<String, String> taskStatusMap, Map<String, People> peopleMap) {
                        //get data
                        Task task = null;
                        // Set to true only when the task came from the detail set. A task found
                        // only through the list state is reported as not from the same source.
                        boolean isSameDataSource = false;
                        if(taskDetails != null) {
                            for (Task item : taskDetails) {
                                if(StringHelper.equals(taskId, item.getId())) {
                                    task = item;
                                    isSameDataSource = true;
                                    break;
                                }
                            }
                        }

                        if (task == null) task = taskState.getTaskById(taskId);

                        if (task != null) {
                            // The status text is resolved through the status map emitted alongside
                            // the task, so a status map update refreshes the description.
                            String taskStatusTxt = TaskHelper.getTaskStatusDescription(task.status, taskStatusMap);
                            TaskDetailUIModel result =  new TaskDetailUIModel(task, taskStatusTxt, isSameDataSource, peopleMap);
                            if(bindExtra) result.updateApprovers(peopleMap);
                            return  result;
                        }

                        return null;
                    }
                }
        );
    }

    /**
     * Like `getApprovalDetail` but for time-off entries, and approvers with no matching person are
     * left out. For example, three approvers with one unknown person yield two rows.
     */
    public Observable<Collection<ApprovalDetailUIModel>> getTimeOffApprovalDetail(String timeOffId) {
        if(_taskStore == null || _peopleStore == null) return null;

        return Observable.combineLatest(
                _taskStore.obsTimeOffDetail,
                _peopleStore.obsTempPeople,
                new Func2<ImmutableSet<Task>, Map<String, People>, Collection<ApprovalDetailUIModel>>() {
                    @Override
                    public Collection<ApprovalDetailUIModel> call(ImmutableSet<Task> timeOffs, Map<String, People> peopleMap) {

                        Collection<ApprovalDetailUIModel> data = new ArrayList<>();

                        //get data
                        Task timeOff = null;
                        if(timeOffs != null) {
                            for (Task item : timeOffs) {
                                if (StringHelper.equals(timeOffId, item.getId())) {
                                    timeOff = item;
                                    break;
                                }
                            }
                        }

                        if (timeOff != null && timeOff.approversDetails != null) {
                            for (ApprovalDetail item : timeOff.approversDetails) {
                                People userInfo = PeopleHelper.getPeople(peopleMap, item.approverId);
                                if(userInfo == null) continue;
                                data.add(new ApprovalDetailUIModel(item, userInfo));
                            }
                        }

                        return data;
                    }
                }
        );
    }

}
