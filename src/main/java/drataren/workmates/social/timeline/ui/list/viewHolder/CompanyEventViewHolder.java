/*
 * Feed row for a company event post. CompanyContentViewHolder fills the content area, and
 * SocialItemUIHelper builds the header sentence with names wired to onEmployeeClicked.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.CompanyEventSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.CompanyContentViewHolder;

class CompanyEventViewHolder extends SocialItemViewHolder<CompanyEventSocialItem> {
    public CompanyEventViewHolder(ViewGroup parent) {
        super(parent, new CompanyContentViewHolder(parent));
    }

    @Override
    protected CharSequence onCreateMainText(CompanyEventSocialItem item) {
        return SocialItemUIHelper.buildSingPeopleText(item, onEmployeeClicked, itemView.getContext());
    }
}
