/*
 * A text post announcing a new hire. updateReference looks up the hire's People record in the map
 * and raises lastChanged to include the hire's change time.
 */
package drataren.workmates.social.models.item;

import java.util.Map;

import drataren.android.utils.helper.DateHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.social.models.api.ApiSocialItem;

/**
 * A post announcing a new hire.
 */
public class HireSocialItem extends TextSocialItem {
    public String newHireId;
    public transient People newHireEmp;

    public HireSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        newHireId = apiSocialItem.newHireId;
    }

    @Override
    public boolean updateReference(Map<String, People> peopleMap) {
        boolean isUpdate = super.updateReference(peopleMap);

        // With no newHireId the result is the parent's alone. With an id missing from the map,
        // newHireEmp becomes null and the result is false.
        if (newHireId != null) {
            newHireEmp = PeopleHelper.getPeople(peopleMap, newHireId);
            if (newHireEmp != null) {
                lastChanged = DateHelper.max(lastChanged, newHireEmp.lastChanged);
            }
            isUpdate = newHireEmp != null && isUpdate;
        }

        return isUpdate;
    }
}
