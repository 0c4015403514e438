/*
 * Shows one organization row in one of two modes: with a checkbox for selection, or with a detail
 * icon that opens the member list. In selection mode a tap on the row toggles the checkbox, and
 * the checkbox listener reports the organization id and new state to the action given through
 * setCheckedAction. Outside selection mode a tap opens OrganizationMemberActivity with the
 * holder's posting type and the organization's id and title.
 */
package drataren.workmates.social.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.social.models.Organization;
import drataren.workmates.social.models.PostingType;

import rx.functions.Action2;

public class OrganizationViewHolder extends RecyclerViewHolder<Organization> {
    private boolean _showSelected;
    private TextView _txtTitle;
    private ImageView _imgDetail;
    private CheckBox _chkSelected;
    private Action2<String, Boolean> _checkedAction;
    /**
     * Passed on to OrganizationMemberActivity, where it chooses which organization id of each
     * person is compared.
     */
    private PostingType _type;

    public OrganizationViewHolder(View itemView, boolean showCheckBox, PostingType postingType) {
        super(itemView);
        _showSelected = showCheckBox;
        _type = postingType;
    }

    @Override
    protected void onInitialize() {
        _txtTitle = findViewById(R.id.txtTitle);
        _imgDetail = findViewById(R.id.imgDetail);
        _chkSelected = findViewById(R.id.chkSelected);

        // region handle select
        _chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs for user taps and for setChecked alike, since CompoundButton calls this
                // listener whenever the state actually changes. Nothing is reported until both an
                // action and a model exist.
                if(_checkedAction != null && model != null)
                    _checkedAction.call(model.id, isChecked);
            }
        });
        // endregion

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_showSelected){
                    // select item action
                    _chkSelected.setChecked(!_chkSelected.isChecked());
                } else {
                    if(model == null) return;

                    OrganizationMemberActivity.startActivity(v.getContext(), _type, model.id, model.title);
                }
            }
        });
    }

    @Override
    public void onBindData(Organization data) {
        _txtTitle.setText(data.title);
        // Only switches which control is visible; the checkbox's checked state is left to
        // setChecked.
        _imgDetail.setVisibility(_showSelected ? View.GONE : View.VISIBLE);
        _chkSelected.setVisibility(_showSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Setting the value it already has does not call the listener; a different value is reported
     * to _checkedAction with the model's id.
     */
    public void setChecked(boolean isChecked) {
        _chkSelected.setChecked(isChecked);
    }

    public void setCheckedAction(Action2<String, Boolean> checkedAction) {
        _checkedAction = checkedAction;
    }
}
