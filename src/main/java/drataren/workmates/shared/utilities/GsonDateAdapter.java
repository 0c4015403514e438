package drataren.workmates.shared.utilities;

import java.util.TimeZone;

/**
 * Gson adapter that reads and writes the server's UTC dates as the instants they are, so the
 * Date needs no further conversion.
 */
public class GsonDateAdapter extends GsonUTCDateAdapter {
    @Override
    protected TimeZone timeZone() {
        return TimeZone.getTimeZone("UTC");
    }
}
