/*
 * Builds each row holder from the debug_item layout; inflating against the parent gives the row
 * the parent's layout parameters, while false leaves attaching it to the RecyclerView.
 */
package drataren.workmates.shared.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.RecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.shared.model.DebugModel;

/**
 * Rows of the debug screen, one per recorded request.
 */
public class DebugAdapter extends RecyclerAdapter<DebugModel, DebugViewHolder> {
    @Override
    public DebugViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DebugViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.debug_item, parent, false));
    }
}
