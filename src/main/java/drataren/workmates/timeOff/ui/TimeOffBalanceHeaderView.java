/*
 * Builds a vertical header in code: a balance view on top and a "Requests" title below it that
 * stays hidden until showRequest(true). The caller binds the balance once it has loaded and
 * switches the title on or off as the request list fills or empties.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.timeOff.model.BalanceItem;

/**
 * Header of one time-off type's request list: the type's balance, then a "Requests" title shown
 * once there are requests.
 */
public class TimeOffBalanceHeaderView extends LinearLayout {
    private final TimeOffBalanceView _balanceView;
    private final TextView _txtRequest;

    public TimeOffBalanceHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        _balanceView = new TimeOffBalanceView(context);
        addView(_balanceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _txtRequest = new TextView(context);
        _txtRequest.setText(R.string.time_off_requests_title);
        // 16 dp turned into pixels; on a screen of density 2 that gives 32 px on the left, top and
        // right, and 16 px below.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        _txtRequest.setPadding(padding, padding, padding, padding / 2);
        _txtRequest.setVisibility(GONE);
        addView(_txtRequest, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null item keeps the loading look.
     */
    public void bindData(BalanceItem item) {
        // Returning before finishLoading keeps the balance view in its loading state until a real
        // item arrives.
        if (item == null) return;
        _balanceView.finishLoading();
        _balanceView.bindBalance(item);
    }

    public void showRequest(boolean hasRequest) {
        _txtRequest.setVisibility(hasRequest ? VISIBLE : GONE);
    }
}
