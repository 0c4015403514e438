/*
 * Builds the "Posted By" filter choices: three filters that are always present, plus a division
 * filter when the signed-in user has a division id. A direct-reports filter is added when the
 * people store holds at least one active person whose manager id matches the user's id. The list
 * is complete before setFilters is called.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.constants.PeoplePostType;

public class PeopleFilterDialog extends FilterDialog {
    public PeopleFilterDialog(Context context) {
        super(context);

        List<Filter> filters = new ArrayList<>();

        filters.add(new Filter(R.drawable.ic_edit, "My Posts", PeoplePostType.MyPosts.toString()));
        filters.add(new Filter(R.drawable.ic_location, "My Location", PeoplePostType.MyLocation.toString()));
        filters.add(new Filter(R.drawable.ic_department, "My Department", PeoplePostType.MyDepartment.toString()));
        // With no signed-in user, only the three fixed filters are offered.
        People user = AuthenticationStore.getUser();

        if (user != null) {
            if (!StringHelper.isEmpty(user.divisionId))
                filters.add(new Filter(R.drawable.ic_division, "My Division", PeoplePostType.MyDivision.toString()));

            TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
            // A missing store or map skips the direct-reports check instead of failing.
            Map<String, People> peopleMap = peopleStore == null ? null : peopleStore.getPeopleMap();

            if (peopleMap != null) {
                for (Map.Entry<String, People> entry : peopleMap.entrySet()) {
                    People people = entry.getValue();

                    if (people != null && people.isActiveUser() && StringHelper.equals(people.managerId, user.getId())) {
                        filters.add(new Filter(R.drawable.ic_people, "My Direct Reports", PeoplePostType.MyDirectReports.toString()));

                        // One match is enough; breaking here keeps the filter from being added
                        // once for every report.
                        break;
                    }
                }
            }
        }

        setTitle("Posted By");
        setFilters(filters);
    }
}
