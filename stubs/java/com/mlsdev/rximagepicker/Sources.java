// Stand-in for the RxImagePicker library's Sources (not served here).
package com.mlsdev.rximagepicker;

public enum Sources {
    CAMERA, GALLERY
}
