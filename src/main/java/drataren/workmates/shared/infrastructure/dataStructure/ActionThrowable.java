package drataren.workmates.shared.infrastructure.dataStructure;

/**
 * An action's failure carrying the error code the server (or the action) gave.
 */
public class ActionThrowable extends Throwable {
    public final String errorCode;

    public ActionThrowable(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }
}
