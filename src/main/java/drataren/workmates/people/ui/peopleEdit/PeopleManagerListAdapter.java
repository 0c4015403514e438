/*
 * Recycler adapter for choosing one manager from a list of people, sorted by full name. It keeps
 * the chosen person's id in selectedManager and passes each row a click delegate that toggles that
 * id. After every toggle all rows are rebound, and each row shows a check image only when its
 * person's id equals selectedManager.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;

public class PeopleManagerListAdapter extends DetectChangesRecyclerAdapter<People, PeopleManagerViewHolder> {
    /**
     * Id of the chosen manager, or null when none is chosen; read by callers through
     * getSelectedManager.
     */
    protected String selectedManager;


    //region -- Constructor --

    public PeopleManagerListAdapter(String selectedManager) {
        this.selectedManager = selectedManager;
    }

    //endregion

    //region -- Override Methods --

    @Override
    public PeopleManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_recycler_item, parent, false);
        return new PeopleManagerViewHolder(view);
    }

    @Override
    protected int onSort(People source, People destinate) {
        // A null person sorts as an empty name, so it is compared with localeCompare like any
        // other.
        String source1 = source == null ? "" : source.fullName;
        String source2 = destinate == null ? "" : destinate.fullName;

        return LocalizeUtil.localeCompare(source1, source2);
    }

    @Override
    public void onBindViewHolder(PeopleManagerViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // The same delegate is attached on every bind, so recycled holders always report to this
        // adapter.
        holder.setOnItemClickListener(_onItemClickListener);

        People peopleItem = getItem(position);
        // Selection is recomputed from selectedManager on each bind, which overrides any flag a
        // recycled holder still carries.
        boolean isSelected = peopleItem != null && selectedManager!= null && selectedManager.equals(peopleItem.getId());

        holder.bindImageView(isSelected);
    }

    //endregion

    //region -- Public Methods ---

    public String getSelectedManager() {
        return selectedManager;
    }

    //endregion

    //region -- Events --

    private Delegate<String> _onItemClickListener = new Delegate<String>() {
        @Override
        public void execute(Object sender, String value) {
            if (value == null)
                return;

            // Clicking the current manager clears the choice; clicking anyone else replaces it, so
            // at most one id is selected. A null id leaves the choice unchanged.
            if (selectedManager != null && selectedManager.equals(value))
                selectedManager = null;
            else
                selectedManager = value;

            PeopleManagerListAdapter.this.notifyDataSetChanged();
        }
    };

    //endregion
}
