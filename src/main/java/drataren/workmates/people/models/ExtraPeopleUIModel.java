package drataren.workmates.people.models;

import java.util.List;

/**
 * A person's skill entry with its skills resolved from the catalogue.
 */
public class ExtraPeopleUIModel {
    public final PeopleSkill people;
    public final List<SkillItem> skills;

    public ExtraPeopleUIModel(PeopleSkill people, List<SkillItem> skills) {
        this.people = people;
        this.skills = skills;
    }
}
