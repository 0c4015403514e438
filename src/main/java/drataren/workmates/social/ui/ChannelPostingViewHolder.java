/*
 * A row for picking the group to post to. onInitialize builds a radio mark, a title and a
 * description inside the row's ViewGroup. onBindData sets only the title; the owner controls the
 * rest through setShowSelected, bindSelected and bindDescription. A tap checks this row and
 * reports the holder and its group through the select action; nothing here unchecks other rows.
 */
package drataren.workmates.social.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.social.models.PostingType;

import rx.functions.Action2;

/**
 * A group to post to, with a radio mark for the selected one. Its views are built here inside the
 * row container.
 */
public class ChannelPostingViewHolder extends RecyclerViewHolder<GroupUIModel> {
    private RadioButton _radSelected;
    private TextView _txtTitle;
    private TextView _txtDescription;
    private boolean _showSelected;
    private Action2<ChannelPostingViewHolder, Group> _selectAction;

    public ChannelPostingViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first bind are ignored.
                if (model == null) return;
                bindSelected(true);
                if (_selectAction != null) _selectAction.call(ChannelPostingViewHolder.this, model.group);
            }
        });
    }

    @Override
    protected void onInitialize() {
        // itemView must be a ViewGroup, or this cast throws.
        ViewGroup container = (ViewGroup) itemView;
        _radSelected = new RadioButton(itemView.getContext());
        // Not clickable, so the radio button does not take the tap itself and the row's listener
        // handles it.
        _radSelected.setClickable(false);
        _txtTitle = new TextView(itemView.getContext());
        _txtDescription = new TextView(itemView.getContext());
        container.addView(_radSelected);
        container.addView(_txtTitle);
        container.addView(_txtDescription);
    }

    @Override
    public void onBindData(GroupUIModel data) {
        _txtTitle.setText(data.group != null ? data.group.name : null);
    }

    public void setShowSelected(boolean showSelected) {
        _showSelected = showSelected;
        // Must be called after onInitialize, which creates the radio button.
        _radSelected.setVisibility(showSelected ? View.VISIBLE : View.GONE);
    }

    public void setSelectAction(Action2<ChannelPostingViewHolder, Group> selectAction) {
        _selectAction = selectAction;
    }

    public void bindDescription(PostingType postingType) {
        // postingType is only checked for null; any non-null value shows the group's description.
        boolean show = postingType != null && model != null && model.group != null;
        _txtDescription.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) _txtDescription.setText(model.group.description);
    }

    public void bindSelected(boolean selected) {
        // A hidden mark stays unchecked: with showSelected false, bindSelected(true) leaves the
        // radio unchecked.
        _radSelected.setChecked(_showSelected && selected);
    }

    public void removeSelected() {
        bindSelected(false);
    }
}
