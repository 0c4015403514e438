/*
 * Feeds a spinner of task status filters built from a key-to-text map. The collapsed spinner shows
 * one reused view whose text comes from _currentPosition, not from the position it is asked for.
 * Drop-down rows mark the selected entry with bold text and a tinted, checked radio button.
 * Tapping a row closes the popup, stores the new position, refreshes both views through
 * notifyDataSetChanged and passes the chosen filter to the optional listener. setDataSource fills
 * the items, and selectAtPosition moves the selection from code.
 */
package drataren.workmates.task.taskList.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import drataren.workmates.R;

import rx.functions.Action1;

public class TaskFilterAdapter extends ArrayAdapter<TaskFilterAdapter.TaskStatusFilter> implements SpinnerAdapter
{
    private ColorStateList _darkColor;
    private ColorStateList _primaryColor;
    /**
     * Index of the selected filter, starting at 0. It sets the collapsed view's text and decides
     * which drop-down row is bold, tinted and checked.
     */
    private int _currentPosition;
    private Action1<TaskStatusFilter> _onSelectStatusListener;
    /**
     * One holder is reused for every collapsed-view request, so its view is inflated only once,
     * against the first parent passed in.
     */
    private TaskViewHolder _taskViewHolder;

    public TaskFilterAdapter(@NonNull Context context, int resource)
    {
        super(context, resource);
        _darkColor = ColorStateList.valueOf(context.getResources().getColor(R.color.text_primary_color));
        _primaryColor = ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary));
    }

    @NonNull
    @Override
    public View getView(int position, View itemView, ViewGroup parent)
    {
        // The requested position and any recycled view are ignored. The collapsed spinner always
        // shows the item at _currentPosition, and a selection refreshes it through
        // notifyDataSetChanged.
        TaskStatusFilter item = getItem(_currentPosition);

        if (_taskViewHolder == null)
        {
            _taskViewHolder = new TaskViewHolder(parent);
        }
        _taskViewHolder.bindData(item.text);

        return _taskViewHolder.itemView;
    }

    @Override
    public View getDropDownView(int position, View itemView, ViewGroup parent)
    {
        TaskStatusFilter item = getItem(position);
        if (itemView == null)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_filter_item_view, parent, false);
            // The inflated background is kept in the tag so that a recycled view that last served
            // as the final row can get it back in the else branch below.
            itemView.setTag(itemView.getBackground());
        }

        // The last row gets the rounded bottom and loses its divider; other rows get the inflated styling back.
        if (position == getCount() - 1)
        {
            itemView.setBackgroundResource(R.drawable.task_item_round_bg);
            itemView.findViewById(R.id.emptyLineView).setVisibility(View.GONE);
        }
        else
        {
            itemView.setBackground((Drawable) itemView.getTag());
            itemView.findViewById(R.id.emptyLineView).setVisibility(View.VISIBLE);
        }

        TextView txtStatus = itemView.findViewById(R.id.txtStatus);
        txtStatus.setText(item.text);
        txtStatus.setTypeface(null, position == _currentPosition ? Typeface.BOLD : Typeface.NORMAL);

        RadioButton mRadioButton = itemView.findViewById(R.id.radioStatusFilter);
        mRadioButton.setButtonTintList(position == _currentPosition ? _primaryColor : _darkColor);
        mRadioButton.setChecked(position == _currentPosition);
        // The row and its radio button both use this listener, so tapping either one selects the
        // filter.
        View.OnClickListener selectedListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses the drop-down popup by sending a Back key down and up to the window
                // root, before the selection changes.
                _closeDropDownPopup(parent);

                _currentPosition = position;
                notifyDataSetChanged();

                // The listener is optional; the selection still updates when none is set.
                if (_onSelectStatusListener != null)
                    _onSelectStatusListener.call(item);
            }
        };

        itemView.setOnClickListener(selectedListener);
        mRadioButton.setOnClickListener(selectedListener);
        return itemView;
    }

    public void setOnSelectStatusListener(Action1<TaskStatusFilter> onSelectStatusListener)
    {
        _onSelectStatusListener = onSelectStatusListener;
    }

    /**
     * Replaces all items with one filter per map entry, in the map's iteration order; the key is
     * kept for lookup and the value is shown as text. A null map leaves the adapter empty, and
     * _currentPosition is left unchanged either way.
     */
    public void setDataSource(Map<String, String> dataSource)
    {
        clear();
        if (dataSource != null)
        {
            Collection<TaskStatusFilter> taskStatusFilters = new ArrayList<>();
            for (Map.Entry<String, String> pair : dataSource.entrySet())
            {
                TaskStatusFilter taskStatusFilter = new TaskStatusFilter(pair.getKey(), pair.getValue());
                taskStatusFilters.add(taskStatusFilter);
            }
            addAll(taskStatusFilters);
        }

        notifyDataSetChanged();
    }

    public static class TaskStatusFilter
    {
        public final String key;
        public final String text;

        public TaskStatusFilter(String key, String text)
        {
            this.key = key;
            this.text = text;
        }
    }

    public static class TaskViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView statusTextView;
        protected ImageView iconCarrot;

        public TaskViewHolder(@NonNull ViewGroup parent)
        {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_filter_view, parent, false));

            statusTextView = (TextView) itemView.findViewById(R.id.txtCurrentStatus);
            iconCarrot = (ImageView) itemView.findViewById(R.id.ic_filter);
        }

        public void bindData(String status)
        {
            statusTextView.setText(status);
        }
    }

    //<editor-fold desc="Close Drop Down">

    private void _closeDropDownPopup(ViewGroup parent)
    {
        View topView = parent.getRootView();
        topView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        topView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    //</editor-fold>

    public void selectAtPosition(int position)
    {
        // Changes the selection from code without calling the select listener, unlike a tap in the
        // drop-down.
        _currentPosition = position;
        notifyDataSetChanged();
    }
}
