package drataren.workmates.shared.utilities;

/**
 * A request failure whose message the app has already shown, so subscribers need not show another.
 */
public class EmptyNetWorkException extends Exception {
    public EmptyNetWorkException(String message) {
        super(message);
    }
}
