package drataren.workmates.social.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One month of the leave calendar: year, zero-based month and the selected day ranges.
 */
public class CalendarMonthModel {
    public int year;
    public int month;
    public List<CalendarSelectedSection> sections = new ArrayList<>();
}
