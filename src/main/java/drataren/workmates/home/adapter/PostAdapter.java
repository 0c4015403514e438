/*
 * Feeds SocialItem data into PostItemView pages of an InfinitePagerAdapter: onCreateItem builds
 * each view from the parent's context, and onBindItem binds the item only when the view is a
 * PostItemView.
 */
package drataren.workmates.home.adapter;

import android.view.View;

import drataren.workmates.home.ui.PostItemView;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.social.models.item.SocialItem;

public class PostAdapter extends InfinitePagerAdapter<SocialItem> {
    @Override
    protected void onBindItem(View view, SocialItem dataItem) {
        if (view instanceof PostItemView) {
            PostItemView postView = (PostItemView)view;
            postView.bindData(dataItem);
        }
    }

    @Override
    protected View onCreateItem(View parent, int viewType) {
        return new PostItemView(parent.getContext());
    }
}
