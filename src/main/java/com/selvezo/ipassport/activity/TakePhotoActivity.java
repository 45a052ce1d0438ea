/*
 * Starts the camera as soon as it is created, with a new file as the picture's target, and waits
 * for its result. The file's path is saved with the instance state and restored when the screen is
 * recreated, so the result can still be matched with the file. On the camera's result, the file's
 * Uri is returned under "CROP_IMG_URI" or the screen is cancelled, and in both cases it closes.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.utils.Prefs;

import java.io.File;

/**
 * 拍照 (used on Android 4.4 and older only)
 * Has the camera app write a picture into Prefs.getPathTakePhotoImg() and returns that file's Uri
 * under "CROP_IMG_URI".
 */
public class TakePhotoActivity extends HeaderActivity {

    /**
     * Lets onActivityResult tell the camera's result apart from any other.
     */
    private static final int REQUEST_TAKE_PHOTO = 100;
    private static final String KEY_PHOTO_PATH = "KEY_PHOTO_PATH";
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        setTitle(R.string.take_photo_title);
        if (savedInstanceState != null) {
            // Recreated while the camera was open (rotation or process death): keep waiting for it.
            file = new File(savedInstanceState.getString(KEY_PHOTO_PATH));
            return;
        }
        File path = new File(Prefs.getInstance(this).getPathTakePhotoImg());
        if (!path.exists()) path.mkdirs();
        // Named by the current time in milliseconds, so each photo gets its own file.
        file = new File(path, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight into this file, which is why the data Intent it returns is
        // not read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHOTO_PATH, file.getPath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                Intent result = new Intent();
                // This key is the same as CropActivity's KEY_CROP_IMG_URI.
                result.putExtra("CROP_IMG_URI", Uri.fromFile(file));
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
