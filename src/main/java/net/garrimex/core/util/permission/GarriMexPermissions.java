/*
 * One shared object keeps a single pending permission request. request stores the requester, host,
 * code, permissions and extra, then either answers at once or asks the system through the host.
 * The host forwards the system's answer to onRequestPermissionsResult. deliver then calls the
 * requester's method annotated with the stored code, passing the result, a callback that repeats
 * the request, and the extra. A new request overwrites the stored one, and recycle drops the
 * references.
 */
package net.garrimex.core.util.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

/**
 * Asks for permissions from a fragment and hands the result to the requester's method annotated
 * with {@link Permission} and the same request code.
 */
public class GarriMexPermissions {

    private static final GarriMexPermissions INSTANCE = new GarriMexPermissions();

    private Object target;
    private Fragment host;
    private int requestCode;
    private String[] permissions;
    private int extra;

    public static GarriMexPermissions getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the permissions; what is already granted, or nothing to ask for, answers at once.
     * The extra value is handed back with the result.
     */
    public void request(Object target, Fragment host, int requestCode, String[] permissions, int extra) {
        // Stored before asking, because the system's answer arrives later without them.
        this.target = target;
        this.host = host;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.extra = extra;
        if (permissions.length == 0) {
            deliver(Permission.Result.NONE);
            return;
        }
        for (String permission : permissions) {
            // A single permission not yet granted is enough to ask for the whole set.
            if (ContextCompat.checkSelfPermission(host.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                host.requestPermissions(permissions, requestCode);
                return;
            }
        }
        deliver(Permission.Result.GRANTED);
    }

    /** The system's answer, as the host fragment receives it. */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (target == null) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // The first refused permission decides: RATIONAL when the fragment should show a
                // rationale, otherwise GO_SETTING.
                deliver(host.shouldShowRequestPermissionRationale(permissions[i])
                        ? Permission.Result.RATIONAL : Permission.Result.GO_SETTING);
                return;
            }
        }
        // An empty result, as when the request is interrupted, counts as DENIED.
        deliver(grantResults.length == 0 ? Permission.Result.DENIED : Permission.Result.GRANTED);
    }

    /** Forgets the requester, so that no screen is held once its sheet closed. */
    public void recycle() {
        target = null;
        host = null;
    }

    private void deliver(Permission.Result result) {
        // Copied, so that requestAgain repeats this very request even after a later one has
        // replaced the fields.
        final Object requester = target;
        final Fragment fragment = host;
        final int code = requestCode;
        final String[] asked = permissions;
        final int value = extra;
        IPermissionCallback again = new IPermissionCallback() {
            @Override
            public void requestAgain() {
                request(requester, fragment, code, asked, value);
            }
        };
        // Searches from the requester's own class up through its superclasses, so a subclass's
        // method wins over an inherited one; the method must take the result, the callback and an
        // int.
        for (Class<?> type = requester.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Permission permission = method.getAnnotation(Permission.class);
                if (permission != null && permission.requestCode() == code) {
                    try {
                        method.setAccessible(true);
                        // For example, request(screen, host, 7, perms, 2) with everything granted
                        // calls the method annotated with code 7 as (GRANTED, callback, 2);
                        // setAccessible lets that method be private.
                        method.invoke(requester, result, again, value);
                    } catch (ReflectiveOperationException e) {
                        // An exception thrown inside the method also lands here, wrapped, and is
                        // rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }
}
