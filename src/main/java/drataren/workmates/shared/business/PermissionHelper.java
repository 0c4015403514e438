package drataren.workmates.shared.business;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {
    /**
     * Asks for the permission unless it is granted; the rationale is shown first when the user
     * has already refused it once.
     */
    public static void requestPermission(Activity activity, String permission, String rationale, int requestCode) {
        if (activity == null || ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
