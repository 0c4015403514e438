/*
 * Turns inbox models into display text for the UI. updateMessageInfo parses a message's data JSON
 * into its message info. getInviteInfo and getMessageText then read that info's type and data to
 * list joined members and to word system messages. getThreadTimeText renders relative or calendar
 * times. getMemberText builds a member summary with inactive names tinted by a
 * ForegroundColorSpan, and isBotUser tests an account prefix.
 */
package drataren.workmates.inbox.business;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import drataren.android.utils.helper.StringHelper;
import drataren.workmates.inbox.model.MessageInfo;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.MessageType;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;

public class InboxHelper {

    /**
     * Parses the message's data JSON into messageInfo in place, passing a new empty MessageInfo in
     * the fallback slot. A null message is left untouched.
     */
    public static void updateMessageInfo(MessageItem message) {
       if (message == null)
           return;

        message.messageInfo = JsonHelper.deSerialize(MessageInfo.class, message.data, new MessageInfo());
    }

    /**
     * For JOIN messages, data holds comma-separated account ids. Each id is mapped to the person's
     * full name through PeopleHelper.getPeople, or kept as the raw id when no person is found.
     * Example: data a1,a2 where only a1 is known gives [full name of a1, a2]. Any other type,
     * missing info or empty data gives an empty list, never null.
     */
    public static List<String> getInviteInfo(MessageItem message, Map<String, People> mapPeople) {
        List<String> list = new ArrayList<String>();

        if (message != null && message.messageInfo != null &&
            message.messageInfo.type == MessageType.JOIN &&
            !StringHelper.isEmpty(message.messageInfo.data)) {

            // Pattern.quote makes the comma a literal. String.split drops trailing empty pieces,
            // so a,b, yields two ids.
            String[] accounts = message.messageInfo.data.split(Pattern.quote(","));

            for(String id : accounts) {
                People people = PeopleHelper.getPeople(mapPeople, id);

                list.add(people != null ? people.fullName : id);
            }
        }

        return list;
    }

    /**
     * System messages are worded from messageInfo.type. Anything else, including a null type or a
     * type without a case below, falls back to the plain content.
     */
    public static String getMessageText(MessageItem message, String senderFullName, Collection<String> accounts) {
        if (message == null)
            return null;

        if (message.messageInfo != null && message.messageInfo.type != null) {
            switch (message.messageInfo.type) {
                case JOIN:
                    // Each element of accounts is appended as the displayed name. A null or empty
                    // collection gives null instead of a sentence.
                    if (CollectionHelper.isEmpty(accounts))
                        return null;

                    StringBuilder builder = new StringBuilder();
                    int total = accounts.size();
                    int idx = 0;

                    // Names are joined with commas and a final and. [Ann, Bo, Cy] gives "Ann, Bo
                    // and Cy have joined this conversation.", while a single name gives "Ann has
                    // joined this conversation.".
                    for(String fullName : accounts) {
                        if (idx > 0) {
                            if (idx == total - 1)
                                builder.append(" and ");
                            else
                                builder.append(", ");
                        }

                        builder.append(fullName);

                        idx++;
                    }

                    builder.append(total > 1 ? " have " : " has ").append("joined this conversation.");

                    return builder.toString();
                case RENAME:
                    // Empty data means the name was cleared; otherwise data is the new name.
                    return drataren.workmates.shared.utilities.StringHelper.isEmpty(message.messageInfo.data) ?
                            String.format("%s removed the name from this conversation", senderFullName) :
                            String.format("%s changed the name of the group to %s", senderFullName, message.messageInfo.data);

                case FILE:
                    return String.format("%s sent an image", senderFullName);

                case GIF:
                    return String.format("%s sent a GIF", senderFullName);

                // For INACTIVE, the sender name is the one shown as removed.
                case INACTIVE:
                    return String.format("%s has been removed from this conversation.", senderFullName);
            }
        }

        return message.content;
    }

