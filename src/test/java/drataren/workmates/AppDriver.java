package drataren.workmates;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as the Android host would: runs posted work, waits for background threads and
 *  starts each activity that the app asks for, so tests and the start command follow its navigation. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the activity, then follows the app until nothing new starts for quietMillis. */
    public static Activity start(Class<? extends Activity> type, Intent intent, long quietMillis) {
        // native graphics: let this thread set up the NIO buffer classes the graphics natives keep,
        // before the app's own threads decode images (set up from two threads at once, it aborted)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return follow(activity, quietMillis);
    }

    /** Follows the app until nothing new starts for quietMillis. */
    public static Activity follow(Activity current, long quietMillis) {
        return followUntil(current, null, quietMillis, quietMillis);
    }

    /** Follows the app until done holds for the current activity (or, with no condition, until
     *  nothing new starts for quietMillis), at most timeoutMillis. */
    @SuppressWarnings("unchecked")
    public static Activity followUntil(Activity current, java.util.function.Predicate<Activity> done, long quietMillis, long timeoutMillis) {
        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis(), quietSince = start;
        while (System.currentTimeMillis() - start < timeoutMillis
                && (done != null ? !done.test(current) : System.currentTimeMillis() - quietSince < quietMillis)) {
            // the host's clock goes on with real time, so delayed work (animations, timeouts) runs too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    current = Robolectric.buildActivity(type, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                quietSince = System.currentTimeMillis();
                continue;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return current;
    }

    /** Follows the app until the given activity shows, at most 60 s (a loaded machine is slow). */
    public static Activity followTo(Activity current, Class<? extends Activity> type) {
        return followUntil(current, a -> type.isInstance(a), 0, 60000);
    }

    /** Follows the app until the current activity shows the text, at most 60 s (a loaded machine is slow). */
    public static Activity followToText(Activity current, String text) {
        return followUntil(current, a -> visibleTexts(a).contains(text), 0, 60000);
    }

    /** Signs in through the real screens: the launcher's sign-in screen, then its password dialog.
     *  Returns the activity the app ends on. */
    public static Activity signIn(String email, String password) {
        Activity intro = followTo(start(drataren.workmates.shared.infrastructure.framework.ActivityStartup.class, null, 500),
                drataren.workmates.introduction.ui.IntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.edtEmail)).setText(email);
        tap(intro.findViewById(R.id.btnSignIn));
        followUntil(intro, a -> shownDialogWith(R.id.editPassword) != null, 0, 60000);
        android.app.Dialog login = shownDialogWith(R.id.editPassword);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        tap(login.findViewById(R.id.btnLogin));
        return followTo(intro, drataren.workmates.home.ui.HomeActivity.class);
    }

    /** A finger's size on screen, in dp: a control smaller than this in either direction can't be touched. */
    public static final int FINGER_DP = 32;

    /** Taps the view as a finger does: scrolls it into sight as a user would, then fails unless it is
     *  shown, enabled and at least a finger's size on screen, and clicks it. */
    public static void tap(View view) {
        String name = touchable(view);
        // a switch or radio button without a click listener still toggles: that is its answer
        boolean checked = view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked();
        boolean clicked;
        if (view.getParent() instanceof android.widget.AdapterView && !view.hasOnClickListeners()) {
            // a row of a list: the list, not the row, answers a finger on it
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            clicked = list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else clicked = view.performClick();
        if (!clicked && !(view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked() != checked))
            throw new AssertionError(name + " does nothing when tapped");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list's row at the position (a row on screen), as a finger does. */
    public static void tapItem(android.widget.AdapterView<?> list, int position) {
        tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Presses the view long, as a finger does, with the same checks as tap. */
    public static void press(View view) {
        String name = touchable(view);
        if (!view.performLongClick()) throw new AssertionError(name + " does nothing when pressed long");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the view into sight as a user would, then fails unless it is shown, enabled and at
     *  least a finger's size on screen; returns its name. */
    private static String touchable(View view) {
        if (view == null) throw new AssertionError("no such control on screen");
        android.graphics.Rect whole = new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight());
        view.requestRectangleOnScreen(whole, true);
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect seen = new android.graphics.Rect();
        String name = describe(view);
        if (!view.isShown()) throw new AssertionError(name + " is not shown" + parents(view));
        if (!view.isEnabled()) throw new AssertionError(name + " is not enabled");
        float density = view.getResources().getDisplayMetrics().density;
        if (!view.getGlobalVisibleRect(seen) || seen.width() < FINGER_DP * density || seen.height() < FINGER_DP * density)
            throw new AssertionError(name + " is " + seen.width() + "x" + seen.height() + " px on screen, less than a finger ("
                    + FINGER_DP + " dp = " + Math.round(FINGER_DP * density) + " px)" + parents(view));
        return name;
    }

    /** The view's containers with their sizes, to tell which of them hides it. */
    private static String parents(View view) {
        StringBuilder chain = new StringBuilder();
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent())
            chain.append("\n  in ").append(describe((View) p)).append(' ').append(((View) p).getWidth()).append('x').append(((View) p).getHeight())
                    .append(((View) p).getVisibility() == View.VISIBLE ? "" : " hidden");
        return chain.toString();
    }

    private static String describe(View view) {
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + (text == null ? "" : " \"" + text + "\"");
    }

    /** The dialog on screen that holds a view with the id, or null. */
    public static android.app.Dialog shownDialogWith(int id) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        return null;
    }

    /** The texts (and empty fields' hints) of the shown views, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if ((text == null || text.length() == 0) && view instanceof EditText) text = ((EditText) view).getHint();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Follows the app until the check of what the stand-in holds passes, at most 60 s: a screen
     *  often shows a change before the stand-in has it. */
    public static void waitForStandIn(Activity current, java.util.concurrent.Callable<Boolean> check) {
        followUntil(current, a -> {
            try {
                return check.call();
            } catch (Exception e) {
                return false;
            }
        }, 0, 60000);
    }
}
