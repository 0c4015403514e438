/*
 * Binds one received-kudos row with the giver, a relative time, the badge name and the badge
 * image, and opens the post's comment list when the row is tapped. Views are resolved in field
 * initializers, and the click listener is set once in onInitialize and reads model at tap time.
 */
package drataren.workmates.kudos.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.kudos.models.ReceivedKudosUIModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;

public class ReceivedKudosViewHolder extends RecyclerViewHolder<ReceivedKudosUIModel>
{
    /**
     * These initializers run after the super constructor returns, so the lookups happen once
     * itemView has been passed to the base class.
     */
    private final TextView _txtSub = (TextView) findViewById(R.id.txtSub);
    private final ImageView _imgKudos = (ImageView) findViewById(R.id.imgKudos);
    private final TextView _txtTitle = (TextView) findViewById(R.id.txtTitle);
    private final TextView _txtTime = (TextView) findViewById(R.id.txtTime);

    public ReceivedKudosViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    protected void onInitialize()
    {
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps before binding, or on a row whose kudos is missing, do nothing.
                if(v == null || model == null || model.kudos == null)
                    return;

                // groupId and postId identify the post this kudos belongs to; the comment list
                // starts from the tapped view's context.
                CommentListActivity.startActivity(v.getContext(), model.kudos.groupId, model.kudos.postId);
            }
        });
    }

    @Override
    public void onBindData(ReceivedKudosUIModel receivedKudosUIModel)
    {
        // A model without kudos is skipped entirely, so the row keeps its previous model and
        // contents.
        if(receivedKudosUIModel.kudos == null)
            return;
        model = receivedKudosUIModel;

        // A missing giver still shows the prefix, as "From " followed by an empty name.
        _txtSub.setText(String.format("From %s", receivedKudosUIModel.people != null ? receivedKudosUIModel.people.getShortName() : ""));
        // createdOn goes through DateTimeHelper.utcToLocal before InboxHelper turns it into the
        // row's time text.
        _txtTime.setText(InboxHelper.getThreadTimeText(DateTimeHelper.utcToLocal(receivedKudosUIModel.kudos.createdOn)));
        _txtTitle.setText(receivedKudosUIModel.kudos.badge != null ? receivedKudosUIModel.kudos.badge.name: null);
        // Clearing first stops a recycled row from showing the previous badge while the new one
        // loads or when there is no badge.
        _imgKudos.setImageDrawable(null);

        if(receivedKudosUIModel.kudos != null && receivedKudosUIModel.kudos.badge != null)
        {
            ImageHelper.loadImageFromApi(_imgKudos, WebApiUrl.getKudosBadgeImageUrl(receivedKudosUIModel.kudos.badge.id), null);
        }
    }

    public void updateBackground(boolean isRead)
    {
        // Read rows get the bottom-border drawable; unread rows have their background removed.
        if(isRead)
        {
            itemView.setBackgroundResource(R.drawable.status_action_border_bottom);
            return;
        }

        itemView.setBackground(null);
    }
}
