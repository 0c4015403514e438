/*
 * Turns server-supplied reason and error codes into localized messages, records the installed app
 * version in a private file, and decides whether a forced upgrade is needed. writeAppVersion and
 * getAppVersion share the FILE_VERSION file: the first stores the package versionName, and the
 * second reads it back, returning null until something has been written. Version checks split
 * dotted strings and compare them part by part. checkAppVersion runs this comparison on the
 * server's forced-upgrade version and passes the result to a callback on the main thread.
 * isUpgrade runs the same comparison on two strings it is given.
 */
package drataren.workmates.account.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.account.model.AppInfoModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.PatternHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AuthenticationHelper
{
    /**
     * Name of the file in the app's private storage, used by both writeAppVersion and
     * getAppVersion.
     */
    private static String FILE_VERSION = "fileVersion";

    /**
     * An empty or null reason gives the generic suspension text, and any code not listed gives "".
     * Three different codes share the company-account-change text.
     */
    public static String getTerminateMessage(Context context, String terminationReason)
    {
        if (StringHelper.isEmpty(terminationReason))
            return context.getResources().getString(R.string.account_suspended_message);

        switch (terminationReason)
        {
            case "AccountTerminated":
                return context.getResources().getString(R.string.account_terminated_message);
            case "AccountIsBeingTerminated":
                return context.getResources().getString(R.string.account_being_terminated_message);
            case "CompanyTerminated":
                return context.getResources().getString(R.string.company_terminated_message);
            case "WorkmatesIsDisabled":
                return context.getResources().getString(R.string.workmates_disabled_for_company);
            case "TenantApplicationChangedError":
            case "TenantNotSupportedError":
            case "TimeOffIsDisabled":
                return context.getResources().getString(R.string.company_account_change_message);
        }
        // Unrecognized termination codes fall through to an empty string, so callers can test the
        // result with an emptiness check.
        return "";
    }

    /**
     * Three permission-related codes share one message; null, empty or any other code yields "".
     */
    public static String getErrorMessage(Context context, String errorType)
    {
        if (StringHelper.isEmpty(errorType))
            return "";

        switch (errorType)
        {
            case "InsufficientUserRights":
            case "NotAllowedToCreateComment":
            case "NotAllowedToViewPost":
                return context.getResources().getString(R.string.insufficient_user_rights);
        }
        return "";
    }

    public static String getWarningMessage(Context context, String errorType)
    {
        if (StringHelper.isEmpty(errorType))
            return "";

        switch (errorType)
        {
            case "InsufficientPostSettings":
                return context.getResources().getString(R.string.insufficient_post_settings);
        }
        return "";
    }

    /**
     * Only the secret-group membership code is recognized, and it reuses the insufficient-rights
     * text.
     */
    public static String getPermissionMessage(Context context, String errorType)
    {
        if (StringHelper.isEmpty(errorType))
            return "";

        switch (errorType)
        {
            case "CurrentEmployeeIsNotMemberOfSecretGroup":
                return context.getResources().getString(R.string.insufficient_user_rights);
        }
        return "";
    }

    /**
     * Stores the versionName from getCurrentVersion. Any I/O failure is printed and swallowed, so
     * callers get no signal that the write failed.
     */
    public static void writeAppVersion(Context context)
    {
        String currentVersion = getCurrentVersion(context);
        try
        {
            // MODE_PRIVATE replaces any earlier contents, so the file only ever holds the last
            // version written.
            FileOutputStream fos = context.openFileOutput(FILE_VERSION, Context.MODE_PRIVATE);
            try
            {
                fos.write(currentVersion.getBytes());
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the package manager cannot find this package.
     */
    public static String getCurrentVersion(Context context)
    {
        String version = null;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns null when the file is missing or unreadable; every Throwable is caught here.
     */
    public static String getAppVersion(Context context)
    {
        String appVersion = null;
        try
        {
            FileInputStream versionFile = context.openFileInput(FILE_VERSION);
            try
            {
                // available() sizes the buffer to the whole small file, so a single read gets all
                // of the bytes. Decoding uses the same default charset that writeAppVersion used
                // to encode them.
                byte[] buffer = new byte[versionFile.available()];
                if (versionFile.read(buffer) != -1)
                    appVersion = new String(buffer);
            } catch (Throwable e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    versionFile.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        return appVersion;
    }

    public static boolean isValidEmail(String email)
    {
        return email != null && PatternHelper.EMAIL.matcher(email).matches();
    }

    public static boolean isAccountBeingTerminated(String errorInfo)
    {
        return StringHelper.equals(errorInfo, "AccountIsBeingTerminated");
    }

    /**
     * A null or empty email returns at once, and the callback is never invoked. A network or
     * mapping error is only logged, so the action also stays uncalled in that case.
     */
    public static void checkAppVersion(String email, Action1<Boolean> action)
    {
        if (StringHelper.isEmpty(email))
            return;
        // The request runs on a new thread. observeOn comes before map, so the version comparison
        // and the callback both run on the main thread.
        NetworkHelper.rxNetwork.get(AppInfoModel.class, WebApiUrl.getAppInfoUrl(email), (AppInfoModel) null)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map(new Func1<AppInfoModel, Boolean>()
            {
                @Override
                public Boolean call(AppInfoModel appInfoModel)
                {
                    // With no model or no forced version, no upgrade is required.
                    if (appInfoModel == null || StringHelper.isEmpty(appInfoModel.androidForceUpgradeVersion))
                        return false;

                    String upgradeVersion = appInfoModel.androidForceUpgradeVersion.trim();
                    String currentVersion = "3.35.1";
                    String[] upgradeArray = upgradeVersion.split("\\.");
                    String[] currentArray = currentVersion.split("\\.");
                    int upgradeLen = upgradeArray.length;
                    int currentLen = currentArray.length;

                    // Check valid version
                    for (String sUpgrade : upgradeArray)
                    {
                        if (StringHelper.parseInteger(sUpgrade, -1) < 0)
                            return false;
                    }

                    // Matching parts are compared from left to right, and the first part that
                    // differs decides the result. For example, a forced version of "3.36.0"
                    // checked against currentVersion "3.35.1" ties at 3, then 36 > 35 gives true.
                    // "3.35.0" gives false at the third part, because 0 < 1.
                    for (int i = 0; i < currentLen && upgradeLen > i; i++)
                    {
                        int upVer = StringHelper.parseInteger(upgradeArray[i], 0);
                        int curVer = StringHelper.parseInteger(currentArray[i], 0);

                        if (upVer < curVer)
                            return false;

                        if (upVer > curVer)
                            return true;
                    }

                    if (currentLen < upgradeLen)
                    {
                        for (int i = currentLen; i < upgradeLen; i++)
                        {
                            if (StringHelper.parseInteger(upgradeArray[i], 0) > 0)
                                return true;
                        }
                    }

                    return false;
                }
            })
            .subscribe(new Action1<Boolean>()
            {
                @Override
                public void call(Boolean isUpgrade)
                {
                    if (action != null)
                        action.call(isUpgrade);
                }
            }, new Action1<Throwable>()
            {
                @Override
                public void call(Throwable throwable)
                {
                    LogHelper.INSTANCE.error(throwable);
                }
            });
    }

    /**
     * Returns true only when newVersion is strictly higher; equal versions or null input give
     * false.
     */
    public static boolean isUpgrade(String currentVersion, String newVersion)
    {
        if (currentVersion == null || newVersion == null)
            return false;

        String[] currentArray = currentVersion.split("\\.");
        String[] upgradeArray = newVersion.split("\\.");
        int currentLen = currentArray.length;
        int upgradeLen = upgradeArray.length;

        // Check valid version
        for (String sUpgrade : upgradeArray)
        {
            // Every part of newVersion must parse to a non-negative integer, with -1 as the
            // fallback. A single bad part, as in "3.x", rejects the whole version before any
            // comparison is made.
            if (StringHelper.parseInteger(sUpgrade, -1) < 0)
                return false;
        }

        // Parts of currentVersion that fail to parse count as 0. If currentVersion is longer, for
        // example "3.35.1" against "3.35", the loop ties and the method falls through to false.
        for (int i = 0; i < currentLen && upgradeLen > i; i++)
        {
            int upVer = StringHelper.parseInteger(upgradeArray[i], 0);
            int curVer = StringHelper.parseInteger(currentArray[i], 0);

            if (upVer < curVer)
                return false;

            if (upVer > curVer)
                return true;
        }

        if (currentLen < upgradeLen)
        {
            for (int i = currentLen; i < upgradeLen; i++)
            {
                if (StringHelper.parseInteger(upgradeArray[i], 0) > 0)
                    return true;
            }
        }

        return false;
    }
}
