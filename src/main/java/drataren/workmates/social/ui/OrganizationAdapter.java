/*
 * Shows organizations sorted by localized title and filtered by title, each row with a check box
 * whose state comes from selectedIds. A check change in any row goes through the action set in
 * onCreateViewHolder: it updates selectedIds, then reports the whole list and the select-all state
 * to the selected action. selectAll and deselectAll change only the displayed rows and refresh the
 * views.
 */
package drataren.workmates.social.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;

import rx.functions.Action2;

/**
 * Locations, departments or divisions by title. In selection mode their ids are collected in
 * selectedIds and the selected action hears every change with whether all are now selected.
 */
public class OrganizationAdapter extends DetectChangesRecyclerAdapter<Organization, OrganizationViewHolder> {
    /**
     * Public and mutable, this is the single record of checked ids and is read at every bind. It
     * holds no duplicates, because every addition checks contains first.
     */
    public final ArrayList<String> selectedIds = new ArrayList<>();
    private final boolean _showSelected;
    private final PostingType _type;
    private Action2<List<String>, Boolean> _selectedAction;

    public OrganizationAdapter(boolean showSelected, PostingType type, List<String> selected) {
        _showSelected = showSelected;
        _type = type;
        // The given ids are copied in, so later check changes never alter the caller's list; null
        // starts with nothing selected.
        if (selected != null) selectedIds.addAll(selected);
    }

    @Override
    protected int onSort(Organization lhs, Organization rhs) {
        return LocalizeUtil.localeCompare(lhs.title, rhs.title);
    }

    @Override
    protected boolean isMatchedFilter(Organization data, String filterValue) {
        // An empty filter matches everything; otherwise a null title never matches. Both sides are
        // lower-cased, so filter "SAL" matches "Sales".
        return StringHelper.isEmpty(filterValue) || (data.title != null && data.title.toLowerCase().contains(filterValue.toLowerCase()));
    }

    @Override
    public OrganizationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OrganizationViewHolder holder = new OrganizationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.organization_item_view, parent, false), _showSelected, _type);
        holder.setCheckedAction(new Action2<String, Boolean>() {
            @Override
            public void call(String id, Boolean isChecked) {
                if (isChecked && !selectedIds.contains(id)) selectedIds.add(id);
                else if (!isChecked) selectedIds.remove(id);
                // Reported after every change, with isSelectAll computed over the displayed rows:
                // with A and B shown and only A selected, checking B gives [A, B] and true.
                if (_selectedAction != null) _selectedAction.call(selectedIds, isSelectAll());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(OrganizationViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Organization item = getItem(position);
        // Set after the base bind so the holder shows this item's state; a null item shows
        // unchecked.
        holder.setChecked(item != null && selectedIds.contains(item.id));
    }

    public void setSelectedAction(Action2<List<String>, Boolean> selectedAction) {
        _selectedAction = selectedAction;
    }

    public boolean isSelectAll() {
        // An empty displayed list counts as not all selected.
        if (displayedData.isEmpty()) return false;
        for (Organization item : displayedData) {
            if (!selectedIds.contains(item.id)) return false;
        }
        return true;
    }

    public void selectAll() {
        for (Organization item : displayedData) {
            if (!selectedIds.contains(item.id)) selectedIds.add(item.id);
        }
        // Neither selectAll nor deselectAll calls the selected action; the rebind picks the new
        // state up from selectedIds.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (Organization item : displayedData) {
            selectedIds.remove(item.id);
        }
        notifyDataSetChanged();
    }
}
