/*
 * Validates a company name: it must start with a letter or digit, then may use only letters,
 * digits, spaces, hyphens, dots and underscores.
 */
package drataren.workmates.company.business;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpHelper {
    private static String COMPANY_NAME_PATTERN = "^[a-zA-Z0-9][-\\._ a-zA-Z0-9]*$";

    /**
     * The name must be non-null. For example, "Acme_Co 2" passes and "_Acme" fails.
     */
    public static boolean checkCompanyName(String p) {
        Pattern pattern = Pattern.compile(COMPANY_NAME_PATTERN);
        Matcher matcher = pattern.matcher(p);
        return matcher.matches();
    }
}
