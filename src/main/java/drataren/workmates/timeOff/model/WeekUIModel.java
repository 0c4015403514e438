package drataren.workmates.timeOff.model;

import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * One calendar row: a month title (isTitle, date) or a week with its days. sStart/sEnd is the
 * chosen range and pStarts/pEnds the taken ranges that fall in this week.
 */
public class WeekUIModel extends DetectableChangeEntity {
    public boolean isTitle;
    public Date date;
    public Date sun;
    public Date mon;
    public Date tue;
    public Date wed;
    public Date thu;
    public Date fri;
    public Date sat;
    public Date sStart;
    public Date sEnd;
    public List<Date> pStarts;
    public List<Date> pEnds;
}
