/*
 * Checks and requests the storage write permission and reacts to the user's answer.
 * hasStoragePermission reports whether WRITE_EXTERNAL_STORAGE is held and, when it is not, asks
 * for it with request code 1. onRequestPermissionsResult handles code 1: on a grant it shows a
 * short toast, and on a refusal it shows a toast and then a dialog whose OK button runs a
 * PermissionDialogListener.
 */
package com.mobile.msb.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

final public class PermissionActivity extends Activity{


    /**
     * Builds and shows a two-button alert right away; only OK gets a callback, so Cancel just
     * dismisses it.
     */
    private  void showDialog(String msg, DialogInterface.OnClickListener callback)
    {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("OK", callback)
                .setNegativeButton("Cancel", null)
                .create()
                .show();

    }

    static public boolean hasStoragePermission(Context context) {

        boolean hasStorage;
        // Before API 23 the permission comes with the install, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                Log.v("TAG","Permission is revoked");

                // The context must be an Activity or this cast throws; request code 1 is the value
                // that case 1 below handles.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);

                // False here only means the request was started, since the answer arrives later
                // through onRequestPermissionsResult.
                hasStorage = false;
            } else {

                Log.v("TAG","Permission is granted");

                hasStorage = true;
            }
        } else {

            Log.v("TAG","Permission is granted");

            hasStorage = true;
        }

        return hasStorage;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();

                    showDialog("You need to allow access to storage.",
                            new PermissionDialogListener(this));
                }
                return;
            }

            // Codes other than 1 go to the base Activity handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
