/*
 * RequestAlertHelper calls requestAgain when the user taps ask-again after a RATIONAL denial.
 */
package net.garrimex.core.util.permission;

/**
 * Asks for the same permissions again.
 */
public interface IPermissionCallback {
    void requestAgain();
}
