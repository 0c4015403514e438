/*
 * Runs a form for gifting wallet points to a colleague. It starts from the employee and points
 * passed in the launching intent, and the user can change either by opening a picker screen for a
 * result. It also collects an optional message of up to 500 characters. Anvil renderables bind the
 * recipient name, the points label, the character counter and the give button to one
 * GiftPointsUIModel, and the pickers and text watcher write back into it. Pressing give starts a
 * TransferPointsWalletAction and sets _transfer. The WalletStore transferResponse subscriber acts
 * only while that flag is set: it finishes with a success message on status 204 and shows an error
 * snackbar otherwise.
 */
package drataren.workmates.wallet.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.ui.widget.customEditText.EditTextWithSuffix;
import drataren.workmates.wallet.model.GiftPointsUIModel;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.TransferPointsWalletAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action3;

import trikita.anvil.Anvil;
import trikita.anvil.BaseDSL;
import trikita.anvil.DSL;

public class GiftPointsActivity extends ProcessActivity {
    /**
     * Message length limit. Past it the give button is disabled and dimmed, and the counter turns
     * the accent colour.
     */
    private final int CHAR_COUNTER = 500;
    /**
     * Request codes that tell the activity-result callback which picker has returned.
     */
    private final int PEOPLE_REQUEST_CODE = 800;
    private final int POINTS_REQUEST_CODE = 900;

