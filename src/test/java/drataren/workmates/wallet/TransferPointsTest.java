/*
 * Moves points from the signed-in user's wallet to coworkers under Robolectric and checks both the
 * screens and the backend's wallet data. The first test goes from the wallet to the coworker
 * picker, the amount screen and the give screen. From the give screen it changes both the coworker
 * and the amount, checks the character counter's contrast, gives, and reads the balances and the
 * recorded transaction. The second test checks that the coworker search still filters after
 * backing out of the amount screen.
 */
package drataren.workmates.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static drataren.workmates.wallet.WalletScreens.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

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

/** Send points to a coworker from the wallet. */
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
        // The return button must have a drawable. Tapping it goes back to the wallet, whose
        // transfer entry is tapped again to open a fresh picker.
        assertNotNull("the return shows no picture", ((ImageView) picker.findViewById(R.id.btnReturn)).getDrawable());
        AppDriver.tap(picker.findViewById(R.id.btnReturn));
        AppDriver.tap(wallet.findViewById(R.id.transferView));
        Activity people = tapRow(AppDriver.followTo(wallet, GiftPointsPeopleActivity.class), "Ben Ortiz");
        Activity select = AppDriver.followTo(people, GiftPointsSelectActivity.class);
        AppDriver.followToText(select, "450 Points Available");
        ((EditText) select.findViewById(R.id.edtSelectPoints)).setText("30");
        AppDriver.tap(select.findViewById(R.id.btnSelectPoints));
        Activity give = AppDriver.followTo(select, GiftPointsActivity.class);
        // a finger on the coworker changes them: David picked, and the screen shows him before Give
        AppDriver.tap(give.findViewById(R.id.txtReceiveGiftEmpName));
        Activity other = tapRow(AppDriver.followTo(give, GiftPointsPeopleActivity.class), "David Kim");
        // The picker's result carries the chosen coworker. receiveResult hands it to the give
        // screen as the result for the request that opened the picker, which the test has to do by
        // hand.
        shadowOf(give).receiveResult(other.getIntent(), shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        assertEquals("David Kim", ((TextView) give.findViewById(R.id.txtReceiveGiftEmpName)).getText().toString());
        // a finger on the amount changes it: 50 picked on the points screen, and shown
        AppDriver.tap(give.findViewById(R.id.txtPointsAmount));
        Activity change = AppDriver.followTo(give, GiftPointsSelectActivity.class);
        ((EditText) change.findViewById(R.id.edtSelectPoints)).setText("50");
        AppDriver.tap(change.findViewById(R.id.btnSelectPoints));
        shadowOf(give).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("50 Points", ((TextView) give.findViewById(R.id.txtPointsAmount)).getText().toString());
        // the characters left read on what is behind them, past the limit too
        TextView counter = give.findViewById(R.id.txtCharCounter);
        // The over-limit message checks the counter's colour past the limit. The second message
        // stays in the field and is the one the transaction records.
        for (String message : new String[]{"x".repeat(501), "Thanks for the review"}) {
            ((EditText) give.findViewById(R.id.txtPost)).setText(message);
            // behind gives the colour of the counter's own or nearest ancestor's background, and a
            // contrast of at least 4.5:1 is required, the usual minimum for normal text.
            double contrast = ColorUtils.calculateContrast(counter.getCurrentTextColor(), behind(counter));
            assertTrue("counter \"" + counter.getText() + "\" on its background: " + contrast + ":1", counter.isShown() && contrast >= 4.5);
        }
        AppDriver.tap(give.findViewById(R.id.btnGive));
        AppDriver.followUntil(give, a -> balance("emp-3") != 450, 0, 60000);
        // 450 less the 50 chosen gives 400, and the second coworker picked, emp-4, ends at 170.
        assertEquals(400, balance("emp-3"));
        assertEquals(170, balance("emp-4"));
        JsonObject received = null;
        // Keeps the last transaction for emp-4, which is the recipient's side of the gift; its
        // type and message are checked below.
        for (com.google.gson.JsonElement element : walletData().getAsJsonArray("transactions"))
            if ("emp-4".equals(element.getAsJsonObject().get("employeeId").getAsString())) received = element.getAsJsonObject();
        assertEquals("ReceivePoints", received.get("type").getAsString());
        assertEquals("Thanks for the review", received.get("message").getAsString());
    }

    @Test
    public void aSearchAfterBackingOutOfTheAmountFiltersTheCoworkers() {
        Activity wallet = openWallet();
        AppDriver.tap(wallet.findViewById(R.id.transferView));
        Activity people = tapRow(AppDriver.followTo(wallet, GiftPointsPeopleActivity.class), "Ben Ortiz");
        Activity select = AppDriver.followTo(people, GiftPointsSelectActivity.class);
        select.onBackPressed();
        // Backing out still ends the amount screen with a result, which is delivered to the picker
        // before the search is typed.
        shadowOf(people).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ((EditText) people.findViewById(R.id.txtSearch)).setText("david");
        people = AppDriver.followUntil(people, a -> viewWithText(a.getWindow().getDecorView(), "Ben Ortiz") == null, 0, 10000);
        assertNull("the list was not filtered: " + AppDriver.visibleTexts(people), viewWithText(people.getWindow().getDecorView(), "Ben Ortiz"));
        assertNotNull(viewWithText(people.getWindow().getDecorView(), "David Kim"));
    }

    /** The colour behind the view: its nearest background's, else the window's. */
    private static int behind(View view) {
        while (view.getBackground() == null && view.getParent() instanceof View) view = (View) view.getParent();
        // The loop above stops at the first view with any background, or at the top view. A
        // background that is not a plain colour falls through to the theme's window colour, as
        // does a top view with no background.
        if (view.getBackground() instanceof ColorDrawable) return ((ColorDrawable) view.getBackground()).getColor();
        TypedValue window = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, window, true);
        return window.data;
    }
}
