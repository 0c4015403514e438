/*
 * Shows a work-anniversary spotlight post whose header is built as HTML from the author's short
 * name and the year count. The content area is a SpotlightContentViewHolder created here for the
 * parent.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.text.Html;
import android.view.ViewGroup;

import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.SpotlightSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.SpotlightContentViewHolder;

public class SpotlightViewHolder extends SocialItemViewHolder<SpotlightSocialItem> {
    public SpotlightViewHolder(ViewGroup parent) {
        super(parent, new SpotlightContentViewHolder(parent));
    }

    @Override
    public void onBindData(SocialItemUIModel<SpotlightSocialItem> tempSocialItem) {
        super.onBindData(tempSocialItem);
    }

    @Override
    protected CharSequence onCreateMainText(SpotlightSocialItem item) {
        // The plural switches only above one: 1 gives "1 year", 3 gives "3 years" and 0 gives "0
        // year".
        String html = "It's <b>" + item.author.getShortName() + "'s</b> Spotlight!"
                + "<br>Thank you for " + item.numberOfAnniversaryYears
                + (item.numberOfAnniversaryYears > 1 ? " years" : " year") + " of hard work!";
        return Html.fromHtml(html);
    }
}
