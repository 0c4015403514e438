/*
 * Records the signed-in user's choice on a poll post held in the home store. The chosen answer
 * gains a vote, and any answer the user had voted for before loses one. The post is then
 * re-stamped and written back.
 */
package drataren.workmates.home.action;

import java.util.Date;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.shared.utilities.StringHelper;

/**
 * Shows a vote on a poll that only the home page holds; the vote itself is sent by
 * VotePollAction.
 */
public class HomeVotePollAction extends ActionBase<HomeStore.State> {
    private final String _socialId;
    private final String _answerId;

    public HomeVotePollAction(String groupId, String socialId, String answerId) {
        _socialId = socialId;
        _answerId = answerId;
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected void applyChange(HomeStore.State state) {
        // The post is looked up by id in the home model. A missing post, or one without poll
        // answers, leaves the state untouched.
        SocialItem item = state.model().getSocialItemById(_socialId);
        if (item == null || item.pollDetails == null || item.pollDetails.answers == null)
            return;

        for (PollAnswerItem answer : item.pollDetails.answers) {
            boolean selected = StringHelper.equals(_answerId, answer.id);
            // Only answers whose vote flag disagrees with the choice are changed, so applying the
            // same vote twice changes nothing. Example: A has 3 votes and is voted, B has 5 and is
            // not. Choosing B gives A 2 and B 6.
            if (selected && !answer.isLoggedInUserVoted) {
                answer.numberOfVotes += 1;
                answer.isLoggedInUserVoted = true;
            } else if (!selected && answer.isLoggedInUserVoted) {
                // Clamped so that a vote count never drops below zero.
                answer.numberOfVotes = Math.max(0, answer.numberOfVotes - 1);
                answer.isLoggedInUserVoted = false;
            }
        }
        // The post is re-stamped and passed to updatePost even when no answer changed.
        item.lastChanged = new Date();
        state.updatePost(item);
    }
}
