package drataren.workmates.setting.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A published privacy policy or terms and conditions.
 */
public class PolicyModel implements Serializable {
    public String id;
    public int version;
    public String content;
    public Date publishedDate;
}
