package drataren.workmates.task.taskList.models;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;

/**
 * A kudos or time-off request with the people it names, looked up in peopleMap. approvers maps
 * each approval step id to the people who can act on it.
 */
public class RequestDetailUIModel {
    public Task task;
    public Map<String, People> peopleMap;
    public People relatedPeople;
    public People givenPeople;
    public People receivePeople;
    public Map<String, List<People>> approvers;
    public String badgeName;

    public RequestDetailUIModel(Task task, Map<String, People> peopleMap) {
        this.task = task;
        this.peopleMap = peopleMap;
        if (task == null) return;
        relatedPeople = PeopleHelper.getPeople(peopleMap, task.relatedEmployeeId);
        if (task.kudosDetails != null) {
            givenPeople = PeopleHelper.getPeople(peopleMap, task.kudosDetails.giverId);
            receivePeople = PeopleHelper.getPeople(peopleMap, task.kudosDetails.receiverId);
        }
        approvers = buildApprovers(task, peopleMap);
    }

    /**
     * Null when the task has no approval steps.
     */
    static Map<String, List<People>> buildApprovers(Task task, Map<String, People> peopleMap) {
        if (task == null || task.approvalSteps == null) return null;
        Map<String, List<People>> result = new HashMap<>();
        for (ApprovalStep step : task.approvalSteps) {
            if (step.assignees != null) result.put(step.stepId, PeopleHelper.getPeople(peopleMap, step.assignees));
        }
        return result;
    }
}
