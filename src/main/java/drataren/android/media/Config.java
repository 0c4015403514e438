package drataren.android.media;

/**
 * Settings of the media layer: the folder where downloaded images are cached.
 */
public class Config {
    public static String diskStorageDirectory;
}
