/*
 * Lists skill items sorted by localized name, hides any whose name is already in the name list
 * given to the constructor, and tracks which items the user has checked. Each view holder gets the
 * shared check callback, which adds an item to or removes it from the selected list and then fires
 * the change callback. Binding passes that selected list to the holder so it can show its checked
 * state. addSkill appends a name-only item to the same selected list.
 */
package drataren.workmates.people.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action0;
import rx.functions.Action2;

/**
 * Adapter provider source data for control skill of people
 */
public class PeopleSkillAdapter extends DetectChangesRecyclerAdapter<SkillItem, SkillViewHolder> {
    /**
     * Names given at construction, compared case-insensitively; items matching one are filtered
     * out of the list and reported by hasSkill.
     */
    final private ArrayList<String> _skills = new ArrayList<>();
    /**
     * Selected items, shared by the check callback, addSkill and getSelectedSkills; the getter
     * hands out this same list, not a copy.
     */
    final private ArrayList<SkillItem> _selectedSkills = new ArrayList<>();

    private Action2<SkillItem, Boolean> _checkAction = new Action2<SkillItem, Boolean>() {
        @Override
        public void call(SkillItem skillItem, Boolean isCheck) {
            if (isCheck == null || skillItem == null) return;

            // An item counts as already selected only when both id and name match, so checking an
            // item twice leaves one entry and unchecking removes the stored match.
            SkillItem selectedSkill = null;
            for (SkillItem skill : _selectedSkills) {
                if (StringHelper.equals(skillItem.id, skill.id) && StringHelper.equals(skillItem.name, skill.name)) {
                    selectedSkill = skill;
                    break;
                }
            }

            if (isCheck && selectedSkill == null) {
                _selectedSkills.add(skillItem);
            } else if (!isCheck && selectedSkill != null) {
                _selectedSkills.remove(selectedSkill);
            }

            // Fires after every call with non-null arguments, even when the selected list did not
            // change.
            if (_skillChangedAction != null) {
                _skillChangedAction.call();
            }
        }
    };
    private Action0 _skillChangedAction;

    public PeopleSkillAdapter(List<String> skillList, Action0 skillChangedAction) {
        super();

        if (skillList != null) {
            _skills.addAll(skillList);
        }
        this._skillChangedAction = skillChangedAction;
    }

    @Override
    protected int onSort(SkillItem skill1, SkillItem skill2) {
        return LocalizeUtil.localeCompare(skill1.name, skill2.name);
    }

    @Override
    public SkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.skill_item_view, parent, false);

        SkillViewHolder viewHolder = new SkillViewHolder(view);
        viewHolder.setCheckAction(_checkAction);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SkillViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.showSelected(_selectedSkills);
    }

    @Override
    protected boolean isMatchedFilter(SkillItem skill, String value) {
        // Example: with "Java" in the name list, an item named "java" never shows; an item
        // "Kotlin" shows for the filter "ot" or an empty filter.
        return skill != null && !_containSkill(skill.name) &&
                (StringHelper.isEmpty(value) ||
                        StringHelper.containsIgnoreCase(skill.name, value));
    }

    private boolean _containSkill(String skillName) {
        for (String skill : _skills) {
            if (StringHelper.equalsIgnoreCase(skill, skillName)) {
                return true;
            }
        }
        return false;
    }

    public void addSkill(String skillName) {
        SkillItem skill = new SkillItem();
        skill.name = skillName;
        // Added without a duplicate check, and the new item carries only a name.
        _selectedSkills.add(skill);

        if (_skillChangedAction != null) {
            _skillChangedAction.call();
        }
    }

    public boolean hasSkill(String skillName) {
        for (String skill : _skills) {
            if (StringHelper.equalsIgnoreCase(skill, skillName)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<SkillItem> getSelectedSkills() {
        return _selectedSkills;
    }
}
