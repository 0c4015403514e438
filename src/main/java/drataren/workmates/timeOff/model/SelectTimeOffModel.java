package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A chosen date range; either end may still be null.
 */
public class SelectTimeOffModel implements Serializable {
    public Date start;
    public Date end;

    public SelectTimeOffModel() {
    }

    public SelectTimeOffModel(Date start, Date end) {
        this.start = start;
        this.end = end;
    }
}
