/*
 * Looks up the people-row views once, when the holder is built, and wraps the check box in a
 * SelectionBox. The box keeps its own checked flag and copies it onto the view when that view is
 * Checkable. It reports real changes to the single listener that bind installs.
 */
package drataren.android.common.ui.recyclerView.viewHolder;

import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.R;

import rx.functions.Action1;

/**
 * A row of the shared people layout: an image with a status badge, a main and a sub text, an
 * inactive label, an info icon and a selection check box.
 */
public abstract class GeneralRecyclerViewHolder<T> extends RecyclerViewHolder<T> {
    protected ImageView imgMain;
    protected ImageView imgSub;
    protected ImageView imgInfo;
    protected ImageView imgStatusType;
    protected TextView txtMain;
    protected TextView txtSub;
    protected TextView txtInActive;
    public SelectionBox chkSelected;

    public GeneralRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        imgMain = findViewById(R.id.imgMain);
        imgSub = findViewById(R.id.imgSub);
        imgInfo = findViewById(R.id.imgInfo);
        imgStatusType = findViewById(R.id.imgStatusType);
        txtMain = findViewById(R.id.txtMain);
        txtSub = findViewById(R.id.txtSub);
        txtInActive = findViewById(R.id.txtInActive);
        // SelectionBox accepts a null view for layouts without a check box; clicks can't happen
        // then, but the flag still works.
        chkSelected = new SelectionBox(findViewById(R.id.chkSelected));
    }

    /**
     * The row's check box. Setting it tells the adapter, which keeps the selected items.
     */
    public static class SelectionBox {
        private final View _view;
        private boolean _checked;
        private Action1<Boolean> _onChanged;

        public SelectionBox(View view) {
            _view = view;
            if (view != null)
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A Checkable view has already toggled itself before the click listener
                        // runs, so its state is read; any other view just flips the stored flag.
                        setChecked(v instanceof Checkable ? ((Checkable) v).isChecked() : !_checked);
                    }
                });
        }

        public View getView() {
            return _view;
        }

        public boolean isChecked() {
            return _checked;
        }

        public void setChecked(boolean checked) {
            // Only a real change reaches the listener: checking a box that is already checked
            // updates the view but stays silent.
            boolean changed = _checked != checked;
            _checked = checked;
            if (_view instanceof Checkable)
                ((Checkable) _view).setChecked(checked);
            if (changed && _onChanged != null)
                _onChanged.call(checked);
        }

        void bind(boolean checked, Action1<Boolean> onChanged) {
            // Clearing the listener first keeps the state set during a bind from being reported as
            // the user's change.
            _onChanged = null;
            setChecked(checked);
            _onChanged = onChanged;
        }
    }
}
