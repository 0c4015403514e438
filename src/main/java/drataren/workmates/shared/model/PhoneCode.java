/*
 * Pairs two-letter country codes with calling codes in a fixed table. Lookups scan the table in
 * order and accept either a two- or three-letter country code. getCountrys returns display strings
 * in the same order, so a picked position indexes phoneList directly.
 */
package drataren.workmates.shared.model;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A country and its telephone calling code.
 */
public class PhoneCode {
    public final String countryCode;
    public final String dialCode;

    public PhoneCode(String countryCode, String dialCode) {
        this.countryCode = countryCode;
        this.dialCode = dialCode;
    }

    /**
     * Order matters, because positions from getIndexByCountryCode and getCountrys refer to this
     * array. Canada and the United States both use '+1', so entries are looked up by country, not
     * by dial code.
     */
    public static final PhoneCode[] phoneList = {
            new PhoneCode("AR", "+54"), new PhoneCode("AU", "+61"), new PhoneCode("AT", "+43"),
            new PhoneCode("BE", "+32"), new PhoneCode("BR", "+55"), new PhoneCode("CA", "+1"),
            new PhoneCode("CL", "+56"), new PhoneCode("CN", "+86"), new PhoneCode("CO", "+57"),
            new PhoneCode("CZ", "+420"), new PhoneCode("DK", "+45"), new PhoneCode("EG", "+20"),
            new PhoneCode("FI", "+358"), new PhoneCode("FR", "+33"), new PhoneCode("DE", "+49"),
            new PhoneCode("GR", "+30"), new PhoneCode("HK", "+852"), new PhoneCode("HU", "+36"),
            new PhoneCode("IN", "+91"), new PhoneCode("ID", "+62"), new PhoneCode("IE", "+353"),
            new PhoneCode("IL", "+972"), new PhoneCode("IT", "+39"), new PhoneCode("JP", "+81"),
            new PhoneCode("KR", "+82"), new PhoneCode("MY", "+60"), new PhoneCode("MX", "+52"),
            new PhoneCode("NL", "+31"), new PhoneCode("NZ", "+64"), new PhoneCode("NO", "+47"),
            new PhoneCode("PH", "+63"), new PhoneCode("PL", "+48"), new PhoneCode("PT", "+351"),
            new PhoneCode("RU", "+7"), new PhoneCode("SA", "+966"), new PhoneCode("SG", "+65"),
            new PhoneCode("ZA", "+27"), new PhoneCode("ES", "+34"), new PhoneCode("SE", "+46"),
            new PhoneCode("CH", "+41"), new PhoneCode("TW", "+886"), new PhoneCode("TH", "+66"),
            new PhoneCode("TR", "+90"), new PhoneCode("AE", "+971"), new PhoneCode("GB", "+44"),
            new PhoneCode("US", "+1"), new PhoneCode("VN", "+84")
    };

    public String getDisplay() {
        // For example 'DE +49'.
        return countryCode + " " + dialCode;
    }

    private boolean matches(String code) {
        // A null code matches nothing, so lookups give -1 or null.
        if (code == null) return false;
        if (code.equalsIgnoreCase(countryCode)) return true;
        try {
            // Compares with the three-letter form: for 'deu', the Locale for 'DE' gives 'DEU', a
            // case-insensitive match. getISO3Country throws MissingResourceException when no
            // three-letter code exists, and that counts as no match.
            return code.equalsIgnoreCase(new Locale("", countryCode).getISO3Country());
        } catch (MissingResourceException e) {
            return false;
        }
    }

    /**
     * The position in phoneList of a two- or three-letter country code, or -1.
     */
    public static int getIndexByCountryCode(String code) {
        for (int i = 0; i < phoneList.length; i++) {
            // The first match wins; 'de' and 'DEU' both stop at index 14.
            if (phoneList[i].matches(code)) return i;
        }
        return -1;
    }

    public static PhoneCode getByCountryCode(String code) {
        int index = getIndexByCountryCode(code);
        // Null for an unknown or null code.
        return index == -1 ? null : phoneList[index];
    }

    public static String[] getCountrys() {
        String[] countries = new String[phoneList.length];
        for (int i = 0; i < phoneList.length; i++) {
            // Same order as phoneList, so index i of this array describes entry i.
            countries[i] = phoneList[i].getDisplay();
        }
        return countries;
    }
}
