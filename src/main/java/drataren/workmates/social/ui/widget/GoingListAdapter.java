/*
 * Adapter for a list of people, built on the ListAdapter base, with a single view holder type
 * showing each person's short name and avatar. The base creates holders through onCreateViewHolder
 * using the going_list_item layout. Each holder looks up its views in onInitialize, and bindData
 * then fetches the person for a position from the adapter and fills the row.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.model.ListAdapter;
import drataren.workmates.shared.model.ListAdapterBase;
import drataren.workmates.shared.model.ListItemViewHolder;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.UIHelper;

public class GoingListAdapter extends ListAdapter<People, GoingListAdapter.GoingListItemViewHolder> {
    public GoingListAdapter(Context context) {
        super(context);
    }

    @Override
    protected GoingListItemViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {
        // viewType is ignored, so every row uses the same holder class and layout.
        return new GoingListItemViewHolder(this, parent, R.layout.going_list_item);
    }

    /**
     * Declared static, so it reaches adapter state only through the _adapter reference it receives
     * from its base class.
     */
    protected static class GoingListItemViewHolder extends ListItemViewHolder<People> {
        private TextView _txtFullName;
        private RoundImageView _imgAvatar;

        public GoingListItemViewHolder(ListAdapterBase<People> adapter, ViewGroup parent, int resId) {
            super(adapter, parent, resId);
        }

        @Override
        protected void onInitialize() {
            _txtFullName = (TextView) _findViewById(R.id.txtFullName);
            _imgAvatar = (RoundImageView) _findViewById(R.id.imgAvatar);
        }

        @Override
        public void bindData(int position) {
            People people = _adapter.getItem(position);
            // A null item leaves the row showing whatever it was last bound with.
            if (people != null) {
                _txtFullName.setText(people.getShortName());
                // Colours are resolved through the adapter's context: darkText for active users
                // and inactive_text for everyone else.
                _txtFullName.setTextColor(people.isActiveUser() ?
                        _adapter.context.getResources().getColor(R.color.darkText) :
                        _adapter.context.getResources().getColor(R.color.inactive_text));
                UIHelper.setPeopleImageView(_imgAvatar, PeopleHelper.getPeopleImageResourceUrl(people));
            }
        }
    }
}
