package drataren.workmates.shared.ui.recyclerView;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows are grouped under headers: rows with the same header id share one.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH viewHolder, int position);
}
