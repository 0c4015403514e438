package drataren.android.storage.file;

/**
 * Shared between a file transfer and its caller: the caller sets isCancel to stop it, the
 * transfer reads skip as the bytes already present.
 */
public class Cancellation {
    public volatile boolean isCancel;
    public long skip;
}
