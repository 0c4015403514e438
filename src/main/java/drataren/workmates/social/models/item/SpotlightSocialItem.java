package drataren.workmates.social.models.item;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.social.models.api.ApiSocialItem;

/**
 * A post putting one employee in the spotlight, with their answers to the spotlight questions.
 */
public class SpotlightSocialItem extends SocialItem {
    public List<SpotlightQuestionAndAnswer> spotlightQuestionsAndAnswers = new ArrayList<>();

    public SpotlightSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        if (apiSocialItem.spotlightQuestionsAndAnswers != null) {
            spotlightQuestionsAndAnswers = apiSocialItem.spotlightQuestionsAndAnswers;
        }
    }
}
