/*
 * Display wrapper for a thread that flags it as a survey when any member is a bot user, and that
 * builds the last-message preview text. Sender names are resolved against the employee list, and
 * the logged-in user is shown as "You". Equality and hash delegate to the wrapped thread item.
 */
package drataren.workmates.inbox.model;

import java.util.Collection;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;

public class ThreadUIModel extends DetectableChangeEntity {
    public final ThreadItem item;
    public final Collection<String> invites;
    public final List<People> employees;
    public final boolean isSurvey;
    public final String loginUserId;

    public ThreadUIModel(ThreadItem item, String loginUserId, List<People> employees, Collection<String> invites) {
        this.item = item;
        this.invites = invites;
        this.employees = employees;
        this.loginUserId = loginUserId;
        boolean isSurvey = false;
        // Stops at the first bot member. The assignment inside the condition leaves isSurvey true
        // on break and false when no member matches. Requires item.members to be non-null.
        for (Member member : item.members)
            if (isSurvey = InboxHelper.isBotUser(member.id)) break;

        this.isSurvey = isSurvey;
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        ThreadUIModel compare = obj instanceof ThreadUIModel ? (ThreadUIModel) obj : null;
        return compare != null && this.item.equals(compare.item);
    }


    public String getLastMessageText() {
        if (this.item.lastMessage == null)
            return null;

        People sentPeople = PeopleHelper.getPeopleById(
                this.employees,
                this.item.lastMessage.sentBy != null ? this.item.lastMessage.sentBy.id : null);
        // A matched employee who is the login user becomes "You", and any other matched employee
        // gives the short name. With no match, the name stored on the message is used, or null
        // when there is no sender.
        String sentByName = sentPeople == null
                ? (this.item.lastMessage.sentBy != null ? this.item.lastMessage.sentBy.name : null)
                : StringHelper.equals(loginUserId, sentPeople.getId())
                ? "You"
                : sentPeople.getShortName();

        return InboxHelper.getMessageText(this.item.lastMessage, sentByName, this.invites);
    }
}
