/*
 * Builds the create-or-edit body for a kudos post. The post fields go to the social base class,
 * and the badge id, receiver ids and points are copied from the same social item.
 */
package drataren.workmates.kudos.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.SocialPostCreateModel;
import drataren.workmates.social.models.api.ApiSocialItem;

/**
 * The body that creates or edits a kudos post: a post plus its badge, receivers and points.
 */
public class KudosPostCreateModel extends SocialPostCreateModel {
    public String badgeId;
    public List<String> givenToEmployeeIds;
    public int points;

    public KudosPostCreateModel(String groupId, ApiSocialItem socialItem, String content, Map<PostingType, ArrayList<String>> restrictions) {
        super(groupId, socialItem, content, restrictions);
        // A badge-less item gives a null badge id rather than failing.
        this.badgeId = socialItem.badge != null ? socialItem.badge.id : null;
        this.givenToEmployeeIds = socialItem.givenToEmployeeIds;
        this.points = socialItem.points;
    }
}
