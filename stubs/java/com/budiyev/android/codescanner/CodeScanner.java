// Stand-in for the code-scanner library's CodeScanner (not served here): decodes the camera
// frames that reach its view with zxing while the preview runs, and stops the preview after a
// code is read.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CodeScanner {
    private DecodeCallback decodeCallback;
    private boolean previewing;

    public CodeScanner(Context context, CodeScannerView view) {
        view.setScanner(this);
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewing = true;
    }

    public void releaseResources() {
        previewing = false;
    }

    void decode(Bitmap bitmap) {
        if (!previewing) return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return;
        }
        previewing = false;
        if (decodeCallback != null) decodeCallback.onDecoded(result);
    }
}
