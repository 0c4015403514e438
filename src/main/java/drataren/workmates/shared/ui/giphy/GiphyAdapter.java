/*
 * Abstract RecyclerView adapter for Giphy results whose holders each wrap a GiphyItemView;
 * subclasses must supply the holder creation. Binding hands the holder its position and the
 * adapter's displayedData list, and the holder forwards its item to the view.
 */
package drataren.workmates.shared.ui.giphy;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.chat.chatDetail.models.GiphyData;

public abstract class GiphyAdapter extends HeaderAndFooterRecyclerAdapter<GiphyData, GiphyAdapter.GiphyItemViewHolder> {
    @Override
    protected int onSort(GiphyData giphyData, GiphyData t1) {
        // Returning 0 reports every pair of items as equal.
        return 0;
    }

    @Override
    protected
    void onBindDataViewHolder(GiphyItemViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }

    public static class GiphyItemViewHolder extends RecyclerViewHolder<GiphyData>{
        /**
         * The constructor only accepts a GiphyItemView, which is what makes the cast in onBindData
         * succeed.
         */
        public GiphyItemViewHolder(GiphyItemView itemView) {
            super(itemView);
        }

        @Override
        protected void onInitialize() {

        }

        @Override
        public void onBindData(GiphyData data) {
            ((GiphyItemView) itemView).bindData(data);
        }
    }
}
