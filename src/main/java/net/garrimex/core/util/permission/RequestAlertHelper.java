/*
 * Builds and shows a denial dialog whose positive button depends on the result: a retry through
 * the callback, a jump to this app's settings page, or no positive button at all.
 */
package net.garrimex.core.util.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import net.garrimex.utils.ResResolver;

/**
 * Tells the user a permission was refused, and offers to ask again or to open the settings.
 */
public class RequestAlertHelper {

    public static void showPermissionDeniedAlert(final Context context, Permission.Result result,
                                                 final IPermissionCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(ResResolver.getString("garrimex_permission_denied"))
                .setNegativeButton(ResResolver.getString("garrimex_cancel"), null);
        // GRANTED, NONE and DENIED fall through with only the cancel button, whose null listener
        // just closes the dialog.
        if (result == Permission.Result.RATIONAL) {
            // The callback is touched only here, so for any result other than RATIONAL it may be
            // null.
            builder.setPositiveButton(ResResolver.getString("garrimex_permission_ask_again"),
                    (dialog, which) -> callback.requestAgain());
        } else if (result == Permission.Result.GO_SETTING) {
            // The package URI makes the settings screen open on this app's own details page rather
            // than on a list of apps.
            builder.setPositiveButton(ResResolver.getString("garrimex_permission_settings"), (dialog, which) ->
                    context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null))));
        }
        builder.show();
    }
}
