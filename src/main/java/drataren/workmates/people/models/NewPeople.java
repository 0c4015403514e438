package drataren.workmates.people.models;

/**
 * A person as the employee API returns it: People plus the position id and the skills block.
 */
public class NewPeople extends People {
    public String positionId;
    public SkillModel skills;
}
