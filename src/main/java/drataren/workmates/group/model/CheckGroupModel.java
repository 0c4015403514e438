package drataren.workmates.group.model;

import java.io.Serializable;

/**
 * Whether a group name is already taken. isError marks a check that did not get an answer.
 */
public class CheckGroupModel implements Serializable {
    public String groupName;
    public boolean isExist;
    public boolean isError;
}
