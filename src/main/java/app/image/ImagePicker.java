/*
 * Shows a two-choice dialog that starts either the camera or the image gallery, letting only one
 * image request run at a time. takePhoto and pickFromAlbum check and set the busy flag under the
 * instance lock, then openCamera or openAlbum posts the intent launch to the UI thread. The camera
 * path stores its output Uri in a static field, which getImageUri returns. Results come back to
 * the activity's onActivityResult with request code 10000 for the camera or 10001 for the album.
 * Nothing here clears busy after a successful launch, so reset or countFailure must run before
 * another request is accepted.
 */
package app.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ImagePicker {
    private static final String TAG = "ImagePicker";
    /**
     * Appended to the log line when showPicker gets a null activity.
     */
    public static String paramError = "get image params error!";
    /**
     * Appended to the log line when a request arrives while busy is set.
     */
    public static String stateError = "get image state error!";
    private static ImagePicker instance;
    /**
     * Static, so one pending camera Uri is shared by every instance; openCamera sets it and reset
     * clears it.
     */
    private static Uri imageUri;
    private static int clickCount = 0;
    /**
     * The dialog shows this as item 0 and the next label as item 1, and showPicker's switch relies
     * on that order.
     */
    private static String cameraLabel = "\u62cd\u651d\u7167\u7247";
    private static String albumLabel = "\u76f8\u518a\u5c0e\u5165";
    private boolean busy = false;

    /**
     * Locks on the class, so two threads racing on the first call still create just one instance.
     */
    public static ImagePicker getInstance() {
        synchronized (ImagePicker.class) {
            if (instance == null) {
                instance = new ImagePicker();
            }
            return instance;
        }
    }

    /**
     * Posted to the UI thread, so it returns before the gallery opens. A launch failure calls
     * reset so that busy does not stay set.
     */
    private void openAlbum(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, 10001);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(ImagePicker.TAG, "onStartGetImageWithAlbum error!  :10001");
                    ImagePicker.this.reset();
                }
            }
        });
    }

    private void openCamera(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
                    // The timestamp is in whole seconds, so 12345678 ms gives 12345, and two
                    // photos taken within the same second get the same name.
                    String photoname = cameraDir + "/" + "zl_Camera_" + System.currentTimeMillis() / 1000L + ".jpg";
                    File dir = new File(cameraDir);
                    if (!dir.exists()) {
                        // mkdir creates only the final directory and its result is ignored; a
                        // failure shows up later when the camera writes the file.
                        dir.mkdir();
                    }

                    File file = new File(photoname);
                    Intent intent;
                    // From Android N, a file Uri handed to another app throws
                    // FileUriExposedException for apps targeting that level, so a MediaStore row
                    // is inserted for the path and its content Uri is used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", file.getAbsolutePath());
                        ImagePicker.imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ImagePicker.imageUri = Uri.fromFile(file);
                    }

                    intent.putExtra("orientation", 0);
                    // "output" is the key of MediaStore.EXTRA_OUTPUT, which tells the camera to
                    // write the full-size image to this Uri.
                    intent.putExtra("output", ImagePicker.imageUri);
                    activity.startActivityForResult(intent, 10000);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(ImagePicker.TAG, "onStartGetImageWithCamera error!  :10000");
                    ImagePicker.this.reset();
                }
            }
        });
    }

    /**
     * Calls one to four only count; the fifth sets the count back to zero and calls reset.
     */
    public void countFailure() {
        this.clickCount++;
        if (this.clickCount >= 5) {
            this.clickCount = 0;
            this.reset();
        }
    }

    public void showPicker(final Activity activity) {
        // With no activity no dialog can be built, so it logs and returns and busy is left
        // unchanged.
        if (activity == null) {
            Log.e(TAG, "getImage error!  :" + paramError);
            return;
        }
        new AlertDialog.Builder(activity).setItems(new String[]{cameraLabel, albumLabel}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ImagePicker.this.takePhoto(activity);
                        break;
                    case 1:
                        ImagePicker.this.pickFromAlbum(activity);
                }
            }
        }).show();
    }

    /**
     * Album requests never set this, so it holds a value only after a camera launch and before
     * reset.
     */
    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * Synchronized with takePhoto, so checking and setting busy happen as one step; a call made
     * while busy is logged and dropped.
     */
    public synchronized void pickFromAlbum(Activity activity) {
        if (this.isBusy()) {
            Log.e(TAG, "getImageWithAlbum error!  :" + stateError);
        } else {
            this.setBusy(true);
            this.openAlbum(activity);
        }
    }

    public synchronized void takePhoto(Activity activity) {
        if (this.isBusy()) {
            Log.e(TAG, "getImageWithCamera error!  :" + stateError);
        } else {
            this.setBusy(true);
            this.openCamera(activity);
        }
    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * Called when a launch fails and from countFailure. It also drops the camera Uri, so read
     * getImageUri before calling this.
     */
    public void reset() {
        this.setBusy(false);
        imageUri = null;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
