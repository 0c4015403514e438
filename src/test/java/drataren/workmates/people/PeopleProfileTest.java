package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.KudosDetailActivity;

/** A person's profile shows their about block, their calendar and the kudos they received. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PeopleProfileTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void profileShowsAboutThenCalendar() throws Exception {
        Activity home = People.openDirectory("alice.carter@acme.example", "Alice-2024");
        Activity detail = People.openProfile(home, "Ben Ortiz");
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("BOSTON • ENGINEERING MANAGER", "Works in Engineering",
                "ben.ortiz@acme.example", "Lives in Boston", "+16175550102")));
        People.tab(detail, "Calendar");
        AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).contains("Business Trip"), 0, 60000);
        texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("Birthday", "8th Anniversary", "Day 1 of 3", "Business Trip")));
        // Alice unstars Ben on his calendar: his profile is shown again, his name in the header and in none of the rows
        AppDriver.tap(detail.findViewById(R.id.btnFavorite));
        AppDriver.waitForStandIn(detail, () -> !People.api("GET", "workmates-list/employee-list/11/employees")[1].contains("emp-2"));
        AppDriver.follow(detail, 500);
        // each row's words read on the card behind them (4.5:1) and start right of the column where the day's date and weekday are drawn
        RecyclerView rows = detail.findViewById(R.id.recyclerCalendarView);
        View label = LayoutInflater.from(detail).inflate(R.layout.sub_header_calendar_view, rows, false);
        label.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                rows.getPaddingLeft() + rows.getPaddingRight(), label.getLayoutParams().width), View.MeasureSpec.UNSPECIFIED);
        int[] row = new int[2], words = new int[2];
        rows.getLocationInWindow(row);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView main = rows.getChildAt(i).findViewById(R.id.txtMain);
            double contrast = ColorUtils.calculateContrast(main.getCurrentTextColor(), behind(main));
            assertTrue(main.getText() + " on its background: " + contrast + ":1", contrast >= 4.5);
            main.getLocationInWindow(words);
            assertTrue(main.getText() + " under the day label", words[0] - row[0] + main.getTotalPaddingLeft() >= rows.getPaddingLeft() + label.getMeasuredWidth());
            assertNotEquals("the header's name in a row", "Ben Ortiz", main.getText().toString());
        }
        detail.finish();

        // Alice (HR admin) clears Farah's start date: with no birthday, anniversary or leave, her calendar says it is empty
        Activity farah = People.openProfile(home, "Farah Haddad");
        assertEquals("200", People.api("PUT", "employee/account-1", "{\"startDate\": null}")[0]);
        People.tab(farah, "Calendar");
        AppDriver.followUntil(farah, a -> !a.findViewById(R.id.placeHolderView).isShown(), 0, 60000);
        assertFalse("the loading placeholder stays", farah.findViewById(R.id.placeHolderView).isShown());
        assertTrue(AppDriver.visibleTexts(farah).toString(), AppDriver.visibleTexts(farah).contains("There are no upcoming events"));
        farah.finish();

        // Alice gives Chloe three more kudos: her strip shows three badges and how many more, and opens her kudos
        for (String badge : new String[]{"badge-star", "badge-team", "badge-star"})
            assertEquals("200", People.api("POST", "workmates-post", "{\"badgeId\": \"" + badge + "\", \"givenToEmployeeIds\": [\"emp-3\"], \"content\": \"Thanks\"}")[0]);
        Activity chloe = People.openProfile(home, "Chloe Nguyen");
        AppDriver.followUntil(chloe, a -> a.findViewById(R.id.thirdKudosView).isShown() && a.findViewById(R.id.txtNumberKudos).isShown(), 0, 60000);
        assertEquals("+1", ((TextView) chloe.findViewById(R.id.txtNumberKudos)).getText().toString());
        AppDriver.tap(chloe.findViewById(R.id.kudosView));
        Activity kudos = AppDriver.followToText(AppDriver.followTo(chloe, KudosDetailActivity.class), "Chloe's Kudos");
        assertTrue(AppDriver.visibleTexts(kudos).contains("Chloe's Kudos"));
    }

    /** The colour drawn behind the view: its nearest background's, a colour or a one-colour picture. */
    private static int behind(View view) {
        while (view.getBackground() == null) view = (View) view.getParent();
        Drawable background = view.getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : ((BitmapDrawable) background).getBitmap().getPixel(0, 0);
    }
}
