/*
 * Shows an embedded tweet with the Twitter kit's compact tweet view, instead of the layout and
 * content holder the other timeline holders use. The item view is a TweetSocialView built in code,
 * and binding only hands the item's Tweet to it.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.BaseTweetView;
import com.twitter.sdk.android.tweetui.CompactTweetView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TweetSocialItem;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;

public class TweetViewHolder extends SocialItemViewHolder<TweetSocialItem> {
    public TweetViewHolder(ViewGroup parent) {
        // The view is passed as the item view itself, not as a parent to inflate into
        super((View) new TweetSocialView(parent.getContext()), (ContentViewHolderBase) null);
    }

    @Override
    protected void onInitialize() {
    }

    @Override
    public void onBindData(SocialItemUIModel<TweetSocialItem> tempSocialItem) {
        TweetSocialView holder = (TweetSocialView) itemView;

        holder.tweetView.setTweet(tempSocialItem.socialItem.tweet);
    }

    @Override
    protected CharSequence onCreateMainText(TweetSocialItem item) {
        return null;
    }

    public static class TweetSocialView extends LinearLayout {
        protected BaseTweetView tweetView;

        public TweetSocialView(Context context) {
            super(context);

            // Gives 8 dp of margin on the left and right, full width and wrap-content height, set
            // as this view's own layout params.
            int margin = UIHelper.convertDpToPx(this, 8);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, 0, margin, 0);
            this.setLayoutParams(layoutParams);

            // Created with no tweet; onBindData supplies one on each bind.
            tweetView = new CompactTweetView(context, (Tweet) null, R.style.TweetViewStyle);
            addView(tweetView);
        }
    }
}
