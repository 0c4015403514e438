/*
 * Wraps one Notification for list display and attaches the People it names. updateReference looks
 * up the employee, post owner, related employee, task people and related employee list in a map of
 * all people. It reports false when any id that is set cannot be found. Equality and hash code
 * come only from the wrapped notification, so two wrappers of the same notification are equal
 * whatever people they hold.
 */
package drataren.workmates.social.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class NotificationUIModel extends DetectableChangeEntity {
    public final Notification notification;
    public People people, postOwner, relatedTo;
    public People submittedBy, actionTaker, taskRelatedTo;
    public List<People> relatedEmployees;

    public NotificationUIModel(Notification notification) {
        this.notification = notification;
    }

    @Override
    public int hashCode() {
        return notification.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        NotificationUIModel temp = obj instanceof NotificationUIModel ? (NotificationUIModel) obj : null;
        return temp != null && notification.equals(temp.notification);
    }

    /**
     * people and postOwner are always looked up, but a missing post owner never makes the result
     * false. Each later step runs only while result is still true, so after the first miss the
     * remaining fields keep their earlier values.
     */
    public boolean updateReference(Map<String, People> allPeoples) {
        boolean result = true;

        people = PeopleHelper.getPeople(allPeoples, notification.employeeId);
        postOwner = PeopleHelper.getPeople(allPeoples, notification.postOwnerId);

        // check if cannot find employeeId
        if (!StringHelper.isEmpty(notification.employeeId) && people == null) {
            result = false;
        }

        //         Update relatedTo
        if (result && !StringHelper.isEmpty(notification.relatedEmployeeId)) {
            relatedTo = PeopleHelper.getPeople(allPeoples, notification.relatedEmployeeId);
            if (relatedTo == null) result = false;
        }

        //normalize task
        if (result && notification.taskDetails != null) {
            // An empty id is not required, so a null lookup for it does not count as a failure.
            boolean hasSubmittedBy = !StringHelper.isEmpty(notification.taskDetails.submitterEmployeeId);
            boolean hasActionTaker = !StringHelper.isEmpty(notification.taskDetails.actionTakerEmployeeId);
            boolean hasRelated = !StringHelper.isEmpty(notification.taskDetails.relatedToEmployeeId);

            submittedBy = PeopleHelper.getPeople(allPeoples, notification.taskDetails.submitterEmployeeId);
            actionTaker = PeopleHelper.getPeople(allPeoples, notification.taskDetails.actionTakerEmployeeId);
            taskRelatedTo = PeopleHelper.getPeople(allPeoples, notification.taskDetails.relatedToEmployeeId);

            if ((hasSubmittedBy && submittedBy == null)
                    || (hasActionTaker && actionTaker == null)
                    || (hasRelated && taskRelatedTo == null)) {
                result = false;
            }
        }

        //normalize relatedEmployees
        if (result && !CollectionHelper.isEmpty(notification.relatedEmployeeIds)) {
            // A new list is built on each call. Returns false at the first unknown id and leaves
            // the list partly filled. Example: ids [a, b] with b unknown gives a list holding a's
            // person and returns false.
            relatedEmployees = new ArrayList<>();
            for (String id : notification.relatedEmployeeIds) {
                People emp = PeopleHelper.getPeople(allPeoples, id);
                if (emp == null) {
                    return false;
                } else {
                    relatedEmployees.add(emp);
                }
            }
        }
        return result;
    }
}
