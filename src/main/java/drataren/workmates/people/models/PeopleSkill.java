package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.List;

/**
 * The skill ids of one person (id is the employee id).
 */
public class PeopleSkill implements Serializable {
    public String id;
    public List<String> skillIds;
    public boolean canUpdate;
}
