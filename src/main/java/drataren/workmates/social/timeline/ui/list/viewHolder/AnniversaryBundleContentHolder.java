/*
 * Content part of a bundled work-anniversary post. init appends a horizontal row of avatars to the
 * content container, and setPeoples refills that row with one 40 dp avatar per person. The row
 * only exists after init, so setPeoples must be called after it.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

/**
 * The avatars of the people a bundled work anniversary post celebrates.
 */
public class AnniversaryBundleContentHolder extends ContentViewHolderBase<AnniversarySocialItem> {
    private LinearLayout _peopleView;

    public AnniversaryBundleContentHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        // Built in code and appended after whatever the base init added, with 12 dp padding on the
        // left, right and bottom.
        _peopleView = new LinearLayout(parent.getContext());
        _peopleView.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) UIHelper.dp2Px(12);
        _peopleView.setPadding(padding, 0, padding, padding);
        parent.addView(_peopleView);
    }

    public void setPeoples(List<People> peoples) {
        // Clears first so a recycled row does not keep the previous post's avatars. A null list
        // leaves the row empty.
        _peopleView.removeAllViews();
        if (peoples == null) return;
        int size = (int) UIHelper.dp2Px(40);
        int margin = (int) UIHelper.dp2Px(4);
        for (People people : peoples) {
            ImageView avatar = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each avatar takes 40 dp plus a 4 dp gap after it. Example: five people need 220 dp
            // plus 24 dp of side padding, and a LinearLayout does not wrap to a second line.
            params.setMargins(0, 0, margin, 0);
            _peopleView.addView(avatar, params);
            // Uses the app's shared UIHelper, not the android utils one imported above, to load
            // the person's picture URL.
            drataren.workmates.shared.utilities.UIHelper.setPeopleImageView(avatar, PeopleHelper.getPeopleImageResourceUrl(people), null);
        }
    }
}
