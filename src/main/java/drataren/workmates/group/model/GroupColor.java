package drataren.workmates.group.model;

import drataren.workmates.shared.model.EntityBase;

/**
 * One of the colors a group can have; color is the hex value without '#'.
 */
public class GroupColor extends EntityBase<String> {
    public String id;
    public String color;
    public int originalOrderFromAPI;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }
}
