package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.List;

/**
 * The skills block of a profile: the person's skill ids and whether they may be edited.
 */
public class SkillModel implements Serializable {
    public List<String> skillIds;
    public boolean canUpdate;
}
