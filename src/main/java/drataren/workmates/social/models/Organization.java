/*
 * An entity keyed by a string id, with a title and an active flag. getLastChanged returns the
 * inherited lastChanged field, so adapters that detect changes can compare rows.
 */
package drataren.workmates.social.models;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.workmates.shared.model.EntityBase;

/**
 * A location, department or division a post can be restricted to.
 */
public class Organization extends EntityBase<String> implements DetectableChange {
    public String id;
    public String title;
    public boolean isActive;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Date getLastChanged() {
        return lastChanged;
    }
}
