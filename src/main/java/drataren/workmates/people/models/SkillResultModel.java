package drataren.workmates.people.models;

import java.io.Serializable;
import java.util.List;

/**
 * The skills picked on the skill screen, handed back as an activity result.
 */
public class SkillResultModel implements Serializable {
    public List<SkillItem> skills;
}
