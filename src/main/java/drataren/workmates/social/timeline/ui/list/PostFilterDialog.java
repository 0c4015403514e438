/*
 * Builds the post-type filter sheet from FilterDialog as three titled groups: regular, company and
 * system posts. Each group's header is added before its filters. Every filter carries an icon, a
 * label and a FilterPostType name as its key. One list is reused and cleared between groups.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.dialog.FilterDialog;
import drataren.workmates.social.models.constants.FilterPostType;

public class PostFilterDialog extends FilterDialog {

    public PostFilterDialog(Context context) {
        super(context);

        List<Filter> items;
        // When time off is enabled, the fourth regular filter keeps the Status key but shows the
        // time-off icon and label instead.
        boolean isTimeOff = SettingStore.instance.isTimeOffEnabled();
        items = new ArrayList<>();
        items.add(new Filter(R.drawable.icn_kudos, "Kudos", FilterPostType.Kudos.toString()));
        items.add(new Filter(R.drawable.icn_poll, "Polls", FilterPostType.Polls.toString()));
        items.add(new Filter(R.drawable.icn_post, "Simple Posts", FilterPostType.SimplePosts.toString()));
        items.add(new Filter(isTimeOff ? R.drawable.icn_time_off : R.drawable.icn_status,
                isTimeOff ? "Time Off" : "Status", FilterPostType.Status.toString()));
        // The header is added before its filters so that each group's title comes first.
        addGroupFilter("Regular Posts");
        addFilters(items);

        items.clear();
        items.add(new Filter(R.drawable.icn_advocacy, "Advocacies", FilterPostType.Advocacies.toString()));
        items.add(new Filter(R.drawable.icn_announcement, "Announcements", FilterPostType.Announcements.toString()));
        items.add(new Filter(R.drawable.icn_event, "Events", FilterPostType.Events.toString()));
        items.add(new Filter(R.drawable.icn_newhires, "New Hires", FilterPostType.RecentHires.toString()));
        items.add(new Filter(R.drawable.ic_promotion, "Promotion", FilterPostType.Promotion.toString()));
        addGroupFilter("Company Posts");
        addFilters(items);

        items.clear();
        items.add(new Filter(R.drawable.icn_anniversary, "Anniversaries", FilterPostType.Anniversaries.toString()));
        items.add(new Filter(R.drawable.icn_birthday, "Birthdays", FilterPostType.Birthdays.toString()));
        items.add(new Filter(R.drawable.icn_spotlight, "Spotlights", FilterPostType.Spotlights.toString()));
        addGroupFilter("System Posts");
        addFilters(items);

        items.clear();
        // The sheet's title is set after all the groups have been added.
        setTitle("Post Types");
    }
}
