/*
 * Base for user-written feed items, holding the text, check-in, feeling and the ids of tagged and
 * mentioned employees. The id lists are kept for serialization, while the matching People lists
 * are transient and rebuilt by updateReference from a people map, which also moves lastChanged
 * forward to the newest linked person.
 */
package drataren.workmates.social.models.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.utils.helper.DateHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.SocialLocation;
import drataren.workmates.social.models.api.ApiSocialItem;

public abstract class UserPostItem extends SocialItem {
    public String content;
    public List<String> taggedEmployeeIds = new ArrayList<>();
    /**
     * Transient, so after Java deserialization this is null; updateReference recreates it before
     * use.
     */
    public transient List<People> taggedEmployees = new ArrayList<>();
    public SocialLocation checkin;
    public String feelingType;

    public List<String> mentionIds = new ArrayList<>();
    public transient List<People> mentionEmployees = new ArrayList<>();

    public UserPostItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        content = apiSocialItem.content;
        checkin = apiSocialItem.checkin;
        feelingType = apiSocialItem.feelingType;
        taggedEmployeeIds = (apiSocialItem.taggedEmployees == null) ? new ArrayList<>(0) : apiSocialItem.taggedEmployees;
        // Mention ids are parsed out of the content text, not read from a separate API field.
        mentionIds = SocialItemHelper.extractMentionIds(apiSocialItem.content);
    }

    @Override
    public boolean updateReference(Map<String, People> peopleMap) {
        // Ends true only if the superclass resolved its references and every tagged and mentioned
        // id was found; e.g. two tagged ids with one unknown gives false, though the person that
        // was found is still added.
        boolean isUpdate = super.updateReference(peopleMap);

        if (taggedEmployees == null) {
            taggedEmployees = new ArrayList<>(taggedEmployeeIds.size());
        }

        if (mentionEmployees == null) {
            mentionEmployees = new ArrayList<>(mentionIds.size());
        }

        taggedEmployees.clear();
        mentionEmployees.clear();

        People people;
        for (String id : taggedEmployeeIds) {
            people = PeopleHelper.getPeople(peopleMap, id);
            if (people != null) {
                taggedEmployees.add(people);
                lastChanged = DateHelper.max(lastChanged, people.lastChanged);
            }

            isUpdate = people != null && isUpdate;
        }

        for (String id : mentionIds) {
            people = PeopleHelper.getPeople(peopleMap, id);
            if (people != null) {
                mentionEmployees.add(people);
                lastChanged = DateHelper.max(lastChanged, people.lastChanged);
            }

            isUpdate = people != null && isUpdate;
        }

        return isUpdate;
    }
}
