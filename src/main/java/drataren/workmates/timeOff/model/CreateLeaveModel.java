/*
 * Serializable request body for a new leave: description, privacy, type id, string start and end
 * dates, message, employee, per-day CreateEntryModel entries, visibility lists by location,
 * division and department, and approval and posting flags.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.List;

public class CreateLeaveModel implements Serializable {
    public String description;
    public String privacyType;
    public String timeOffTypeId;
    public String startDate;
    public String endDate;
    public String message;
    public String employeeId;
    public List<CreateEntryModel> dateEntries;

    public List<String> visibleForLocationIds;
    public List<String> visibleForDivisionIds;
    public List<String> visibleForDepartmentIds;

    public  String  approvalStatus;
    public  boolean isPostedToWorkmates;
}
