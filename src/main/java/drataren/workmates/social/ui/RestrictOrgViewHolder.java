/*
 * Shows one organization as a check box labelled with its title, reporting row taps to the click
 * listener and user check changes to the select listener, each with the bound model. Checked state
 * comes from the model's isChecked. Every programmatic change goes through _setChecked, so the
 * select listener stays silent for it.
 */
package drataren.workmates.social.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictOrgUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * One organization of the restrict-posting list, checked when posts are restricted to it.
 */
public class RestrictOrgViewHolder extends RecyclerViewHolder<RestrictOrgUIModel> {
    private CheckBox _chkSelected;
    private Action2<RestrictOrgUIModel, Boolean> _selectListener;
    private Action1<RestrictOrgUIModel> _clickListener;
    private boolean _isBinding;

    public RestrictOrgViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_clickListener != null) _clickListener.call(model);
            }
        });
        _chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!_isBinding && _selectListener != null) _selectListener.call(model, isChecked);
            }
        });
    }

    @Override
    protected void onInitialize() {
        _chkSelected = new CheckBox(itemView.getContext());
        ((ViewGroup) itemView).addView(_chkSelected);
    }

    @Override
    public void onBindData(RestrictOrgUIModel data) {
        // A model without an organization gets no label.
        _chkSelected.setText(data.organization != null ? data.organization.title : null);
        _setChecked(data.isChecked);
    }

    /**
     * Checks or clears this row when its whole section is selected or cleared.
     */
    public void bindSelected(PostingType type, boolean isChecked) {
        // Rows of another section ignore the call. The model is updated too, so a later rebind
        // keeps the new state.
        if (model != null && model.type == type) {
            model.isChecked = isChecked;
            _setChecked(isChecked);
        }
    }

    private void _setChecked(boolean isChecked) {
        // The flag is raised around setChecked because the change listener runs inside that call;
        // without it each bind would echo back as a user selection.
        _isBinding = true;
        _chkSelected.setChecked(isChecked);
        _isBinding = false;
    }

    public void setSelectListener(Action2<RestrictOrgUIModel, Boolean> listener) {
        _selectListener = listener;
    }

    public void setClickListener(Action1<RestrictOrgUIModel> listener) {
        _clickListener = listener;
    }
}
