/*
 * Two-method hook that reports success or failure with no payload.
 */
package app.solutions.visit.com.visitsolutions.Interfaces;

public interface CallbackVS {
    void success();
    void fail();
}
