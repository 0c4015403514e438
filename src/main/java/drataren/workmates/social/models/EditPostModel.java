package drataren.workmates.social.models;

import java.util.Map;

import drataren.workmates.people.models.People;
import drataren.workmates.social.models.item.SocialItem;

/**
 * A post opened for editing with the people its content refers to.
 */
public class EditPostModel {
    public final SocialItem item;
    public final Map<String, People> peopleMap;

    public EditPostModel(SocialItem item, Map<String, People> peopleMap) {
        this.item = item;
        this.peopleMap = peopleMap;
    }
}
