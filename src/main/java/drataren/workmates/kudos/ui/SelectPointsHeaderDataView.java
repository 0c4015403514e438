/*
 * Drives the points picker header: it shows the chosen employee, pre-fills any earlier amount, and
 * checks the entry on the select button. update sets the limit from the wallet balance and clamps
 * the chosen amount to it. A valid amount is stored on the shared model, then either returned to
 * the screen that asked for it or used to open the gift screen.
 */
package drataren.workmates.kudos.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.wallet.model.SelectPointsUIModel;
import drataren.workmates.wallet.ui.GiftPointsActivity;

import rx.Observable;

/**
 * Picks how many points to give: at least one, at most the wallet's balance. The amount goes back
 * to the gift screen, or on to it on the first pass.
 */
public class SelectPointsHeaderDataView extends SubscriptionInfo<Integer> {
    /**
     * Same request code as the host's, whose OK result closes it.
     */
    private static final int CLOSE_GIFT_REQUEST_CODE = 888;

    private final Activity _activity;
    private final SelectPointsUIModel _model;
    private final EditText _edtPoints;

    public SelectPointsHeaderDataView(View rootView, Activity activity, SelectPointsUIModel model) {
        _activity = activity;
        _model = model;
        _edtPoints = rootView.findViewById(R.id.edtSelectPoints);
        TextView txtName = rootView.findViewById(R.id.txtSelectPointsName);
        if (model.getSelectedEmployee() != null)
            txtName.setText(model.getSelectedEmployee().fullName);
        // Only a positive earlier amount is pre-filled, so the field starts empty at 0.
        if (model.getPoint() > 0)
            _edtPoints.setText(String.valueOf(model.getPoint()));
        rootView.findViewById(R.id.btnSelectPoints).setOnClickListener(v -> _select());
    }

    /**
     * A null balance gives a limit of 0. With a balance of 50, a selection of 80 is clamped to 50.
     */
    public void update(Integer walletPoints, int selectedPoints) {
        _model.setMaxPoints(walletPoints == null ? 0 : walletPoints);
        _model.setPoint(Math.min(selectedPoints, _model.getMaxPoints()));
    }

    private void _select() {
        // Empty or non-numeric input parses as 0 and is rejected by the range check.
        int points = StringHelper.parseInteger(_edtPoints.getText().toString(), 0);
        // With a balance of 50, entries of 0 or 60 show "Choose 1 to 50 points"; with a balance of
        // 0, every entry is rejected.
        if (points < 1 || points > _model.getMaxPoints()) {
            _edtPoints.setError(String.format("Choose 1 to %d points", _model.getMaxPoints()));
            return;
        }

        _model.setPoint(points);
        // When this screen was opened for a result, the amount goes back as "giftPoints" and the
        // screen closes. Otherwise the gift screen opens with the employee and the amount.
        if (_model.getFromResult()) {
            _activity.setResult(Activity.RESULT_OK, new Intent().putExtra("giftPoints", points));
            _activity.finish();
        } else {
            _activity.startActivityForResult(GiftPointsActivity.buildIntent(_activity, _model.getSelectedEmployee(), points), CLOSE_GIFT_REQUEST_CODE);
        }
    }

    @Override
    protected Observable<Integer> createDataSource() {
        return null;
    }
}
