/*
 * Builds the poll area of a post in code. init adds an empty vertical container to the parent.
 * Each onBindData clears that container and adds one tappable row per answer in sortIndex order. A
 * row shows a checked or empty box for the current user's vote, the answer text and its vote
 * count. A tap starts VotePollAction with the post's group id, post id and answer id.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.timeline.store.actions.VotePollAction;

/**
 * The poll of a post: one row per answer with its votes; a tap votes for that answer. Holders for
 * pictures, links and attachments build on it, so a poll post can carry those too. isShowPoll is
 * false for posts that cannot have a poll.
 */
public class PollContentViewHolder<T extends TextSocialItem> extends ContentViewHolderBase<T> {
    /**
     * Fixed for the life of the holder; when false, onBindData hides the container for every post.
     */
    protected final boolean isShowPoll;
    private LinearLayout _pollView;

    public PollContentViewHolder(ViewGroup parent, boolean isShowPoll) {
        super(parent);
        this.isShowPoll = isShowPoll;
    }

    @Override
    public void init(ViewGroup parent) {
        super.init(parent);
        _pollView = new LinearLayout(parent.getContext());
        _pollView.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) UIHelper.dp2Px(12);
        _pollView.setPadding(padding, 0, padding, 0);
        parent.addView(_pollView);
    }

    @Override
    public void onBindData(SocialItemUIModel<T> model) {
        super.onBindData(model);
        // Without init there is no container; super has still stored the model before this return.
        if (_pollView == null) return;
        // Holders are rebound to other posts, so the old answer rows must go before new ones are
        // added.
        _pollView.removeAllViews();

        final T item = model.socialItem;
        boolean hasPoll = isShowPoll && item.pollDetails != null && item.pollDetails.answers != null;
        _pollView.setVisibility(hasPoll ? View.VISIBLE : View.GONE);
        if (!hasPoll) return;

        // Sorting works on a copy, so the post's own answer list keeps its order. Answers with
        // sortIndex 2, 0, 1 are shown as 0, 1, 2.
        List<PollAnswerItem> answers = new ArrayList<>(item.pollDetails.answers);
        Collections.sort(answers, new Comparator<PollAnswerItem>() {
            @Override
            public int compare(PollAnswerItem lhs, PollAnswerItem rhs) {
                return lhs.sortIndex - rhs.sortIndex;
            }
        });

        int padding = (int) UIHelper.dp2Px(8);
        for (final PollAnswerItem answer : answers) {
            TextView row = new TextView(context);
            row.setPadding(padding, padding, padding, padding);
            // One vote reads "1 vote"; zero or several read "votes".
            row.setText((answer.isLoggedInUserVoted ? "\u2611 " : "\u2610 ") + answer.content
                    + "  \u00b7 " + answer.numberOfVotes + (answer.numberOfVotes == 1 ? " vote" : " votes"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A vote is sent only for a synchronized post, an answer the user has not yet
                    // voted for, and a model that allows actions. allowAction is read from the
                    // holder's current model at tap time, while the ids come from the item
                    // captured at bind.
                    if (item.isSynchronized() && !answer.isLoggedInUserVoted && PollContentViewHolder.this.model.allowAction)
                        new VotePollAction(item.groupId, item.postId, answer.id).start();
                }
            });
            _pollView.addView(row);
        }
    }
}
