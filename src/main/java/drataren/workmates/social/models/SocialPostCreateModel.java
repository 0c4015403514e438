/*
 * Builds the serializable request body for creating a post from a group id, an ApiSocialItem and
 * edited text. The constructor copies the item's post metadata, then updatePolicy turns a map of
 * posting restrictions into a comma-joined privacy string plus id arrays for location, division
 * and department. The constructor never sets media, sharedPostId or answers.
 */
package drataren.workmates.social.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;

public class SocialPostCreateModel implements Serializable {
    public String content;
    public List<String> media;
    public String groupId;
    public String tag;
    public SocialLocation checkin;
    public String newHireId;
    public String feelingType;
    public ArticleDetails articleDetails;
    public String contentType;
    public List<String> taggedEmployees;
    public boolean isCompanyAnnouncement;
    public boolean areCommentsEnabled;
    public boolean notifyAudience;
    public String privacyType;
    public String[] visibleForLocationIds;
    public String[] visibleForDivisionIds;
    public String[] visibleForDepartmentIds;
    public String sharedPostId;
    public List<PollAnswerModel> answers;

    public SocialPostCreateModel(String groupId, ApiSocialItem socialItem, String content, Map<PostingType, ArrayList<String>> restrictions) {
        this.content = content;
        this.groupId = groupId;
        this.tag = socialItem.tag;
        this.checkin = socialItem.checkin;
        this.newHireId = socialItem.newHireId;
        this.feelingType = socialItem.feelingType;
        this.articleDetails = socialItem.articleDetails;
        // The content type is stored by enum name, so a null contentType on the item throws
        // NullPointerException here.
        this.contentType = socialItem.contentType.name();
        this.taggedEmployees = socialItem.taggedEmployees;
        this.isCompanyAnnouncement = socialItem.isCompanyAnnouncement;
        this.areCommentsEnabled = socialItem.areCommentsEnabled;
        this.notifyAudience = socialItem.notifyAudience;
        updatePolicy(restrictions);
    }

    /**
     * May run more than once, as StatusPostCreateModel does; privacyType is reset each time, but a
     * visibleFor array is only overwritten when its type appears in the map.
     */
    protected void updatePolicy(Map<PostingType, ArrayList<String>> restrictions) {
        privacyType = null;
        // A null or empty map means no restriction, so privacy becomes the EVERYONE value and no
        // id array is touched.
        if (restrictions == null || restrictions.size() == 0) {
            privacyType = SocialItemHelper.getPostPrivacy(PostingType.EVERYONE);
            return;
        }

        StringBuilder privacy = new StringBuilder();

        for (Map.Entry<PostingType, ArrayList<String>> restrict : restrictions.entrySet()) {
            PostingType type = restrict.getKey();
            ArrayList<String> values = restrict.getValue();

            String[] objectIds = null;
            // A null or empty id list leaves objectIds null, so the matching visibleFor array ends
            // up null rather than empty.
            if (!CollectionHelper.isEmpty(values)) {
                objectIds = new String[values.size()];
                for (int i = 0; i < values.size(); i++) {
                    objectIds[i] = values.get(i);
                }
            }

            // Posting types other than these three still add to privacyType but fill no id array.
            if (type == PostingType.LOCATION) {
                visibleForLocationIds = objectIds;
            } else if (type == PostingType.DIVISION) {
                visibleForDivisionIds = objectIds;
            } else if (type == PostingType.DEPARTMENT) {
                visibleForDepartmentIds = objectIds;
            }

            // One privacy value per map entry, joined by commas in the map's iteration order; e.g.
            // entries LOCATION then DEPARTMENT give the LOCATION value, a comma, then the
            // DEPARTMENT value.
            if (privacy.length() > 0) {
                privacy.append(",");
            }
            privacy.append(SocialItemHelper.getPostPrivacy(type));
        }

        privacyType = privacy.toString();
    }
}
