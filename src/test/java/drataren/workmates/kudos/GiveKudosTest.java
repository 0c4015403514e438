/*
 * Gives kudos to two people through the home widget, then checks the wallet balances and the
 * stored post. giveScreen walks the people and badge screens to the kudos screen, and openPoints
 * opens the points picker once its row shows. choosePoints types an amount, taps Done and passes
 * the picker's result back by hand. tapRow finds a text by scrolling and taps its nearest
 * clickable ancestor. The wallet figures follow from the giver's 120 points: 70 each would need
 * 140, while 50 each needs 100 and leaves 20.
 */
package drataren.workmates.kudos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.GiveKudosActivity;
import drataren.workmates.kudos.ui.GiveKudosBadgeActivity;
import drataren.workmates.kudos.ui.GiveKudosPeopleActivity;
import drataren.workmates.kudos.ui.KudosPointsActivity;
import drataren.workmates.wallet.WalletScreens;

/** Give kudos from the home widget to two people: a badge, a message, a GIF and points for each (the host decodes GIFs natively). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiveKudosTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void kudosToTwoPeopleWithAGifPostsAndMovesThePointsToEach() {
        Activity home = AppDriver.signIn("david.kim@acme.example", "David-2024");
        Activity kudos = giveScreen(home, "Team Player", "Ben Ortiz", "Chloe Nguyen");
        ((EditText) kudos.findViewById(R.id.edtKudosMessage)).setText("Thanks for the Northwind demo");

        AppDriver.tap(kudos.findViewById(R.id.imgKudosGif));
        ViewGroup gifs = kudos.findViewById(R.id.recyclerGiphyView);
        AppDriver.followUntil(kudos, a -> gifs.getChildCount() > 0, 0, 60000);
        AppDriver.tap(gifs.getChildAt(0).findViewById(R.id.gifImageView));
        assertTrue(kudos.findViewById(R.id.kudosArticlePreview).isShown());

        Activity points = openPoints(kudos);
        ((EditText) points.findViewById(R.id.et_points)).setText("70");
        AppDriver.follow(points, 300);
        assertFalse(points.findViewById(R.id.btnDone).isEnabled()); // 70 each is 140, more than the 120 David has
        choosePoints(kudos, points, 50);
        AppDriver.tap(kudos.findViewById(R.id.btnGiveKudos));
        // Waits for the giver's balance to leave 120, the first sign that the kudos went through.
        AppDriver.followUntil(kudos, a -> WalletScreens.balance("emp-4") != 120, 0, 60000);

        // 120 minus 50 for each of the two receivers leaves 20.
        assertEquals(20, WalletScreens.balance("emp-4"));
        // Each receiver gains 50, so these balances started at 800 and 450.
        assertEquals(850, WalletScreens.balance("emp-2"));
        assertEquals(500, WalletScreens.balance("emp-3"));
        JsonObject post = null;
        for (JsonElement element : BackendRule.server().getData().get("posts").getAsJsonArray())
            if (new com.google.gson.JsonPrimitive("Thanks for the Northwind demo").equals(element.getAsJsonObject().get("content")))
                post = element.getAsJsonObject();
        assertEquals("badge-team", post.getAsJsonObject("badge").get("id").getAsString());
        // The exact array text requires emp-2 followed by emp-3.
        assertEquals("[\"emp-2\",\"emp-3\"]", post.getAsJsonArray("givenToEmployeeIds").toString());
        assertTrue(post.getAsJsonObject("articleDetails").get("imageUrl").getAsString().endsWith(".gif"));

        // the feed card shows the GIF
        AppDriver.tap(home.findViewById(R.id.feedView));
        // Reuses the edit test's card search, which scrolls the feed until the post's card is
        // bound.
        AppDriver.followUntil(home, a -> EditKudosTest.card(a, "Thanks for the Northwind demo") != null, 0, 60000);
        assertTrue(EditKudosTest.card(home, "Thanks for the Northwind demo").findViewById(R.id.viewGifPlayer).isShown());
    }

    /** The home widget's add button, the people, Next, the badge: the kudos screen. */
    static Activity giveScreen(Activity home, String badge, String... names) {
        // The add button is looked up once and then polled until it shows, so it must be in the
        // widget's view tree from the start.
        View add = home.findViewById(R.id.kudosWidget).findViewById(R.id.addView);
        AppDriver.followUntil(home, a -> add.isShown(), 0, 60000);
        AppDriver.tap(add);
        Activity people = AppDriver.followTo(home, GiveKudosPeopleActivity.class);
        for (String name : names) tapRow(people, name);
        AppDriver.tap(people.findViewById(R.id.btnNext));
        // followToText waits until the badge's name shows on the badge screen before tapRow looks
        // for it.
        Activity badges = AppDriver.followToText(AppDriver.followTo(people, GiveKudosBadgeActivity.class), badge);
        tapRow(badges, badge);
        return AppDriver.followTo(badges, GiveKudosActivity.class);
    }

    /** The points row of the kudos screen, once the limit has come: the points picker. */
    static Activity openPoints(Activity kudos) {
        AppDriver.followUntil(kudos, a -> a.findViewById(R.id.txtKudosPoints).isShown(), 0, 60000);
        AppDriver.tap(kudos.findViewById(R.id.txtKudosPoints));
        return AppDriver.followTo(kudos, KudosPointsActivity.class);
    }

    /** Types the points each receiver gets and taps Done; the host hands the picker's result back to the kudos screen. */
    static void choosePoints(Activity kudos, Activity points, int each) {
        ((EditText) points.findViewById(R.id.et_points)).setText(String.valueOf(each));
        // The pause lets the picker react to the amount before Done is tapped; the 70-point check
        // above relies on the same pause.
        AppDriver.follow(points, 300);
        AppDriver.tap(points.findViewById(R.id.btnDone));
        // Robolectric does not carry results between activities by itself. The picker's result
        // intent is delivered here to the kudos screen, matched by the intent that started the
        // picker.
        shadowOf(kudos).receiveResult(points.getIntent(), Activity.RESULT_OK, shadowOf(points).getResultIntent());
        // The kudos screen showing, for example, 50 Points confirms that it applied the result.
        AppDriver.followToText(kudos, each + " Points");
    }

    /** Taps the text as a finger does (scrolling the people list to it): the view that takes the touch is the text's nearest clickable container. */
    static void tapRow(Activity activity, String text) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerContentView);
        AppDriver.followUntil(activity, a -> {
            // While the text is missing, the list scrolls down by half its height. At the bottom
            // it scrolls up by its current offset, back to the top, so the search goes round again
            // until the wait ends.
            if (list != null && WalletScreens.viewWithText(list, text) == null) list.scrollBy(0, list.canScrollVertically(1) ? list.getHeight() / 2 : -list.computeVerticalScrollOffset());
            return WalletScreens.viewWithText(a.getWindow().getDecorView(), text) != null;
        }, 0, 60000);
        View view = WalletScreens.viewWithText(activity.getWindow().getDecorView(), text);
        // The failure lists the visible texts so it shows what the screen held instead.
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + AppDriver.visibleTexts(activity));
        while (!view.isClickable()) view = (View) view.getParent();
        AppDriver.tap(view);
    }
}
