/*
 * An annotation kept at runtime that marks a method with a request code, together with the five
 * outcomes a permission request can report.
 */
package net.garrimex.core.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that receives the result of a permission request with this request code. It
 * takes (Permission.Result, IPermissionCallback, int extra).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {

    int requestCode();

    /**
     * RequestAlertHelper offers ask-again only for RATIONAL and the settings page only for
     * GO_SETTING; every other result gets just a cancel button.
     */
    enum Result {
        /** The permission was granted. */
        GRANTED,
        /** Nothing had to be granted. */
        NONE,
        /** The user refused. */
        DENIED,
        /** The user refused before; the reason can be shown and the request made again. */
        RATIONAL,
        /** The user refused for good; only the system settings can grant it. */
        GO_SETTING
    }
}
