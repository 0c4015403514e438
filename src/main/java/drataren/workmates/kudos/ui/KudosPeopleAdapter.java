/*
 * Lists the people to pick from, sorted by name without regard to case. It keeps its own list of
 * selected ids, seeded from the caller and toggled on each tap. Every selection change, whether
 * from a row tap or from removePeople, is reported to the listener with the person concerned. Rows
 * are redrawn with a check showing whether each person's id is selected.
 */
package drataren.workmates.kudos.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.people.models.People;

import rx.functions.Action1;

/**
 * The people to pick from for a kudos; a tap selects or unselects a person and is reported to
 * the listener.
 */
public abstract class KudosPeopleAdapter extends DetectChangesRecyclerAdapter<People, KudosPeopleViewHolder> {
    /**
     * Holds ids only, so a selection survives the person list being replaced.
     */
    private final ArrayList<String> _selectedIds = new ArrayList<>();
    private final Action1<People> _onItemSelected;

    public KudosPeopleAdapter(List<String> selectedIds, Action1<People> onItemSelected) {
        if (selectedIds != null)
            _selectedIds.addAll(selectedIds);
        _onItemSelected = onItemSelected;
    }

    public ArrayList<String> getSelectedIds() {
        // Returns a copy, so callers cannot change the selection behind the adapter.
        return new ArrayList<>(_selectedIds);
    }

    /**
     * Only removes an id and never adds one; the listener is told even if the person was not
     * selected.
     */
    public void removePeople(People people) {
        _selectedIds.remove(people.getId());
        if (_onItemSelected != null)
            _onItemSelected.call(people);
    }

    @Override
    public KudosPeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.general_recycler_item, parent, false);
        KudosPeopleViewHolder holder = new KudosPeopleViewHolder(view);
        holder.setOnItemClickListener((sender, people) -> {
            // remove returns false when the id was absent, so one tap adds a person and the next
            // removes them.
            if (!_selectedIds.remove(people.getId()))
                _selectedIds.add(people.getId());
            if (_onItemSelected != null)
                _onItemSelected.call(people);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(KudosPeopleViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bindImageView(_selectedIds.contains(getItem(position).getId()));
    }

    @Override
    protected int onSort(People lhs, People rhs) {
        // Null names compare as empty, so they sort before every named person.
        String left = lhs.fullName == null ? "" : lhs.fullName;
        String right = rhs.fullName == null ? "" : rhs.fullName;
        return left.compareToIgnoreCase(right);
    }
}
