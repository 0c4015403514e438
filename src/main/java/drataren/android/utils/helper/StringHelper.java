package drataren.android.utils.helper;

import android.util.Patterns;

import java.util.Locale;
import java.util.UUID;

public class StringHelper {
    /**
     * Null, empty and blank strings count as empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Two nulls are equal; a null never equals a string.
     */
    public static boolean equals(String value1, String value2) {
        return value1 == null ? value2 == null : value1.equals(value2);
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * The lower-case extension with its dot, as the task upload checks it: "file.TXT" gives ".txt";
     * no dot gives "".
     */
    public static String getFileExtension(String fileName) {
        int index = fileName == null ? -1 : fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index).toLowerCase(Locale.ROOT);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String createUniqueString() {
        return UUID.randomUUID().toString();
    }
}
