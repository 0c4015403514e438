/*
 * Shows the details of one wallet transaction, loaded by the id in the launching intent. A single
 * data view sends a sync action for that id and observes a UI source for the same id. Each emitted
 * model goes to _bindData, which keeps the loading state until a transaction detail exists. It
 * then switches between the gift-card and person layouts, formats the date, points and message,
 * and keeps the kudos post and group ids for the view-post link. Callers launch the screen through
 * startActivity or getIntent, which write the id under the private extra key.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.InactiveView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.wallet.business.WalletHelper;
import drataren.workmates.wallet.model.WalletTransactionDetail;
import drataren.workmates.wallet.model.WalletTransactionDetailUIModel;
import drataren.workmates.wallet.model.constant.TransactionPointType;
import drataren.workmates.wallet.model.constant.TransactionType;
import drataren.workmates.wallet.store.WalletTransactionDetailUISource;
import drataren.workmates.wallet.store.action.SyncWalletTransactionDetailAction;

import rx.Observable;

public class WalletTransactionActivity extends ProcessActivity {
    /**
     * Extra key written by getIntent and read in onCreateContentView, so both sides must use this
     * constant.
     */
    private static final String TRANSACTION_ID = "$transactionId";

    private ViewGroup _giftCardGroup, _kudosGroup, _transactionGroup;
    private ImageView _imgInfo, _imgGiftCard;
    private TextView _txtKudosBadgeName, _txtViewPost,
            _txtTransactionType, _txtDate, _txtBrandDate, _txtPoint, _txtMessage, _txtBrand;

    private ViewGroup _transactionContainer;
    private LoadingIndicator _indContainer;

    /**
     * _postId and _groupId are overwritten on every bind from the kudos data and are null when
     * there is none; the view-post click passes them on unchanged.
     */
    private String _transactionId, _postId, _groupId;
    private InactiveView _inactiveView;

    private int _positivePointColor, _negativePointColor;
    private LoadingIndicator _loadingIndicator;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.wallet_transaction_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.transaction_details));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra yields null if the extra is absent; the id is used unchanged by both the
        // sync action and the data source.
        _transactionId = getIntent().getStringExtra(TRANSACTION_ID);
        _positivePointColor = getResources().getColor(R.color.wallet_positive_point);
        _negativePointColor = getResources().getColor(R.color.wallet_negative_point);

        _inactiveView = findViewById(R.id.inactiveView);
        _indContainer = findViewById(R.id.indContainer);
        _transactionContainer = findViewById(R.id.transactionContainer);

        _giftCardGroup = findViewById(R.id.giftCardGroup);
        _transactionGroup = findViewById(R.id.transactionGroup);

        _kudosGroup = findViewById(R.id.kudosGroup);
        _loadingIndicator = findViewById(R.id.loadingIndicator);

        _imgInfo = findViewById(R.id.imgInfo);
        _imgGiftCard = findViewById(R.id.imgGiftCard);
        _txtBrand = findViewById(R.id.txtBrand);
        _txtBrandDate = findViewById(R.id.txtBrandDate);
        _txtDate = findViewById(R.id.txtDate);
        _txtPoint = findViewById(R.id.txtPoint);
        _txtMessage = findViewById(R.id.txtMessage);
        _txtViewPost = findViewById(R.id.txtViewPost);

        _txtKudosBadgeName = findViewById(R.id.txtKudosBadgeName);
        _txtTransactionType = findViewById(R.id.txtTransactionType);

        _txtViewPost.setOnClickListener(_onViewPostClickListener);

        // Start in the loading state with content hidden; only _bindData reverses this, once a
        // model with a transaction detail arrives.
        _indContainer.showIndicator();
        _transactionContainer.setVisibility(View.GONE);
        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // One subscription: onSyncData requests fresh data for the transaction id,
        // createDataSource observes the model for the same id, and every change is rendered by
        // _bindData.
        return new SubscriptionInfo[]{
                new DataView<WalletTransactionDetailUIModel>() {
                    private WalletTransactionDetailUISource _transactionDetailUISource = new WalletTransactionDetailUISource();

                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncWalletTransactionDetailAction(_transactionId);
                    }

                    @Override
                    protected Observable<WalletTransactionDetailUIModel> createDataSource() {
                        return _transactionDetailUISource.dataSource(_transactionId);
                    }

                    @Override
                    protected void onDataChanging(WalletTransactionDetailUIModel changedData) {
                        _bindData(changedData);
                    }
                }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle the home action when the user selects it
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow just closes this screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void _bindData(WalletTransactionDetailUIModel model) {
        // A null model, or one without detail, puts the screen back into the loading state, so
        // content from an earlier model is hidden again.
        if (model == null || model.transactionDetail == null) {
            _indContainer.showIndicator();
            _transactionContainer.setVisibility(View.GONE);
            return;
        }

        _indContainer.hideIndicator();
        _transactionContainer.setVisibility(View.VISIBLE);

        WalletTransactionDetail transactionDetail = model.transactionDetail;
        // Only Deposit counts as positive; any other point type, including null, is shown with a
        // minus sign and the negative color.
        boolean isPositivePoint = transactionDetail.pointsTransactionType == TransactionPointType.Deposit;

        // updatedOn is converted from UTC to local time, and the same string fills both the
        // transaction date and the gift-card date fields.
        String dateTime = DateTimeHelper.format(DateTimeHelper.utcToLocal(transactionDetail.updatedOn), "MMM dd, yyyy 'at' hh:mm aa");

        // Message precedence: the transaction's own message, else the kudos message, else an empty
        // string; an empty own message with kudos message "Thanks" yields "Thanks".
        String message = !StringHelper.isEmpty(transactionDetail.message)
                ? transactionDetail.message : (transactionDetail.kudos != null && !StringHelper.isEmpty(transactionDetail.kudos.message))
                ? transactionDetail.kudos.message : "";
        String transactionName = "";

        // With a null type the groups, icon and brand are left as they were, and transactionName
        // stays empty.
        if (transactionDetail.type != null) {
            boolean isGiftCard = transactionDetail.type == TransactionType.GiftCard;

            if (isGiftCard) {
                // Gift cards are named by order, so orderId 1234 gives "Order #1234"; without a
                // reward the name stays empty.
                transactionName = transactionDetail.reward != null ? String.format("Order #%s", transactionDetail.reward.orderId) : "";
            } else {
                // TransferPoints reads "To <short name>" and every other non-gift type reads "From
                // <short name>"; without people the name stays empty.
                if (model.people != null)
                    transactionName = String.format("%s %s", transactionDetail.type == TransactionType.TransferPoints ? "To" : "From", model.people.getShortName());
            }

            _giftCardGroup.setVisibility(isGiftCard ? View.VISIBLE : View.GONE);
            _transactionGroup.setVisibility(isGiftCard ? View.GONE : View.VISIBLE);
            _kudosGroup.setVisibility(transactionDetail.type == TransactionType.Kudos ? View.VISIBLE : View.GONE);
            _txtViewPost.setVisibility(transactionDetail.type == TransactionType.Kudos ? View.VISIBLE : View.GONE);
            // The message is hidden for gift cards and whenever the resolved message is empty.
            _txtMessage.setVisibility(!isGiftCard && !StringHelper.isEmpty(message) ? View.VISIBLE : View.GONE);
            _imgInfo.setImageResource(isGiftCard ? R.drawable.ic_receipt : R.drawable.ic_blue_person);

            // Points are shown as the dollar amount, so 25 points from brand X read "$25 Gift Card
            // from X"; the image callback hides the gift-card loading indicator, which is
            // untouched when there is no brand.
            if (transactionDetail.reward != null && transactionDetail.reward.brand != null) {
                _txtBrand.setText(String.format("$%s Gift Card from %s", String.valueOf(transactionDetail.points), transactionDetail.reward.brand.name));
                ImageHelper.loadImage(_imgGiftCard, transactionDetail.reward.brand.image, 0, new Delegate() {
                    @Override
                    public void execute(Object p1, Object p2) {
                        _loadingIndicator.hideIndicator();
                    }
                });
            }
        }

        // Kept in fields for the view-post click; a later model without kudos resets both to null.
        _postId = transactionDetail.kudos != null ? transactionDetail.kudos.postId : null;
        _groupId = transactionDetail.kudos != null ? transactionDetail.kudos.groupId : null;

        _txtDate.setText(dateTime);
        _txtBrandDate.setText(dateTime);
        _inactiveView.setName(transactionName);

        _txtTransactionType.setText(WalletHelper.getWalletTitle(transactionDetail.type));
        _txtKudosBadgeName.setText(transactionDetail.kudos != null && transactionDetail.kudos.badge != null
                ? transactionDetail.kudos.badge.name : "");

        _txtPoint.setTextColor(isPositivePoint ? _positivePointColor : _negativePointColor);
        // Points of 1 or less use the singular, so a withdrawal of 1 shows "-1 Point" and a
        // deposit of 5 shows "+5 Points".
        _txtPoint.setText(String.format("%s%s %s", isPositivePoint ? "+" : "-", String.valueOf(transactionDetail.points), transactionDetail.points > 1 ? "Points" : "Point"));

        // Messages over 500 characters are cut to the first 500 plus "...", so a 600-character
        // message shows 503 characters.
        message = message.length() > 500 ? message.substring(0, 500) + "..." : message;
        _txtMessage.setText(message);
    }

    private View.OnClickListener _onViewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentListActivity.startActivity(WalletTransactionActivity.this, _groupId, _postId);
        }
    };

    /**
     * Launches the same intent that getIntent builds.
     */
    public static void startActivity(Context context, String transactionId) {
        context.startActivity(getIntent(context, transactionId));
    }

    public static Intent getIntent(Context context, String transactionId) {
        Intent intent = new Intent(context, WalletTransactionActivity.class);
        intent.putExtra(TRANSACTION_ID, transactionId);

        return intent;
    }
}
