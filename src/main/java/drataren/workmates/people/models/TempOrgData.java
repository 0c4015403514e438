/*
 * Groups four maps of Organization objects, for divisions, departments, locations and positions,
 * each keyed by a String.
 */
package drataren.workmates.people.models;

import java.util.Map;

import drataren.workmates.kotlin.organization.model.Organization;

public class TempOrgData {
    public Map<String, Organization> divisions;
    public Map<String, Organization> departments;
    public Map<String, Organization> locations;
    public Map<String, Organization> positions;
}
