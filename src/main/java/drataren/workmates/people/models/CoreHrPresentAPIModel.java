package drataren.workmates.people.models;

import java.io.Serializable;

/**
 * The answer of the core HR check (Directory/iscorehrpresent): whether the tenant uses core HR.
 */
public class CoreHrPresentAPIModel implements Serializable {
    public boolean isPresent;
}
