/*
 * Shows one suggested person: full name, a picture loaded from PeopleHelper's image URL, and an
 * online or offline status icon. A row click passes the bound person to the delegate the adapter
 * sets.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.utilities.UIHelper;

public class PeopleMentionListViewHolder extends RecyclerViewHolder<PeopleUIModel> {
    private TextView _txtMain;
    private RoundImageView _imgMain;
    private ImageView _imgStatusOnline;
    private View _viewInfoWrapper;
    private Delegate<People> _onMentionItemClick;

    public PeopleMentionListViewHolder(View itemView, boolean isShowSeparator) {
        super(itemView);
        // The separator border goes on the info wrapper only when the list was created with
        // isShowSeparator.
        _viewInfoWrapper = findViewById(R.id.viewInfoWrapper);
        if(isShowSeparator)
            _viewInfoWrapper.setBackgroundResource(R.drawable.gray_border_bottom);
    }

    @Override
    protected void onInitialize() {
        _txtMain = (TextView) findViewById(R.id.txtMain);
        _imgMain = (RoundImageView) findViewById(R.id.imgMain);
        _imgStatusOnline = (ImageView) findViewById(R.id.imgStatus);
    }

    @Override
    public void onBindData(final PeopleUIModel item) {

        _txtMain.setText(item.people.fullName);
        UIHelper.setPeopleImageView(_imgMain, PeopleHelper.getPeopleImageResourceUrl(item.people));
        _imgStatusOnline.setImageResource(model.isOnline ? R.drawable.status_online : R.drawable.status_offline);

        // The listener is replaced on each bind because recycled holders display different people;
        // it captures the item being bound.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound model is passed as the caller and its person as the payload.
                if (_onMentionItemClick != null)
                    _onMentionItemClick.execute(item, item.people);
            }
        });
    }

    public void setOnMentionItemClick(Delegate<People> onMentionItemClick) {
        _onMentionItemClick = onMentionItemClick;
    }
}
