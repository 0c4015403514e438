/*
 * Holds the app lock settings in the static model. init loads the model from a private preferences
 * file as JSON, and updateSharePreference writes the whole model back. Until init runs, model is a
 * default instance, and saving with a null context does nothing because no context is stored.
 * Callers change model's fields directly, then call updateSharePreference to keep them.
 */
package drataren.workmates.setting.business;

import android.content.Context;
import android.content.SharedPreferences;

import drataren.workmates.setting.models.PasscodeSettingModel;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;

/**
 * Keeps the app lock settings in shared preferences.
 */
public class PassCodeSettingHelper {
    private static final String PREFERENCE_NAME = "pref_passcode";
    private static final String KEY_MODEL = "passcode_setting";

    /**
     * init and resetPassCodeSetting replace this object rather than change it, so a reference
     * taken before either call goes stale.
     */
    public static PasscodeSettingModel model = new PasscodeSettingModel();

    private static Context _context;

    public static void init(Context context) {
        // Stores the application context, which outlives any activity passed in.
        _context = context.getApplicationContext();
        String json = _getPreferences(_context).getString(KEY_MODEL, null);
        // When nothing has been saved yet, the key reads as null.
        model = JsonHelper.deSerialize(PasscodeSettingModel.class, json, new PasscodeSettingModel());
    }

    public static PasscodeSettingModel getModel() {
        return model;
    }

    /**
     * Saves the model; a null context falls back to the one given to init.
     */
    public static void updateSharePreference(Context context) {
        Context ctx = context != null ? context : _context;
        if (ctx == null)
            return;

        // apply() writes in the background and does not report failure.
        _getPreferences(ctx).edit().putString(KEY_MODEL, JsonHelper.serialize(model)).apply();
    }

    public static boolean isSettingPassCode() {
        // Both conditions must hold: an enabled lock with an empty pass code counts as not set.
        return model.isPasscodeEnable && !StringHelper.isEmpty(model.passcode);
    }

    /**
     * Turns the lock off and forgets the pass code.
     */
    public static void resetPassCodeSetting(Context context) {
        model = new PasscodeSettingModel();
        updateSharePreference(context);
    }

    public static void clear(Context context) {
        resetPassCodeSetting(context);
    }

    private static SharedPreferences _getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
