package drataren.workmates.social.models;

/**
 * Message shown once after giving kudos points; isShown marks it handled.
 */
public class KudosGivePointsMessageWrapper {
    public final String msg;
    public final boolean isError;
    public boolean isShown;

    public KudosGivePointsMessageWrapper(String msg, boolean isError) {
        this.msg = msg;
        this.isError = isError;
    }
}
