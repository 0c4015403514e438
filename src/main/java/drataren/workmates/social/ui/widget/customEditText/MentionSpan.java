/*
 * Colours a mention and records who it names; its short-name length lets the field detect a partly
 * deleted mention.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.os.Parcel;
import android.text.style.ForegroundColorSpan;

public class MentionSpan extends ForegroundColorSpan {
    public String employeeId;
    public String peopleShortName;
    public String fullName;

    public MentionSpan(int color) {
        super(color);
    }

    public MentionSpan(Parcel src) {
        super(src);
    }
}
