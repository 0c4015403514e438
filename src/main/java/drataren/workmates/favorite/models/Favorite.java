package drataren.workmates.favorite.models;

import drataren.workmates.shared.model.EntityBase;

/**
 * One employee of the user's favorites list, by employee id.
 */
public class Favorite extends EntityBase<String> {
    public String id;

    private Favorite() {
    }

    public Favorite(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String value) {
        id = value;
    }
}
