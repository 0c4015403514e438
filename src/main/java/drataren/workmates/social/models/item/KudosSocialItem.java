/*
 * A kudos post holding the giver's id, the receivers' ids and a badge from the API item.
 * updateReference turns the receiver ids into People and raises lastChanged to the newest
 * receiver's change time.
 */
package drataren.workmates.social.models.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.utils.helper.DateHelper;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.social.models.api.ApiSocialItem;

/**
 * A kudos post: who gave it, to whom, and with which badge.
 */
public class KudosSocialItem extends TextSocialItem {
    public String givenByEmployeeId;
    public List<String> givenToEmployeeIds = new ArrayList<>();
    public KudosBadge badge;
    public transient List<People> givenToEmployees = new ArrayList<>();

    public KudosSocialItem(ApiSocialItem apiSocialItem) {
        super(apiSocialItem);
        givenByEmployeeId = apiSocialItem.givenByEmployeeId;
        // A missing receiver list becomes an empty list, so updateReference can loop over it
        // without a null check.
        givenToEmployeeIds = apiSocialItem.givenToEmployeeIds == null ? new ArrayList<String>() : apiSocialItem.givenToEmployeeIds;
        badge = apiSocialItem.badge;
    }

    @Override
    public boolean updateReference(Map<String, People> peopleMap) {
        boolean isUpdate = super.updateReference(peopleMap);

        // The field is transient, so it may be null after deserialization and is recreated here.
        if (givenToEmployees == null) {
            givenToEmployees = new ArrayList<>();
        }
        givenToEmployees.clear();

        for (String id : givenToEmployeeIds) {
            People people = PeopleHelper.getPeople(peopleMap, id);
            if (people != null) {
                givenToEmployees.add(people);
                lastChanged = DateHelper.max(lastChanged, people.lastChanged);
            }
            // An unknown receiver is skipped but makes the result false. For receivers a, b and c
            // where b is unknown, the list holds a and c and the method returns false.
            isUpdate = people != null && isUpdate;
        }

        return isUpdate;
    }
}
