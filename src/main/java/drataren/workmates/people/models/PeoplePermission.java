package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.List;

/**
 * The profile fields the signed-in user may read and edit on a person.
 */
public class PeoplePermission implements Serializable {
    public List<String> readableFields;
    public List<String> editableFields;
}
