/*
 * Runs a request for one runtime permission and reports the outcome through PermissionListener
 * callbacks tagged with the request code. checkSinglePermission reports a permission that is
 * already held straight away, asks the listener to show a rationale when the system says one is
 * due, or otherwise requests the permission. The system's answer goes back to the activity, which
 * passes the grant array to handleSinglePermissionResult. showPermissionRationaleSnackbar is one
 * way to show that rationale, and it requests the permission again when OK is tapped.
 */
package nz.co.dalrelin.android.crichq.util.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class PermissionHelper {
	public static void checkSinglePermission(final Activity activity, final String permission, final int requestCode, PermissionListener permissionListener) {
		int permissionStatus = ContextCompat.checkSelfPermission(activity, permission);

		if (permissionStatus == PackageManager.PERMISSION_DENIED) {
			boolean shouldShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

			if (shouldShowPermissionRationale) {
				permissionListener.showPermissionRationale(requestCode);
			} else {
				// The answer arrives later in the activity's onRequestPermissionsResult with this
				// requestCode, not as a return value.
				ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
			}
		} else {
			// We already have permission
			permissionListener.permissionGranted(requestCode);
		}
	}

	public static void handleSinglePermissionResult(int requestCode, int[] grantResults, PermissionListener permissionListener) {
		// An interrupted permission request delivers no results
		if (grantResults == null || grantResults.length == 0) {
			return;
		}

		// Only the first entry is read because each request asks for exactly one permission.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Yay! permission granted
			permissionListener.permissionGranted(requestCode);
		} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
			// permission denied, feel sad
			permissionListener.permissionDenied(requestCode);
		}
	}

	public static void showPermissionRationaleSnackbar(final Activity activity, View view, int permissionRationaleMessageRes, final String permission,
	        final int requestCode) {
		// LENGTH_INDEFINITE keeps the bar on screen until the user taps the action or it is
		// dismissed.
		Snackbar.make(view, permissionRationaleMessageRes, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
			}
		}).show();
	}

	public interface PermissionListener {
		void permissionGranted(int permissionCode);

		void permissionDenied(int permissionCode);

		void showPermissionRationale(int permissionCode);
	}

}
