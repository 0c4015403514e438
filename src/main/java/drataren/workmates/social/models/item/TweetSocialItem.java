/*
 * Feed item backed by a Twitter SDK Tweet; updateReference returns true without calling the
 * superclass or resolving anyone from the people map.
 */
package drataren.workmates.social.models.item;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.Map;

import drataren.workmates.people.models.People;
import drataren.workmates.social.models.api.ApiSocialItem;

public class TweetSocialItem extends SocialItem {
    public Tweet tweet;

    public TweetSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        tweet = apiSocialItem.tweet;
    }

    @Override
    public boolean updateReference(Map<String, People> peopleMap) {
        return true;
    }
}
