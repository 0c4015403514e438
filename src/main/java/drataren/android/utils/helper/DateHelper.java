package drataren.android.utils.helper;

import java.util.Date;

public class DateHelper {
    /**
     * The later of two dates; a null date loses to any date.
     */
    public static Date max(Date date1, Date date2) {
        if (date1 == null)
            return date2;
        if (date2 == null)
            return date1;
        return date1.after(date2) ? date1 : date2;
    }
}
