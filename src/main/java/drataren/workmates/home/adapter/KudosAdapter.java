/*
 * Binds kudos SocialItem data into KudosItemView pages of an InfinitePagerAdapter, creating each
 * view from the parent's context.
 */
package drataren.workmates.home.adapter;

import android.view.View;

import drataren.workmates.home.ui.KudosItemView;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.social.models.item.SocialItem;

public class KudosAdapter extends InfinitePagerAdapter<SocialItem> {
    @Override
    protected View onCreateItem(View parent, int viewType) {
        return new KudosItemView(parent.getContext());
    }

    @Override
    protected void onBindItem(View view, SocialItem dataItem) {
        if (view instanceof KudosItemView) {
            KudosItemView kudosView = (KudosItemView)view;
            // The style is changed from the item before its data is bound. Other view types are
            // left untouched.
            kudosView.changeStyle(dataItem);
            kudosView.bindData(dataItem);
        }
    }
}
