/*
 * Two-method hook that reports whether an operation succeeded or failed.
 */
package app.solutions.visit.com.visitsolutions.Interfaces;

public interface CallbackAS {
    void success();
    void fail();
}
