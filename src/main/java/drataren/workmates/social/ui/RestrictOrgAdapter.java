/*
 * Builds a grouped, selectable list of organizations, where header rows stand for a posting type
 * and sub rows for single organizations of that type. Selections are kept per type as lists of
 * organization ids in _selectedItems, the state shared by all rows. Header and sub view holders
 * report checks and clicks back through the adapter's actions. Those actions update the map and
 * push new counts or check states straight into the view holders created so far, while
 * onBindViewHolder copies the same state onto each model before it is bound. Callers seed the map
 * with updateSelectedItems and read it back with getSelectedItems.
 */
package drataren.workmates.social.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictOrgUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

public class RestrictOrgAdapter extends DetectChangesRecyclerAdapter<RestrictOrgUIModel, RecyclerViewHolder<RestrictOrgUIModel>> {
    /**
     * Every holder created is kept so selection changes can reach rows without a rebind; these
     * lists only grow.
     */
    private final List<RestrictOrgViewHolder> _subHolders = new ArrayList<>();
    private final List<RestrictHeaderOrgViewHolder> _headerHolders = new ArrayList<>();
    /**
     * Maps a posting type to the ids selected under it. Both selection paths remove a type once
     * nothing is selected under it, though updateSelectedItems copies empty lists as given.
     */
    private final Map<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();

    private final Action1<RestrictOrgUIModel> _headerClickAction;

    public RestrictOrgAdapter(Action1<RestrictOrgUIModel> headerClickAction){
        _headerClickAction = headerClickAction;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header and 1 an organization row; onCreateViewHolder relies on these values.
        return getItem(position).organization == null ? 0 : 1;
    }

    @Override
    protected int onSort(RestrictOrgUIModel item1, RestrictOrgUIModel item2) {
        // Sorts by order first. Org rows with equal order are then sorted by title, then by id.
        // For example, order 1 vs 2 gives -1. A header sorts before a row with the same order.
        int sortResult = item1.order - item2.order;
        if(sortResult == 0 && (item1.organization == null) != (item2.organization == null))
            sortResult = item1.organization == null ? -1 : 1;
        if(sortResult == 0 && item1.organization != null && item2.organization != null) {
            sortResult = StringHelper.sort(item1.organization.title, item2.organization.title);
            if (sortResult == 0)
                sortResult = StringHelper.sort(item1.organization.id, item2.organization.id);
        }

        return sortResult;
    }

    @Override
    protected boolean isMatchedFilter(RestrictOrgUIModel item, String filter) {
        // The filter text is ignored: a row appears only while its isShow flag is set.
        return item.isShow;
    }

