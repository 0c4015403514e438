package drataren.workmates.setting.models;

import java.util.Date;

/**
 * The app lock: the pass code, how many minutes away lock the app, and the lock's current state.
 */
public class PasscodeSettingModel {
    public boolean isPasscodeEnable;
    public String passcode;
    public int timeout = 1;
    public boolean allowFingerprint;
    public int attemptRemaining = 3;
    public boolean isTimeOut;
    public boolean is3TimesFailed;
    public Date startBackgroundTime;
}
