/*
 * Drives a picker row whose picked look is pushed onto the views rather than kept in the model. A
 * tap flips the local _selected flag, updates the row's activated and checked states, then reports
 * the skill and the new flag to the action given through setCheckAction. onBindData leaves the
 * flag untouched, so a reused holder keeps its last state until showSelected matches it against a
 * picked list. The name view is found by a depth-first search of the layout, and a non-clickable
 * check box is appended when a layout group has none.
 */
package drataren.workmates.people.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.List;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action2;

/**
 * A skill row of the skill picker: shows the skill name, and a tap toggles whether it is picked.
 */
public class SkillViewHolder extends RecyclerViewHolder<SkillItem> {
    private final TextView _txtName;
    private Action2<SkillItem, Boolean> _checkAction;
    private boolean _selected;

    public SkillViewHolder(View itemView) {
        super(itemView);
        // Found once per holder; every later bind reuses it.
        _txtName = _findTextView(itemView);
        itemView.setOnClickListener(v -> {
            _setSelected(!_selected);
            // The new state is applied before the callback, so the listener sees the flag the row
            // now shows. model is passed as it is, which is null if the row is tapped before its
            // first bind.
            if (_checkAction != null) _checkAction.call(model, _selected);
        });
    }

    @Override
    public void onBindData(SkillItem skill) {
        // _txtName is null only when the root is a plain non-text View, since a ViewGroup without
        // a text view gets a check box.
        if (_txtName != null) _txtName.setText(skill.name);
    }

    public void setCheckAction(Action2<SkillItem, Boolean> checkAction) {
        _checkAction = checkAction;
    }

    /**
     * selectedSkills must not be null; an empty list clears the picked state.
     */
    public void showSelected(List<SkillItem> selectedSkills) {
        boolean selected = false;
        for (SkillItem skill : selectedSkills) {
            // A skill counts as picked only when both id and name match by StringHelper.equals, so
            // the same id under another name does not select the row, and neither does a null
            // model.
            if (model != null && StringHelper.equals(skill.id, model.id) && StringHelper.equals(skill.name, model.name)) {
                selected = true;
                break;
            }
        }
        _setSelected(selected);
    }

    private void _setSelected(boolean selected) {
        _selected = selected;
        // Activated drives the look for any root. The checked state reaches only views that
        // implement Checkable, such as the fallback CheckBox.
        itemView.setActivated(selected);
        if (itemView instanceof Checkable) ((Checkable) itemView).setChecked(selected);
        if (_txtName instanceof Checkable) ((Checkable) _txtName).setChecked(selected);
    }

    /**
     * The layout's first text view; a plain layout without one gets a check box added.
     */
    private static TextView _findTextView(View view) {
        TextView found = _searchTextView(view);
        if (found == null && view instanceof ViewGroup) {
            found = new CheckBox(view.getContext());
            // Not clickable, so taps pass through to the row's click listener and the box does not
            // toggle itself apart from _selected.
            found.setClickable(false);
            ((ViewGroup) view).addView(found);
        }
        return found;
    }

    private static TextView _searchTextView(View view) {
        // Depth-first with children in order, so the first TextView in layout order wins. A Button
        // or CheckBox also matches, since both extend TextView.
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = _searchTextView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