    private EditTextWithSuffix _txtPost;
    private GiftPointsUIModel _model;
    /**
     * Set right after a transfer starts and cleared on every resume, so the response subscriber
     * ignores values from the store that arrive while no transfer from this screen is pending.
     */
    private boolean _transfer;
    private AlertDialog _discardChangeDlg;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.gift_points_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.bg_gift_point));

        _model = new GiftPointsUIModel();
        // Points default to 0 when the extra is absent.
        _model.setPointsModel((People) getIntent().getSerializableExtra("selectedEmployee"), getIntent().getIntExtra("giftPoints", 0));

        _initHeaderView();
        _initPointsView();
        _init();

        // Built once and reused by the cancel button. Confirming the discard goes through _back,
        // so it still finishes with RESULT_OK and no data.
        _discardChangeDlg = drataren.android.utils.ui.UIHelper.getFormDirtyDlg(this, R.style.AlertDialogTheme, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _back();
            }
        });
        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Integer>() {

                    private WalletStore _walletStore = StoreFactory.get(WalletStore.class);

                    @Override
                    protected Observable<Integer> createDataSource() {
                        return _walletStore.transferResponse;
                    }

                    @Override
                    protected void onDataChanging(Integer result) {
                        // 204 (No Content) counts as success. Every other status keeps the screen
                        // open and shows an error.
                        if (_transfer) {
                            UIHelper.hideProgress();
                            if (result == 204) {
                                _finishWithResult(true);
                            } else {
                                _finishWithResult(false);
                            }
                        }
                    }
                }
        };
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        // Resuming also happens when a picker returns, which clears any pending-transfer state.
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                _transfer = false;
            }
        });

        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data) {
                // A result with no data or without RESULT_OK is ignored, so cancelling a picker
                // keeps the current selection. A missing points extra becomes 0.
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        if (requestCode == PEOPLE_REQUEST_CODE) {
                            People people = (People) data.getSerializableExtra("selectedEmployee");
                            _model.setSelectedEmployee(people);
                        } else if (requestCode == POINTS_REQUEST_CODE) {
                            int points = data.getIntExtra("giftPoints", 0);
                            _model.setSelectedPoints(points);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes without the discard prompt that the cancel button shows, and sets no result.
        this.finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /*--- PRIVATE ---*/

    private void _initHeaderView() {
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollViewParent);
        scrollView.setSmoothScrollingEnabled(true);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prompts only when a message has been typed. An empty message closes straight
                // away through _back.
                if (!StringHelper.isEmpty(_model.getTextContent())) {
                    _discardChangeDlg.show();
                } else
                    _back();
            }
        });

        AnvilHelper.mount(findViewById(R.id.btnGive), new Anvil.Renderable() {
            @Override
            public void view() {
                // Enabled when the message is empty or at most 500 characters. For example, 500
                // characters keeps it enabled at full opacity, while 501 disables it and sets
                // alpha to 0.5.
                DSL.enabled(StringHelper.isEmpty(_model.getTextContent()) || _model.getTextContent().length() <= CHAR_COUNTER);
                DSL.alpha((StringHelper.isEmpty(_model.getTextContent()) || _model.getTextContent().length() <= CHAR_COUNTER) ? 1.0f : 0.5f);

                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.hideKeyboard(v);
                        // When offline nothing is sent and _transfer stays false.
                        if (NetworkMessageHelper.isOffline())
                            NetworkMessageHelper.showOfflineMessage();
                        else {
                            UIHelper.showProgress(GiftPointsActivity.this,
                                    getString(R.string.transferring_points),
                                    getString(R.string.please_wait));

                            // The progress dialog shown just above is hidden by the transfer
                            // response subscriber, not here.
                            new TransferPointsWalletAction(_model.getSelectedEmployee().employeeId,
                                    _model.getSelectedPoints(),
                                    _model.getTextContent()).start();

                            // Set only after the action starts, which lets the subscriber tell
                            // this request's response apart from earlier emissions.
                            _transfer = true;
                        }
                    }
                });
            }
        });
    }

    private void _initPointsView() {
        AnvilHelper.mount(findViewById(R.id.txtReceiveGiftEmpName), new Anvil.Renderable() {
            @Override
            public void view() {
                // Anvil passes the model's current employee to this function on render, so the
                // name reflects whatever the people picker last set.
                DSL.attr(new Anvil.AttrFunc<People>() {
                    @Override
                    public void apply(View v, People people, People old) {
                        TextView txtView = (TextView) v;
                        txtView.setText(people.fullName);
                    }
                }, _model.getSelectedEmployee());

                DSL.onClick(_onImagePeopleClick);
            }
        });

        AnvilHelper.mount(findViewById(R.id.txtPointsAmount), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View v, Integer point, Integer old) {
                        TextView txtPoint = (TextView) v;
                        // Pluralises only above 1: 1 gives "1 Point", 5 gives "5 Points", and 0
                        // gives "0 Point".
                        txtPoint.setText(point.toString() + (point > 1 ? " Points" : " Point"));
                    }
                }, _model.getSelectedPoints());
                DSL.onClick(_onImagePointsClick);
            }
        });
    }

    private void _init() {
        // Kept as a field so the watcher below reads the text through getContentTxt instead of
        // using the CharSequence it is handed.
        _txtPost = (EditTextWithSuffix) findViewById(R.id.txtPost);
        AnvilHelper.mount(findViewById(R.id.txtPost), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.onTextChanged(new BaseDSL.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence) {
                        // The model's text drives the counter, the give button state and the
                        // cancel prompt.
                        _model.setTextContent(_txtPost.getContentTxt());
                    }
                });
            }
        });


        AnvilHelper.mount(findViewById(R.id.txtCharCounter), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<String>() {
                    @Override
                    public void apply(View v, String value, String old) {
                        TextView txtCharCounter = (TextView) v;
                        //Set Count numbers
                        txtCharCounter.setText(String.valueOf((CHAR_COUNTER - (StringHelper.isEmpty(value) ? 0 : value.length()))));
                        //Set count text color
                        int current = CHAR_COUNTER - (StringHelper.isEmpty(value) ? 0 : value.length());
                        // For example, 480 typed characters shows 20 in white, while 510 shows -10
                        // in the accent colour.
                        txtCharCounter.setTextColor(current >= 0 ? ContextCompat.getColor(GiftPointsActivity.this, R.color.white) : ContextCompat.getColor(GiftPointsActivity.this, R.color.colorAccent));

                    }
                }, _model.getTextContent());
            }
        });
    }

    private View.OnClickListener _onImagePeopleClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the people picker with the current selection. Its answer comes back under
            // PEOPLE_REQUEST_CODE in the activity-result callback registered in attachedLifeCycle.
            Intent intent = GiftPointsPeopleActivity.buildIntent(GiftPointsActivity.this,
                    _model.getSelectedEmployee(),
                    _model.getSelectedPoints());
            startActivityForResult(intent, PEOPLE_REQUEST_CODE);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    };

    private View.OnClickListener _onImagePointsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the points picker. Its answer comes back under POINTS_REQUEST_CODE.
            Intent intent = GiftPointsSelectActivity.buildIntent(GiftPointsActivity.this,
                    _model.getSelectedEmployee(),
                    _model.getSelectedPoints(), true);
            startActivityForResult(intent, POINTS_REQUEST_CODE);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    };

    private void _finishWithResult(boolean isSuccess) {

        // On success the message reads, for example, "You've gifted 3 points to " plus the
        // employee's first name. With 1 point the trailing s is dropped.
        Intent result = new Intent(this, GiftPointsActivity.class);
        if (isSuccess) {
            result.putExtra("result", "You've gifted " + _model.getSelectedPoints() + " point"
                    + (_model.getSelectedPoints() > 1 ? "s" : "")
                    + " to " + _model.getSelectedEmployee().firstName);
            setResult(RESULT_OK, result);
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else {
            // Failure leaves the activity open with _transfer still true until the next resume, so
            // a further response would also be handled.
            SnackBarMessage.show("An error occurred, please try again.", SnackBarMessage.MessageType.Error);
        }
    }

    private void _back() {
        // Cancelling still reports RESULT_OK, but with null data instead of the result message.
        setResult(RESULT_OK, null);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    //PUBLIC
    public static Intent buildIntent(Context context, People selectedPointPeople, int giftPoints) {
        // The extra keys match the ones read in onCreateContentView.
        Intent intent = new Intent(context, GiftPointsActivity.class);
        intent.putExtra("selectedEmployee", selectedPointPeople);
        intent.putExtra("giftPoints", giftPoints);
        return intent;
    }
}
