/*
 * Supplies the pages of an InfinitePagerAdapter over SocialItem data as CompanyEventItemView
 * instances: onCreateItem builds a new view from the parent's context and onBindItem hands it the
 * item.
 */
package drataren.workmates.home.adapter;

import android.view.View;

import drataren.workmates.home.ui.CompanyEventItemView;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.social.models.item.SocialItem;

public class EventAdapter extends InfinitePagerAdapter<SocialItem> {
    @Override
    protected View onCreateItem(View parent, int viewType) {
        return new CompanyEventItemView(parent.getContext());
    }

    @Override
    protected void onBindItem(View view, SocialItem dataItem) {
        // Any other view type is left unbound.
        if (view instanceof CompanyEventItemView) {
            CompanyEventItemView eventView = (CompanyEventItemView)view;
            eventView.bindData(dataItem);
        }
    }
}
