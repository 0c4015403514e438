/*
 * Opens one kudos transaction's details by two routes, the wallet history and the notification
 * list, and checks what the detail screens show. The first test follows the detail's view-post
 * link to the comment screen and checks which post opens, using the intent extra. The second
 * checks that the detail names the giver and shows a single dated line.
 */
package drataren.workmates.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static drataren.workmates.wallet.WalletScreens.*;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.wallet.ui.HistoryActivity;
import drataren.workmates.wallet.ui.WalletTransDetailActivity;
import drataren.workmates.wallet.ui.WalletTransactionActivity;

/** One transaction in detail, and the kudos post behind it. */
@RunWith(RobolectricTestRunner.class)
public class WalletTransactionDetailTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aKudosTransactionShowsItsMessageAndOpensItsPost() {
        Activity wallet = AppDriver.followToText(openWallet(), "450");
        AppDriver.tap(wallet.findViewById(R.id.historyView));
        Activity history = tapRow(AppDriver.followTo(wallet, HistoryActivity.class), "From Ben Ortiz");
        Activity detail = AppDriver.followToText(AppDriver.followTo(history, WalletTransDetailActivity.class), "For chasing down the crash before the release.");
        AppDriver.tap(detail.findViewById(R.id.txtViewPost));
        Activity post = AppDriver.followTo(detail, CommentListActivity.class);
        // The post id travels as the "$socialId" string extra of the intent that starts the
        // comment screen.
        assertEquals("post-5", post.getIntent().getStringExtra("$socialId"));
    }

    @Test
    public void aPointsNotificationOpensTheTransactionFromTheGiver() {
        Activity home = drataren.workmates.task.Screens.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(home.findViewById(R.id.imgNotification));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The captured list is the notification list inside the home activity, checked repeatedly
        // until the gifted-points row appears.
        AppDriver.followUntil(home, a -> AppDriver.visibleTexts(list).contains("Ben Ortiz gifted you 50 points"), 0, 60000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.visibleTexts(list.getChildAt(i)).contains("Ben Ortiz gifted you 50 points"))
                AppDriver.tap(list.getChildAt(i).findViewById(R.id.swipeLayout));
        Activity detail = AppDriver.followToText(AppDriver.followTo(home, WalletTransactionActivity.class), "For chasing down the crash before the release.");
        // the details name the other party: Ben, who gave the points, not Chloe herself
        assertTrue(AppDriver.visibleTexts(detail).toString(), AppDriver.visibleTexts(detail).contains("From Ben Ortiz"));
        // a points transaction shows its own date once, not the gift card's as well
        assertEquals(AppDriver.visibleTexts(detail).toString(), 1, AppDriver.visibleTexts(detail).stream().filter(t -> t.matches(".* \\d{4} at .*")).count());
    }
}
