/*
 * Row view holder for the manager picker, showing a person's name, position and either their
 * picture or a check image. A click flips the local selected flag, redraws the image at once, then
 * reports the person's id to the delegate set by the adapter. The adapter decides the final
 * selection and rebinds, calling bindImageView with its own value.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.GroupRecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class PeopleManagerViewHolder extends GroupRecyclerViewHolder<People> {
    /**
     * Local selection flag, toggled on click and reset by each bindImageView call.
     */
    private boolean _isSelected;
    private Delegate<String> _onItemClickListener;

    public PeopleManagerViewHolder(View itemView) {
        super(itemView);
    }

    //region -- Override Methods --

    @Override
    protected void onInitialize() {
        if (itemView == null)
            return;

        // Selection is shown through the main image, so the row's checkbox is hidden.
        findViewById(R.id.chkSelected).setVisibility(View.GONE);
       super.onInitialize();
    }

    @Override
    protected char getGroupCharacter(People itemModel) {
        // Rows are grouped by the first character of the full name; an empty name falls under '#'.
        return StringHelper.isEmpty(itemModel.fullName)? '#' : itemModel.fullName.charAt(0);
    }

    @Override public void onBindData(People people) {
        txtMain.setText(people.fullName);
        txtSub.setText(people.positionName);
        // The position line is hidden when the person has no position name.
        txtSub.setVisibility(StringHelper.isEmpty(people.positionName)? View.GONE : View.VISIBLE);

        imgStatusType.setVisibility(View.GONE);
        imgSub.setVisibility(View.GONE);
        itemView.setOnClickListener(_onClickListener);
    }

    public void bindImageView(boolean isSelected){
        _isSelected = isSelected;
        // A selected row shows the check image in place of the person's picture, which is loaded
        // from the bound model.
        if (isSelected)
            imgMain.setImageResource(R.drawable.ic_green_check);
        else
            UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(model));
    }

    public void setOnItemClickListener(Delegate<String> onItemClickListener) {
        _onItemClickListener = onItemClickListener;
    }

    //endregion

    //region -- Events --
    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before a model is bound are ignored.
            if (model == null)
                return;

            _isSelected = !_isSelected;

            bindImageView(_isSelected);

            // The delegate gets the person's id, not the row position.
            if (_onItemClickListener != null)
                _onItemClickListener.execute(v, model.getId());
        }
    };

    //endregion

}
