/*
 * Binds a #thanks or #congrats timeline post. The superclass binds the text part first. This class
 * then picks a banner background from the post's first hashtag, fills up to three mention avatars
 * and lists the name of every mentioned person. onCreateHeaderChildView must run before
 * onBindData, because it inflates the layout and looks up the views that the bind writes to.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;

/**
 * A #thanks or #congrats post: a banner with the hashtag and the people it mentions.
 */
class ThanksCongratsViewHolder extends TextViewHolder<TextSocialItem> {
    private LinearLayout _thanksCongratsFrame;
    private TextView _txtMentionType, _txtMentionedPersonName;
    private ImageView[] _imgMentions;

    public ThanksCongratsViewHolder(ViewGroup parent) {
        super(parent, null);
    }

    @Override
    protected void onCreateHeaderChildView(ViewGroup parent) {
        // Inflated with attachToRoot true, so the layout joins parent directly before its views
        // are looked up below.
        LayoutInflater.from(parent.getContext()).inflate(R.layout.thanks_congrats_post_view, parent, true);
        _thanksCongratsFrame = findViewById(R.id.thanksCongratsFrame);
        _txtMentionType = findViewById(R.id.txtMentionType);
        _txtMentionedPersonName = findViewById(R.id.txtMentionedPersonName);
        // There are three fixed avatar slots, and the bind loop walks this array, so its length
        // caps how many faces appear.
        _imgMentions = new ImageView[]{findViewById(R.id.imgMentionOne), findViewById(R.id.imgMentionTwo), findViewById(R.id.imgMentionThree)};
    }

    @Override
    public void onBindData(SocialItemUIModel<TextSocialItem> data) {
        super.onBindData(data);
        TextSocialItem item = data.socialItem;
        String hashtag = SocialItemHelper.getFirstLegalHashtag(item.content);
        // The match ignores case, so "#Thanks" gives the thanks background. Any other hashtag, or
        // none at all, gives the congrats one.
        boolean isThanks = hashtag != null && hashtag.equalsIgnoreCase("#thanks");
        _thanksCongratsFrame.setBackgroundResource(isThanks ? R.drawable.thanks_bg : R.drawable.congrats_bg);
        _txtMentionType.setText(hashtag);

        StringBuilder names = new StringBuilder();
        for (int i = 0; i < _imgMentions.length; i++) {
            // Slots past the end of the mention list get null and are hidden. With two mentions,
            // slot three is GONE; with five mentions, only the first three get avatars.
            People people = i < item.mentionEmployees.size() ? item.mentionEmployees.get(i) : null;
            _imgMentions[i].setVisibility(people != null ? ImageView.VISIBLE : ImageView.GONE);
            if (people != null) UIHelper.setPeopleImageView(_imgMentions[i], PeopleHelper.getPeopleImageResourceUrl(people), null);
        }
        // Names are not capped at three: every mentioned person is listed, comma-separated, as in
        // "A, B, C, D".
        for (People people : item.mentionEmployees) {
            if (names.length() > 0) names.append(", ");
            names.append(people.fullName);
        }
        _txtMentionedPersonName.setText(names);
    }
}
