package drataren.workmates.social.models;

/**
 * A day picked on the leave calendar; month is zero-based.
 */
public class DayModel {
    public final int year;
    public final int month;
    public final int day;

    public DayModel(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
