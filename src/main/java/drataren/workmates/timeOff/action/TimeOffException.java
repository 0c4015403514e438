package drataren.workmates.timeOff.action;

/**
 * A time-off request the server refused, with the server's message.
 */
public class TimeOffException extends Exception {
    public final String timeOffErrorMessage;

    public TimeOffException(String timeOffErrorMessage) {
        super(timeOffErrorMessage);
        this.timeOffErrorMessage = timeOffErrorMessage;
    }
}
