/*
 * A birthday post built from an API item, holding its animation and the authors of the bundled
 * posts once updateReference has run.
 */
package drataren.workmates.social.models.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.workmates.people.models.People;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.AnimationType;

public class BirthdaySocialItem extends SocialItem {
    public AnimationType animation;
    /**
     * Authors of the posts bundled into this one (relatedBundlePosts), filled by updateReference.
     */
    public transient List<People> bundles = new ArrayList<>();

    public BirthdaySocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        animation = apiSocialItem.animation;
    }

    @Override
    public boolean updateReference(Map<String, People> peopleMap) {
        boolean isUpdate = super.updateReference(peopleMap);
        // A new list on each call replaces any authors from an earlier resolve.
        bundles = new ArrayList<>();
        if (relatedBundlePosts != null) {
            for (SocialItem post : relatedBundlePosts) {
                // Only bundled posts whose references resolve add their author; any failure turns
                // the returned value false.
                if (post.updateReference(peopleMap)) bundles.add(post.author);
                else isUpdate = false;
            }
        }
        return isUpdate;
    }
}
