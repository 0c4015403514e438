/*
 * Builds its row in code inside onInitialize and forwards two gestures. A tap on the row goes to
 * the click listener with the bound model, and a user change of the check box goes to the select
 * listener with the new state. bindSelected updates the box and the count text from a count,
 * muting the select listener while it sets the box.
 */
package drataren.workmates.social.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictOrgUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Header of a section (Location, Department, Division) of the restrict-posting list: its name,
 * how many are selected, and a box that selects or clears the whole section. A tap opens it.
 */
public class RestrictHeaderOrgViewHolder extends RecyclerViewHolder<RestrictOrgUIModel> {
    private CheckBox _chkSelected;
    private TextView _txtTitle;
    private TextView _txtSelected;
    private Action2<RestrictOrgUIModel, Boolean> _selectListener;
    private Action1<RestrictOrgUIModel> _clickListener;
    /**
     * True only while bindSelected sets the box, so that programmatic change is not reported as a
     * user selection.
     */
    private boolean _isBinding;

    public RestrictHeaderOrgViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_clickListener != null) _clickListener.call(model);
            }
        });
        // Needs _chkSelected to exist already; it is created in onInitialize.
        _chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!_isBinding && _selectListener != null) _selectListener.call(model, isChecked);
            }
        });
    }

    @Override
    protected void onInitialize() {
        ViewGroup container = (ViewGroup) itemView;
        _chkSelected = new CheckBox(itemView.getContext());
        _txtTitle = new TextView(itemView.getContext());
        _txtSelected = new TextView(itemView.getContext());
        container.addView(_txtTitle);
        container.addView(_txtSelected);
        container.addView(_chkSelected);
    }

    @Override
    public void onBindData(RestrictOrgUIModel data) {
        _txtTitle.setText(data.text);
        bindSelected(data.selectedSize);
    }

    public PostingType getType() {
        // Null until a model is bound.
        return model != null ? model.type : null;
    }

    public void bindSelected(int selectedSize) {
        _isBinding = true;
        // The box is checked whenever any item is selected: a count of 3 checks it and shows "3
        // selected", while 0 clears it and leaves the text empty.
        _chkSelected.setChecked(selectedSize > 0);
        _isBinding = false;
        _txtSelected.setText(selectedSize > 0 ? selectedSize + " selected" : "");
    }

    public void setSelectListener(Action2<RestrictOrgUIModel, Boolean> listener) {
        _selectListener = listener;
    }

    public void setClickListener(Action1<RestrictOrgUIModel> listener) {
        _clickListener = listener;
    }
}
