/*
 * Keeps a shared Localize instance and a Collator for the default locale, and compares strings
 * through that collator. init should run first so comparisons use primary strength.
 */
package drataren.workmates.shared.localize;

import java.text.Collator;

import drataren.workmates.shared.utilities.StringHelper;

public class LocalizeUtil {
    //====================================================
    // Public
    //====================================================
    public static Localize localize = new Localize();
    public static Collator collator = Collator.getInstance();

    //====================================================
    // Methods
    //====================================================
    public static void init() {
        // At PRIMARY strength, case and accent differences are ignored, so "a" and "Á" compare as
        // equal.
        collator.setStrength(Collator.PRIMARY);
    }

    public static int localeCompare(final String source, final String target) {
        // The field is public and can be set to null, which makes comparisons fall back to
        // StringHelper's case-insensitive compare.
        if (LocalizeUtil.collator == null) {
            return StringHelper.compareToIgnoreCase(source, target);
        }

        return LocalizeUtil.collator.compare(source, target);
    }
}
