/*
 * Stand-in (part of the Play licensing client stand-in, see LicenseChecker): what a licence check
 * reports back to the app, on the checker's own thread.
 */
package app.tasks;

public interface LicenseCheckerCallback {
    /** 256 licensed, 291 retry, 561 not licensed. */
    void handleResultCode(int resultCode);

    /** The client's own errors, 1 to 6 (invalid package name ... missing permission). */
    void showErrorToast(int errorCode);
}
