package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A day already taken by a pending or approved request.
 */
public class ApproveDateModel implements Serializable {
    public Date date;
}
