/*
 * Builds the styled, tappable Android text shown for social feed items. Each headline builder
 * grows a SpannableStringBuilder left to right, calling appendEmployeeDisplayName and
 * appendStyleSpan so that every span covers only the piece just appended. Wording, icons and
 * colors for leave statuses come from the static statusMapper table, which updateAvailableColor
 * changes in place at runtime. Mention helpers rewrite mention tokens into clickable short names,
 * bold hashtags, and install one shared touch listener that forwards taps to ClickableSpans. Other
 * helpers truncate text with a "see all" link, turn mentions into HTML anchors and highlight
 * search matches.
 */
package drataren.workmates.social.business;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.CustomClickableSpan;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.SocialLocation;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.models.item.AnniversarySocialItem;
import drataren.workmates.social.models.item.BirthdaySocialItem;
import drataren.workmates.social.models.item.HireSocialItem;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.LeaveSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.models.item.TimeOffLeaveSocialItem;

import rx.functions.Action1;

public class SocialItemUIHelper {

    /**
     * Public, mutable and shared by all callers. The static block fills it with seven entries, and
     * NoStatus has none, so a direct get(NoStatus) returns null; go through getLeaveDisplayConfig
     * to get the Available fallback.
     */
    public static Map<LeaveStatusType, LeaveTypeDisplayConfig> statusMapper = new HashMap<>();

    /**
     * The Available entry uses this transparent color resource in both of its icon slots rather
     * than a real drawable.
     */
    public static final int AVAILABLE_ICON_ID = R.color.transparent;

    static {
        // Available has an empty status label, so appendStyleSpan would append nothing for it. The
        // colors given here are replaced by the theme primary color once updateAvailableColor
        // runs.
        statusMapper.put(LeaveStatusType.Available,
                new LeaveTypeDisplayConfig(LeaveStatusType.Available, "", "says...", "says...", "",
                        AVAILABLE_ICON_ID, AVAILABLE_ICON_ID, Color.rgb(53, 171, 195), Color.rgb(53, 171, 195)));
        statusMapper.put(LeaveStatusType.OutOfOffice, new LeaveTypeDisplayConfig(LeaveStatusType.OutOfOffice, "What's up?", "is", "was", "Out of Office",
                R.drawable.status_ooo_bordered_small, R.drawable.status_ooo, Color.rgb(97, 199, 212), Color.rgb(97, 199, 212)));
        statusMapper.put(LeaveStatusType.Sick, new LeaveTypeDisplayConfig(LeaveStatusType.Sick, "Aww... How are you feeling?", "is", "was", "Sick",
                R.drawable.status_sick_bordered_small, R.drawable.status_sick, Color.rgb(242, 116, 89), Color.rgb(242, 116, 89)));
        statusMapper.put(LeaveStatusType.BusinessTrip, new LeaveTypeDisplayConfig(LeaveStatusType.BusinessTrip, "What is it about?", "is on a", "was on a", "Business Trip",
                R.drawable.status_business_bordered_small, R.drawable.status_business, Color.rgb(233, 136, 37), Color.rgb(233, 136, 37)));
        statusMapper.put(LeaveStatusType.Remote, new LeaveTypeDisplayConfig(LeaveStatusType.Remote, "What are you working on?", "is working", "was working", "Remote",
                R.drawable.status_remote_bordered_small, R.drawable.status_remote, Color.rgb(225, 90, 100), Color.rgb(225, 90, 100)));
        statusMapper.put(LeaveStatusType.Vacation, new LeaveTypeDisplayConfig(LeaveStatusType.Vacation, "Share the excitement!", "is on", "was on", "Vacation",
                R.drawable.status_vacation_bordered_small, R.drawable.status_vacation, Color.rgb(71, 181, 73), Color.rgb(71, 181, 73)));
        statusMapper.put(LeaveStatusType.Parental, new LeaveTypeDisplayConfig(LeaveStatusType.Parental, "Congrats! Tell us a bit more!", "is on", "was on", "Parental Leave",
                R.drawable.status_maternity_bordered_small, R.drawable.status_maternity, Color.rgb(141, 95, 159), Color.rgb(141, 95, 159)));
    }

