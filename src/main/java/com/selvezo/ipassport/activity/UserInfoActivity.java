/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, education and phone.
 * Each network request goes through TJProtocol with a command tag, and the two onMessage overloads
 * match that tag to decide what to do with the reply. The profile text is refetched on every
 * resume, while load() draws the avatar from icon settings kept in Prefs. Picking an avatar runs
 * gallery, then crop, then upload. A successful upload or update writes a new cache flag to Prefs,
 * so the next load() fetches a fresh image. Gender and education are chosen in bottom-sheet
 * dialogs that share the index field.
 */
package com.selvezo.ipassport.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.signature.StringSignature;
import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.dialog.DialogBuilderText;
import com.selvezo.ipassport.json.Education;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.json.ResponseInfoEducation;
import com.selvezo.ipassport.utils.ImageUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.glide.GlideCircleTransform;
import com.selvezo.ipassport.ws.TJProtocol;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends HeaderActivity implements View.OnClickListener {
    /**
     * Public request code for the phone-change screen. An OK result for it falls through to the
     * superclass in onActivityResult, and onResume refetches the profile when the user returns.
     */
    public static final int REQUESTCODE_Number = 1002;
    private final int REQUEST_CHOOSE_PHOTO = 1000;
    private final int REQUEST_CROP_PHOTO = 1001;
    /**
     * The tags carry the class name, so replies to this screen's requests can be told apart from
     * same-named tags used elsewhere.
     */
    private final String CMD_GET_PERSONAL_CENTER = "CMD_GET_PERSONAL_CENTER" + this.getClass().getName();
    /**
     * Sends the same request as CMD_GET_PERSONAL_CENTER under its own tag, so its reply decides
     * whether the gender dialog opens instead of refilling the views.
     */
    private final String CMD_GET_PERSONAL_CENTER2 = "CMD_GET_PERSONAL_CENTER2" + this.getClass().getName();
    private final String CMD_UPDATE_USER_INFO = "CMD_UPDATE_USER_INFO" + this.getClass().getName();
    private final String CMD_UPLOAD_PHOTO = getClass().getName() + "CMD_UPLOAD_PHOTO";
    private ImageView img;
    private Uri bitmapUri;
    private TextView name;
    private TextView sex, userEducation, userPhone;
    private String CMD_GET_EDUCATION_LIST = "CMD_GET_EDUCATION_LIST";
    /**
     * The dialog currently open, kept in a field so its own button listeners can dismiss it.
     */
    private DialogBuilderText builder;
    /**
     * Position picked in whichever dialog is open, where -1 means nothing is picked yet; both
     * dialogs reset it and read it.
     */
    private int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        sex = findViewById(R.id.sex);
        userEducation = findViewById(R.id.education);
        userPhone = findViewById(R.id.phone);
        findViewById(R.id.user_img_header_layout).setOnClickListener(this);
        findViewById(R.id.user_name_layout).setOnClickListener(this);
        findViewById(R.id.user_sex_layout).setOnClickListener(this);
        findViewById(R.id.user_education_layout).setOnClickListener(this);
        findViewById(R.id.user_phone_layout).setOnClickListener(this);
        findViewById(R.id.user_edit_pwd_layout).setOnClickListener(this);

        setTitle(R.string.user_personal_info);

        // Draws the avatar from stored settings straight away; the text fields wait for the
        // profile reply that onResume requests.
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetched on every resume, so edits made on the nickname, password or phone screens show
        // when the user comes back.
        getPersonalInfo();
    }

    /**
     * The reply arrives in onMessage under CMD_GET_PERSONAL_CENTER and fills the text fields.
     */
    private void getPersonalInfo() {
        TJProtocol.getInstance(UserInfoActivity.this).
                getPersonCenter(Prefs.getInstance(this).getUserId(),
                        CMD_GET_PERSONAL_CENTER);
    }

    private void getPersonalInfo2() {
        TJProtocol.getInstance(UserInfoActivity.this).
                getPersonCenter(Prefs.getInstance(this).getUserId(),
                        CMD_GET_PERSONAL_CENTER2);
    }

    private void load() {
        String gender = Prefs.getInstance(this)
                .getString(Prefs.KEY_USER_GENDER, "F");
        int userId = Prefs.getInstance(this).getUserId();
        int iconType = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_TYPE, 0);
        int profilePictureId = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, 0);

        // Icon type 0 builds the URL from the user id. Any other type uses the stored picture id,
        // which a successful upload sets together with type 2.
        String url = ImageUtils.getPortraitUrl(true, iconType,
                iconType == 0 ? userId : profilePictureId);
        // The portrait request sends the Authorization and ticket values from Prefs as HTTP
        // headers.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", Prefs.getInstance(this).getAuthorization())
                .addHeader("ticket", Prefs.getInstance(this).getIhzTicket())
                .build());
        // The error image follows the stored gender: "M" picks the male picture, and anything
        // else, including the default "F", picks the female one. The signature is part of Glide's
        // cache key, so a new KEY_USER_HEADER_IMAGE_FLAG makes the next load miss the cache and
        // fetch again.
        Glide.with(this).load(glideUrl)
                .error("M".equals(gender) ? R.mipmap.men : R.mipmap.female)
                .bitmapTransform(new GlideCircleTransform(App.getCtx()))
                .signature(new StringSignature(Prefs.getInstance(App.getCtx()).
                        getString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, "")))
                .into(img);

    }

    private void startGalleryApp() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Below KitKat the get-content action is used; newer versions open the document picker.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        // The picked image comes back in onActivityResult under REQUEST_CHOOSE_PHOTO.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CHOOSE_PHOTO);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are acted on, so a cancelled pick or crop does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CHOOSE_PHOTO) {
                // The picked image goes to CropActivity first rather than straight to upload.
                Uri uri = data.getData();
                startCropActivity(uri);
            } else if (requestCode == REQUEST_CROP_PHOTO) {
                // CropActivity returns the cropped image under the same extra key used to send it,
                // and a null URI skips the upload.
                bitmapUri = data.getParcelableExtra("CROP_IMG_URI");
                if (bitmapUri != null) {
                    upload(bitmapUri);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void startCropActivity(Uri imageUri) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("CROP_IMG_URI", imageUri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_img_header_layout:
                // If checkPermission reports the storage permissions as held, the gallery opens
                // now; otherwise it opens later from onPermissionsAllowed.
                if (checkPermission(REQUEST_CHOOSE_PHOTO, Manifest.permission_group.STORAGE,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE})) {
                    startGalleryApp();
                }
                break;
            case R.id.user_name_layout:
                intent = new Intent(this, UpdateNiknameActivity.class);
                startActivity(intent);
                break;
            case R.id.user_sex_layout:
                // Gender is not asked for directly here. The profile is refetched under the second
                // tag, and the reply decides whether the dialog may open.
                loading.show();
                getPersonalInfo2();
                break;
            case R.id.user_edit_pwd_layout:
                intent = new Intent(this, UserInfoPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.user_education_layout:
                // The education choices come from the server, and the dialog opens when the
                // ResponseInfoEducation reply arrives.
                loading.show();
                TJProtocol.getInstance(this).getEducationList(CMD_GET_EDUCATION_LIST);
                break;
            case R.id.user_phone_layout:
                intent = new Intent(this, UserInfoPhoneActivity.class);
                // Started for a result, although the refresh after it comes from onResume.
                startActivityForResult(intent, REQUESTCODE_Number);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsAllowed(int code, String[] permissions, int[] grantResults) {
        super.onPermissionsAllowed(code, permissions, grantResults);
        // Reached once the storage request made in onClick is granted, which completes the avatar
        // pick.
        startGalleryApp();
    }

    @Override
    public void onPermissionsRefusedNever(int code, String[] permissions, int[] grantResults) {
        super.onPermissionsRefusedNever(code, permissions, grantResults);
        // Shown when the user has refused with never-ask-again, since the picker cannot open.
        Toast(R.string.allow_WRITE_EXTERNAL_STORAGE);
    }


    @Override
    public void onMessage(ResponseInfo info) {
        // The superclass sees every reply first; this method acts only on the tags this screen
        // sent.
        super.onMessage(info);
        if (info.getCode() == ResponseInfo.OK) {
            if (CMD_GET_PERSONAL_CENTER.equals(info.getCmd())) {
                loading.dismiss();
                ResponseInfo.Data data = info.getData();
                // Null data leaves the fields as they were.
                if (data != null) {
                    // An empty nickname falls back to the displayName string.
                    name.setText(TextUtils.isEmpty(info.getData().getNickName()) ?
                            getString(R.string.displayName) :
                            info.getData().getNickName());
                    // Gender "M" shows the male label and any other value shows the female one.
                    // The value is also saved to Prefs so load() picks the matching fallback
                    // avatar.
                    sex.setText("M".equals(info.getData().getGender()) ? "男" : "女");
                    Prefs.getInstance(this).putString(Prefs.KEY_USER_GENDER, info.getData().getGender());
                    load();

                    userPhone.setText(data.getPhone());

                    // Qualification codes 0 to 7 map to fixed labels, and any other value leaves
                    // the previous text in place. The education dialog sends the list position
                    // plus one, so its first entry becomes code 1.
                    switch (info.getData().getQualification()) {
                        case 0:
                            userEducation.setText("暂无");
                            break;
                        case 1:
                            userEducation.setText("初中");
                            break;
                        case 2:
                            userEducation.setText("高中");
                            break;
                        case 3:
                            userEducation.setText("中专");
                            break;
                        case 4:
                            userEducation.setText("大专");
                            break;
                        case 5:
                            userEducation.setText("本科");
                            break;
                        case 6:
                            userEducation.setText("硕士");
                            break;
                        case 7:
                            userEducation.setText("博士");
                            break;
                    }
                }
            } else if (CMD_UPDATE_USER_INFO.equals(info.getCmd())) {
                // A successful gender or education change refetches the profile to show the new
                // value. The flag is written before that reply arrives, so the load() run in the
                // reply uses it and fetches the avatar again.
                getPersonalInfo();

                Prefs.getInstance(App.getCtx()).
                        putString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, Prefs.getInstance(this).getUserId() + "-" + System.currentTimeMillis());
            } else if (CMD_GET_PERSONAL_CENTER2.equals(info.getCmd())) {
                loading.dismiss();
                // Gender can be changed only while certified is not 1; a certified user gets a
                // toast instead.
                if (info.getData().getCertified() != 1) {
                    showDialog();
                } else {
                    Toast(getString(R.string.sex_is_finish));
                }
            } else if (CMD_UPLOAD_PHOTO.equals(info.getCmd())) {
                loading.dismiss();

                // After an upload the avatar switches to type 2 with the picture id from the
                // reply. A fresh flag of userId-millis, for example 42-<current millis>, makes
                // load() skip Glide's cached image.
                Prefs.getInstance(App.getCtx())
                        .putInt(Prefs.KEY_USER_ICON_TYPE, 2);
                Prefs.getInstance(App.getCtx())
                        .putInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, info.getData().getId());
                Prefs.getInstance(App.getCtx()).
                        putString(Prefs.KEY_USER_HEADER_IMAGE_FLAG,
                                Prefs.getInstance(App.getCtx()).getUserId() + "-" + System.currentTimeMillis());
                Toast(getString(R.string.upload_img_successful));
                load();
            }
        } else {
            if (!CMD_GET_PERSONAL_CENTER.equals(info.getCmd())
                    && !CMD_GET_PERSONAL_CENTER.equals(info.getCmd())) {
                loading.dismiss();
            }
            // An upload failure gets a fixed message; every other failure shows the server's error
            // text.
            if (CMD_UPLOAD_PHOTO.equals(info.getCmd())) {
                Toast(getString(R.string.upload_img_failed));
            } else {
                Toast(info.getError());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ResponseInfoEducation info) {
        if (info.getCode() == 0) {
            if (CMD_GET_EDUCATION_LIST.equals(info.getCmd())) {
                loading.dismiss();

                showDialog(info.getData());
            }
        } else {
            loading.dismiss();
            Toast(info.getMsg());
        }
    }

    /**
     * The path of the cropped URI is used as a local file path for the upload, and the tag routes
     * the reply to onMessage.
     */
    private void upload(final Uri bitmapUri) {
        loading.show();

        String filePath = new File(bitmapUri.getPath()).getPath();
        TJProtocol.getInstance(this).uploadImg(filePath, Prefs.getInstance(this).getUserId(),
                0, CMD_UPLOAD_PHOTO);
    }

    private void showDialog() {
        // Reset so that a selection left from an earlier dialog cannot be confirmed without a new
        // pick.
        index = -1;
        // The options come from R.array.sex_array; position 0 is sent as "M" and any other
        // position as "F".
        builder = new DialogBuilderText<String>(this, R.style.Bottom_Sheet_Dialog,
                Arrays.asList(getResources().getStringArray(R.array.sex_array)))
                .setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                })
                .setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirm sends only when an item has been picked. Otherwise it asks the
                        // user to choose and keeps the dialog open.
                        if (index >= 0) {
                            builder.dismiss();

                            loading.show();

                            int userId = Prefs.getInstance(App.getCtx()).getUserId();
                            // Only the gender argument carries a value; empty strings and 0 fill
                            // the other parameters of the shared update call, and the reply comes
                            // back under CMD_UPDATE_USER_INFO.
                            TJProtocol.getInstance(App.getCtx()).updateUserInfo(userId,
                                    "", index == 0 ? "M" : "F", 0, "", "",
                                    CMD_UPDATE_USER_INFO);

                        } else {
                            Toast("请选择性别");
                        }
                    }
                })
                .setOnItemClickListener(new DialogBuilderText.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object o) {
                        index = position;
                    }
                });
        builder.show(1, Gravity.BOTTOM);
    }

    private void showDialog(List<Education> list) {
        // A null or empty list opens no dialog; the caller has already dismissed the loading
        // indicator.
        if (list != null && list.size() > 0) {
            index = -1;
            builder = new DialogBuilderText<Education>(this,
                    R.style.Bottom_Sheet_Dialog, list)
                    .setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    })
                    .setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // As in the gender dialog, confirm does nothing but prompt until a row
                            // is picked.
                            if (index >= 0) {
                                builder.dismiss();

                                loading.show();

                                int userId = Prefs.getInstance(App.getCtx()).getUserId();

                                TJProtocol.getInstance(App.getCtx()).
                                        updateUserInfo(userId,
                                                "", "", index + 1, "", "",
                                                CMD_UPDATE_USER_INFO);

                            } else {
                                Toast("请选择您的学历");
                            }
                        }
                    })
                    .setOnItemClickListener(new DialogBuilderText.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, Object o) {
                            index = position;
                        }
                    });
            builder.show(1, Gravity.BOTTOM);
        }
    }
}
