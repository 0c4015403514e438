/*
 * Shows one person as a row in the add-members list: the selection checkbox is shown, the status
 * and sub images are hidden, and the name, position and photo are bound. The first letter of the
 * name groups the rows, and a tap on the row toggles the checkbox.
 */
package drataren.workmates.group.ui;

import android.view.View;

import drataren.android.common.ui.recyclerView.viewHolder.GroupRecyclerViewHolder;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class AddMemberViewHolder extends GroupRecyclerViewHolder<People> {

    public AddMemberViewHolder(View itemView) {
        super(itemView);
        chkSelected.getView().setVisibility(View.VISIBLE);
        imgStatusType.setVisibility(View.GONE);
        imgSub.setVisibility(View.GONE);
        // Field initializers run before the constructor body, so _onClickListener is already
        // assigned here.
        itemView.setOnClickListener(_onClickListener);
    }

    @Override
    protected char getGroupCharacter(People item) {
        // An empty name falls into the '#' group; "Anna" gives 'A'.
        return StringHelper.isEmpty(item.fullName) ? '#' : item.fullName.charAt(0);
    }

    @Override
    public void onBindData(People item) {
        this.txtMain.setText(item.fullName);
        this.txtSub.setText(item.positionName);
        // The position line is hidden when the position is empty, so a row without one shows only
        // the name.
        this.txtSub.setVisibility(StringHelper.isEmpty(item.positionName) ? View.GONE : View.VISIBLE);
        UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(item));
    }

    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles the selection while the checkbox is shown, otherwise opens the person's detail
            if (chkSelected.getView().getVisibility() == View.VISIBLE) {
                chkSelected.setChecked(!chkSelected.isChecked());
            } else if (model != null && model.isActive) {
                // This branch is reached only when the checkbox has been hidden, and it opens
                // details only for an active person.
                PeopleHelper.navigateToPeopleDetail(model, imgMain);
            }
        }
    };
}
