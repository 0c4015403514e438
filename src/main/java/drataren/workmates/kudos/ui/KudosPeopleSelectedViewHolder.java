/*
 * Shows one picked person as a chip labelled with the name and a trailing close mark. A tap passes
 * the bound person to the listener set by the owner, which is expected to take that person out.
 */
package drataren.workmates.kudos.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;

/**
 * A chip in the strip of people picked for a kudos; tapping it takes the person out.
 */
public class KudosPeopleSelectedViewHolder extends RecyclerViewHolder<People> {
    private TextView _txtName;
    private Delegate<People> _onClickListener;

    public KudosPeopleSelectedViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            // Taps before a listener is set, or before any data is bound, are ignored.
            if (_onClickListener != null && model != null)
                _onClickListener.execute(v, model);
        });
    }

    public void setOnClickListener(Delegate<People> onClickListener) {
        _onClickListener = onClickListener;
    }

    @Override
    public void onBindData(People people) {
        // The label is set up once per holder. A TextView item is used as is; any other item view
        // is assumed to be a ViewGroup and gets a new TextView added.
        if (_txtName == null) {
            if (itemView instanceof TextView) {
                _txtName = (TextView) itemView;
            } else {
                _txtName = new TextView(itemView.getContext());
                // Padding of 8 density-independent pixels converted to pixels: at density 2.0 this
                // is 16 pixels on each side.
                int padding = (int) (8 * itemView.getResources().getDisplayMetrics().density);
                _txtName.setPadding(padding, padding, padding, padding);
                ((ViewGroup) itemView).addView(_txtName);
            }
        }
        _txtName.setText(people.fullName + "  \u2715");
    }
}
