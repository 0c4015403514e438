package drataren.workmates.shared.utilities;

import java.util.regex.Pattern;

/**
 * Patterns for links and e-mail addresses in text.
 */
public class PatternHelper {
    /**
     * A web address with or without scheme, such as https://example.com/a?b=1 or www.example.com.
     */
    public static final Pattern URL_REGEX = Pattern.compile(
            "(?i)\\b((?:https?://|www\\.)[\\w-]+(?:\\.[\\w-]+)+(?::\\d+)?(?:[/?#][^\\s<>\"]*)?)");

    public static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
}
