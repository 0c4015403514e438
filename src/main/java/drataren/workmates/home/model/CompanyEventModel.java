package drataren.workmates.home.model;

import java.io.Serializable;

/**
 * Whether the user may create company events, and the web page that does it.
 */
public class CompanyEventModel implements Serializable {
    public boolean canCreate;
    public String createUrl;
}