    /**
     * Checks run from the newest band to the oldest. isYesterday is tested first, so it wins over
     * the minute and hour labels whenever it holds. A future date gives a negative difference, and
     * so Just now.
     */
    public static String getThreadTimeText(Date date) {
        if (date == null)
            return null;

        if (DateTimeHelper.isYesterday(date))
            return "Yesterday";

        final String ONE_HOUR = "1 hour ago";
        final String ONE_MINUTE = "1 minute ago";
        final String FEW_MINUTE = "A few seconds ago";
        final String JUST_NOW = "Just now";
        final String MANY_HOURS = "%s hours ago";
        final String MANY_MINUTE = "%s minutes ago";
        final String FORMAT_YEAR = "MMM dd, yyyy";
        final String FORMAT_NORMAL = "MMM dd";

        Date currentDate = new Date();
        long time = date.getTime();
        long differTime = currentDate.getTime() - time;

        if (differTime < 5000L)
            return JUST_NOW;

        if (differTime < DateTimeHelper.ONE_MINUTE_TIME)
            return FEW_MINUTE;

        if (differTime < DateTimeHelper.ONE_MINUTE_TIME * 2)
            return ONE_MINUTE;

        // differTime / ONE_MINUTE_TIME is long division and is already floored before Math.round.
        // A difference of 2.9 units therefore shows as 2. Hours below the day limit are computed
        // the same way.
        if (differTime < DateTimeHelper.ONE_HOUR_TIME)
            return String.format(MANY_MINUTE, String.valueOf(Math.round(differTime / DateTimeHelper.ONE_MINUTE_TIME)));

        if (differTime < DateTimeHelper.ONE_HOUR_TIME * 2)
            return ONE_HOUR;

        if (differTime < DateTimeHelper.ONE_DAY_TIME)
           return String.format(MANY_HOURS, String.valueOf(Math.round(differTime / DateTimeHelper.ONE_HOUR_TIME)));

        // Past a day, the year decides between MMM dd, yyyy and MMM dd, so dates in the current
        // year omit it.
        int yearTo = DateTimeHelper.getNumberYear(currentDate);
        int yearFrom = DateTimeHelper.getNumberYear(date);

        if (yearTo != yearFrom)
            return DateTimeHelper.format(date, FORMAT_YEAR);

        return DateTimeHelper.format(date, FORMAT_NORMAL);
    }

    /**
     * None gives No people, and one gives the short name. Two give first names joined by and. More
     * give two first names plus either the third name or N others, where N is total minus 2.
     * Inactive names are tinted with color, and a separator is tinted only when everyone is
     * inactive.
     */
    public static SpannableStringBuilder getMemberText(List<People> members, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int total = members != null ? members.size() : 0;

        if (total == 0) {
            builder.append("No people");
            return builder;
        }

        if (total == 1) {
            People people = members.get(0);
            String fullName = people.getShortName();

            builder.append(fullName);

            if (!people.isActiveUser())
                builder.setSpan(new ForegroundColorSpan(color), 0, fullName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            return builder;
        }

        if (total == 2) {
            People people1 = members.get(0);
            People people2 = members.get(1);
            String name1 = people1.firstName;
            String name2 = people2.firstName;

            String and = " and ";
            builder.append(name1).append(and).append(name2);

            boolean allInActive = !people1.isActiveUser() && !people2.isActiveUser();

            if (!people1.isActiveUser()) {
                int start = 0;
                int end = name1.length();

                builder.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (!people2.isActiveUser()) {
                // Offsets follow the appended text: name2 starts after name1 and the separator "
                // and ".
                int start = name1.length() + and.length();
                int end = name2.length() + start;

                builder.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (allInActive) {
                int start = name1.length();
                int end = start + and.length();

                builder.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return builder;
        }

        People people1 = members.get(0);
        People people2 = members.get(1);
        People people3 = members.get(2);
        String name1 = people1.firstName;
        String name2 = people2.firstName;
        // With exactly three members the third first name is shown. Otherwise a count replaces it;
        // for example, 5 members give 3 others.
        String name3 = total == 3 ? people3.firstName : String.valueOf(total - 2) + " others";

        String comma = ", ";
        String and = " and ";
        builder.append(name1).append(comma).append(name2).append(and).append(name3);

        // allInActive starts from the first two members and is narrowed by the loop over the rest.
        boolean allInActive = !people1.isActiveUser() && !people2.isActiveUser();

        if (!people1.isActiveUser()) {
            int start = 0;
            int end = name1.length();

            builder.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!people2.isActiveUser()) {
            int start = name1.length() + comma.length();
            int end = name2.length() + start;

            builder.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The last part is colored only when every member from the third on is inactive
        boolean othersInActive = false;

        // The loop stops at the first active member from the third on, leaving othersInActive
        // false; if all of them are inactive it ends true. Example: members 3 and 4 inactive and
        // member 5 active give false, so 3 others stays untinted.
        for(int idx = 2; idx < total; idx++) {
            othersInActive = !members.get(idx).isActiveUser();
            allInActive &= othersInActive;

            if (!othersInActive)
                break;
        }

        if (othersInActive) {
            int start = name1.length() + comma.length() + name2.length() + and.length();
            int end = name3.length() + start;

            builder.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Tints both separators, the comma after name1 and the and before the last part, only when
        // every member is inactive.
        if (allInActive) {
            int start = name1.length();
            int end = start + comma.length();

            builder.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = name1.length() + comma.length() + name2.length();
            end = start + and.length();

            builder.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Bot accounts are recognised by the Bot_ prefix alone. A null account is not a bot.
     */
    public static boolean isBotUser(String account) {
        return account != null && account.startsWith("Bot_");
    }
}
