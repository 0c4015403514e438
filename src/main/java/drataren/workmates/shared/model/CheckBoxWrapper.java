package drataren.workmates.shared.model;

import android.view.View;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;

/**
 * A check box control whatever view draws it.
 */
public interface CheckBoxWrapper {
    void setChecked(Boolean checked);

    void setOnCheckedChangeListener(Delegate<Boolean> listener);

    boolean isChecked();

    View getView();
}
