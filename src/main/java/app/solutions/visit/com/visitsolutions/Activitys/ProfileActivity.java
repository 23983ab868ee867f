/*
 * Shows the signed-in user's profile from the Login singleton and lets them replace their profile
 * picture, log out or open the black list. The picture is loaded with Glide from a server path
 * built from Login's SSL flag, address and user id, with caching off. Tapping the picture or the
 * camera button opens a bottom sheet; the camera or gallery path picks an image, scales it into a
 * 1024-pixel box and passes it to upload. upload builds a JSON body with a Base64 JPEG and posts
 * it asynchronously, reporting back on the UI thread so the caller can reload the picture or show
 * an error. Logging out asks the server first and clears the Login fields only after it answers.
 */
package app.solutions.visit.com.visitsolutions.Activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.solutions.visit.com.visitsolutions.Adapters.BottomSheetImageProfile;
import app.solutions.visit.com.visitsolutions.Dialogs.DialogLogOut;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackRequest;
import app.solutions.visit.com.visitsolutions.Interfaces.CallbackVS;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceCloseBSC;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceCloseBSG;
import app.solutions.visit.com.visitsolutions.Interfaces.InterfaceCloseData;
import app.solutions.visit.com.visitsolutions.MainActivity;
import app.solutions.visit.com.visitsolutions.R;
import app.solutions.visit.com.visitsolutions.Sdk.Login;
import app.solutions.visit.com.visitsolutions.Sdk.VisitSolutions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mlsdev.rximagepicker.RxImageConverters;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    private DialogLogOut dialogLogOut;
    private TextView name;
    private TextView phone;
    private TextView email;
    private TextView organization;
    private TextView workstation;
    private LinearLayout linearLayout;
    private CircleImageView profile;
    private FloatingActionButton camera;
    private TextView versionCode;
    /**
     * Built once, when the activity object is created, from Login's SSL flag, address and id. With
     * SSL on and id 7, the path ends in /VS/uploads/7_profile.JPG under https. Later changes to
     * Login do not update it, and the reload after an upload uses this same string.
     */
    private String ImageUrl = (Login.Instance().getSSL() ? "https://" : "http://") +Login.Instance().getDirectionIP()+"/VS/uploads/"+Login.Instance().getId()+"_profile.JPG";
    /**
     * Upper bound in pixels for both the width and the height that scaleDown produces before
     * upload.
     */
    public static final int MAX_IMAGE_SIZE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must run before dataLoad, Glide and uploadPhoto, which all use the view fields it
        // assigns; they are null until then.
        finds();
        dataLoad();
        // Both memory and disk caching are off, so each opening fetches the picture the server
        // holds now. If the load fails, for example when the server has no file for this id,
        // ic_user is shown.
        Glide.with(this)
                .load(ImageUrl)
                .apply(new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.ic_user))
                .into(profile);
        uploadPhoto();
        versionCode();
    }

    /**
     * Reads this app's own versionName through PackageManager; flag 0 asks for no extra package
     * details. The label is shown in Spanish.
     */
    private void versionCode(){
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionCode.setText("Versi\u00f3n: "+info.versionName);
    }


    /**
     * The picture and the camera button both open the same chooser.
     */
    private void uploadPhoto() {
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPhoto();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPhoto();
            }
        });
    }

    /**
     * Shows the bottom sheet and registers two listeners on it. The InterfaceCloseBSC listener
     * takes a photo with the camera, and the InterfaceCloseBSG listener picks one from the
     * gallery. Apart from that source, both run the same steps: close the sheet, get a Bitmap,
     * scale it, upload it, then reload or report.
     */
    private void DialogPhoto(){
        final BottomSheetImageProfile bottomSheetImageProfile = new BottomSheetImageProfile();
        bottomSheetImageProfile.show(getSupportFragmentManager(),"bottomSheet");

        bottomSheetImageProfile.setListener(new InterfaceCloseBSC() {
            @Override
            public void onclose() {
                bottomSheetImageProfile.dismiss();

                // RxImagePicker emits the Uri of the captured image. flatMap turns it into a
                // Bitmap, so the subscriber below only ever receives decoded images.
                RxImagePicker.with(ProfileActivity.this).requestImage(Sources.CAMERA)
                        .flatMap(new Function<Uri, ObservableSource<Bitmap>>() {
                            @Override
                            public ObservableSource<Bitmap> apply(@NonNull Uri uri) throws Exception {
                                return RxImageConverters.uriToBitmap(ProfileActivity.this, uri);
                            }
                        })
                        .subscribe(new Consumer<Bitmap>() {
                                       @Override
                                       public void accept(@NonNull Bitmap bitmap) throws Exception {
                                           // Scaling before compression keeps the Base64 body
                                           // small. A 4000x3000 photo becomes 1024x768.
                                           Bitmap resized = scaleDown(bitmap, MAX_IMAGE_SIZE, true);
                                           upload(resized, String.valueOf(Login.Instance().getId()),
                                                   new CallbackVS() {
                                                       @Override
                                                       public void fail() {
                                                          VisitSolutions.UI.message(linearLayout,getResources().getString(R.string.try_again_network_issue),Color.RED,Color.WHITE,Snackbar.LENGTH_SHORT);
                                                       }

                                                       @Override
                                                       public void success() {
                                                           // Adding "?date=" with the current time makes this
                                                           // URL differ from every earlier one, so Glide
                                                           // requests it again. The path stays the same, so it
                                                           // still points at this user's picture file.
                                                           Glide.with(ProfileActivity.this)
                                                                   .load(ImageUrl+"?date="+Calendar.getInstance().getTime().toString())
                                                                   .apply(new RequestOptions()
                                                                           .skipMemoryCache(true)
                                                                           .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                                           .error(R.drawable.ic_user))
                                                                   .into(profile);

                                                           // Green snackbar on success; the fail branch above
                                                           // uses red.
                                                           VisitSolutions.UI.message(linearLayout,getResources().getString(R.string.image_save_success), Color.rgb(0, 200, 83),Color.WHITE,Snackbar.LENGTH_SHORT);
                                                       }
                                                   });
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {

                                    }
                                });

            }
        });

        bottomSheetImageProfile.setListener(new InterfaceCloseBSG() {
            @Override
            public void onclose() {
                bottomSheetImageProfile.dismiss();
                // Same flow as the camera listener, with images taken from the gallery instead.
                RxImagePicker.with(ProfileActivity.this).requestImage(Sources.GALLERY)
                        .flatMap(new Function<Uri, ObservableSource<Bitmap>>() {
                            @Override
                            public ObservableSource<Bitmap> apply(@NonNull Uri uri) throws Exception {
                                return RxImageConverters.uriToBitmap(ProfileActivity.this, uri);
                            }
                        })
                        .subscribe(new Consumer<Bitmap>() {
                                       @Override
                                       public void accept(@NonNull Bitmap bitmap) throws Exception {
                                           Bitmap resized = scaleDown(bitmap, MAX_IMAGE_SIZE, true);
                                           upload(resized,String.valueOf(Login.Instance().getId()),
                                                   new CallbackVS() {
                                                       @Override
                                                       public void fail() {
                                                           VisitSolutions.UI.message(linearLayout,getResources().getString(R.string.try_again_network_issue),Color.RED,Color.WHITE,Snackbar.LENGTH_SHORT);
                                                       }

                                                       @Override
                                                       public void success() {
                                                           Glide.with(ProfileActivity.this)
                                                                   .load(ImageUrl+"?date="+Calendar.getInstance().getTime().toString())
                                                                   .apply(new RequestOptions()
                                                                           .skipMemoryCache(true)
                                                                           .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                                           .error(R.drawable.ic_user))
                                                                   .into(profile);

                                                           VisitSolutions.UI.message(linearLayout,getResources().getString(R.string.image_save_success), Color.rgb(0, 200, 83),Color.WHITE,Snackbar.LENGTH_SHORT);
                                                       }
                                                   });
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {

                                    }
                                });
            }
        });

    }

    /**
     * Binds every view field used elsewhere in this class to its layout id.
     */
    private void finds(){
        versionCode = findViewById(R.id.profileVersionCode);
        profile = findViewById(R.id.activityProfileCircleImageProfile);
        camera = findViewById(R.id.activityProfileCircleImageCamera);
        name = findViewById(R.id.activityProfileName);
        phone = findViewById(R.id.activityProfilePhone);
        email = findViewById(R.id.activityProfileEmail);
        organization = findViewById(R.id.activityProfileOrganization);
        workstation = findViewById(R.id.activityProfileWorkstation);
        linearLayout = findViewById(R.id.activityProfileLinearLayout);
    }

    /**
     * Copies the text fields from Login. Note that organization shows getJob and workstation shows
     * getDepartment.
     */
    private void dataLoad() {
        name.setText(Login.Instance().getName());
        email.setText(Login.Instance().getEmail());
        organization.setText(Login.Instance().getJob());
        workstation.setText(Login.Instance().getDepartment());
    }

    /**
     * The ratio is the smaller of the two per-side factors, so both sides fit inside maxImageSize
     * and the aspect ratio is kept. For 3000x2000 it is min(0.3413, 0.512) = 0.3413, giving
     * 1024x683. Images smaller than the box are enlarged: 512x256 gives a ratio of min(2, 4) = 2,
     * which yields 1024x512. Passing filter as true asks createScaledBitmap for smoothed sampling.
     */
    private static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }

    /**
     * A new thread does the CPU-heavy work: JPEG compression and Base64 encoding. It then builds
     * {"id", "image"} and posts it to upload_1.php, using the same scheme and host as ImageUrl.
     * OkHttp's enqueue returns at once and calls back on its own threads. Every callback result is
     * posted with runOnUiThread, because fail and success touch views.
     */
    public void upload(final Bitmap bmp, final String id, final CallbackVS callback) {
        try {

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    JSONObject object = new JSONObject();
                    String image;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // JPEG at quality 95 out of 100; the bitmap is already bounded by scaleDown.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // Base64 makes the binary JPEG fit as a string value inside the JSON body.
                    image = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    try {
                        object.put("id", id);
                        object.put("image", image);
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.fail();
                            }
                        });
                    }
                    // The JSON text is sent as a UTF-8 JSON request body.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());

                    // A new client is built for each upload.
                    OkHttpClient client = new OkHttpClient.Builder().build();
                    Request request = new Request.Builder()
                            .url((Login.Instance().getSSL()?"https://":"http://")+Login.Instance().getDirectionIP()+"/VS/upload_1.php?")
                            .post(body)
                            .build();

                    okhttp3.Call call = client.newCall(request);
                    // Asynchronous: the thread ends right after queuing, and the outcome arrives
                    // in onFailure or onResponse.
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            if (callback != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.fail();
                                    }
                                });
                            }

                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // Closing releases the connection; the body is never read.
                            // isSuccessful checks only the status code (200 to 299), so it still
                            // works after close.
                            response.close();
                            if (response.isSuccessful()) {

                                if (callback != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.success();

                                        }
                                    });

                                }
                            } else if (callback != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.fail();
                                    }
                                });
                            }

                        }
                    });
                }
            });
            thread.start();

        } catch (Exception e) {
            // This block only covers creating and starting the thread. Here callback.fail runs on
            // the caller's thread, not through runOnUiThread.
            if (callback != null)
                callback.fail();
        }
    }

    /**
     * Opens the logout dialog. A state of 0 only closes it. Any other state closes it and sends
     * validate_token.php. The local session is cleared only when that request returns a result.
     */
    public void onClickLogOut(View view)
    {
        dialogLogOut = new DialogLogOut (this);
        dialogLogOut.setLogOut(2);
        dialogLogOut.show();
        dialogLogOut.setListener(new InterfaceCloseData() {
            @Override
            public void onclose(int state) {
                if (state==0){
                    dialogLogOut.dismiss();
                }else {
                    dialogLogOut.dismiss();
                    // The name goes as typed, like every other call: the request form-encodes it.
                    app.solutions.visit.com.visitsolutions.Sdk.Request.executeEncrypted("validate_token.php", "token=" + "" + "&name=" + Login.Instance().getName(), new CallbackRequest() {
                        @Override
                        public void onResult(JSONObject response) throws Exception {
                            // Resets the id to 0, text fields to empty and flags to 0, so the next
                            // screens see no signed-in user.
                            Login.Instance().setId(0);
                            Login.Instance().setUser("");
                            Login.Instance().setName("");
                            Login.Instance().setEmail("");
                            Login.Instance().setJob("");
                            Login.Instance().setDepartment("");
                            Login.Instance().setVisitNotification(0);
                            Login.Instance().setAvaible(0);
                            // finishAffinity closes this activity and all those below it in the
                            // task, leaving MainActivity alone so Back cannot return to the
                            // profile.
                            Intent intent = new Intent(ProfileActivity.this,MainActivity.class);
                            startActivity(intent);
                            finishAffinity();
                        }

                        @Override
                        public void onError() {
                            // On error nothing is cleared; the user stays signed in and can try
                            // again.
                            Toast.makeText(ProfileActivity.this, getResources().getString(R.string.try_again_network_issue), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }

    /**
     * Opens the black list on top of this screen; the profile stays in the back stack.
     */
    public void onClickBlackList(View view){
        Intent intent = new Intent(this,BlackListActivity.class);
        startActivity(intent);
    }
}
