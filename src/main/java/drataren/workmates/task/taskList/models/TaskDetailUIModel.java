/*
 * Builds the detail view of one task. The employee ids on the task are resolved into People
 * through PeopleHelper and peopleMap, and the due and hidden flags are computed with TaskHelper,
 * all once in the constructor. These fields are snapshots: changing task or peopleMap later does
 * not refresh them. The constructor leaves approvers null; it is filled only when updateApprovers
 * is called.
 */
package drataren.workmates.task.taskList.models;

import java.util.List;
import java.util.Map;

import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.task.business.TaskHelper;

/**
 * A task's detail screen: the task, its status text, its due flags and the people it names.
 * isLoaded is true when the task came from the detail store rather than a list.
 */
public class TaskDetailUIModel {
    public Task task;
    public String taskStatusDescription;
    public boolean isLoaded;
    public Map<String, People> peopleMap;
    public People relatedPeople;
    public People createdPeople;
    public People updatedPeople;
    public List<People> assignedPeoples;
    public People givenPeople;
    public People receivePeople;
    public Map<String, List<People>> approvers;
    public boolean isDueSoon;
    public boolean isPastDue;
    public boolean isHidden;

    public TaskDetailUIModel(Task task, String taskStatusDescription, boolean isLoaded, Map<String, People> peopleMap) {
        this.task = task;
        this.taskStatusDescription = taskStatusDescription;
        this.isLoaded = isLoaded;
        this.peopleMap = peopleMap;
        // task must not be null, because every lookup from here on dereferences it.
        relatedPeople = PeopleHelper.getPeople(peopleMap, task.relatedEmployeeId);
        createdPeople = PeopleHelper.getPeople(peopleMap, task.createdByEmployeeId);
        updatedPeople = PeopleHelper.getPeople(peopleMap, task.updatedByEmployeeId);
        // assignedPeoples stays null, not an empty list, when the task has no assignee list.
        if (task.assignees != null) assignedPeoples = PeopleHelper.getPeople(peopleMap, task.assignees);
        // givenPeople and receivePeople are filled only for tasks that carry kudos details;
        // otherwise both stay null.
        if (task.kudosDetails != null) {
            givenPeople = PeopleHelper.getPeople(peopleMap, task.kudosDetails.giverId);
            receivePeople = PeopleHelper.getPeople(peopleMap, task.kudosDetails.receiverId);
        }
        isDueSoon = TaskHelper.isDueSoon(task);
        isPastDue = TaskHelper.isPastDue(task);
        isHidden = TaskHelper.isHidden(task);
    }

    /**
     * Takes its own peopleMap, which may differ from the one given to the constructor. approvers
     * becomes null when the task has no approval steps, and steps without assignees get no entry.
     */
    public void updateApprovers(Map<String, People> peopleMap) {
        approvers = RequestDetailUIModel.buildApprovers(task, peopleMap);
    }
}
