/*
 * Builds the main text of a single work anniversary card from a localized string resource. The
 * resource is chosen by whether the author is present and active. LocalizeHelper then fills its
 * placeholders through the name, date and number callbacks set on a LocalizeFunc.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.text.SpannableStringBuilder;
import android.view.ViewGroup;

import drataren.android.framework.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.kotlin.share.model.LocalizeModel;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AnniversaryContentViewHolder;

class AnniversaryViewHolder extends SocialItemViewHolder<AnniversarySocialItem> {

    public AnniversaryViewHolder(ViewGroup parent) {
        super(parent, new AnniversaryContentViewHolder(parent));
    }

    @Override
    protected CharSequence onCreateMainText(AnniversarySocialItem item) {
        int strResId;
        // A null or inactive author selects the inactive variant of the message, so the card still
        // renders text for that author.
        if (item.author != null && item.author.isActive)
            strResId = R.string.name_work_anniversary;
        else
            strResId = R.string.inactive_name_work_anniversary;

        final SpannableStringBuilder ss = new SpannableStringBuilder();
        final String inputText = itemView.getResources().getString(strResId);
        final LocalizeFunc fun = new LocalizeFunc();

        // The name placeholder becomes the author's display name, linked to the inherited
        // onEmployeeClicked handler.
        fun.setName((LocalizeModel model) -> {
            final SpannableStringBuilder name = new SpannableStringBuilder();
            SocialItemUIHelper.appendEmployeeDisplayName(name
                    , onEmployeeClicked, item.author, itemView.getContext(), null);
            return name;
        });

        // The date placeholder shows the author's start date, in the normal date format, as bold
        // text.
        fun.setDate((LocalizeModel model) -> {
            return  ShareHelper.INSTANCE.buildBoldSpan(DateHelper.INSTANCE.normalFormat(item.author.startDate));
        });

        // The number placeholder is the anniversary year count, formatted as an ordinal.
        fun.setNumberFormat((LocalizeModel model) ->
                StringHelper.INSTANCE.toOrdinal(item.numberOfAnniversaryYears));

        // The localized result is written into ss, which is returned as the main text.
        LocalizeHelper.INSTANCE.localize(inputText, ss, fun);
        return ss;
    }
}
