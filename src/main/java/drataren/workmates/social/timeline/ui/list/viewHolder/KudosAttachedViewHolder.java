/*
 * A kudos card variant whose header inflates the attached-post layout instead of the standard
 * kudos layout. It then restyles the kudos view with border, dotted-line and play drawables and
 * with the kudos, primary text and sub background colours.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.ui.KudosPostItemView;

class KudosAttachedViewHolder extends KudosViewHolder {
    public KudosAttachedViewHolder(ViewGroup parent, ContentViewHolderBase<KudosSocialItem> contentViewHolder) {
        super(parent, contentViewHolder);
    }

    @Override
    protected void onCreateHeaderChildView(ViewGroup parent) {
        LayoutInflater.from(parent.getContext()).inflate(R.layout.kudos_attached_post_view, parent, true);
        // kudosView must be assigned here because the inherited onBindData binds the badge and the
        // receivers through it.
        kudosView = (KudosPostItemView) findViewById(R.id.kudosItemView);
        kudosView.changeStyle(R.drawable.kudos_border_shape, R.drawable.kudos_blue_dot_line
                , R.drawable.ic_play_blue, itemView.getResources().getColor(R.color.kudos_post_color)
                , itemView.getResources().getColor(R.color.text_primary_color)
                , itemView.getResources().getColor(R.color.background_sub_color));
    }


}