    /**
     * Null, Available and NoStatus all resolve to the Available entry, so those inputs never
     * produce null. Any other status that has an entry gets its own config, e.g. Sick yields the
     * "Sick" entry.
     */
    public static LeaveTypeDisplayConfig getLeaveDisplayConfig(LeaveStatusType status) {
        return isLeaveStatus(status) ? statusMapper.get(status) : statusMapper.get(LeaveStatusType.Available);
    }

    /**
     * Mutates the shared Available config object itself, so every later reader of statusMapper
     * sees the new colors. The null guard matters because the field is public and non-final and
     * could be reassigned.
     */
    public static void updateAvailableColor(Context context) {
        if (statusMapper == null) {
            return;
        }
        int color = context.getResources().getColor(R.color.colorPrimary);
        LeaveTypeDisplayConfig displayConfig = statusMapper.get(LeaveStatusType.Available);
        if (displayConfig != null) {
            displayConfig.iconPrimaryColor = color;
            displayConfig.iconSecondaryColor = color;
        }
    }

    /**
     * True only for a non-null status that is neither Available nor NoStatus. The leave builders
     * use this to decide whether to add any status wording after the author's name.
     */
    public static boolean isLeaveStatus(LeaveStatusType status) {
        return status != null && status != LeaveStatusType.Available && status != LeaveStatusType.NoStatus;
    }

