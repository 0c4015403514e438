/*
 * Restyles the shared Giphy search view for the kudos screens. After the base setup runs,
 * initialize adds margins around the result list and swaps in kudos colors, backgrounds and a
 * white search icon.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import drataren.workmates.R;
import drataren.workmates.shared.ui.giphy.GiphySearchView;
import drataren.workmates.shared.utilities.UIHelper;

public class KudosGiphySearchView extends GiphySearchView {
    public KudosGiphySearchView(Context context) {
        super(context);
    }

    public KudosGiphySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KudosGiphySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize() {
        // The base setup is called first, so it is in place before its views are restyled below.
        super.initialize();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        int margin = UIHelper.convertPxToDp(recyclerView, 5);
        // The left, top and right margins all use the same value, computed from 5 by
        // UIHelper.convertPxToDp, and the bottom margin is 0. The cast assumes the list's parent
        // is a FrameLayout.
        layoutParams.setMargins(margin, margin, margin, 0);

        txtTextSearch.setTextColor(getResources().getColor(R.color.kudos_text_color));
        txtTextSearch.setBackgroundResource(R.drawable.kudos_round_right);

        imgSearch.setImageResource(R.drawable.white_search);
        txtSearch.setTextColor(getResources().getColor(R.color.white));
        txtSearch.setHintTextColor(getResources().getColor(R.color.white_transparent));

        searchViewContainer.setBackgroundColor(getResources().getColor(R.color.background_kudos_search_color));
    }
}
