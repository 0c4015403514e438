package drataren.workmates.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static drataren.workmates.wallet.WalletScreens.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.wallet.ui.GiftPointsActivity;
import drataren.workmates.wallet.ui.GiftPointsPeopleActivity;
import drataren.workmates.wallet.ui.GiftPointsSelectActivity;

/** J127: send points to a coworker from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class TransferPointsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void pointsMoveFromMyBalanceToTheCoworkers() {
        Activity wallet = AppDriver.followToText(openWallet(), "450");
        // the coworker picker's return shows its picture and leads back to the wallet
        AppDriver.tap(wallet.findViewById(R.id.transferView));
        Activity picker = AppDriver.followTo(wallet, GiftPointsPeopleActivity.class);
        assertNotNull("the return shows no picture", ((ImageView) picker.findViewById(R.id.btnReturn)).getDrawable());
        AppDriver.tap(picker.findViewById(R.id.btnReturn));
        AppDriver.tap(wallet.findViewById(R.id.transferView));
        Activity people = tapRow(AppDriver.followTo(wallet, GiftPointsPeopleActivity.class), "Ben Ortiz");
        Activity select = AppDriver.followTo(people, GiftPointsSelectActivity.class);
        AppDriver.followToText(select, "450 Points Available");
        ((EditText) select.findViewById(R.id.edtSelectPoints)).setText("30");
        AppDriver.tap(select.findViewById(R.id.btnSelectPoints));
        Activity give = AppDriver.followTo(select, GiftPointsActivity.class);
        // a finger on the amount changes it: 50 picked on the points screen
        AppDriver.tap(give.findViewById(R.id.txtPointsAmount));
        Activity change = AppDriver.followTo(give, GiftPointsSelectActivity.class);
        ((EditText) change.findViewById(R.id.edtSelectPoints)).setText("50");
        AppDriver.tap(change.findViewById(R.id.btnSelectPoints));
        shadowOf(give).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        ((EditText) give.findViewById(R.id.txtPost)).setText("Thanks for the review");
        AppDriver.tap(give.findViewById(R.id.btnGive));
        AppDriver.followUntil(give, a -> balance("emp-3") != 450, 0, 60000);
        assertEquals(400, balance("emp-3"));
        assertEquals(850, balance("emp-2"));
        JsonObject received = null;
        for (com.google.gson.JsonElement element : walletData().getAsJsonArray("transactions"))
            if ("emp-2".equals(element.getAsJsonObject().get("employeeId").getAsString())) received = element.getAsJsonObject();
        assertEquals("ReceivePoints", received.get("type").getAsString());
        assertEquals("Thanks for the review", received.get("message").getAsString());
    }
}
