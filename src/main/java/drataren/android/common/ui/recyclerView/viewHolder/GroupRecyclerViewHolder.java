/*
 * Shows a group letter above a row only when the row's upper-cased group character differs from
 * the previous row's. It reads the previous row from the whole data list given to bindData, then
 * binds the row as usual.
 */
package drataren.android.common.ui.recyclerView.viewHolder;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import drataren.android.common.R;

/**
 * A people row under an alphabetical group header: the header shows the group character when
 * the row starts a new group.
 */
public abstract class GroupRecyclerViewHolder<T> extends GeneralRecyclerViewHolder<T> {
    protected TextView txtGroupHeader;

    public GroupRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        txtGroupHeader = findViewById(R.id.txtGroupHeader);
    }

    @Override
    public void bindData(int position, List<T> data) {
        T item = data.get(position);
        if (txtGroupHeader != null) {
            char character = Character.toUpperCase(getGroupCharacter(item));
            // Example: items starting with a, A and b show A, blank and B, since case is ignored.
            boolean isFirst = position == 0
                    || Character.toUpperCase(getGroupCharacter(data.get(position - 1))) != character;
            txtGroupHeader.setText(isFirst ? String.valueOf(character) : "");
        }
        bindData(item);
    }

    protected abstract char getGroupCharacter(T item);
}
