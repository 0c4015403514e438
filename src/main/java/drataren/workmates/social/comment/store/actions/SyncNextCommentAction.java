package drataren.workmates.social.comment.store.actions;

/**
 * Loads the page of comments older than the last one shown.
 */
public class SyncNextCommentAction extends SyncCommentListAction {
    public SyncNextCommentAction(String groupId, String socialId, String lastCommentId, int pageSize) {
        super(groupId, socialId, lastCommentId, pageSize, false, false);
    }
}
