/*
 * Binds one person row in a RecyclerView, showing the short name and avatar, with the name colour
 * chosen by whether the person is an active user.
 */
package drataren.workmates.social.ui.widget;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.UIHelper;

public class GoingItemViewHolder extends RecyclerViewHolder<People> {
    /**
     * Resources are captured once in the constructor so that onBindData can resolve colours on
     * each bind.
     */
    private final Resources _resource;

    private RoundImageView _imgAvatar;
    private TextView _txtFullName;


    public GoingItemViewHolder(View itemView) {
        super(itemView);
        _resource = itemView.getContext().getResources();
    }

    @Override
    protected void onInitialize() {
        // Views are looked up once in onInitialize and reused on every bind.
        _txtFullName = (TextView) findViewById(R.id.txtFullName);
        _imgAvatar = (RoundImageView) findViewById(R.id.imgAvatar);
    }

    @Override
    public void onBindData(People people) {
        _txtFullName.setText(people.getShortName());
        // Active users get the primary text colour; everyone else gets the secondary text colour.
        _txtFullName.setTextColor(people.isActiveUser() ?
                _resource.getColor(R.color.text_primary_color) :
                _resource.getColor(R.color.text_second_color));
        UIHelper.setPeopleImageView(_imgAvatar, PeopleHelper.getPeopleImageResourceUrl(people));
    }
}
