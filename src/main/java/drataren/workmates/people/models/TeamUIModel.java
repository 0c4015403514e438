/*
 * Immutable holder for one team card: the manager, the employee and their direct reports as UI
 * models, plus a flag for showing the company network. The constructor only stores its arguments,
 * and the list reference is kept as given.
 */
package drataren.workmates.people.models;

import java.util.ArrayList;

/**
 * A person's team card: their manager, themselves and their direct reports.
 */
public class TeamUIModel {
    public final PeopleUIModel manager;
    public final PeopleUIModel employee;
    public final ArrayList<PeopleUIModel> directReport;
    public final boolean showCompanyNetwork;

    public TeamUIModel(PeopleUIModel manager, PeopleUIModel employee, ArrayList<PeopleUIModel> directReport, boolean showCompanyNetwork) {
        this.manager = manager;
        this.employee = employee;
        this.directReport = directReport;
        this.showCompanyNetwork = showCompanyNetwork;
    }
}
