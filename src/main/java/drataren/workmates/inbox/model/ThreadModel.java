/*
 * Serializable thread record with numeric id, name, member id list and content.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;
import java.util.List;

public class ThreadModel implements Serializable {
    public int id;
    public String name;
    public List<String> members;
    public String content;
}
