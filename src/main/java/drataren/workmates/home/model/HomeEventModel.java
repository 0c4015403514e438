package drataren.workmates.home.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A birthday or work anniversary shown on the home page; postId is the celebration post, if any.
 */
public class HomeEventModel implements Serializable {
    public String employeeId;
    public HomeEventType eventType;
    public Date eventDate;
    public String postId;
    public Date lastChanged = new Date();

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HomeEventModel))
            return false;
        HomeEventModel other = (HomeEventModel) obj;
        return Objects.equals(employeeId, other.employeeId) && eventType == other.eventType && Objects.equals(eventDate, other.eventDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(employeeId, eventType, eventDate);
    }
}
