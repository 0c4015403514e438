/*
 * Recycler adapter for feelings, ordered by a locale-aware compare of feeling names and filtered
 * by substring. Each FeelingListViewHolder shows a feeling's name and image. It forwards taps to
 * an optional Delegate, which the activity supplies by overriding onCreateViewHolder.
 */
package drataren.workmates.social.felling.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.Feeling;

public class FeelingListAdapter extends DetectChangesRecyclerAdapter<Feeling, FeelingListAdapter.FeelingListViewHolder> {
    protected int onSort(Feeling model1, Feeling model2) {
        return LocalizeUtil.localeCompare(model1.getFeelingName(), model2.getFeelingName());
    }

    protected boolean isMatchedFilter(Feeling model, String filter) {
        // The filter is expected already lowercased; an empty or null filter matches all, and "ap"
        // matches "Happy".
        return StringHelper.isEmpty(filter) || model.getFeelingName().toLowerCase().contains(filter);
    }

    /**
     * Holders made here get no click delegate, so taps on them do nothing.
     */
    public FeelingListAdapter.FeelingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.feeling_list_item, parent, false);
        return new FeelingListAdapter.FeelingListViewHolder(view);
    }

    public static class FeelingListViewHolder extends RecyclerViewHolder<Feeling> {
        protected TextView txtMain;
        protected ImageView imgMain;
        private View.OnClickListener _onClickListener;
        private Delegate<Feeling> _onItemClickListener;

        public FeelingListViewHolder(View itemView) {
            super(itemView);
            // One listener per holder reads the delegate and bound model at tap time, so rebinding
            // or setting the delegate later needs no re-registration.
            this._onClickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    if (FeelingListAdapter.FeelingListViewHolder.this._onItemClickListener != null) {
                        _onItemClickListener.execute(view, FeelingListAdapter.FeelingListViewHolder.this.model);
                    }
                }
            };
            this.itemView.setOnClickListener(this._onClickListener);
        }

        protected void onInitialize() {
            this.txtMain = (TextView)this.findViewById(R.id.txtMain);
            this.imgMain = (ImageView)this.findViewById(R.id.imgMain);
        }

        /**
         * Expects onInitialize to have set txtMain and imgMain before binding.
         */
        public void onBindData(Feeling data) {
            this.txtMain.setText(data.getFeelingName());
            // The drawable is resolved from the feeling's image name on every bind.
            Drawable imageDrawable = SocialItemUIHelper.getImageDrawable(this.itemView.getContext(), data.getImg());
            this.imgMain.setImageDrawable(imageDrawable);
        }

        public void setOnItemClickListener(Delegate<Feeling> listener) {
            // Passing null turns tap handling off for this holder.
            this._onItemClickListener = listener;
        }
    }
}
