/*
 * Holds a filter's fixed id and display name on top of DetectableChangeEntity.
 */
package drataren.workmates.shared.model;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * A selectable filter entry.
 */
public class SelectFilterModel extends DetectableChangeEntity {
    public final String id;
    public final String name;

    public SelectFilterModel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
