package drataren.workmates.shared.model;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;

/**
 * A check box control whatever view draws it.
 */
public interface CheckBoxWrapper {
    void setChecked(Boolean checked);

    void setOnCheckedChangeListener(Delegate<Boolean> listener);

    boolean isChecked();
}
