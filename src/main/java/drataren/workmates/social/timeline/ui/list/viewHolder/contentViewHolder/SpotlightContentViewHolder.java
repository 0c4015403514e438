/*
 * Shows the spotlighted person, taken as the post's author, with photo, name and position, plus
 * the first question that has an answer. Tapping the card or its see-spotlight button opens
 * SpotlightDetailActivity for the post's group and post ids. It also passes on whether the post
 * came from an external source.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer;
import drataren.workmates.social.models.item.SpotlightSocialItem;
import drataren.workmates.social.ui.widget.SpotlightDetailActivity;

/**
 * The employee in the spotlight and their first answered question; a tap opens the whole
 * spotlight.
 */
public class SpotlightContentViewHolder extends ContentViewHolderBase<SpotlightSocialItem> {
    private ImageView _imgAvatar;
    private TextView _txtFullName, _txtPosition, _txtFirstQuestion, _txtFirstAnswer;

    public SpotlightContentViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spotlight_post_view, parent, false);
        _imgAvatar = findViewById(view, R.id.imgLargeAvatar);
        _txtFullName = findViewById(view, R.id.txtFullName);
        _txtPosition = findViewById(view, R.id.txtLocationPositionTitle);
        _txtFirstQuestion = findViewById(view, R.id.txtFirstQuestion);
        _txtFirstAnswer = findViewById(view, R.id.txtFirstAnswer);
        View.OnClickListener onOpen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model and isExternalSource are read when tapped, so the ids follow the post
                // bound last. Before any bind, nothing opens.
                if (model != null)
                    SpotlightDetailActivity.startActivity(v.getContext(), model.socialItem.groupId, model.socialItem.postId, isExternalSource);
            }
        };
        view.setOnClickListener(onOpen);
        findViewById(view, R.id.btnSeeSpotlight).setOnClickListener(onOpen);
        parent.addView(view);
    }

    @Override
    public void onBindData(SocialItemUIModel<SpotlightSocialItem> model) {
        super.onBindData(model);
        // The author is shown as the spotlighted employee; with no author, the name and position
        // are blank.
        People author = model.socialItem.author;
        _txtFullName.setText(author != null ? author.fullName : "");
        _txtPosition.setText(author != null ? author.positionName : "");
        UIHelper.setPeopleImageView(_imgAvatar, PeopleHelper.getPeopleImageResourceUrl(author), null);

        SpotlightQuestionAndAnswer first = null;
        // Questions with a null or empty answer are skipped: with answers null, "" and "Hiking",
        // the third pair is shown. If no question has an answer, both fields are cleared, so a
        // reused holder keeps no old text.
        for (SpotlightQuestionAndAnswer qa : model.socialItem.spotlightQuestionsAndAnswers) {
            if (qa.answer != null && !qa.answer.isEmpty()) {
                first = qa;
                break;
            }
        }
        _txtFirstQuestion.setText(first != null ? first.question : "");
        _txtFirstAnswer.setText(first != null ? first.answer : "");
    }
}
