/*
 * Pages through announcement posts. Each page is built as an AnnouncementItemView and bound to its
 * post.
 */
package drataren.workmates.home.adapter;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import drataren.workmates.home.ui.AnnouncementItemView;
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter;
import drataren.workmates.social.models.item.SocialItem;

/**
 * colorMap below is static, so its cached colours are shared by every instance and outlive any
 * single adapter.
 */
public class AnnounceAdapter extends InfinitePagerAdapter<SocialItem> {
    /**
     * Average colour of each announcement's picture, by post id, so it is worked out once.
     */
    public static final Map<String, Integer> colorMap = new HashMap<>();

    @Override
    protected View onCreateItem(View parent, int viewType) {
        // Every item gets a new AnnouncementItemView. The view type is not consulted.
        return new AnnouncementItemView(parent.getContext());
    }

    @Override
    protected void onBindItem(View view, SocialItem dataItem) {
        // A view of any other type is left unbound.
        if (view instanceof AnnouncementItemView)
            ((AnnouncementItemView) view).bindData(dataItem);
    }
}
