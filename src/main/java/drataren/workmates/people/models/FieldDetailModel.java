package drataren.workmates.people.models;

import java.io.Serializable;

/**
 * A profile field of the tenant with the label the tenant gave it.
 */
public class FieldDetailModel implements Serializable {
    public String fieldName;
    public String fieldLabel;
}
