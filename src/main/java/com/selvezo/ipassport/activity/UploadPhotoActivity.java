/*
 * Lets the user pick an image, previews it with rounded corners and uploads it for the signed-in
 * user. Tapping the image first checks storage permissions; the picker opens either at once or
 * from onPermissionsAllowed. The chosen Uri is turned into a file path in onActivityResult and
 * passed to upload, which shows the loading dialog before sending. The reply reaches onMessage,
 * which calls changeState to show success or failure and to enable the finish button only after a
 * successful upload.
 */
package com.selvezo.ipassport.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.UriUtil;
import com.selvezo.ipassport.utils.glide.GlideRoundTransform;
import com.selvezo.ipassport.ws.TJProtocol;

import java.io.File;

public class UploadPhotoActivity extends HeaderActivity implements View.OnClickListener {
    /**
     * The same request code is used for the permission check and the picker result, which
     * onActivityResult matches on.
     */
    private final int REQUEST_CODE_GALLERY = 100;
    private final String CMD_UPLOAD_PHOTO = getClass().getName() + "CMD_UPLOAD_PHOTO";
    private TextView state;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        setTitle(getString(R.string.upload_photo));
        state = findViewById(R.id.state);
        findViewById(R.id.img).setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img) {
            startGallery(v);
        } else if (id == R.id.finish) {
            finish();
        }
    }

    /**
     * 启动相册
     */
    public void startGallery(View view) {
        // When the permissions are already granted, the gallery opens at once. Otherwise it opens
        // from onPermissionsAllowed after the user allows them.
        final String permission = Manifest.permission_group.STORAGE;
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // A true result means the permissions are already held; otherwise the base class asks for
        // them and reports back through the callbacks below.
        if (checkPermission(REQUEST_CODE_GALLERY, permission, permissions)) {
            startGalleryApp();
        }
    }

    private void startGalleryApp() {
        Intent intent = new Intent();
        // 如果要限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Below KitKat the picker uses GET_CONTENT; from KitKat on it uses OPEN_DOCUMENT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_GALLERY);
    }

    @Override
    public void onMessage(ResponseInfo data) {
        super.onMessage(data);
        if (data.getCode() == ResponseInfo.OK) {
            // Success is acted on only for this screen's upload tag, while any failing reply shows
            // its error in a toast.
            if (CMD_UPLOAD_PHOTO.equals(data.getCmd())) {
                loading.dismiss();
                changeState(true);
            }
        } else {
            if (CMD_UPLOAD_PHOTO.equals(data.getCmd())) {
                // A failed upload switches the label to the failed icon and text and disables
                // finish.
                changeState(false);
            }
            loading.dismiss();
            this.Toast(data.getError());
        }
    }

    //上传图片
    private void upload(String path) {
        if (path != null) {
            File file = new File(path);
            // A null path or a file that does not exist ends here without a preview, loading
            // dialog or upload.
            if (file.exists()) {
                // The preview is drawn before the upload is sent, so the image shows even if the
                // upload later fails.
                Glide.with(this).load(Uri.fromFile(file)).transform(new CenterCrop(this), new GlideRoundTransform(this, 4)).into((ImageView) findViewById(R.id.img));
                //上传图片
                loading.show();
                // document type 1
                TJProtocol.getInstance(this).uploadImg(path, Prefs.getInstance(this).getUserId(), 1, CMD_UPLOAD_PHOTO);
            }
        }
    }

    private void changeState(final boolean ok) {
        // The label and button updates are posted to the UI thread, so changeState works from any
        // thread that calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                if (!ok) {
                    Drawable icon = ContextCompat.getDrawable(App.getCtx(), R.mipmap.icon_failed);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    state.setCompoundDrawables(icon, null, null, null);
                    state.setText("上传失败");
                    findViewById(R.id.finish).setEnabled(false);
                } else {
                    Drawable icon = ContextCompat.getDrawable(App.getCtx(), R.mipmap.icon_complete);
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    state.setCompoundDrawables(icon, null, null, null);
                    state.setText("上传成功");
                    findViewById(R.id.finish).setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GALLERY) {
            // A picker result without a data Uri, such as a cancelled pick, leads to no upload.
            if (data != null && data.getData() != null) {
                String path = UriUtil.uri2Path(this, data.getData());
                upload(path);
            }
        } else {
            // Only results for other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsAllowed(int requestCode, String[] sPermission, int[] grantResults) {
        super.onPermissionsAllowed(requestCode, sPermission, grantResults);
        startGalleryApp();
    }

    @Override
    public void onPermissionsRefusedNever(int requestCode, String[] sPermission, int[] grantResults) {
        super.onPermissionsRefusedNever(requestCode, sPermission, grantResults);
        // After a permanent refusal the picker is not opened and a toast explains that storage
        // access is needed.
        Toast(R.string.allow_WRITE_EXTERNAL_STORAGE);
    }
}
