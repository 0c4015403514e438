package drataren.workmates.dashboard.models;

/**
 * Task counts of the dashboard's task widget, in total and per application.
 */
public class TaskWidgetModel {
    public int incompleteTasksCount;
    public int pastDueTasksCount;
    public int dueSoonTasksCount;
    public int approvalTasksCount;
    public TaskByApplications taskByApplications = new TaskByApplications();

    /**
     * Incomplete tasks per application.
     */
    public static class TaskByApplications {
        public int People;
        public int Onboard;
        public int Kudos;
        public int TimeOff;
        public int Benefits;
        public int Assets;
        public int Offboard;
        public int PE;
    }
}
