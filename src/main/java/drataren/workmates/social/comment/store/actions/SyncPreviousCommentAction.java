package drataren.workmates.social.comment.store.actions;

/**
 * Loads the comments newer than commentId (all of them for a page of -1).
 */
public class SyncPreviousCommentAction extends SyncCommentListAction {
    public SyncPreviousCommentAction(String groupId, String socialId, String commentId, int page) {
        super(groupId, socialId, commentId, page, true, false);
    }
}
