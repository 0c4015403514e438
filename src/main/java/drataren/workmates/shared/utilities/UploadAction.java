package drataren.workmates.shared.utilities;

/**
 * Receives the number of bytes uploaded so far.
 */
public interface UploadAction {
    void call(Integer progressInBytes);
}
