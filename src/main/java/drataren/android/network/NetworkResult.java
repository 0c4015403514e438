package drataren.android.network;

/**
 * What a receiver makes of a response.
 */
public abstract class NetworkResult {
}
