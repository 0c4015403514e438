/*
 * Shows a reward brand's name in a padded TextView added to the row in code, and passes the bound
 * RewardBrandUIModel to an Action1 when the row is tapped.
 */
package drataren.workmates.wallet.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.wallet.model.RewardBrandUIModel;

import rx.functions.Action1;

/**
 * A gift card brand of the catalog.
 */
public class RedeemBrandViewHolder extends RecyclerViewHolder<RewardBrandUIModel> {
    private final TextView _txtName;
    private Action1<RewardBrandUIModel> _onItemClickListener;

    public RedeemBrandViewHolder(View itemView) {
        super(itemView);
        _txtName = new TextView(itemView.getContext());
        // This is the same 12dp padding as the people rows, scaled by the display density and
        // truncated to whole pixels.
        int padding = (int) (12 * itemView.getResources().getDisplayMetrics().density);
        _txtName.setPadding(padding, padding, padding, padding);
        ((ViewGroup) itemView).addView(_txtName);
        itemView.setOnClickListener(v -> {
            // A tap is dropped while no listener is set or no model has been bound yet.
            if (_onItemClickListener != null && model != null)
                _onItemClickListener.call(model);
        });
    }

    public void setOnItemClickListener(Action1<RewardBrandUIModel> onItemClickListener) {
        _onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindData(RewardBrandUIModel model) {
        _txtName.setText(model.brand.name);
    }
}
