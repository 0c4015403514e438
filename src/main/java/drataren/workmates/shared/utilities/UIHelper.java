/*
 * Shared static and instance helpers for Android UI work: binding values into views, unit and
 * color conversion, making links tappable inside text, status-bar styling, filling HTML templates
 * and showing app-wide dialogs. initialize must run first because the stored application context
 * backs dark-mode detection, asset reading, link colors and the content resolver. Before that,
 * most of these return false, empty or null, but link spans read the context when they draw.
 * Dialogs that must not stack are tracked in static fields that are set when shown and cleared
 * when dismissed or hidden. An instance wraps one root view and resolves child ids against it.
 */
package drataren.workmates.shared.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.utils.thread.ThreadHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.ui.EnterPassCodeActivity;
import drataren.workmates.setting.ui.PrivacyPolicyDialog;
import drataren.workmates.setting.ui.TermConditionDialog;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.IndexModel;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.view.AlphabetIndexBar;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.task.business.TaskHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class UIHelper {
    /**
     * Application context captured by initialize; stays null until then, which makes isDarkMode
     * false, getContentResolver null and getTextFromAssetFile empty.
     */
    private static Context _application;
    /**
     * Root view for the instance setters; when it is null, setTextView, setImageView, setHidden
     * and the two-argument id-based setPeopleImageView do nothing.
     */
    private View _view;
    /**
     * Stays null if the asset font could not be loaded, since initialize swallows any failure.
     */
    private static Typeface _journalTf;
    public static final String MIME_TYPE = "text/html; charset=UTF-8;";

    public enum AppType {
        HR_CLOUD, TOYOTA, HIGH5, TOYOTA_lIFT, BASTIAN, MANE, BENFIELD, MORSELIFE, ARM_STRONG
    }

    /**
     * Stores the context for later static calls and loads the bundled font once; a missing or
     * broken font file is ignored, leaving getJournalTypeface returning null.
     */
    public static void initialize(Context context) {
        _application = context;
        try {
            _journalTf = Typeface.createFromAsset(context.getAssets(), "fonts/journal.ttf");
        } catch (Throwable e) {
        }
    }

    /**
     * Maps the current app type to a hex color string; only one type has a separate night-mode
     * shade, and any type not listed falls to the default branch.
     */
    public static String getPrimaryColor(boolean isNightMode) {
        AppType appType = getCurrentAppType();
        if (appType == null) {
            appType = AppType.HR_CLOUD;
        }
        switch (appType) {
            case TOYOTA:
            case TOYOTA_lIFT:
                return "#F37A3A";
            case BENFIELD:
            case MANE:
                return "#178352";
            case HIGH5:
            case MORSELIFE:
                return "#0176C2";
            case BASTIAN:
                return "#0079C1";
            case ARM_STRONG:
                return isNightMode ? "#1763d3" : "#0C326A";
            default:
                return "#42B5C4";
        }
    }

    /**
     * Returns one fixed enum constant, so getPrimaryColor currently always resolves through the
     * shared branch for that constant.
     */
    public static AppType getCurrentAppType() {
        return AppType.TOYOTA_lIFT;
    }

    /**
     * Body text color for HTML templates: white in night mode, a mid grey otherwise.
     */
    public static String getTextColor() {
        return isDarkMode() ? "#FFFFFF" : "#757575";
    }

    /**
     * Returns null until initialize has stored a context.
     */
    public static ContentResolver getContentResolver() {
        if (_application != null)
            return _application.getContentResolver();
        return null;
    }

    public UIHelper(View view) {
        _view = view;
    }

    /**
     * Reads the night bits of the application's current configuration, so it follows the system or
     * app night setting at call time rather than caching it.
     */
    public static boolean isDarkMode() {
        if (UIHelper._application == null) return false;

        // Masking keeps only the night-mode bits; UNDEFINED and any other value count as light
        // mode.
        int nightModeFlags =
                _application.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default:
                return false;
        }
    }

    /**
     * Null content becomes an empty string and any other object goes through String.valueOf, so
     * the integer 42 shows as "42".
     */
    public TextView setTextView(int resId, Object content) {
        if (_view == null) return null;
        TextView v = _view.findViewById(resId);
        // A view missing from the root makes findViewById return null, and setText then throws.
        v.setText(content == null ? "" : String.valueOf(content));
        return v;
    }

    public ImageView setPeopleImageView(int resId, String imageUrl) {
        if (_view == null) return null;
        return setPeopleImageView((ImageView) _view.findViewById(resId), imageUrl);
    }

    public ImageView setPeopleImageView(int resId, String imageUrl, boolean nullOrEmptyAsUnknown) {
        return setPeopleImageView((ImageView) _view.findViewById(resId), imageUrl, nullOrEmptyAsUnknown);
    }

    public static ImageView setPeopleImageView(ImageView imageView, String imageUrl) {
        return setPeopleImageView(imageView, imageUrl, true);
    }

    /**
     * The placeholder is chosen here from the URL: an empty URL gets the unknown-profile image,
     * any other URL gets the loading placeholder while the image loads.
     */
    public static ImageView setPeopleImageView(ImageView imageView, String imageUrl, boolean nullOrEmptyAsUnknown) {
        ImageHelper.loadImage(imageView,
                imageUrl,
                StringHelper.isEmpty(imageUrl) ? R.drawable.profile_unknown : R.drawable.profile_place_holder,
                nullOrEmptyAsUnknown);
        return imageView;
    }

    /**
     * Always uses the loading placeholder and passes the delegate through to ImageHelper for the
     * load result.
     */
    public static void setPeopleImageView(ImageView imageView, String imageUrl, Delegate<Object> delegate) {
        ImageHelper.loadImage(imageView, imageUrl, R.drawable.profile_place_holder, true, null, delegate);
    }

    public void setImageView(int resId, int imageResId) {
        if (_view == null) return;
        ImageView imgView = _view.findViewById(resId);
        imgView.setImageResource(imageResId);
    }

    /**
     * Strips ASCII letters and spaces but keeps digits and punctuation, so "Ph 555-0100 ext 2"
     * becomes "555-01002".
     */
    public void setPhone(int resId, String phone) {
        setTextView(resId, phone != null ? phone.replaceAll("[a-zA-Z ]", "") : "");
    }

    /**
     * Only the left compound drawable is tinted, with SRC_IN so its shape is kept and its pixels
     * take the color; the int is applied directly as an ARGB color, not resolved as a resource id.
     */
    public static void changeTextDrawableLeftColor(TextView view, int colorResId) {
        Drawable[] drawables = view != null ? view.getCompoundDrawables() : null;
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            drawables[0].setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
     */
    public static void setVisibility(View v, boolean visible) {
        if (v == null) return;
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Time of the last accepted click, shared by every caller of validClickTime.
     */
    private static long _clickTime;

    /**
     * Accepts a click only if 700 ms have passed since the last accepted one; rejected clicks do
     * not move the timestamp. Example: accepted at 1000, rejected at 1500, accepted again at 1750
     * because 1750 - 1000 = 750.
     */
    public static boolean validClickTime() {
        long now = System.currentTimeMillis();
        if (now - _clickTime < 700)
            return false;
        _clickTime = now;
        return true;
    }

    public static void hideKeyboard(View view) {
        if (view != null) UIHelper.hideKeyboard(view.getContext(), view);
    }

    /**
     * Skips views not attached to a window, since a detached view has no window token to hide the
     * keyboard from.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null && context != null && view.isAttachedToWindow()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, View view) {
        if (activity != null & view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    public View setHiddenWhenStringEmpty(int resId, String... strings) {
        return setHidden(resId, StringHelper.isEmpty(strings));
    }

    /**
     * Looks the id up under the root view; a missing id passes null on, which the View overload
     * ignores.
     */
    public View setHidden(int resId, boolean hidden) {
        return _view == null ? null : setHidden(_view.findViewById(resId), hidden);
    }

    public View setHidden(View view, boolean hidden) {
        if (view != null) view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Inverts visible into the hidden flag, so false maps to GONE just like the static
     * setVisibility.
     */
    public View setVisibility(int resId, boolean visible) {
        return _view == null ? null : setHidden(_view.findViewById(resId), !visible);
    }

    /**
     * Each margin goes through convertPxToDp, which multiplies by screen density, so the arguments
     * act as dp; requestLayout makes the new margins take effect. The view's layout params must be
     * MarginLayoutParams or the cast throws.
     */
    public static View setMargin(View v, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        marginParams.setMargins(
                UIHelper.convertPxToDp(v, left),
                UIHelper.convertPxToDp(v, top),
                UIHelper.convertPxToDp(v, right),
                UIHelper.convertPxToDp(v, bottom));
        v.requestLayout();
        return v;
    }

    /**
     * Both public overloads reach the DisplayMetrics version, which scales the value by density
     * (the dp-to-pixel direction) and rounds.
     */
    public static int convertPxToDp(View view, int valueInPx) {
        return UIHelper.convertPxToDp(view.getResources().getDisplayMetrics(), valueInPx);
    }

    public static int convertDpToPx(View view, int valueInPx) {
        return UIHelper.convertDpToPx(view.getResources(), valueInPx);
    }

    /**
     * Multiplies by density and truncates: 15 at density 1.5 gives 22.5, returned as 22, whereas
     * convertPxToDp rounds the same input to 23.
     */
    public static int convertDpToPx(Resources resources, int dp) {
        return (int) (dp * resources.getDisplayMetrics().density);
    }

    public static float convertDpToPx(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }

    /**
     * Zero short-cuts to 0; otherwise applyDimension with COMPLEX_UNIT_DIP multiplies by density,
     * e.g. 16 at density 2.0 gives 32.
     */
    public static int convertPxToDp(DisplayMetrics metrics, int valueInPx) {
        if (valueInPx == 0)
            return 0;
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, valueInPx, metrics));
    }

    /**
     * Turns every URL in the text into a tappable span, bolds #tags, then swaps in a touch
     * listener that dispatches span clicks. Link drawing reads _application, so initialize must
     * have run before the text is drawn.
     */
    public static void createLinkTag(final TextView textView) {
        final CharSequence text = textView.getText();
        if (StringHelper.isEmpty(text)) return;

        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        Matcher matcher = PatternHelper.URL_REGEX.matcher(ss);

        // Spans are set on the builder while the matcher scans it; setting spans does not change
        // the characters, so the match positions stay valid.
        while (matcher.find()) {
            // Only the click target loses a trailing slash; the span below still covers the full
            // match, including the slash.
            String url = matcher.group().replaceAll("/$", "");
            if (url != null) {
                int startIndex = matcher.start();
                // A match directly after '@' is the domain part of an address such as an email, so
                // it is left as plain text.
                if (startIndex != 0 && text.charAt(startIndex - 1) == '@') {
                    continue;
                }
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ShareHelper.INSTANCE.processURL(textView.getContext(), url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        // Link color comes from the application context's resources, not the
                        // TextView's, so it does not follow a themed context on the view.
                        ds.setColor(_application.getResources().getColor(R.color.colorPrimaryDark));
                    }
                };
                // EXCLUSIVE_EXCLUSIVE stops text typed at either edge from joining the link.
                ss.setSpan(clickableSpan, startIndex, startIndex + matcher.group().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // The custom touch listener is needed because no LinkMovementMethod is set, so the spans
        // would not react to taps otherwise.
        textView.setOnTouchListener(UIHelper.customTouchForMentionSpan);
        _updateTagAppearance(ss);
        textView.setText(ss);
        // Keeps the TextView from taking focus, so a tap goes to the spans and not to focus
        // handling.
        textView.setFocusable(false);
    }

    /**
     * Shared listener that maps a touch to a character offset and fires the ClickableSpan under
     * it. It returns true on DOWN over a span so the matching UP is delivered, and clicks only on
     * UP.
     */
    public static View.OnTouchListener customTouchForMentionSpan = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            TextView widget = (TextView) v;

            CharSequence text = widget.getText();

            // A fresh Spannable copied from the current text, so span lookup works whatever
            // CharSequence type the view holds.
            Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

                int x = (int) event.getX();

                int y = (int) event.getY();

                // Touch coordinates are relative to the view, so padding is subtracted and scroll
                // added to get layout coordinates before looking up the line and offset.
                x -= widget.getTotalPaddingLeft();

                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();

                y += widget.getScrollY();

                Layout layout = widget.getLayout();

                int line = layout.getLineForVertical(y);

                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width query at the offset returns every ClickableSpan that covers that
                // character; only the first one is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {

                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    }
                    // Consumes both DOWN and UP over a link; touches outside links return false so
                    // the view's own handling continues.
                    return true;
                }
            }
            return false;
        }

    };

    /**
     * Bolds every '#' followed by word characters, e.g. "#team_1" in "see #team_1!" with the '!'
     * left plain. INCLUSIVE_EXCLUSIVE lets text inserted at the start of a tag take the bold
     * style.
     */
    private static void _updateTagAppearance(SpannableStringBuilder builder) {
        Pattern pattern = Pattern.compile("#\\w+");
        Matcher matcher = pattern.matcher(builder);
        while (matcher.find()) {
            builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Empty input gives "". With a '+' present, the result starts there and every " 0" is dropped:
     * "Tel +44 020 1234" becomes "+4420 1234". Without '+', indexOf gives -1, clamped to 0, so the
     * whole string is kept.
     */
    public static String phoneNumberFormat(String phone) {
        if (StringHelper.isEmpty(phone)) return "";
        // Drop everything before the international prefix, if there is one
        int plusIndex = phone.indexOf("+");
        return phone.substring(Math.max(plusIndex, 0)).replace(" 0", "");
    }

    /**
     * Looks up a static int field by name on a generated resource class through reflection; a
     * missing name or any other failure logs the stack trace and returns 0.
     */
    public static int getResourceId(String pVariableName, Class<?> pResourcename) {
        try {
            Field idField = pResourcename.getDeclaredField(pVariableName);
            // The field is static, so the object passed to getInt is ignored.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Draws the status bar background and applies colorResId directly as an ARGB color; below
     * Lollipop or with a null window it does nothing.
     */
    public static void updateStatusBarColor(Window window, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(colorResId);
        }
    }

    /**
     * Size of the default display in pixels, read through the window manager of the given context.
     */
    public static Point getWindowSize(Context context) {
        Point screenSize = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(screenSize);
        return screenSize;
    }

    public static int getWindowWidthSize(Context context) {
        return UIHelper.getWindowSize(context).x;
    }

    public static int getWindowHeightSize(Context context) {
        return UIHelper.getWindowSize(context).y;
    }

    /**
     * Measured width in pixels, truncated to an int.
     */
    public static int getTextWidth(String text, Paint paint) {
        return (int) paint.measureText(text, 0, text.length());
    }

    public static Typeface createTypeFace(int style) {
        return Typeface.defaultFromStyle(style);
    }

    /**
     * Adds the same bottom gap after every item, the last one included, and no offset on the other
     * sides.
     */
    public static RecyclerView.ItemDecoration createItemDecoration(final int space) {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space;
            }
        };
    }

    /**
     * Resolves a color resource first; setRealStatusBarColor takes an already resolved color.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        UIHelper.setRealStatusBarColor(activity, ContextCompat.getColor(activity, colorRes));
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set and FLAG_TRANSLUCENT_STATUS cleared, or the
     * platform ignores setStatusBarColor.
     */
    public static void setRealStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Returns true and shows a warning snackbar when offline, so callers can stop before a network
     * action.
     */
    public static boolean isShowOffline() {
        if (ApplicationState.isOffline()) {

            SnackBarMessage.show("No Internet Connection", SnackBarMessage.MessageType.Warning);
            return true;
        }
        return false;
    }

    /**
     * @param isDisplayUpIndi true show up indicator
     */
    public static void setDefaultToolbarStyle(AppCompatActivity activity, Toolbar toolbar, String title, boolean isDisplayUpIndi) {
        // The title is set before the toolbar becomes the action bar, and getSupportActionBar
        // returns the toolbar only after setSupportActionBar.
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(isDisplayUpIndi);
    }

    /**
     * Only SimpleItemAnimator exposes change-animation support; other animators and a null view
     * are left untouched.
     */
    public static void setRecyclerSupportsChangeAnimations(RecyclerView recyclerView, boolean value) {
        if (recyclerView != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(value);
    }

    /**
     * A fixed 50 scaled by density, e.g. 150 pixels at density 3.
     */
    public static int getScrollFABHeight(View view) {
        int fab_height = 50;
        return UIHelper.convertPxToDp(view, fab_height);
    }

    /**
     * Recursively zeros the padding of every TextView in the tree, including subclasses such as
     * Button and EditText; a null or empty group returns at once.
     */
    public static void removeTextViewPadding(ViewGroup viewGroup) {
        int itemCount = viewGroup == null ? 0 : viewGroup.getChildCount();
        if (itemCount == 0)
            return;

        for (int i = 0; i < itemCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            // Containers are searched before the TextView test, so nested TextViews at any depth
            // are reached.
            if (childAt instanceof ViewGroup) {
                removeTextViewPadding((ViewGroup) childAt);
            } else if (childAt instanceof TextView) {
                childAt.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Clears the bar before adding, so a second bind replaces the old indexes instead of
     * appending; a null list leaves it empty.
     */
    public static void bindAlphabetIndexBar(AlphabetIndexBar indexBar, List<IndexModel> items) {
        if (indexBar == null)
            return;
        indexBar.clear();

        if (items != null)
            for (IndexModel i : items)
                indexBar.addIndex(i.text, i.index);
    }

    /**
     * Builds a throwaway Paint with the given typeface and size in pixels; null text measures 0
     * and the float width is truncated.
     */
    public static int measureTextWidth(String text, float textSize, Typeface typeface) {
        if (text == null) return 0;
        Paint myPaint = new Paint();
        myPaint.setTypeface(typeface);
        myPaint.setTextSize(textSize);
        return (int) myPaint.measureText(text);
    }

    /**
     * Only writes the field; the new margin shows once the params are applied or the view is laid
     * out again.
     */
    public static void setLayoutMarginTop(ViewGroup.LayoutParams layoutParams, int px) {
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = px;
        }
    }

    public static Typeface getJournalTypeface() {
        return _journalTf;
    }

    /**
     * Only dims the view to half alpha; click handling and the enabled state are not changed.
     */
    public static void enableUIView(View view, boolean enable) {
        if (view == null)
            return;
        view.setAlpha(enable ? 1f : 0.5f);
    }

    /**
     * Scales each RGB channel by the factor, rounds, caps at 255 and keeps alpha: 0xFF804020 with
     * factor 1.5 gives red 192, green 96, blue 48.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    /**
     * Averages the bitmap's RGB channels on a worker thread and delivers the result on the UI
     * thread; alpha is ignored and the color returned is opaque. A null bitmap returns without
     * calling the action.
     */
    public static void getAverageColor(Bitmap bitmap, Action1<Integer> action) {
        if (bitmap == null)
            return;
        ThreadHelper.start(new Runnable() {
            @Override
            public void run() {
                // Works on a mutable ARGB_8888 copy, so the caller's bitmap is not read during the
                // scan.
                Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                long redBucket = 0;
                long greenBucket = 0;
                long blueBucket = 0;
                int pixelCount = 0;

                for (int y = 0; y < newBitmap.getHeight(); y++) {
                    for (int x = 0; x < newBitmap.getWidth(); x++) {
                        int c = newBitmap.getPixel(x, y);
                        pixelCount++;
                        redBucket += Color.red(c);
                        blueBucket += Color.blue(c);
                        greenBucket += Color.green(c);
                    }
                }
                // A bitmap with no pixels leaves the buckets at 0 and yields black. The long
                // buckets hold exact sums for any bitmap size.
                if (pixelCount > 0) {
                    redBucket /= pixelCount;
                    greenBucket /= pixelCount;
                    blueBucket /= pixelCount;
                }

                // Integer division truncates: one pure red and one pure blue pixel average to
                // rgb(127, 0, 127).
                int color = Color.rgb((int) redBucket, (int) greenBucket, (int) blueBucket);
                // The callback is posted back to the UI thread so the action can touch views.
                ThreadHelper.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.call(color);
                    }
                });
            }
        });

    }

    /**
     * Builds and shows the dialog at once and returns it, so callers can dismiss it early; OK only
     * dismisses.
     */
    public static AlertDialog showAlertMsg(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * The single account-terminated dialog on screen; non-null while it is showing and reset by
     * its dismiss listener.
     */
    private static ConfirmDialog _accountTerminatedDialog;
    /**
     * Shows the custom layout with the default "Log Out" label; passing null for the sub-button
     * label hides the second button, and there is no cancel callback.
     */
    public static void showAccountTerminatedDialogLogout(Activity activity, String message, Delegate<Boolean> onLogOut) {
        UIHelper.showAccountTerminatedDialog(activity, message, null, null, R.layout.confirmation_dialog_custom, onLogOut, null);
    }
    /**
     * Does nothing when the activity is null or the passcode screen is active. Any non-zero
     * res_layout selects the custom confirmation layout, and 0 selects the default one. The dialog
     * is built on the current activity from ApplicationState, not on the activity passed in.
     */
    public static void showAccountTerminatedDialog(Activity activity, String message, String btnMsg, String subBtnMsg, int res_layout, Delegate<Boolean> onLogOut, Delegate<Boolean> onCancel) {
        if (activity == null || EnterPassCodeActivity.isActive) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, so calls queued before the first dialog appears still
                // show only one.
                if (_accountTerminatedDialog != null) return;

                // 0 selects the constructor without a layout; every non-zero value uses the same
                // custom layout resource.
                _accountTerminatedDialog = res_layout == 0
                        ? new ConfirmDialog(ApplicationState.getCurrentActivity(), R.drawable.gray_attention, message, "Log Out")
                        : new ConfirmDialog(ApplicationState.getCurrentActivity(), R.layout.confirmation_dialog_custom, R.drawable.gray_attention, message, "Log Out");

                if(!StringHelper.isEmpty(btnMsg))
                    _accountTerminatedDialog.mainBtnLabel(btnMsg);

                if (!StringHelper.isEmpty(subBtnMsg))
                    _accountTerminatedDialog.subBtnLabel(subBtnMsg);
                else
                    _accountTerminatedDialog.hideSubBtn();

                _accountTerminatedDialog.setCancelable(false);
                _accountTerminatedDialog.showForResult().subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // true from the dialog runs onLogOut and false runs onCancel; a null
                        // delegate for that result means nothing runs.
                        if (aBoolean && onLogOut != null) {
                            onLogOut.execute(null, aBoolean);
                        } else if (!aBoolean && onCancel != null) {
                            onCancel.execute(null, aBoolean);
                        }
                    }
                });

                // Clearing the field on dismiss allows the next call to show a new dialog.
                _accountTerminatedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        _accountTerminatedDialog = null;
                    }
                });
            }
        });
    }

    /**
     * Builds the dialog on the UI thread against the current activity from ApplicationState; if
     * none is current, nothing is shown.
     */
    public static void showForceUpdateDialog(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dlg = getForceUpdateDialog(ApplicationState.getCurrentActivity());
                if (dlg != null)
                    dlg.show();
            }
        });
    }

    /**
     * @param context Context will be used to access to other objects
     * @return dialog
     */
    public static Dialog getForceUpdateDialog(Context context) {
        // Without a context there is nothing to build the dialog on, so null is returned.
        if (context == null) return null;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.setContentView(R.layout.dialog_force_updates);
        TextView txtText = dialog.findViewById(R.id.txtText);
        if (txtText != null) {
            txtText.setText(String.format("Your version of %s is no longer supported. Please update to the newest version.", context.getResources().getString(R.string.app_name)));
        }

        // The only way out of the dialog: it is not cancelable, so the back key cannot close it.
        // The button opens the store listing of a fixed package id and then dismisses.
        dialog.findViewById(R.id.btnGoToPlayStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String playStoreUrl = String.format("https://play.google.com/store/apps/details?id=%s", "com.hrcloud.toyota");

                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
                context.startActivity(browse);

                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static void openPlayStore(Context context) {
        String playStoreUrl = "https://play.google.com/store/apps/details?id=drataren.workmates";
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
        context.startActivity(browse);
    }

    private static ProgressDialog _progressDialog;

    /**
     * Default title and message come from string resources of the given context.
     */
    public static ProgressDialog showProgress(Context context) {
        return showProgress(context, context.getString(R.string.verifying_user), context.getString(R.string.please_wait));
    }

    public static ProgressDialog showProgress(Context context, String title, String content) {
        // Only one progress dialog exists at a time; while one is up, later calls return it
        // unchanged and ignore the new title and content.
        if (_progressDialog != null)
            return _progressDialog;
        _progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
        _progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!StringHelper.isEmpty(title))
            _progressDialog.setTitle(title);
        if (!StringHelper.isEmpty(content))
            _progressDialog.setMessage(content);
        _progressDialog.setCancelable(false);
        _progressDialog.setCanceledOnTouchOutside(false);
        _progressDialog.show();

        return _progressDialog;
    }

    /**
     * Safe to call whether or not a dialog is showing; the field is always reset so the next
     * showProgress builds a new one.
     */
    public static void hideProgress() {
        if (_progressDialog != null && _progressDialog.isShowing())
            _progressDialog.dismiss();
        _progressDialog = null;
    }

    /**
     * Built but not shown; Keep is the negative button and Discard the positive one, and the theme
     * is applied through a ContextThemeWrapper.
     */
    public static AlertDialog getFormDirtyDlg(Context context, int themeRes, DialogInterface.OnClickListener keepListener, DialogInterface.OnClickListener discardListener) {
        return new AlertDialog.Builder(new ContextThemeWrapper(context, themeRes))
                .setTitle("Discard Changes")
                .setMessage(String.format("You have unsaved changes!%sWhat do you want to do with them?", System.getProperty("line.separator")))
                .setNegativeButton("Keep", keepListener)
                .setPositiveButton("Discard", discardListener)
                .create();
    }


    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Open policy dialog, or null; also blocks the terms dialog from opening.
     */
    private static Dialog _privacyDialog;
    private static boolean _showMandatoryDialog;

    /**
     * Checks are repeated on the UI thread because several calls can be queued before the first
     * dialog is created; the dismiss listener clears the field for the next call.
     */
    public static void showPrivacyPolicyDialog(final Activity activity, final boolean mustHandleAction) {
        if (activity == null || _privacyDialog != null || EnterPassCodeActivity.isActive) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_privacyDialog != null) return;

                _privacyDialog = new PrivacyPolicyDialog(activity, mustHandleAction);
                _privacyDialog.show();
                _privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _privacyDialog = null;
                    }
                });
            }
        });

    }

    private static Dialog _termConditionDialog;

    /**
     * Blocked while the privacy dialog is open, and on the UI thread also while another terms
     * dialog is open.
     */
    public static void showTermConditionDialog(final Activity activity) {
        if (activity == null || _privacyDialog != null || EnterPassCodeActivity.isActive) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_termConditionDialog != null) return;

                _termConditionDialog = new TermConditionDialog(activity);
                _termConditionDialog.show();
                _termConditionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _termConditionDialog = null;
                    }
                });
            }
        });
    }

    /**
     * Root view of the showing policy dialog, preferring the privacy dialog over the terms dialog;
     * null if neither is showing.
     */
    public static View getPolicyDialogView() {
        if (_privacyDialog != null && _privacyDialog.isShowing())
            return _privacyDialog.getWindow().getDecorView().getRootView();
        if (_termConditionDialog != null && _termConditionDialog.isShowing())
            return _termConditionDialog.getWindow().getDecorView().getRootView();
        return null;
    }

    /**
     * Reads the asset in one read sized by available() and decodes it with the platform default
     * charset; returns "" before initialize or on an IOException.
     */
    public static String getTextFromAssetFile(String fileName) {
        if (_application == null) return "";

        String html = "";
        try {
            InputStream is = _application.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            html = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        return html;
    }

    /**
     * Fills the policy HTML template by plain placeholder replacement, with text and background
     * colors chosen by night mode; a null policy gives "".
     */
    public static String getPolicyTemplate(PolicyModel policy) {
        if (policy == null) return "";
        boolean dm = UIHelper.isDarkMode();
        String html = getTextFromAssetFile("policy_template.html");

        html = html.replace("{{style}}", "");
        html = html.replace("{{content}}", policy.content);
        html = html.replace("{{color}}", dm ? "white" : "black");
        html = html.replace("{{background}}", dm ? "#212121" : "white");
        html = html.replace("{{label-color}}", UIHelper.getPrimaryColor(dm));
        // A version of 0 leaves the version placeholder empty rather than showing "0".
        html = html.replace("{{version}}", policy.version != 0 ? String.valueOf(policy.version) : "");
        html = html.replace("{{date}}", DateTimeHelper.format(policy.publishedDate, "MMM dd, yyyy"));
        return html;
    }

    /**
     * Title, avatar URL and content are appended with no separator, in that order, and the result
     * fills the single content placeholder; empty parts are skipped.
     */
    public static String getArticleTemplate(String title, String avatarUrl, String content) {
        boolean dm = UIHelper.isDarkMode();
        String html = getTextFromAssetFile("article_template.html");
        StringBuilder builder = new StringBuilder();

        if (!StringHelper.isEmpty(title))
            builder.append(title);
        if (!StringHelper.isEmpty(avatarUrl))
            builder.append(avatarUrl);
        if (!StringHelper.isEmpty(content))
            builder.append(content);
        html = html.replace("{{content}}", builder.toString());
        html = html.replace("{{color}}", UIHelper.getTextColor());
        html = html.replace("{{accent}}", UIHelper.getPrimaryColor(dm));
        html = html.replace("{{background}}", dm ? "#212121" : "white");

        return html;
    }

    public static void showWorkingProgress(Context context) {
        UIHelper.showProgress(context, "", "Working...");
    }

    /**
     * Uses the same article template as getArticleTemplate, but text color is pure white or black
     * here instead of getTextColor's grey.
     */
    public static String getCompanyAnnouncementTemplate(String content) {
        boolean dm = UIHelper.isDarkMode();
        String html = getTextFromAssetFile("article_template.html");
        html = html.replace("{{content}}", content);
        html = html.replace("{{color}}", dm ? "white" : "black");
        html = html.replace("{{accent}}", UIHelper.getPrimaryColor(dm));
        html = html.replace("{{background}}", dm ? "#212121" : "white");
        return html;
    }

    public static Uri getUriString(Context context, int resourceId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + String.valueOf(resourceId));
    }

    /**
     * Drawables that are not GradientDrawable are left unchanged.
     */
    public static void setGradientColor(Drawable drawable, int color) {
        if (drawable instanceof GradientDrawable) {
            GradientDrawable shapeDrawable = (GradientDrawable) drawable;
            shapeDrawable.setColor(color);
        }
    }

    /**
     * Shows at most one congratulation dialog at a time, tracked by _showMandatoryDialog. Its
     * single button asks TaskHelper to mark the mandatory items as viewed, then forwards success
     * or failure to the callbacks.
     */
    public static void showMarkMandatoryViewed(Context context, String userName, Action1<Boolean> markSuccessCallback, Action1<Throwable> markFailedCallback) {
        if (_showMandatoryDialog) return;
        ThreadHelper.runUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeated on the UI thread because calls queued before the flag was set would
                // otherwise each open a dialog.
                if (_showMandatoryDialog) return;
                _showMandatoryDialog = true;
                ConfirmDialog dialog = new ConfirmDialog(context, R.drawable.img_hand, String.format("Congratulations, %s!", userName), "Enter HR Cloud");
                dialog.subMsg("You can now enter HR Cloud. Thank you!");
                dialog.setCancelable(false);
                dialog.boldContent();
                dialog.hideSubBtn();
                dialog.showForResult().subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Runs for any result from the dialog, since its second button is hidden;
                        // a null success callback is skipped, while the failure callback is passed
                        // on as given.
                        TaskHelper.markMandatoryViewed(context, new Action1<Boolean>() {
                            @Override
                            public void call(Boolean s) {
                                if (markSuccessCallback != null) {
                                    markSuccessCallback.call(s);
                                }
                            }
                        }, markFailedCallback);
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        _showMandatoryDialog = false;
                    }
                });
            }
        });
    }

    /**
     * Shows a not-cancelable notice with one button; the callback runs for any result and may be
     * null.
     */
    public static void showNotFoundDialog(Context context, Action0 callback) {
        ConfirmDialog dialog = new ConfirmDialog(context, R.drawable.attention_small, context.getString(R.string.post_not_found), context.getString(R.string.ok));
        dialog.hideSubBtn();
        dialog.subMsg(context.getString(R.string.post_has_been_deleted_message));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.showForResult().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    /**
     * Chooses which of the sync-state views to show. Example: not syncing, old data removed, empty
     * list, adapter present shows the empty text and no-data image, hides content, no-data text
     * and loading, and stops the loading animation.
     */
    public static void updateSyncUI(boolean syncing, boolean removeOldData, boolean isEmpty, boolean hasAdapter, LoadingLayout loadingLayout, View contentView, View emptyTextView, View noDataTextView, View noDataImageView) {
        UIHelper.setVisibility(noDataTextView, !syncing && !isEmpty && hasAdapter);
        UIHelper.setVisibility(emptyTextView, !syncing && removeOldData && isEmpty);
        UIHelper.setVisibility(contentView, !syncing && removeOldData && !isEmpty);
        UIHelper.setVisibility(noDataImageView, hasAdapter && isEmpty);
        // The loading layout shows only while old data is kept and no sync runs; while syncing,
        // every view except possibly the no-data image is hidden.
        UIHelper.setVisibility(loadingLayout, !syncing && !removeOldData);

        // The animation follows removeOldData alone, so it can keep running while the layout is
        // hidden.
        if (loadingLayout != null) {
            if (removeOldData)
                loadingLayout.finishAnimation();
            else
                loadingLayout.startAnimation();

        }
    }

    /**
     * Adds to the current padding instead of replacing it, so calling twice doubles the extra.
     */
    public static void setExtraPadding(View v, int left, int top, int right, int bottom){
        if(v == null) return;
        v.setPadding(v.getPaddingLeft() + left,
                v.getPaddingTop() + top,
                v.getPaddingRight() + right,
                v.getPaddingBottom() + bottom);
    }

    /**
     * Returns size spaces; zero or a negative size gives "".
     */
    public static String getEmptyString(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++)
            sb.append(" ");
        return sb.toString();
    }

    /**
     * Fills the view with blank spaces on a loading background, so the placeholder takes roughly
     * the width of the text it stands for.
     */
    public static void setLoadingText(TextView textView, int length) {
        if (textView == null) return;
        textView.setText(getEmptyString(length));
        textView.setBackgroundResource(R.drawable.loading_background);
    }

    /**
     * Tints all four compound drawables, unlike changeTextDrawableLeftColor, which only touches
     * the left one.
     */
    public static void changeDrawablesColor(TextView textView, int color){
        if(textView == null) return;
        Drawable[] drawables = textView.getCompoundDrawables();
        for(Drawable d : drawables){
            if(d != null)
                d.setTint(color);
        }
    }

    /**
     * Same hit test as customTouchForMentionSpan, but a URLSpan tap sends its URL to the given
     * action instead of opening it; other spans, or any span when action is null, run their own
     * onClick.
     */
    public static View.OnTouchListener customTouchLinkSpan(Action1<String> action) {
        return (v,event)-> {
            TextView widget = (TextView) v;

            CharSequence text = widget.getText();

            Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

            int action1 = event.getAction();

            if (action1 == MotionEvent.ACTION_UP || action1 == MotionEvent.ACTION_DOWN) {

                int x = (int) event.getX();

                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();

                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();

                y += widget.getScrollY();

                Layout layout = widget.getLayout();

                int line = layout.getLineForVertical(y);

                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {

                    if (action1 == MotionEvent.ACTION_UP) {
                        ClickableSpan clickableSpan = link[0];
                        // Only URLSpan carries a URL string to pass on; a null action falls back
                        // to the span's default click.
                        if (clickableSpan instanceof URLSpan && action != null) {
                            action.call(((URLSpan) clickableSpan).getURL());
                        } else {
                            link[0].onClick(widget);
                        }

                    }
                    return true;
                }
            }
            return false;
        };
    }
}
