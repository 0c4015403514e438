package drataren.workmates.social.models.item;

import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.android.utils.helper.DateHelper;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.shared.utilities.StringHelper;

/**
 * A post as the feed shows it. allowAction is false for a group post whose group the user has not
 * joined; shared wraps the post this one shares, and emptySharePost marks a shared post that no
 * longer exists.
 */
public class SocialItemUIModel<T extends SocialItem> extends DetectableChangeEntity {
    public final T socialItem;
    public final String search;
    public final boolean allowAction;
    public final boolean emptySharePost;
    public final SocialItemUIModel<SocialItem> shared;
    public boolean isOnline;
    /**
     * Members of the post's group, when the screen knows them (for mentions in comments).
     */
    public List<String> memberIds;

    public SocialItemUIModel(T socialItem, OnlineModel onlineModel) {
        this(true, socialItem, null, onlineModel, null);
    }

    public SocialItemUIModel(T socialItem, OnlineModel onlineModel, String search) {
        this(true, socialItem, null, onlineModel, search);
    }

    public SocialItemUIModel(boolean allowAction, T socialItem, Date date, OnlineModel onlineModel) {
        this(allowAction, socialItem, date, onlineModel, null);
    }

    private SocialItemUIModel(boolean allowAction, T socialItem, Date date, OnlineModel onlineModel, String search) {
        this.socialItem = socialItem;
        this.search = search;
        this.allowAction = allowAction;
        this.isOnline = onlineModel != null && onlineModel.isOnline;

        SocialItem sharedPost = socialItem.sharedPost;
        this.emptySharePost = sharedPost != null && StringHelper.isEmpty(sharedPost.postId);
        this.shared = sharedPost != null && !emptySharePost ? new SocialItemUIModel<>(true, sharedPost, null, onlineModel, search) : null;

        Date changed = DateHelper.max(socialItem.lastChanged, date);
        if (onlineModel != null) changed = DateHelper.max(changed, onlineModel.lastChanged);
        if (shared != null) changed = DateHelper.max(changed, shared.lastChanged);
        lastChanged = changed;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SocialItemUIModel && socialItem.equals(((SocialItemUIModel<?>) obj).socialItem);
    }

    @Override
    public int hashCode() {
        return socialItem.hashCode();
    }
}
