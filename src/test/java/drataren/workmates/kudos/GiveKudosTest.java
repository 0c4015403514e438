package drataren.workmates.kudos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.GiveKudosActivity;
import drataren.workmates.kudos.ui.GiveKudosBadgeActivity;
import drataren.workmates.kudos.ui.GiveKudosPeopleActivity;
import drataren.workmates.kudos.ui.KudosPointsActivity;
import drataren.workmates.wallet.WalletScreens;

/** J063: give kudos from the home widget: a person, a badge, a message and points. */
@RunWith(RobolectricTestRunner.class)
public class GiveKudosTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void kudosWithPointsPostsAndMovesThePoints() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        home.findViewById(R.id.kudosWidget).findViewById(R.id.actionView).performClick();
        Activity people = WalletScreens.tapRow(AppDriver.followTo(home, GiveKudosPeopleActivity.class), "Ben Ortiz");
        people.findViewById(R.id.btnNext).performClick();
        Activity badges = AppDriver.followTo(people, GiveKudosBadgeActivity.class);
        badges = AppDriver.followToText(badges, "Team Player");
        android.view.View badge = WalletScreens.viewWithText(badges.getWindow().getDecorView(), "Team Player");
        while (!(badge instanceof drataren.workmates.kudos.ui.KudosBadgeItemView)) badge = (android.view.View) badge.getParent();
        badge.performClick();
        Activity give = AppDriver.followTo(badges, GiveKudosActivity.class);
        ((EditText) give.findViewById(R.id.edtKudosMessage)).setText("Thanks for covering the on-call week");
        AppDriver.followUntil(give, a -> a.findViewById(R.id.txtKudosPoints).isShown(), 0, 60000);
        give.findViewById(R.id.txtKudosPoints).performClick();
        Activity points = AppDriver.followTo(give, KudosPointsActivity.class);
        EditText amount = points.findViewById(R.id.et_points);
        amount.setText("500");
        AppDriver.follow(points, 300);
        assertFalse(points.findViewById(R.id.btnDone).isEnabled()); // more than the 450 Chloe has
        amount.setText("40");
        AppDriver.follow(points, 300);
        points.findViewById(R.id.btnDone).performClick();
        // the host hands the picker's result back to the kudos screen
        shadowOf(give).receiveResult(points.getIntent(), Activity.RESULT_OK, shadowOf(points).getResultIntent());
        AppDriver.followToText(give, "40 Points");
        give.findViewById(R.id.btnGiveKudos).performClick();
        AppDriver.followUntil(give, a -> WalletScreens.balance("emp-3") != 450, 0, 60000);
        assertEquals(410, WalletScreens.balance("emp-3"));
        assertEquals(840, WalletScreens.balance("emp-2"));
        JsonObject post = null;
        for (JsonElement element : BackendRule.server().getData().get("posts").getAsJsonArray())
            if (new com.google.gson.JsonPrimitive("Thanks for covering the on-call week").equals(element.getAsJsonObject().get("content")))
                post = element.getAsJsonObject();
        assertEquals("badge-team", post.getAsJsonObject("badge").get("id").getAsString());
        assertEquals("emp-2", post.getAsJsonArray("givenToEmployeeIds").get(0).getAsString());
    }
}
