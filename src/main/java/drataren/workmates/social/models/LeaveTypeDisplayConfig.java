/*
 * Holds display settings for one leave status: the prepositions, status label, hint, two icon
 * resources and two colors. getColorStatusStr turns the label into styled text in the primary icon
 * color and bold. It yields an empty string when no status is set or the status is Available.
 */
package drataren.workmates.social.models;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import drataren.workmates.social.models.constants.LeaveStatusType;

public class LeaveTypeDisplayConfig {
    public LeaveStatusType statusType;

    public String activePreposition;
    public String inactivePreposition;
    public String statusStr;

    public String hint;

    public int iconId;
    public int vectorIconId;

    public int iconPrimaryColor;
    public int iconSecondaryColor;

    public LeaveTypeDisplayConfig() {
    }

    /**
     * Parameter order differs from field order: hint comes before the prepositions, and
     * vectorIconId comes before the two colors, so positional callers must match this order.
     */
    public LeaveTypeDisplayConfig(LeaveStatusType statusType, String hint, String activePreposition,
                                  String inactivePreposition, String statusStr,
                                  int iconId, int vectorIconId, int iconPrimaryColor, int iconSecondaryColor) {
        this.statusType = statusType;

        this.activePreposition = activePreposition;
        this.inactivePreposition = inactivePreposition;
        this.statusStr = statusStr;
        this.hint = hint;

        this.iconId = iconId;
        this.iconPrimaryColor = iconPrimaryColor;
        this.iconSecondaryColor = iconSecondaryColor;
        this.vectorIconId = vectorIconId;
    }

    /**
     * Returns a plain empty String for a missing or Available status, and a SpannableString of
     * statusStr otherwise; statusStr must be non-null in that case.
     */
    public CharSequence getColorStatusStr() {
        if (statusType == null || statusType == LeaveStatusType.Available) {
            return "";
        }

        // colored, bold status text
        SpannableString styledStatus = new SpannableString(statusStr);
        // Both spans cover the whole label from 0 to its length. INCLUSIVE_EXCLUSIVE lets text
        // inserted at the start take the style, while text appended at the end does not.
        styledStatus.setSpan(new ForegroundColorSpan(iconPrimaryColor), 0, styledStatus.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        styledStatus.setSpan(new StyleSpan(Typeface.BOLD), 0, styledStatus.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return styledStatus;
    }
}
