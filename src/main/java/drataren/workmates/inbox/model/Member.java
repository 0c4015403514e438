/*
 * Serializable participant record whose constructor sets only the id; the active flag, name and
 * profile URL are assigned afterwards.
 */
package drataren.workmates.inbox.model;

import java.io.Serializable;

public class Member implements Serializable {
    public boolean active;
    public String id;
    public String name;
    public String profileUrl;

    public Member(String id){
        this.id = id;
    }
}
