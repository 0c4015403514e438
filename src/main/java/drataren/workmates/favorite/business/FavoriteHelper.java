package drataren.workmates.favorite.business;

import com.google.gson.Gson;

public class FavoriteHelper {
    private static final Gson GSON = new Gson();

    /**
     * The ids as the comma-separated JSON strings of an employeeIds array, e.g. "a","b".
     */
    public static String getEncryptedIds(String[] ids) {
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            if (builder.length() > 0) builder.append(',');
            builder.append(GSON.toJson(id));
        }
        return builder.toString();
    }
}
