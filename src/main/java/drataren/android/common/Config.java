package drataren.android.common;

/**
 * Settings of the common UI layer: isInit is set once the app's start activity has run.
 */
public class Config {
    public static boolean isInit;
}
