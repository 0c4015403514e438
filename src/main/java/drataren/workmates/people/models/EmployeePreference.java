package drataren.workmates.people.models;

/**
 * One of the user's employee lists (e.g. "favorites").
 */
public class EmployeePreference {
    public long id;
    public String name;
}