    /**
     * Produces just the author's name span. If the author is null, the builder comes back empty.
     */
    public static SpannableStringBuilder buildSingPeopleText(SocialItem item, Action1<People> onEmployeeClicked, Context context) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, item.author, context, null);
        return stringBuilder;
    }

    /**
     * Produces "Author gave a Kudos to X". One recipient gives "X", two give "X and Y", and more
     * collapse into "X and N others", whose tap goes to viewsDelegate instead of a person. If the
     * list is empty, the text ends right after "to ".
     */
    public static CharSequence buildKudosText(Context context, KudosSocialItem item, Action1<People> onEmployeeClicked, Delegate viewsDelegate, Integer specificColor) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, item.author, context, null);
        stringBuilder.append(" gave a Kudos to ");
        List<People> display = item.givenToEmployees;
        if (!CollectionHelper.isEmpty(display)) {
            appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, display.get(0), context, specificColor);
            if (display.size() == 2) {
                stringBuilder.append(" and ");
                appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, display.get(1), context, specificColor);
            } else if (display.size() > 2) {
                // The first recipient is already named, so the count excludes it. For 4 recipients
                // this gives "3 others". In this branch moreCount is at least 2, so the plural
                // form is always the one produced.
                int moreCount = display.size() - 1;
                stringBuilder.append(" and ");
                CustomClickableSpan moreClickable = new CustomClickableSpan(viewsDelegate, Typeface.DEFAULT_BOLD, specificColor);
                String moreOther = String.valueOf(moreCount)
                        .concat(" other".concat(moreCount > 1 ? "s" : ""));
                appendStyleSpan(stringBuilder, moreClickable, moreOther);
            }
        }
        return stringBuilder;
    }

    /**
     * Produces the author's name, then the active or past preposition, the bold status label and
     * an optional bold return date. Example: an active Vacation item reads "Name is on Vacation
     * until …". A non-leave status stops after the name.
     */
    public static CharSequence buildLeaveText(LeaveSocialItem item, Action1<People> onEmployeeClicked, Context context) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, item.author, context, null);

        if (!isLeaveStatus(item.status)) {
            return stringBuilder;
        }

        LeaveTypeDisplayConfig displayConfig = getLeaveDisplayConfig(item.status);
        String preposition = item.isStatusNowActive ? displayConfig.activePreposition : displayConfig.inactivePreposition;
        if (!StringHelper.isEmpty(preposition)) {
            stringBuilder.append(" ").append(preposition).append(" ");
        }

        appendStyleSpan(stringBuilder, new StyleSpan(android.graphics.Typeface.BOLD), displayConfig.statusStr);
        // The "until" clause appears only when a return date exists and it differs from the leave
        // date. Date.compareTo compares exact milliseconds, so a return date even slightly
        // different from the leave date still shows. A missing leave date also lets the clause
        // through.
        if (item.returningOn != null && (item.leavingOn == null || item.returningOn.compareTo(item.leavingOn) != 0)) {
            // A return date inside the current year is shown with a weekday and without the year.
            // Otherwise the full numeric date with the year is used.
            String format = DateTimeHelper.isInCurrentYear(item.returningOn) ? "EEE MM/dd" : "MM/dd/yyyy";
            stringBuilder.append(" until ");
            appendStyleSpan(stringBuilder, new StyleSpan(android.graphics.Typeface.BOLD), DateTimeHelper.format(item.returningOn, format));
        }
        return stringBuilder;
    }

    /**
     * Like buildLeaveText, but the status is free text from the item rather than a statusMapper
     * entry. An empty status leaves only the author's name.
     */
    public static CharSequence buildTimeOffLeaveText(TimeOffLeaveSocialItem item, Action1<People> onEmployeeClicked, Context context) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, item.author, context, null);

        if (StringHelper.isEmpty(item.timeOffAvailabilityStatus)) {
            return stringBuilder;
        }

        stringBuilder.append(" ").append(item.isStatusNowActive ? "is" : "was").append(" ");
        // "on" is dropped only for "Sick", compared case-insensitively. This gives "is Sick" but
        // "was on Holiday".
        if (!StringHelper.equalsIgnoreCase(item.timeOffAvailabilityStatus, "Sick")) {
            stringBuilder.append("on ");
        }

        appendStyleSpan(stringBuilder, new StyleSpan(android.graphics.Typeface.BOLD), item.timeOffAvailabilityStatus);

        if (item.returningOn != null && (item.leavingOn == null || item.returningOn.compareTo(item.leavingOn) != 0)) {
            String format = DateTimeHelper.isInCurrentYear(item.returningOn) ? "EEE MM/dd" : "MM/dd/yyyy";
            stringBuilder.append(" until ");
            appendStyleSpan(stringBuilder, new StyleSpan(android.graphics.Typeface.BOLD), DateTimeHelper.format(item.returningOn, format));
        }
        return stringBuilder;
    }

    /**
     * The bold part starts with "'s" directly after the name, with no space between them. If the
     * anniversary date is null, the text ends with "since " and no date follows.
     */
    public static CharSequence buildWorkAnniversaryTxt(Context context, Date empAnniversaryDate, AnniversarySocialItem item, Action1<People> onEmployeeClicked) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        //{Fullname}'s {1st, 2nd, 3rd, etc..} Anniversary with the company, since {MM/dd/yyyy}!
        String preStr = String.valueOf(item.numberOfAnniversaryYears)
                .concat(DateTimeHelper.getOrdinal(item.numberOfAnniversaryYears));

        appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, item.author, context, null);
        appendStyleSpan(stringBuilder, new StyleSpan(android.graphics.Typeface.BOLD), "'s ".concat(preStr).concat(" Anniversary"));
        stringBuilder.append(" with the company, since ");
        if (empAnniversaryDate != null) {
            // Locale.US keeps the month/day/year digits and separators fixed whatever the device
            // locale is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            appendStyleSpan(stringBuilder, new StyleSpan(android.graphics.Typeface.BOLD), dateFormat.format(empAnniversaryDate).concat("!"));
        }
        return stringBuilder;
    }

    /**
     * Starts with a leading " with " so the result can follow other text. Naming and collapsing
     * follow the same one, two, or "N others" rules as the kudos text. An empty list gives an
     * empty builder.
     */
    public static CharSequence buildTagPeopleText(List<People> tagged, Action1<People> onEmployeeClicked, Delegate viewsDelegate, Context context, Integer specificColor) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (!CollectionHelper.isEmpty(tagged)) {
            stringBuilder.append(" with ");
            appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, tagged.get(0), context, specificColor);

            if (tagged.size() == 2) {
                stringBuilder.append(" and ");
                appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, tagged.get(1), context, specificColor);
            } else if (tagged.size() > 2) {
                int moreCount = tagged.size() - 1;
                stringBuilder.append(" and ");
                CustomClickableSpan moreClickable = new CustomClickableSpan(viewsDelegate, Typeface.DEFAULT_BOLD, specificColor);
                String moreOther = String.valueOf(moreCount)
                        .concat(" other".concat(moreCount > 1 ? "s" : ""));
                appendStyleSpan(stringBuilder, moreClickable, moreOther);
            }
        }
        return stringBuilder;
    }

    /**
     * Appends " at " and the bold location name. A null location or an empty name gives an empty
     * builder, so the caller can append the result unconditionally.
     */
    public static CharSequence buildCheckInText(SocialLocation location) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (location != null && !StringHelper.isEmpty(location.name)) {
            stringBuilder.append(" at ");
            // The bold span is set on a separate SpannableString before appending. Appending a
            // Spanned keeps its spans, so the name stays bold inside the builder.
            SpannableString locationName = new SpannableString(location.name);
            locationName.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    0, location.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(locationName);
        }
        return stringBuilder;
    }

    /**
     * Looks the feeling up in the feeling_images string array, whose entries are
     * "key|drawableName" and are matched case-insensitively. A feeling with no match produces
     * nothing at all, not even the word. The loop does not stop at the first match, so the last
     * matching entry wins.
     */
    public static CharSequence buildFeelingText(Context context, String feeling, int specificColor) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (StringHelper.isEmpty(feeling)) {
            return stringBuilder;
        }

        Drawable image = null;
        String[] feelingImages = context.getResources().getStringArray(R.array.feeling_images);
        for (String item : feelingImages) {
            // String.split takes a regex, so the pipe is escaped to split on a literal "|".
            String[] keyValue = item.split("\\|");
            if (keyValue[0].equalsIgnoreCase(feeling)) {
                image = getImageDrawable(context, keyValue[1]);
            }
        }

        if (image == null) {
            return stringBuilder;
        }

        stringBuilder.append(" feeling ");

        int start = stringBuilder.length();
        // ImageSpan draws the drawable within its bounds, so they must be set first. Here they are
        // a 16dp square.
        image.setBounds(0, 0, (int) UIHelper.dp2Px(16), (int) UIHelper.dp2Px(16));
        // The drawable's toString text only reserves characters in the text. The ImageSpan set
        // over exactly that range draws the image in their place.
        stringBuilder.append(image.toString());
        stringBuilder.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), start, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.append(" ").append(feeling.toLowerCase());

        return stringBuilder;
    }

    /**
     * Produces "It's Name's Birthday!". The possessive and the word Birthday form one bold span
     * that is not clickable.
     */
    public static CharSequence buildBirthDayTxt(Context context, BirthdaySocialItem item, Action1<People> onEmployeeClicked) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("It's ");
        appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, item.author, context, null);
        appendStyleSpan(stringBuilder, new StyleSpan(android.graphics.Typeface.BOLD), "'s Birthday!");
        return stringBuilder;
    }

    /**
     * Produces "Name announced a Promotion", with only "Promotion" in bold.
     */
    public static CharSequence buildPromotionTxt(Context context, TextSocialItem item, Action1<People> onEmployeeClicked) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, item.author, context, null);
        stringBuilder.append(" announced a ");
        appendStyleSpan(stringBuilder, new StyleSpan(android.graphics.Typeface.BOLD), "Promotion");
        return stringBuilder;
    }

    public static CharSequence buildAnnounceHireTxt(Context context, HireSocialItem item, Action1<People> onEmployeeClicked) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (item.isAutoGenerated) {
            stringBuilder.append("Welcome ");
            appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, item.newHireEmp, context, null);
            stringBuilder.append("!");
        } else {
            appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, item.author, context, null);
            stringBuilder.append(" announced a ");
            appendStyleSpan(stringBuilder, new StyleSpan(android.graphics.Typeface.BOLD), "New Hire");
        }
        return stringBuilder;
    }

    /**
     * Traces: one person gives "It's A Work Anniversary!", two give "It's A and B's Work
     * Anniversary!", and four give "It's A and 3 others' Work Anniversary!". A null or empty list
     * yields an empty builder.
     */
    public static CharSequence buildAnniversaryBundleText(final List<People> tagged, Action1<People> onEmployeeClicked, Delegate viewsDelegate, Context context, Integer specificColor) {
        int count = tagged != null ? tagged.size() : 0;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        // This span is used only for the trailing label. The "'s" gets a fresh instance because
        // calling setSpan with an object that is already attached moves it instead of adding a
        // second range.
        CustomClickableSpan pSpanClickable = new CustomClickableSpan((Delegate) null, Typeface.DEFAULT_BOLD, specificColor);

        if (count > 0) {
            stringBuilder.append("It's ");
            //Name 1
            appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, tagged.get(0), context, specificColor);

            if (count == 2) {
                stringBuilder.append(" and ");

                //Name 2
                appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, tagged.get(1), context, specificColor);

                //'s
                appendStyleSpan(stringBuilder, new CustomClickableSpan((Delegate) null, Typeface.DEFAULT_BOLD, specificColor), "'s");
            } else if (count > 2) {
                int orther = count - 1;
                stringBuilder.append(" and ");
                CustomClickableSpan pAppSpanClickable = new CustomClickableSpan(viewsDelegate, Typeface.DEFAULT_BOLD, specificColor);
                // In this branch orther is at least 2, so the plural possessive "others'" is the
                // form produced.
                String otherStr = String.valueOf(orther).concat(" other".concat(orther > 1 ? "s'" : "'"));
                appendStyleSpan(stringBuilder, pAppSpanClickable, otherStr);
            }

            //Work Anniversary
            appendStyleSpan(stringBuilder, pSpanClickable, " Work Anniversary!");
        }
        return stringBuilder;
    }

    /**
     * Mirrors buildAnniversaryBundleText with the same counts and possessives, ending in "
     * Birthday!" instead.
     */
    public static CharSequence buildBirthdayBundleText(final List<People> tagged, Action1<People> onEmployeeClicked, Delegate viewsDelegate, Context context, Integer specificColor) {
        int count = tagged != null ? tagged.size() : 0;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        CustomClickableSpan span = new CustomClickableSpan((Delegate) null, Typeface.DEFAULT_BOLD, specificColor);

        if (count > 0) {
            stringBuilder.append("It's ");
            //Name 1
            appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, tagged.get(0), context, specificColor);

            if (count == 2) {
                stringBuilder.append(" and ");

                //Name 2
                appendEmployeeDisplayName(stringBuilder, onEmployeeClicked, tagged.get(1), context, specificColor);

                //'s
                appendStyleSpan(stringBuilder, new CustomClickableSpan((Delegate) null, Typeface.DEFAULT_BOLD, specificColor), "'s");
            } else if (count > 2) {
                int orther = count - 1;
                stringBuilder.append(" and ");
                CustomClickableSpan pAppSpanClickable = new CustomClickableSpan(viewsDelegate, Typeface.DEFAULT_BOLD, specificColor);
                String otherStr = String.valueOf(orther).concat(" other".concat(orther > 1 ? "s'" : "'"));
                appendStyleSpan(stringBuilder, pAppSpanClickable, otherStr);
            }

            //Birthday
            appendStyleSpan(stringBuilder, span, " Birthday!");
        }
        return stringBuilder;
    }

    /**
     * Active users get a bold name in specificColor, or the primary text color when specificColor
     * is null, and tapping calls onEmployeeClicked. Inactive users get a regular-weight name in
     * the secondary color, and taps do nothing. onEmployeeClicked must be non-null for active
     * users because it is called without a check.
     */
    public static void appendEmployeeDisplayName(SpannableStringBuilder stringBuilder, final Action1<People> onEmployeeClicked, final People people, Context context, final Integer specificColor) {
        if (people == null) {
            return;
        }
        // Read once when the text is built, so the tap behaviour does not follow later changes to
        // the person's active state.
        final boolean canNavigation = people.isActiveUser();
        CustomClickableSpan pSpanClickable = new CustomClickableSpan(new Delegate() {
            @Override
            public void execute(Object arg1, Object arg2) {
                if (canNavigation) {
                    onEmployeeClicked.call(people);
                }
            }
        }, canNavigation ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT, canNavigation
                ? (specificColor != null ? specificColor : context.getResources().getColor(R.color.text_primary_color))
                : context.getResources().getColor(R.color.text_second_color));
        // An empty full name appends nothing, so the surrounding text closes up around it.
        appendStyleSpan(stringBuilder, pSpanClickable, people.fullName);
    }

    // region Mention handling

    public static void appendStyleSpan(SpannableStringBuilder builder, Object styles, String text) {
        // Empty text appends nothing and attaches no span. SPAN_EXCLUSIVE_EXCLUSIVE keeps later
        // appended text from inheriting the style. Example: with a builder of length 5, appending
        // "Ann" spans 5 to 8.
        if (StringHelper.isEmpty(text)) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        builder.setSpan(styles, start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Each mention match becomes either a clickable short name, when the id in group 2 resolves in
     * mentionedPeople, or the plain text from group 1. Afterwards hashtags are bolded and the
     * shared touch listener is installed, since ClickableSpans respond only when touches are
     * routed to them.
     */
    public static void createMentionSpan(final TextView textView, final Map<String, People> mentionedPeople, final Action1<People> onEmployeeClicked) {
        if (StringHelper.isEmpty(textView.getText().toString())) {
            return;
        }

        final Context context = textView.getContext();
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
        // The matcher runs over a snapshot String, so replacing text in the builder does not
        // disturb the iteration.
        Matcher matcher = SocialItemHelper.MENTION_PATTERN.matcher(builder.toString());

        while (matcher.find()) {
            final People people = PeopleHelper.getPeople(mentionedPeople, matcher.group(2));
            SpannableString replacement;

            // The tap handler checks isActiveUser again at tap time, while the color is fixed when
            // the span is built.
            if (people != null) {
                replacement = new SpannableString(people.getShortName());
                replacement.setSpan(
                        new CustomClickableSpan(new Delegate() {
                            @Override
                            public void execute(Object arg1, Object arg2) {
                                if (people.isActiveUser()) {
                                    onEmployeeClicked.call(people);
                                }
                            }
                        }, Typeface.DEFAULT, ContextCompat.getColor(context, people.isActiveUser() ? R.color.colorPrimaryDark : R.color.inactive_text)),
                        0,
                        replacement.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                replacement = new SpannableString(matcher.group(1));
                replacement.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, replacement.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Earlier replacements change the builder's length, so matcher.start() no longer lines
            // up with it. The token is therefore found again by text, and the first remaining
            // occurrence is always the one replaced.
            int start = builder.toString().indexOf(matcher.group());
            builder.replace(start, start + matcher.group().length(), replacement);
        }

        textView.setOnTouchListener(customTouchForMentionSpan);
        _updateTagAppearance(builder);
        textView.setText(builder);
        textView.setFocusable(false);
    }

    /**
     * Bolds every "#" followed by word characters, e.g. in "#team!" only "#team" is bolded.
     * Setting spans does not change the text, so the matcher offsets stay valid.
     */
    private static void _updateTagAppearance(SpannableStringBuilder builder) {
        Pattern pattern = Pattern.compile("#\\w+");
        Matcher matcher = pattern.matcher(builder);
        while (matcher.find()) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Resolves a drawable by name at runtime. An unknown name gives identifier 0, for which
     * getDrawable throws Resources.NotFoundException.
     */
    public static Drawable getImageDrawable(Context context, String imageName) {
        String uri = "drawable/" + imageName;
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        return context.getResources().getDrawable(imageResource);
    }

    /**
     * Maps a touch to a character offset and fires the first ClickableSpan there. Both DOWN and UP
     * over a span are consumed so that the UP arrives, but onClick fires only on UP. Touches that
     * miss a span return false so normal handling continues.
     */
    public static View.OnTouchListener customTouchForMentionSpan = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View widget, MotionEvent event) {
            TextView textWidget = (TextView) widget;
            CharSequence text = textWidget.getText();
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates into layout coordinates by removing padding and adding
                // scroll. Example: a touch at x=120 with left padding 16 and no scroll maps to
                // layout x=104.
                x -= textWidget.getTotalPaddingLeft();
                y -= textWidget.getTotalPaddingTop();

                x += textWidget.getScrollX();
                y += textWidget.getScrollY();

                Layout layout = textWidget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width query returns the spans covering that offset. If several overlap,
                // only the first is clicked.
                ClickableSpan[] span = spannable.getSpans(off, off, ClickableSpan.class);

                if (span.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        span[0].onClick(textWidget);
                    }
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Text of length maxChar or shorter is left untouched. Longer text keeps its first maxChar
     * characters, followed by "... " and seeAllString, and only seeAllString is clickable.
     * Example: with maxChar 10 and 25 characters, 10 remain, then "... See all".
     */
    public static void ellipsizeByMaxChar(TextView textView, Delegate onSeeAllClick, int maxChar, String seeAllString) {
        if (textView.getText().length() <= maxChar) {
            return;
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(textView.getText());
        SpannableString ellipsisStr = new SpannableString("... " + seeAllString);
        CustomClickableSpan ellipsisSpan = new CustomClickableSpan(onSeeAllClick, null, null);
        // 4 is the length of "... ", so the dots and the space stay outside the clickable range.
        ellipsisStr.setSpan(ellipsisSpan, 4, ellipsisStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Removes everything from index maxChar to the end before the ellipsis is appended.
        stringBuilder.replace(maxChar, stringBuilder.length(), "");
        stringBuilder.append(ellipsisStr);

        textView.setText(stringBuilder);
        textView.setOnTouchListener(customTouchForMentionSpan);
    }

    /**
     * Each mention becomes an anchor whose id is the group 2 id and whose onClick passes that id
     * to the named JavaScript function, with the group 1 text as the link label. String.replace
     * changes every identical token at once. The matcher keeps scanning the original string, so a
     * later duplicate match finds nothing left to replace.
     */
    public static String createMentionHtml(String html, String receiverJsMethod) {
        Matcher matcher = SocialItemHelper.MENTION_PATTERN.matcher(html);
        while (matcher.find()) {
            String empId = matcher.group(2);
            html = html.replace(matcher.group(), String.format("<a href=\"#\" id=\"%s\" onClick=\"%s(event.target.id);\">%s</a>", empId, receiverJsMethod, matcher.group(1)));
        }
        return html;
    }

    /**
     * Matching is case-insensitive because both sides are lowercased. Matches do not overlap
     * because each search resumes after the previous hit. Example: searching "aa" in "aaaa"
     * highlights 0–2 and 2–4.
     */
    public static void processSearch(SpannableStringBuilder stringBuilder, String searchTxt, int color) {
        if (stringBuilder == null || StringHelper.isEmpty(searchTxt)) {
            return;
        }

        String search = searchTxt.toLowerCase();
        String content = stringBuilder.toString().toLowerCase();

        int start = content.indexOf(search);
        int len = search.length();

        while (start > -1) {
            BackgroundColorSpan colorSpan = new BackgroundColorSpan(color);
            stringBuilder.setSpan(colorSpan, start, start + len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            start = content.indexOf(search, start + len);
        }
    }
    // endregion

    public static boolean hasPicture(SocialItem item) {
        // Only a TextSocialItem with non-empty media counts. Every other item type returns false.
        TextSocialItem textSocialItem = item instanceof TextSocialItem ? (TextSocialItem) item : null;
        return textSocialItem != null && textSocialItem.media != null && !CollectionHelper.isEmpty(textSocialItem.media);
    }
}
