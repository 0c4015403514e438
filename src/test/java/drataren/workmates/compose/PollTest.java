package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** A poll, which waits for every answer; a vote on it, changed from the results, whose bar fills under its percentage. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void pollWithAnEmptyAnswerWaitsThenPostsWithItsAnswers() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, true);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Where should we hold the offsite?");
        ViewGroup answers = create.findViewById(R.id.answerContentView);
        type(answers.getChildAt(0), "Lisbon");
        ComposeSteps.postTo(create, "Acme Robotics");
        // the second answer is still empty: no posting yet
        assertFalse(create.findViewById(R.id.txtPost).isEnabled());
        type(answers.getChildAt(1), "Prague");
        AppDriver.tap(create.findViewById(R.id.addAnswerView));
        type(answers.getChildAt(2), "Vienna");
        AppDriver.follow(create, 200);
        assertTrue(create.findViewById(R.id.txtPost).isEnabled());
        AppDriver.tap(create.findViewById(R.id.txtPost));
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Where should we hold the offsite?") != null && AppDriver.visibleTexts(ComposeSteps.feedRow(a, "Where should we hold the offsite?")).contains("Vienna"), 0, 60000);

        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.containsAll(Arrays.asList("Where should we hold the offsite?", "Lisbon", "Prague", "Vienna")));
        JsonObject poll = ComposeSteps.latestPost(home, "chloe.nguyen@acme.example", "Chloe-2024", "Where should we hold the offsite?");
        assertEquals("emp-1", poll.get("authorId").getAsString());
        assertEquals("PollPost", poll.get("contentType").getAsString());
        JsonArray stored = poll.getAsJsonObject("pollDetails").getAsJsonArray("answers");
        assertEquals(3, stored.size());
        assertEquals("Vienna", stored.get(2).getAsJsonObject().get("content").getAsString());
        assertEquals(2, stored.get(2).getAsJsonObject().get("sortIndex").getAsInt());

        // a vote shows the results; "Go back" leads to the answers again, and the vote moves
        String question = "Where should we hold the offsite?";
        AppDriver.follow(home, 1000);
        AppDriver.tap(answer(home, question, R.id.generalView, "Lisbon"));
        AppDriver.followUntil(home, a -> "Go back".equals(((TextView) ComposeSteps.feedRow(a, question).findViewById(R.id.txtAction)).getText().toString()), 0, 60000);
        AppDriver.tap(ComposeSteps.feedRow(home, question).findViewById(R.id.txtAction));
        AppDriver.tap(answer(home, question, R.id.generalView, "Prague"));
        AppDriver.waitForStandIn(home, () -> votedFor(question).equals("Prague"));
        assertEquals("Prague", votedFor(question));
        // the voted answer's bar is filled under its white "100%", which reads on it
        AppDriver.followUntil(home, a -> answer(a, question, R.id.detailView, "Prague") != null
                && AppDriver.visibleTexts(answer(a, question, R.id.detailView, "Prague")).contains("100%"), 0, 60000);
        ViewGroup bar = answer(home, question, R.id.detailView, "Prague").findViewById(R.id.percentView);
        TextView label = (TextView) bar.getChildAt(bar.getChildCount() - 1);
        double contrast = ColorUtils.calculateContrast(label.getCurrentTextColor(), colourBehind(label));
        assertTrue("\"" + label.getText() + "\" on its bar: contrast " + contrast, contrast >= 4.5);
    }

    /** Types the answer into its row's field as a user does: a finger on the field, scrolled into sight
     *  and of a finger's size (AppDriver.tap wants a click listener, which a field has not), then the text. */
    private static void type(View row, String answer) {
        EditText field = row.findViewById(R.id.edtAnswer);
        field.requestRectangleOnScreen(new Rect(0, 0, field.getWidth(), field.getHeight()), true);
        AppDriver.follow((Activity) field.getContext(), 100);
        Rect seen = new Rect();
        float finger = AppDriver.FINGER_DP * field.getResources().getDisplayMetrics().density;
        assertTrue("the field of answer " + (((ViewGroup) row.getParent()).indexOfChild(row) + 1) + " is " + seen.width() + "x" + seen.height()
                + " px on screen, less than a finger", field.isShown() && field.getGlobalVisibleRect(seen) && seen.width() >= finger && seen.height() >= finger);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            field.getRootView().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, seen.centerX(), seen.centerY(), 0));
        assertTrue(field.hasFocus());
        field.setText(answer);
    }

    /** The answer row of the poll card: in generalView the one the user taps to vote, in detailView its result. */
    private static View answer(Activity home, String question, int list, String answer) {
        ViewGroup answers = ComposeSteps.feedRow(home, question).findViewById(list);
        for (int i = 0; i < answers.getChildCount(); i++)
            if (AppDriver.visibleTexts(answers.getChildAt(i)).contains(answer)) return answers.getChildAt(i);
        return null;
    }

    /** The colour drawn behind the label's first letter when its answer's row is drawn: the last fill
     *  there (the row's text views draw none, so a fill is the bar's, in the bar's place), else the window's. */
    private static int colourBehind(TextView label) {
        View row = (View) label.getParent().getParent();
        float x = label.getLeft() + label.getTotalPaddingLeft() + 1, y = label.getTop() + label.getHeight() / 2f;
        TypedValue window = new TypedValue();
        label.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, window, true);
        int[] behind = {window.data};
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                if (paint.getStyle() == Paint.Style.FILL && rect.contains(x, y)) behind[0] = paint.getColor();
                super.drawRect(rect, paint);
            }
        });
        return behind[0];
    }

    /** The answers Alice (emp-1) voted for, as the stand-in holds them. */
    private static String votedFor(String question) {
        StringBuilder voted = new StringBuilder();
        for (JsonElement post : BackendRule.server().getData().get("posts").getAsJsonArray())
            if (new JsonPrimitive(question).equals(post.getAsJsonObject().get("content")))
                for (JsonElement answer : post.getAsJsonObject().getAsJsonObject("pollDetails").getAsJsonArray("answers"))
                    if (answer.getAsJsonObject().has("voterIds") && answer.getAsJsonObject().getAsJsonArray("voterIds").toString().contains("\"emp-1\""))
                        voted.append(answer.getAsJsonObject().get("content").getAsString());
        return voted.toString();
    }
}
