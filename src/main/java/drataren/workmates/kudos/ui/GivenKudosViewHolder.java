/*
 * Binds one given kudos into a row: the badge name as the title, the recipients as "To …", a local
 * relative time and the badge image. Tapping the row opens the comment list for the kudos post in
 * its group.
 */
package drataren.workmates.kudos.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.kudos.business.KudosHelper;
import drataren.workmates.kudos.models.GivenKudosUIModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;

public class GivenKudosViewHolder extends RecyclerViewHolder<GivenKudosUIModel>
{
	private ImageView _imgKudos;
	private TextView _txtTitle;
	private TextView _txtTime;
	private TextView _txtSub;

	public GivenKudosViewHolder(View itemView)
	{
		super(itemView);
		this._imgKudos = (ImageView)findViewById(R.id.imgKudos);
		this._txtTitle = (TextView)findViewById(R.id.txtTitle);
		this._txtTime = (TextView)findViewById(R.id.txtTime);
		this._txtSub = (TextView)findViewById(R.id.txtSub);
	}

	@Override
	protected void onInitialize()
	{
		itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks before any bind, or on a row whose kudos is null, do nothing.
				if(v == null || GivenKudosViewHolder.this.model == null || GivenKudosViewHolder.this.model.kudos == null)
					return;

				CommentListActivity.startActivity(v.getContext(), GivenKudosViewHolder.this.model.kudos.groupId, GivenKudosViewHolder.this.model.kudos.postId);
			}
		});
	}

	@Override
	public void onBindData(GivenKudosUIModel model)
	{
		// Returns before storing the model, so this.model and the views keep their previous
		// values.
		if(model.kudos == null)
			return;

		this.model = model;

		String text = KudosHelper.getMemberText(this.model.list);
		// A null member text renders as "To ".
		this._txtSub.setText(String.format("To %s", text != null ? text : ""));
		// createdOn is converted from UTC to local time before InboxHelper formats it.
		this._txtTime.setText(InboxHelper.getThreadTimeText(DateTimeHelper.utcToLocal(this.model.kudos.createdOn)));
		this._txtTitle.setText(this.model.kudos.badge != null ? this.model.kudos.badge.name : null);

		// Clearing the image first keeps a recycled row from showing an old badge while the new
		// one loads, or when there is no badge.
		this._imgKudos.setImageDrawable(null);
		if(this.model.kudos != null && this.model.kudos.badge != null)
		{
			ImageHelper.loadImageFromApi(this._imgKudos, WebApiUrl.getKudosBadgeImageUrl(this.model.kudos.badge.id), null);
		}
	}

	public void updateBackground(boolean isBottomLine)
	{
		// true draws the bottom border drawable; false removes any background.
		if(isBottomLine)
		{
			itemView.setBackgroundResource(R.drawable.status_action_border_bottom);
		}
		else
		{
			itemView.setBackground(null);
		}
	}

}
