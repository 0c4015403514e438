/*
 * Shows time-off types as single-choice rows and remembers which type id is chosen. Items whose
 * isActive flag is false never pass the filter. Each row's click goes to a callback here that
 * unchecks the previously selected holder, checks the clicked one, stores its type id and passes
 * the item to the optional select action. On bind, a row is checked only when its type id matches
 * the stored id, so the choice survives holder recycling.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.timeOff.model.TimeOffTypeItem;

import rx.functions.Action1;
import rx.functions.Action2;

public class TimeOffTypeAdapter extends DetectChangesRecyclerAdapter<TimeOffTypeItem, TimeOffTypeViewHolder> {

    private final Action1<TimeOffTypeItem> _selectAction;
    /**
     * Starts from the constructor argument and is replaced by the type id of each clicked row;
     * binding compares rows against it.
     */
    private String _typeId;
    /**
     * Holder last shown as checked; it is used only to uncheck it when another holder is clicked.
     */
    private TimeOffTypeViewHolder _selectHolder;

    public TimeOffTypeAdapter(Action1<TimeOffTypeItem> selectAction, String typeId) {
        _selectAction = selectAction;
        _typeId = typeId;
    }

    @Override
    protected boolean isMatchedFilter(TimeOffTypeItem data, String filterText) {
        // Inactive items are rejected before the base filter is consulted, whatever the filter
        // text.
        return data.isActive &&
                super.isMatchedFilter(data, filterText);
    }

    @Override
    public TimeOffTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TimeOffTypeViewHolder holder = new TimeOffTypeViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.time_off_type_item_view, parent, false));
        holder.setClickAction(new Action2<TimeOffTypeViewHolder, String>() {
            @Override
            public void call(TimeOffTypeViewHolder holder, String typeId) {
                // Skipped when the same holder is clicked again, so a repeated click leaves it
                // checked.
                if (_selectHolder != null && _selectHolder != holder)
                    _selectHolder.setSelected(false);

                holder.setSelected(true);
                _typeId = typeId;
                _selectHolder = holder;

                // The select action may be null; it receives the holder's current model, not the
                // id.
                if (_selectAction != null) _selectAction.call(holder.getModel());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(TimeOffTypeViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        TimeOffTypeItem model = getItem(position);
        // The else branch clears a checkmark a recycled holder may still show from its previous
        // row.
        if (model != null && StringHelper.equals(model.typeId, _typeId)) {
            _selectHolder = holder;
            holder.setSelected(true);
        } else
            holder.setSelected(false);
    }

    @Override
    protected int onSort(TimeOffTypeItem model, TimeOffTypeItem otherModel) {
        // Every pair compares as equal.
        return 0;
    }
}
