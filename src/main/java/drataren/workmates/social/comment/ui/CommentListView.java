/*
 * A paged list of comments on one social item, optionally inside a group, that plugs into the
 * PagingDataView base. The base asks it for actions: onSyncData anchors on the first comment's id,
 * onNextAction on the last, and onPreviousAction on the last with a count of -1. createDataSource
 * picks a store source by whether groupId is empty. onDataChanging then keeps only comments
 * flagged as already in cache before the base sees them. These methods read the current groupId,
 * socialId and isSync fields, so bindSocialItem affects only their later calls.
 */
package drataren.workmates.social.comment.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.group.store.SyncMyGroupAction;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.social.comment.store.SocialCommentUISource;
import drataren.workmates.social.comment.store.actions.SyncCommentListAction;
import drataren.workmates.social.comment.store.actions.SyncNextCommentAction;
import drataren.workmates.social.comment.store.actions.SyncPreviousCommentAction;
import drataren.workmates.social.models.SocialCommentUIModel;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;

import rx.Observable;

public class CommentListView extends PagingDataView<SocialCommentUIModel> {
    protected SocialCommentUISource commentUISource;
    protected boolean isSync;
    protected String groupId;
    protected String socialId;
    /**
     * Page size for the next and sync actions; the previous action passes -1 instead.
     */
    private final int PAGE_SIZE = 10;

    public CommentListView(boolean isSync, String groupId, String socialId, RecyclerView recyclerView, CommentListAdapter adapter) {
        super(recyclerView, adapter);
        this.isSync = isSync;
        this.groupId = groupId;
        this.socialId = socialId;
        commentUISource = new SocialCommentUISource();
    }

    public void setHeaderViewHolder(SocialItemViewHolder headerViewHolder) {
        _getAdapter().setHeaderViewHolder(headerViewHolder);
    }

    /**
     * Only reassigns the fields; nothing is dispatched or resubscribed here.
     */
    public void bindSocialItem(boolean isSync, String groupId, String socialId) {
        this.isSync = isSync;
        this.groupId = groupId;
        this.socialId = socialId;
    }

    public void notifyHeaderItem() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected ActionBase onNextAction() {
        SocialCommentUIModel lastItem = _getAdapter().getLastItem();
        String id;
        // Returns null, so no request, when the list is empty or the last comment has no id.
        // Example: last id "c9" gives SyncNextCommentAction(groupId, socialId, "c9", 10).
        return lastItem != null && !StringHelper.isEmpty((id = lastItem.comment.getId()))
                ? new SyncNextCommentAction(groupId, socialId, id, PAGE_SIZE) : null;
    }

    @Override
    protected ActionBase onPreviousAction() {
        NetworkMessageHelper.isShowOffline();
        String id;
        SocialCommentUIModel lastItem = _getAdapter().getLastItem();
        // Unlike onNextAction, an empty list still yields an action, with a null id.
        id = lastItem != null ? lastItem.comment.getId() : null;
        return new SyncPreviousCommentAction(groupId, socialId, id, -1);
    }

    @Override
    protected ActionBase onSyncData() {
        // The group sync starts as a side effect whenever a group is set, even when isSync is
        // false and no comment action is returned.
        if(!StringHelper.isEmpty(groupId)) new SyncMyGroupAction().start();

        String id;
        SocialCommentUIModel firstItem = _getAdapter().getFirstItem();
        id = firstItem != null ? firstItem.comment.getId() : null;
        // Anchors on the newest, first item; a null id when the list is empty.
        return isSync ? new SyncCommentListAction(groupId, socialId, id, PAGE_SIZE, true, false)
                : null;
    }

    @Override
    protected Observable<Collection<SocialCommentUIModel>> createDataSource() {
        // An empty or null groupId selects the overload keyed by socialId alone.
        return StringHelper.isEmpty(groupId) ? commentUISource.dataSource(socialId) :
                commentUISource.dataSource(groupId, socialId);
    }

    @Override
    protected void onDataChanging(Collection<SocialCommentUIModel> commentUIModels) {
        // Example: 3 incoming comments with one flagged isAlreadyInCache gives the base a list of
        // 1.
        List<SocialCommentUIModel> comments = new ArrayList<>(commentUIModels.size());
        for(SocialCommentUIModel itemUIModel : commentUIModels) {
            if(itemUIModel.comment.isAlreadyInCache) {
                comments.add(itemUIModel);
            }
        }

        super.onDataChanging(comments);
    }

    /**
     * The cast relies on the adapter given to the constructor being a CommentListAdapter.
     */
    private CommentListAdapter _getAdapter() {
        return (CommentListAdapter) this.adapter;
    }
}
