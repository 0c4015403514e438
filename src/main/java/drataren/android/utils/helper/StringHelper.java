package drataren.android.utils.helper;

import java.util.UUID;

/**
 * String checks shared with the Kotlin framework.helper.StringHelper, which does the work.
 */
public class StringHelper {
    private static final drataren.android.framework.helper.StringHelper KOTLIN = drataren.android.framework.helper.StringHelper.INSTANCE;

    /**
     * Null, empty and blank strings count as empty.
     */
    public static boolean isEmpty(String value) {
        return KOTLIN.isEmpty(value);
    }

    public static boolean equals(String value1, String value2) {
        return KOTLIN.equals(value1, value2, false);
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    public static String getFileExtension(String fileName) {
        return KOTLIN.getFileExtension(fileName);
    }

    public static boolean isValidEmail(String email) {
        return KOTLIN.isEmailValid(email);
    }

    public static String createUniqueString() {
        return UUID.randomUUID().toString();
    }
}
