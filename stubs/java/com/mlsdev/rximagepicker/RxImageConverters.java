// Stand-in for the RxImagePicker library's RxImageConverters (not served here).
package com.mlsdev.rximagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxImageConverters {

    public static Observable<Bitmap> uriToBitmap(final Context context, final Uri uri) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) throw new IllegalArgumentException("No picture at " + uri);
                    return bitmap;
                } finally {
                    in.close();
                }
            }
        });
    }
}
