package drataren.workmates.shared.model;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * An adapter of a ListView whose rows read their item from it by position.
 */
public abstract class ListAdapterBase<T> extends BaseAdapter {
    public final Context context;

    protected ListAdapterBase(Context context) {
        this.context = context;
    }

    @Override
    public abstract T getItem(int position);
}
