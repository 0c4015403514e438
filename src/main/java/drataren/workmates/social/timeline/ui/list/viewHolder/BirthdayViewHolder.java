/*
 * Feed row for a birthday post. BirthdayContentViewHolder fills the content area, and the header
 * sentence comes from SocialItemUIHelper, with onEmployeeClicked opening tapped names.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.BirthdayContentViewHolder;

class BirthdayViewHolder extends SocialItemViewHolder<BirthdaySocialItem> {
    public BirthdayViewHolder(ViewGroup parent) {
        super(parent, new BirthdayContentViewHolder(parent));
    }

    @Override
    protected CharSequence onCreateMainText(BirthdaySocialItem item) {
        return SocialItemUIHelper.buildBirthDayTxt(itemView.getContext(), item, onEmployeeClicked);
    }
}
