package drataren.workmates.recruit.model;

import java.io.Serializable;

/**
 * An application visible to the signed-in user, known by its code (e.g. "applicantTracking").
 */
public class AppModel implements Serializable {
    public String code;
    public String name;
}
