/*
 * Keeps one action with the permissions it needs and a request code. requestPermissions either
 * runs the action at once or asks the system; the owner forwards the answer to
 * onPermissionGranted, which runs the action, or to onPermissionDenied, which shows a toast.
 */
package helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runs an action once its permissions are held. The request goes through the fragment, so that
 * the system's answer reaches that fragment's onRequestPermissionsResult.
 */
public class PermissionHelper {

    private final String[] permissions;
    private final Runnable action;
    private final int requestCode;

    public PermissionHelper(String[] permissions, Runnable action, int requestCode) {
        this.permissions = permissions;
        this.action = action;
        this.requestCode = requestCode;
    }

    public void requestPermissions(Fragment fragment) {
        // The first missing permission sends one request for the whole array, so the answer covers
        // all of them. The action runs here only when every permission is already granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(permissions, requestCode);
                return;
            }
        }
        action.run();
    }

    /**
     * This does not check the permissions again; the caller decides that they were granted.
     */
    public void onPermissionGranted(Activity activity) {
        action.run();
    }

    /**
     * The activity only supplies the toast's context.
     */
    public void onPermissionDenied(Activity activity) {
        Toast.makeText(activity, "Storage permission is needed to go on.", Toast.LENGTH_LONG).show();
    }
}
