/*
 * Carries one mutable count, unseenCount, for a notification report.
 */
package drataren.workmates.social.models;

public class NotificationReportModel {
    public int unseenCount;
}
