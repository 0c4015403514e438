package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.List;

/**
 * The skill catalogue, and whether the user may add new skills to it.
 */
public class CreateSkillModel implements Serializable {
    public List<SkillItem> skills;
    public boolean canCreate;
}
