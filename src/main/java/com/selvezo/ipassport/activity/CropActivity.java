/*
 * Decodes the picked image once in onCreate and keeps it in bitmap for crop() to cut. crop() takes
 * the largest centred square, writes it as a new JPEG file and returns its file Uri to the caller;
 * any exception there, including a null bitmap when decoding failed, is caught and shown as a crop
 * failure, and the screen stays open. Cancel ends the screen with no data.
 */
package com.selvezo.ipassport.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.utils.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪图片
 * Shows the picked image ("CROP_IMG_URI", content:// or file://) as the square it will be cut to.
 * Confirm writes the centred square as a JPEG under Prefs.getPathCropImg() and returns that file's
 * Uri under "CROP_IMG_URI"; cancel returns RESULT_CANCELED.
 */
public class CropActivity extends HeaderActivity implements View.OnClickListener {

    private static final String KEY_CROP_IMG_URI = "CROP_IMG_URI";
    /**
     * The picked image, decoded once; null when it could not be read.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setTitle(R.string.crop_title);
        // The Uri arrives under the same key that carries the result back.
        Uri uri = getIntent().getParcelableExtra(KEY_CROP_IMG_URI);
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ImageView) findViewById(R.id.crop_img)).setImageBitmap(bitmap);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_cancel:
                // No data Intent is set, so the caller sees only RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.crop_confirm:
                crop();
                break;
        }
    }

    private void crop() {
        try {
            // Example: a 400x300 image gives side 300, left offset (400-300)/2 = 50 and top offset
            // 0.
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            File path = new File(Prefs.getInstance(this).getPathCropImg());
            if (!path.exists()) path.mkdirs();
            // Named by the current time in milliseconds, so each confirm writes a new file.
            File file = new File(path, System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Intent data = new Intent();
            data.putExtra(KEY_CROP_IMG_URI, Uri.fromFile(file));
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast(getString(R.string.crop_failed));
        }
    }
}
