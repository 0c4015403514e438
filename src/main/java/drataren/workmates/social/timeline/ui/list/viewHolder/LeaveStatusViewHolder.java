/*
 * Renders a leave or out-of-office status post in the timeline. onBindData lets the text base bind
 * first, then colors the top border and shows the icon from the display config for the item's
 * status. The header comes from createChildText, which the base onCreateMainText wraps. It picks a
 * present- or past-tense string resource by status type and by whether a distinct return date
 * exists, then fills the name and date placeholders through LocalizeHelper. getSubText supplies
 * the comma the base appends before any tagging, check-in or feeling clause.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

class LeaveStatusViewHolder extends TextViewHolder<LeaveSocialItem> {
    public LeaveStatusViewHolder(ViewGroup parent, ContentViewHolderBase<LeaveSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
    }

    @Override
    public void onBindData(SocialItemUIModel<LeaveSocialItem> tempSocialItem) {
        super.onBindData(tempSocialItem);

        LeaveSocialItem data = tempSocialItem.socialItem;
        if (data != null) {
            // One config lookup supplies both the border color and the icon, so the two always
            // match for the status.
            LeaveTypeDisplayConfig displayConfig = SocialItemUIHelper.getLeaveDisplayConfig(data.status);
            changeTopLineColor(displayConfig.iconPrimaryColor);
            imgSub.setImageResource(displayConfig.iconId);
            imgSub.setVisibility(View.VISIBLE);
        }
    }

    protected CharSequence createChildText(LeaveSocialItem item) {
        LocalizeFunc localizeFunc = new LocalizeFunc();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A return date equal to the leaving date is not shown
        Date returnDate = item.returningOn != null && (item.leavingOn == null || DateHelper.INSTANCE.compare(item.returningOn, item.leavingOn) != 0) ? item.returningOn : null;
        // For example, leavingOn and returningOn on the same date give a null returnDate, so
        // name_is_on_vacation is used instead of name_is_on_vacation_until_date. A null leavingOn
        // keeps any non-null returningOn. isStatusNowActive chooses the "is" strings from getText
        // or the "was" strings from getPassText.
        String format = item.isStatusNowActive ?
                getText(itemView.getResources(), item.status, returnDate != null) :
                getPassText(itemView.getResources(), item.status, returnDate != null);

        // The name placeholder becomes the author's display name, wired to onEmployeeClicked like
        // other names in the header.
        localizeFunc.setName(
                model -> {
                    SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
                    SocialItemUIHelper.appendEmployeeDisplayName(nameBuilder, onEmployeeClicked, item.author, itemView.getContext(), null);
                    return nameBuilder;
                }
        );

        // The date placeholder shows returnDate in bold. The until-date formats are chosen exactly
        // when returnDate is non-null, so this pairs with those strings.
        localizeFunc.setDate(
                model -> {
                    return ShareHelper.INSTANCE.buildBoldSpan(FeedHelper.INSTANCE.getDateFormat(returnDate));
                }
        );

        // Fills builder from the chosen format, using the lambdas set above for its placeholders.
        LocalizeHelper.INSTANCE.localize(format, builder, localizeFunc);

        return builder;
    }

    /**
     * Replaces the wrapper background with the bordered drawable. mutate() gives this view its own
     * drawable state, so the color set below does not recolor other views using the same resource.
     * The casts require the resource to be a layer list whose borderTopColor layer is a shape.
     */
    protected void changeTopLineColor(int color) {
        viewStatusWrapper.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.post_item_border_top).mutate());
        GradientDrawable viewContainerDrawable = (GradientDrawable) ((LayerDrawable) viewStatusWrapper.getBackground())
                .findDrawableByLayerId(R.id.borderTopColor);
        viewContainerDrawable.setColor(color);
    }

    /**
     * Maps the status to a present-tense string resource. A null type, or any type not listed in
     * the switch, falls back to the out-of-office pair. hasReturningDate picks the until-date
     * variant in every branch.
     */
    private String getText(Resources resources, LeaveStatusType type, boolean hasReturningDate) {
        int id = hasReturningDate ? R.string.name_is_out_of_office_until_date : R.string.name_is_out_of_office;
        if (type != null) {
            switch (type) {
                case Remote: {
                    id = hasReturningDate ? R.string.name_is_working_remote_until_date : R.string.name_is_working_remote;
                    break;
                }
                case BusinessTrip: {
                    id = hasReturningDate ? R.string.name_is_on_a_business_trip_until_date : R.string.name_is_on_a_business_trip;
                    break;
                }
                case Parental: {
                    id = hasReturningDate ? R.string.name_is_on_parental_leave_until_date : R.string.name_is_on_parental_leave;
                    break;
                }
                case Vacation: {
                    id = hasReturningDate ? R.string.name_is_on_vacation_until_date : R.string.name_is_on_vacation;
                    break;
                }
                case Sick: {
                    id = hasReturningDate ? R.string.name_is_sick_until_date : R.string.name_is_sick;
                    break;
                }
            }
        }
        return resources.getString(id);
    }

    /**
     * Past-tense counterpart of getText, with the same cases and fallback, used when the status is
     * no longer active. Both switches need the same cases whenever a status type is added.
     */
    private String getPassText(Resources resources, LeaveStatusType type, boolean hasReturningDate) {
        int id = hasReturningDate ? R.string.name_was_out_of_office_until_date : R.string.name_was_out_of_office;
        if (type != null) {
            switch (type) {
                case Remote: {
                    id = hasReturningDate ? R.string.name_was_working_remote_until_date : R.string.name_was_working_remote;
                    break;
                }
                case BusinessTrip: {
                    id = hasReturningDate ? R.string.name_was_on_a_business_trip_until_date : R.string.name_was_on_a_business_trip;
                    break;
                }
                case Parental: {
                    id = hasReturningDate ? R.string.name_was_on_parental_leave_until_date : R.string.name_was_on_parental_leave;
                    break;
                }
                case Vacation: {
                    id = hasReturningDate ? R.string.name_was_on_vacation_until_date : R.string.name_was_on_vacation;
                    break;
                }
                case Sick: {
                    id = hasReturningDate ? R.string.name_was_sick_until_date : R.string.name_was_sick;
                    break;
                }
            }
        }
        return resources.getString(id);
    }

    /**
     * The base onCreateMainText appends this comma after the sentence when the post also has tags,
     * a check-in or a feeling.
     */
    protected String getSubText() {
        return ",";
    }
}
