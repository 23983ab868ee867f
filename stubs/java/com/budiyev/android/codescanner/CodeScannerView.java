// Stand-in for the code-scanner library's CodeScannerView (not served here). The camera is a
// device: its part is played by whoever calls frame(Bitmap) with what the camera sees.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    private CodeScanner scanner;

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setScanner(CodeScanner scanner) {
        this.scanner = scanner;
    }

    /** A camera frame reaches the scanner bound to this view. */
    public void frame(Bitmap bitmap) {
        if (scanner != null) scanner.decode(bitmap);
    }
}
