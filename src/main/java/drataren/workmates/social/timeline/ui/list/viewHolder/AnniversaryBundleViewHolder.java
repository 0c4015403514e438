/*
 * Binds a timeline card that groups several anniversary people into one item. On each bind the
 * item's people list is stored, passed to the content holder and then used to build the main text.
 * In that text each name opens the person's detail screen, and the others link opens a people list
 * titled with the Happy Anniversary string. The text colour is read once in the constructor and
 * reused on every bind.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.ViewGroup;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.people.ui.peopleList.KudosPeopleListActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.functions.Action1;

public class AnniversaryBundleViewHolder extends SocialItemViewHolder<AnniversarySocialItem> {
    private AnniversaryBundleContentHolder _contentHolder;
    /**
     * Opens the detail screen for a tapped person; a null or inactive person is ignored, so
     * tapping that name does nothing.
     */
    private Action1<People> _onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People employee) {
            if(employee == null || !employee.isActive) return;
            PeopleDetailActivity.startActivity(itemView.getContext(), employee.getId(), null);
        }
    };

    /**
     * Set on every bind and read both by the others click and by the main text builder, so both
     * refer to the item currently bound to this recycled holder.
     */
    private List<People> _peopleList;
    /**
     * Sends the ids that PeopleHelper.getIds returns for the bundled list to the people list
     * screen, as an array; when that id list is empty no screen is opened.
     */
    private Delegate _onTxtOthersClick = new Delegate() {
        @Override
        public void execute(Object sender, Object args) {
            List<String> ids = PeopleHelper.getIds(_peopleList);
            if (!CollectionHelper.isEmpty(ids)) {
                KudosPeopleListActivity.startActivity(itemView.getContext(), ids.toArray(new String[ids.size()])
                        , ShareHelper.INSTANCE.getString(itemView, R.string.Happy_Anniversary));
            }
        }
    };
    private int _textColor;

    public AnniversaryBundleViewHolder(ViewGroup parent) {
        super(parent, new AnniversaryBundleContentHolder(parent));
        _textColor = context.getResources().getColor(R.color.text_primary_color);
    }

    @Override
    public void onBindData(SocialItemUIModel<AnniversarySocialItem> data) {
        // The list is stored before super.onBindData so any main text built during the base
        // binding uses this item's people rather than those of the previously bound item.
        _peopleList = data.socialItem.bundles;
        _contentHolder = (AnniversaryBundleContentHolder) getContentHolder();
        _contentHolder.setPeoples(_peopleList);
        super.onBindData(data);
    }

    @Override
    protected CharSequence onCreateMainText(AnniversarySocialItem socialItem) {
        return SocialItemUIHelper.buildAnniversaryBundleText(_peopleList
                , _onEmployeeClicked, _onTxtOthersClick, context, _textColor);
    }
}
