package drataren.workmates.analytic.model;

import java.io.Serializable;

/**
 * One usage metric sent to the monitoring endpoint.
 */
public class AnalyticItem implements Serializable {
    public final String type;
    public final String description;

    public AnalyticItem(String type, String description) {
        this.type = type;
        this.description = description;
    }
}
