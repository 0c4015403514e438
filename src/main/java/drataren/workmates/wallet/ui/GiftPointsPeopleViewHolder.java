/*
 * Builds its label in code by adding a padded TextView to the row view. Taps on the whole row
 * report the bound person through a Delegate set by the list owner.
 */
package drataren.workmates.wallet.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;

/**
 * A co-worker row of the points gift recipient list.
 */
public class GiftPointsPeopleViewHolder extends RecyclerViewHolder<People> {
    private final TextView _txtName;
    private Delegate<People> _onItemClickListener;

    public GiftPointsPeopleViewHolder(View itemView) {
        super(itemView);
        _txtName = new TextView(itemView.getContext());
        // 12 density-independent pixels are converted to pixels and truncated: density 1.5 gives
        // 18, and density 1.33 gives 15.96, which becomes 15.
        int padding = (int) (12 * itemView.getResources().getDisplayMetrics().density);
        _txtName.setPadding(padding, padding, padding, padding);
        ((ViewGroup) itemView).addView(_txtName);
        itemView.setOnClickListener(v -> {
            // Taps made before a listener is set, or before any person is bound, are ignored.
            if (_onItemClickListener != null && model != null)
                _onItemClickListener.execute(v, model);
        });
    }

    public void setOnItemClickListener(Delegate<People> onItemClickListener) {
        _onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindData(People people) {
        // Without a position name only the full name shows; otherwise the position goes on a
        // second line.
        _txtName.setText(people.positionName == null ? people.fullName : people.fullName + "\n" + people.positionName);
    }
}
