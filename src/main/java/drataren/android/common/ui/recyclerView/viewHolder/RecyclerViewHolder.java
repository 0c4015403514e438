package drataren.android.common.ui.recyclerView.viewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A row bound to one model. onInitialize runs in the constructor to look up the views;
 * bindData keeps the model and hands it to onBindData.
 */
public abstract class RecyclerViewHolder<T> extends RecyclerView.ViewHolder {
    protected T model;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        onInitialize();
    }

    protected void onInitialize() { }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) itemView.findViewById(id);
    }

    public void bindData(int position, List<T> data) {
        bindData(data.get(position));
    }

    public void bindData(T model) {
        this.model = model;
        onBindData(model);
    }

    public T getModel() {
        return model;
    }

    public void onBindData(T model) { }
}
