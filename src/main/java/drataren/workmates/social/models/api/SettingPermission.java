/*
 * Serializable flag saying whether the comments-enabled setting of a post may be changed.
 */
package drataren.workmates.social.models.api;

import java.io.Serializable;

/**
 * Per-post settings permissions.
 */
public class SettingPermission implements Serializable {
    public boolean canUpdateAreCommentsEnabledSetting;
}
