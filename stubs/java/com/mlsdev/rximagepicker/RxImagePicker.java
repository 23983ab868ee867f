// Stand-in for the RxImagePicker library (not served here). The camera and gallery apps are the
// host: a headless fragment asks them for a picture through an Intent and emits the Uri that
// they hand back; a cancelled pick completes with nothing.
package com.mlsdev.rximagepicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxImagePicker {
    private final FragmentActivity activity;

    private RxImagePicker(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The context must be a FragmentActivity, because the pick runs in a headless fragment added
     * to it; the library's with(Context) is not limited to one.
     */
    public static RxImagePicker with(Context context) {
        return new RxImagePicker((FragmentActivity) context);
    }

    public Observable<Uri> requestImage(Sources source) {
        PickerFragment fragment = new PickerFragment();
        fragment.source = source;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "rx_image_picker").commitNow();
        return fragment.result;
    }

    public static class PickerFragment extends Fragment {
        private static final int PICK = 1;
        final PublishSubject<Uri> result = PublishSubject.create();
        Sources source;
        private Uri output;

        @Override
        public void onStart() {
            super.onStart();
            if (source == null) return;
            Intent intent;
            if (source == Sources.CAMERA) {
                output = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
            } else {
                intent = new Intent(Intent.ACTION_PICK).setType("image/*");
            }
            source = null;
            startActivityForResult(intent, PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data != null && data.getData() != null ? data.getData() : output;
                if (uri != null) result.onNext(uri);
            }
            result.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
