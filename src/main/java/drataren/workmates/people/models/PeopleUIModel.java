/*
 * Wraps a People record with list UI state: online flag, skills, time-off and event counts and
 * dates, post and group fields, and channel role flags. Identity comes wholly from the wrapped
 * person, because getId, setId, equals and hashCode all delegate to it. Two wrappers of equal
 * people are therefore equal whatever their other fields hold. lastChanged is always set to
 * DateHelper.max of the current date and a new one.
 */
package drataren.workmates.people.models;

import java.util.Date;
import java.util.List;

import drataren.android.utils.helper.DateHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.model.HomeEventType;
import drataren.workmates.shared.model.EntityBase;

public class PeopleUIModel extends EntityBase<String> {
    public final People people;
    public final boolean isOnline;
    public List<SkillItem> skills;

    public int numberTimeOff;
    public int numberEvent;

    public boolean hasTimeOff;

    public Date timeOffDate;
    public String timeOffType;

    public Date eventDate;
    public HomeEventType eventType;

    public String postId;
    public String groupId;
    public String groupName;

    public boolean isChannelAdmin;
    public boolean isMember;
    public boolean isModerator;

    public boolean showChannel;

    public PeopleUIModel(People people, boolean isOnline, Date date) {
        this(people, isOnline, date, false);
    }

    public PeopleUIModel(People people, boolean isOnline, Date date, boolean hasTimeOff) {
        this.people = people;
        this.isOnline = isOnline;
        this.hasTimeOff = hasTimeOff;
        // people must not be null, since its lastChanged is read here. The given date is merged in
        // through DateHelper.max.
        this.lastChanged = DateHelper.max(people.lastChanged, date);
    }

    @Override
    public String getId() {
        return people.getId();
    }

    @Override
    public void setId(String id) {
        people.setId(id);
    }

    @Override
    public boolean equals(Object object) {
        // Any other type, or null, fails the cast check and gives false.
        PeopleUIModel peopleUIModel = object instanceof PeopleUIModel ? (PeopleUIModel) object : null;
        return peopleUIModel != null && people.equals(peopleUIModel.people);
    }

    @Override
    public int hashCode() {
        return people.hashCode();
    }

    /**
     * The person's id must not be null, since equals is called on it.
     */
    public boolean isCurrentUser() {
        return this.people.getId().equals(AuthenticationStore.getUserId());
    }

    public void updateLastChanged(Date newLastChanged) {
        this.lastChanged = DateHelper.max(this.lastChanged, newLastChanged);
    }
}
