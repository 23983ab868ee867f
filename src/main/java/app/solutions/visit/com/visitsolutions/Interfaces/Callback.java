/*
 * Callback contracts for reporting outcomes: a generic result-or-failure pair, a Result variant
 * whose failure may carry a value, readiness hooks, two-way and three-way check hooks, and
 * bitmap-ready hooks.
 */
package app.solutions.visit.com.visitsolutions.Interfaces;

import android.graphics.Bitmap;

public interface Callback<Type> {
    void onResult(Type type);
    void onFail();
    interface Result<F,R>{
        void onFail(F f);
        void onResult(R r);
        void onFail();
    }
    interface Loader {
        void onReady();
    }
    interface Check {
        void success();
        void fail();
    }
    interface CheckPay {
        void success();
        void fail();
        void error();
    }
    interface PhotoVehicle {
        void onReady(Bitmap bitmap);
    }
    interface LoadImage {
        void onReady(Bitmap bitmap);
    }
}
