package drataren.workmates.social.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Details of a company event post.
 */
public class EventDetails implements Serializable {
    public String title;
    public String location;
    public String pictureId;
    public String description;
    public int attendeesCount;
    public Date starts;
    public Date ends;
    /**
     * The user's answer: "Attending", "NotAttending", or null when not answered.
     */
    public String isLoggedInUserAttending;
}
