/*
 * Holds an entity name, a privacy type and the entity ids they apply to, and can be serialized.
 */
package drataren.workmates.social.models;

import java.io.Serializable;
import java.util.List;

public class RestrictModel  implements Serializable {
    public String entityName;
    public String privacyType;
    public List<String> entityIds;
}
