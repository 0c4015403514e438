package drataren.workmates.people.models;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * One skill of the skill catalogue.
 */
public class SkillItem extends DetectableChangeEntity {
    public String id;
    public String name;
}
