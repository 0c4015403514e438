/*
 * Renders a text social item in a compact gallery layout. The action button, announcement block
 * and avatar are hidden, and the header and time view are shifted by negative left margins. The
 * main text starts with the child text for a leave, kudos or single-person item. Feeling, tagged
 * people and check-in parts follow it, in that order. For kudos, the others link lists every
 * receiver except the first.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.people.ui.peopleList.KudosPeopleListActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;

class GalleryViewHolder extends TextViewHolder<TextSocialItem> {

    public GalleryViewHolder(ViewGroup parent) {
        super(parent, null);
        // Hidden once at construction so the views start out gone before any bind.
        _hideViews();
    }

    @Override
    public void onBindData(SocialItemUIModel<TextSocialItem> data) {
        // Forced to online before the base binding runs, so the base sees every gallery item as
        // online whatever the model held.
        data.isOnline = true;
        super.onBindData(data);

        // Hidden again after the base binding, so these views stay gone even if that binding
        // changed their visibility.
        _hideViews();
        // Margins are set again on each bind. The status wrapper and overlap container get a left
        // margin of 0, while the time view and header are pulled left by 48 dp and 32 dp,
        // converted to pixels.
        _setMargin(viewStatusWrapper.getLayoutParams(), 0);
        _setMargin(mainOverlapContainer.getLayoutParams(), 0);
        _setMargin(timeView.getLayoutParams(), UIHelper.convertDpToPx(viewHeader, -48) );
        _setMargin(viewHeader.getLayoutParams(), UIHelper.convertDpToPx(viewHeader, -32));
    }

    private void _hideViews() {
        btnPostAction.setVisibility(View.GONE);
        viewAnnouncement.setVisibility(View.GONE);
        layoutAvatarWrapper.setVisibility(View.GONE);
    }

    @Override
    protected CharSequence onCreateMainText(TextSocialItem socialItem) {
        CharSequence checkIn = SocialItemUIHelper.buildCheckInText(socialItem.checkin);
        CharSequence feeling = SocialItemUIHelper.buildFeelingText(itemView.getContext()
                , socialItem.feelingType, (int) drataren.android.utils.ui.UIHelper.dp2Px(16));
        // Tagged names use the inherited onEmployeeClicked handler, and their others link uses the
        // inherited _onTxtOtherTaggingClick.
        CharSequence taggedPeople = SocialItemUIHelper.buildTagPeopleText(socialItem.taggedEmployees, onEmployeeClicked, _onTxtOtherTaggingClick, itemView.getContext(), itemView.getContext().getResources().getColor(R.color.text_primary_color));

        // The child text comes first, so a trailing comma added for an attachment sits before the
        // feeling, tags and check-in.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(createChildText(socialItem));
        stringBuilder.append(feeling).append(taggedPeople).append(checkIn);
        return stringBuilder;
    }

    @Override
    protected CharSequence createChildText(TextSocialItem socialItem) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Leave and kudos items have their own builders; any other text item is rendered as a
        // single-person sentence.
        if (socialItem instanceof LeaveSocialItem) {
            spannableStringBuilder.append(SocialItemUIHelper.buildLeaveText(((LeaveSocialItem) socialItem)
                    , onEmployeeClicked, itemView.getContext()));
        } else if (socialItem instanceof KudosSocialItem) {
            KudosSocialItem kudos = (KudosSocialItem) socialItem;
            final Context context = txtMain.getContext();
            spannableStringBuilder.append(SocialItemUIHelper.buildKudosText(context, kudos, onEmployeeClicked
                    , createOtherKudosClick(kudos)
                    , txtMain.getContext().getResources().getColor(R.color.text_primary_color)));

        } else {
            spannableStringBuilder.append(SocialItemUIHelper.buildSingPeopleText(socialItem, onEmployeeClicked, itemView.getContext()));
        }

        // A comma is appended only when the item has an attachment; otherwise nothing is added.
        spannableStringBuilder.append(hasAttachment(socialItem) ? "," : "");
        return spannableStringBuilder;
    }

    private Delegate createOtherKudosClick(final KudosSocialItem kudosSocialItem) {
        return new Delegate() {
            @Override
            public void execute(Object sender, Object args) {
                // The id list is copied so removing the first id leaves the item's own list
                // untouched; for example, ids [a, b, c] open a list of [b, c]. Nothing opens when
                // the list is empty.
                List<String> gavenIds = new ArrayList<String>(kudosSocialItem.givenToEmployeeIds);
                if (!CollectionHelper.isEmpty(gavenIds)) {
                    gavenIds.remove(0);
                    KudosPeopleListActivity.startActivity(itemView.getContext(), gavenIds.toArray(new String[gavenIds.size()]));
                }
            }
        };
    }

    /**
     * Only MarginLayoutParams are changed, and other layout params are left as they are; the right
     * margin is set to 0 on every call, whatever margin is passed.
     */
    private void _setMargin(ViewGroup.LayoutParams layoutParams, int margin) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
            mlp.leftMargin = margin;
            mlp.rightMargin = 0;
        }
    }
}
