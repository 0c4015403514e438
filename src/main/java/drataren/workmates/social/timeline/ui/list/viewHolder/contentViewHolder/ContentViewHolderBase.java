package drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;

import rx.functions.Action1;

/**
 * The part of a post row below its text that depends on the kind of post (pictures, link, poll,
 * event...). The row calls init with the container to fill, then onBindData for each post; the
 * row's settings (static style, full detail, external source, home page) are copied here.
 */
public abstract class ContentViewHolderBase<T extends SocialItem> {
    protected final Context context;
    protected SocialItemUIModel<T> model;
    protected boolean isStatic;
    protected boolean isShowContent;
    protected boolean isExternalSource;
    protected boolean isFromHomePage;
    protected boolean showRequest;
    protected Action1<Integer> scrollAction;

    public ContentViewHolderBase(ViewGroup parent) {
        this.context = parent.getContext();
    }

    public void init(ViewGroup parent) {
    }

    public void onBindData(SocialItemUIModel<T> model) {
        this.model = model;
    }

    public void setFixedSize(int width, int height) {
    }

    public void setFromExternalSource(boolean isExternalSource) {
        this.isExternalSource = isExternalSource;
    }

    public void setFromHomePage(boolean isFromHomePage) {
        this.isFromHomePage = isFromHomePage;
    }

    public void setStaticPost(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public void showDetail(boolean isShowContent) {
        this.isShowContent = isShowContent;
    }

    public void setShowRequest(boolean showRequest) {
        this.showRequest = showRequest;
    }

    public void setScrollAction(Action1<Integer> scrollAction) {
        this.scrollAction = scrollAction;
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V findViewById(View view, int id) {
        return (V) view.findViewById(id);
    }
}