    @Override
    public RecyclerViewHolder<RestrictOrgUIModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organization_header_item_view, parent, false);
            RestrictHeaderOrgViewHolder viewHolder = new RestrictHeaderOrgViewHolder(view);
            viewHolder.setSelectListener(_headerSelectAction);
            viewHolder.setClickListener(_headerClickAction);
            _headerHolders.add(viewHolder);
            return viewHolder;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organization_sub_item_view, parent, false);
        RestrictOrgViewHolder viewHolder = new RestrictOrgViewHolder(view);
        viewHolder.setSelectListener(_subSelectAction);
        viewHolder.setClickListener(_subClickAction);
        _subHolders.add(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder<RestrictOrgUIModel> holder, int position) {
        RestrictOrgUIModel item = getItem(position);
        if(item != null) {
            // Writes the current selection onto the model before the base class binds it, so
            // recycled holders show current state. Example: if LOCATION maps to ["a","b"], the
            // LOCATION header gets selectedSize 2 and the row for id "b" gets isChecked true.
            List<String> selectedItems = _selectedItems.get(item.type);
            if(item.organization == null) {
                item.selectedSize = selectedItems != null ? selectedItems.size() : 0;
            } else {
                item.isChecked = selectedItems != null && selectedItems.contains(item.organization.id);
            }
        }

        super.onBindViewHolder(holder, position);
    }

    private Action2<RestrictOrgUIModel, Boolean> _headerSelectAction = new Action2<RestrictOrgUIModel, Boolean>() {
        @Override
        public void call(RestrictOrgUIModel headerInfo, Boolean isChecked) {
            if(headerInfo == null) return;

            PostingType type = headerInfo.type;
            ArrayList<String> selected = _selectedItems.get(type);
            // The list is cleared on both paths, so unchecking leaves it empty and the matching
            // headers receive a count of zero.
            if(selected == null) selected = new ArrayList<>();

            selected.clear();
            if(!isChecked){
                _selectedItems.remove(type);
            } else {
                // select every organization of this type
                for(RestrictOrgUIModel model : originalData){
                    // Only organization rows of the header's type are added; header rows carry no
                    // organization.
                    if(model.type == type && model.organization != null)
                        selected.add(model.organization.id);
                }
                _selectedItems.put(type, selected);
            }

            // update header selected item size
            for(RestrictHeaderOrgViewHolder holder : _headerHolders){
                if(holder.getType() == type)
                    holder.bindSelected(selected.size());
            }

            // update sub item selected
            for(RestrictOrgViewHolder holder : _subHolders) {
                // Every sub holder gets the type and new state; bindSelected decides which rows
                // belong to that type.
                holder.bindSelected(type, isChecked);
            }
        }
    };

    private Action1<RestrictOrgUIModel> _subClickAction = new Action1<RestrictOrgUIModel>() {
        @Override
        public void call(RestrictOrgUIModel item) {
            // A tap flips the row's current check state; a null item reaches _setSelectedItem as
            // false and is ignored there.
            _setSelectedItem(item, item != null && !item.isChecked);
        }
    };

    private Action2<RestrictOrgUIModel, Boolean> _subSelectAction = new Action2<RestrictOrgUIModel, Boolean>() {
        @Override
        public void call(RestrictOrgUIModel item, Boolean isChecked) {
            _setSelectedItem(item, isChecked);
        }
    };

    /**
     * Expects an organization row, since item.organization.id is read. Adding an id that is
     * already present changes nothing, and unchecking under a type with no list leaves the map
     * unchanged and reports zero to that type's headers.
     */
    private void _setSelectedItem(RestrictOrgUIModel item, Boolean isChecked){
        if(item == null) return;
        PostingType type = item.type;
        ArrayList<String> selected = _selectedItems.get(type);
        if(selected == null) selected = new ArrayList<>();

        if(isChecked){
            if(!selected.contains(item.organization.id))
                selected.add(item.organization.id);

            _selectedItems.put(type, selected);
        } else {
            selected.remove(item.organization.id);
            if(selected.size() == 0){
                _selectedItems.remove(type);
            }
        }

        // update header selected item size
        for(RestrictHeaderOrgViewHolder holder : _headerHolders){
            if(holder.getType() == type)
                holder.bindSelected(selected.size());
        }
    }


    /**
     * Copies each list so later changes by the adapter and by the caller don't affect one another.
     * Entries with a null list are skipped, and a null map just clears the selection. Nothing is
     * rebound here, so visible rows pick up the new state at their next bind.
     */
    public void updateSelectedItems(Map<PostingType, ArrayList<String>> selectedItems) {
        _selectedItems.clear();
        if(selectedItems == null) return;

        // clone new instance
        for ( Map.Entry<PostingType, ArrayList<String>> pair : selectedItems.entrySet()) {
            if(pair.getValue() == null) continue;
            _selectedItems.put(pair.getKey(), new ArrayList<>(pair.getValue()));
        }
    }

    public Map<PostingType, ArrayList<String>> getSelectedItems() {
        // Returns the live map, not a copy; changes made through it alter the adapter's selection
        // directly.
        return _selectedItems;
    }
}
