/*
 * Lets the user choose how many points to gift to one employee, with the employee, a starting
 * point count and a fromResult flag read from the Intent that buildIntent creates.
 * onCreateContentView seeds a SelectPointsUIModel from those extras, gives it to a
 * SelectPointsHeaderDataView and starts a wallet sync when online. setupSubscribers then feeds
 * each wallet balance from WalletStore into that view, together with the initial selection, and
 * rebuilds the available-points label. A result that arrives with request code 888 and RESULT_OK
 * is passed on to this activity's caller, and the activity closes.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.SelectPointsHeaderDataView;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.SelectPointsUIModel;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;

import rx.Observable;
import rx.functions.Action3;

public class GiftPointsSelectActivity extends ProcessActivity {
    /**
     * Request code checked in _onActivityResult; results that carry any other code are ignored.
     */
    private final int CLOSE_GIFT_REQUEST_CODE = 888;

    private TextView _txtAvailablePts;
    private SelectPointsHeaderDataView _dataView;
    private SelectPointsUIModel _model;
    /**
     * Taken from the "giftPoints" extra and reused as the second argument of every
     * _dataView.update call.
     */
    private int _selectedPoints;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.gift_points_select_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.bg_gift_point));

        _model = new SelectPointsUIModel();
        _model.setFromResult(getIntent().getBooleanExtra("fromResult", false));
        _model.setSelectedEmployee((People) getIntent().getSerializableExtra("selectedEmployee"));

        // A missing extra gives a starting selection of 0 points.
        _selectedPoints = getIntent().getIntExtra("giftPoints", 0);
        _model.setPoint(_selectedPoints);

        _txtAvailablePts = findViewById(R.id.txtAvailablePoints);
        // Adds "s" for any count other than one: 1 gives "1 Point Available", while 0 gives "0
        // Points Available" and 5 gives "5 Points Available".
        _txtAvailablePts.setText(String.format("%d Point", _model.getMaxPoints()).concat(_model.getMaxPoints() != 1 ? "s " : " ").concat("Available"));

        _dataView = new SelectPointsHeaderDataView(findViewById(R.id.rootView), this, _model);

        // When offline no sync starts, so the label and view change only if the wallet store's
        // point source emits on its own.
        if (!NetworkMessageHelper.isOffline())
            new SyncEmployeeWalletAction().start();

        NetworkMessageHelper.isShowOffline();
    }

    @Override
    public void onBackPressed() {
        finish();
        // The exit animation depends on the fromResult flag: slide_from_left/slide_to_right when
        // it is false, and the mirrored pair when it is true.
        if (!_model.getFromResult()) {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        // The result handler is registered through the data-binding lifecycle instead of an
        // onActivityResult override.
        lifeCycle.addOnActivityResult(_onActivityResult());
    }

    private Action3<Integer, Integer, Intent> _onActivityResult() {
        return new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent intent) {
                // Both checks must pass; a cancelled result or a different request code leaves the
                // activity open.
                if (resultCode == RESULT_OK) {
                    if (requestCode == CLOSE_GIFT_REQUEST_CODE) {
                        // The Intent that was received is handed on as this activity's result, so
                        // its extras reach the caller.
                        setResult(RESULT_OK,intent );
                        finish();
                    }

                }
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _dataView is a subscription in its own right; the second entry listens to the wallet
        // point stream.
        return new SubscriptionInfo[]{
                _dataView,
                new SubscriptionInfo<Integer>() {
                    private WalletStore _walletStore = StoreFactory.get(WalletStore.class);

                    @Override
                    protected Observable<Integer> createDataSource() {
                        return _walletStore.walletPointSource;
                    }

                    @Override
                    protected void onDataChanging(Integer model) {
                        // Each new balance goes to the view with the original selection, and the
                        // label is then rebuilt from the model with the same plural rule used in
                        // onCreateContentView.
                        _dataView.update(model, _selectedPoints);
                        _txtAvailablePts.setText(String.format("%d Point", _model.getMaxPoints()).concat(_model.getMaxPoints() != 1 ? "s " : " ").concat("Available"));
                    }
                }
        };
    }

    /**
     * Writes the three extras that onCreateContentView reads; the People object is stored as a
     * Serializable.
     */
    public static Intent buildIntent(Context context, People employee, int point, boolean fromResult) {
        Intent intent = new Intent(context, GiftPointsSelectActivity.class);
        intent.putExtra("selectedEmployee", employee);
        intent.putExtra("giftPoints", point);
        intent.putExtra("fromResult", fromResult);

        return intent;
    }
}
