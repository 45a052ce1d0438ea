package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.signature.StringSignature;
import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.MedalAdapter;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.dialog.DialogBuilder;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.json.ResponseInfoMessage;
import com.selvezo.ipassport.utils.ArithTool;
import com.selvezo.ipassport.utils.Constants;
import com.selvezo.ipassport.utils.DateFormatUtil;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.ImageUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.glide.GlideCircleTransform;
import com.selvezo.ipassport.ws.TJProtocol;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 成就、个人基本信息
 */

public class BasicInfoActivity extends HeaderActivity implements View.OnClickListener {

    private TextView userSex, learningTime, userName, userAuthentication, number;
    private ImageView userPortait;
    private RecyclerView recyclerView;

    private String CMD_GET_PERSONAL_CENTER = "CMD_GET_PERSONAL_CENTER";
    private String CMD_UPDATE_USER_INFO = "CMD_UPDATE_USER_INFO";
    private final String CMD_MSG_USER_ID = getClass().getName() + "CMD_MSG_USER_ID";
    private final String CMD_MSG_UPDATE = getClass().getName() + "CMD_MSG_UPDATE";

    private MedalAdapter medalAdapter;
    private ResponseInfo.Data data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);
        setTitle(R.string.basic_info);

        findViewById(R.id.user_portrait_layout).setOnClickListener(this);
        findViewById(R.id.user_authentication_layout).setOnClickListener(this);
        findViewById(R.id.user_settings_layout).setOnClickListener(this);
        findViewById(R.id.request_passport_layout).setOnClickListener(this);
        findViewById(R.id.upload_photo_layout).setOnClickListener(this);
        findViewById(R.id.feedback_suggestion_layout).setOnClickListener(this);
        findViewById(R.id.msg).setOnClickListener(this);
        userPortait = findViewById(R.id.user_portrait);
        userName = findViewById(R.id.user_name);
        learningTime = findViewById(R.id.learning_time);
        userSex = findViewById(R.id.user_sex);
        userAuthentication = findViewById(R.id.authentication);
        recyclerView = findViewById(R.id.recyclerView);
        number = findViewById(R.id.number);
        updateHeadPortrait();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPersonCenter();
    }

    private void getPersonCenter() {
        loading.show();
        TJProtocol.getInstance(this).getPersonCenter(Prefs.getInstance(this).getUserId(), CMD_GET_PERSONAL_CENTER);
    }

    private void updateHeadPortrait() {
        String sex = Prefs.getInstance(this).getString(Prefs.KEY_USER_GENDER, "F");
        int userId = Prefs.getInstance(this).getUserId();
        int iconType = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_TYPE, 0);
        int gwPictureId = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, 0);
        Glide.with(this)
                .load(new GlideUrl(ImageUtils.getPortraitUrl(true, iconType, iconType == 0 ? userId : gwPictureId),
                        new LazyHeaders.Builder()
                                .addHeader("Authorization", Prefs.getInstance(this).getAuthorization())
                                .addHeader("ticket", Prefs.getInstance(this).getIhzTicket())
                                .build()))
                .error("M".equals(sex) ? R.mipmap.men : R.mipmap.female)
                .bitmapTransform(new GlideCircleTransform(this))
                .signature(new StringSignature(Prefs.getInstance(App.getCtx()).getString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, "")))
                .into(userPortait);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_portrait_layout://个人头像
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.user_authentication_layout://身份认证
                startActivity(new Intent(this, AuthenticationActivity.class));
                break;
            case R.id.user_settings_layout://基础设置
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.request_passport_layout://申请护照
                if (data != null) {
                    if (data.getQualification() > 7 || data.getQualification() < 1) {
                        Toast(getString(R.string.plaese_select_education));
                        return;
                    } else if (data.getCertified() != 1) {
                        Toast(getString(R.string.plaese_authentication));
                        return;
                    } else if (data.getIsUploade() == 0) {
                        Toast(getString(R.string.plaese_upload_photo));
                        return;
                    } else if (data.getIsPass() == 0) {
                        Toast(getString(R.string.pass_course_nothing));
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt(Prefs.KEY_PASSPORT_FLAG, data.getIsApply());
                    Intent intent = new Intent();
                    if (data.getIsApply() == 0) {
                        intent.setClass(this, PassportRequestActivity.class);
                    } else {
                        intent.setClass(this, PassportStatusActivity.class);
                    }
                    intent.putExtra(Prefs.KEY_PASSPORT_FLAG, bundle);
                    startActivity(intent);
                }
                break;
            case R.id.upload_photo_layout://上传证件照片
                startActivity(new Intent(this, UploadPhotoActivity.class));
                break;
            case R.id.feedback_suggestion_layout://反馈与建议
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.msg:
                startActivity(new Intent(this, TitleMsgActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if (CMD_GET_PERSONAL_CENTER.equals(responseInfo.getCmd())) {
                loading.dismiss();
                updateUserInfo(responseInfo.getData());
                TJProtocol.getInstance(this).getMessageByUserId(Prefs.getInstance(this).getUserId(), CMD_MSG_USER_ID);
            } else if (CMD_UPDATE_USER_INFO.equals(responseInfo.getCmd())) {
                getPersonCenter();
            } else if (Prefs.KEY_CMD_MSG.equals(responseInfo.getCmd())) {
                TJProtocol.getInstance(this).getMessageByUserId(Prefs.getInstance(this).getUserId(), CMD_MSG_USER_ID);
            }
        } else {
            loading.dismiss();
            Toast(responseInfo.getError());
            if (CMD_GET_PERSONAL_CENTER.equals(responseInfo.getCmd())) {
                updateHeadPortrait();
                TJProtocol.getInstance(this).getMessageByUserId(Prefs.getInstance(this).getUserId(), CMD_MSG_USER_ID);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ResponseInfoMessage messageInfo) {
        if (messageInfo.getCode() == 0) {
            if (CMD_MSG_USER_ID.equals(messageInfo.getCmd())) {
                loading.dismiss();
                List<JpushMessage> messages = messageInfo.getData();
                if (messages != null && messages.size() > 0) {
                    int unreadCount = 0;
                    for (int k = 0; k < messages.size(); k++) {
                        JpushMessage jpushMessage = messages.get(k);
                        JpushMessage savedMessage = DbUtils.getMessgeById(this, jpushMessage.getId());
                        if (savedMessage == null) {//说明消息未保存
                            DbUtils.saveMessge(this, jpushMessage);
                        } else {//已保存，查看状态是否一致
                            if (savedMessage.getMessageStatus() != jpushMessage.getMessageStatus()) {
                                jpushMessage.setMessageStatus(Constants.MessageReadStatus.STATUS_MSG_READED);
                                jpushMessage.setLastModified(savedMessage.getLastModified());
                                TJProtocol.getInstance(this).updateMessageStatus(Prefs.getInstance(this).getUserId(), savedMessage.getId(),
                                        savedMessage.getLastModified(), CMD_MSG_UPDATE);
                            }
                        }
                        if (jpushMessage.getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
                            unreadCount++;
                        }
                    }

                    if (unreadCount == 0) {
                        number.setVisibility(View.GONE);
                        ShortcutBadger.applyCount(this, 0);
                    } else if (unreadCount < 100) {
                        number.setVisibility(View.VISIBLE);
                        number.setText(unreadCount + "");
                        ShortcutBadger.applyCount(this, unreadCount);
                    } else {
                        number.setVisibility(View.VISIBLE);
                        number.setText("99+");
                        ShortcutBadger.applyCount(this, unreadCount);
                    }
                } else {
                    number.setVisibility(View.GONE);
                    ShortcutBadger.applyCount(this, 0);
                }
            }
        } else {
            loading.dismiss();
            if (CMD_MSG_USER_ID.equals(messageInfo.getCmd())) {
                List<JpushMessage> messages = DbUtils.getMessges(this, Prefs.getInstance(this).getUserId());
                if (messages != null && messages.size() > 0) {
                    int unreadCount = 0;
                    for (int k = 0; k < messages.size(); k++) {
                        JpushMessage jpushMessage = messages.get(k);
                        if (jpushMessage.getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
                            unreadCount++;
                        }
                    }

                    if (unreadCount == 0) {
                        number.setVisibility(View.GONE);
                        ShortcutBadger.applyCount(this, 0);
                    } else if (unreadCount < 100) {
                        number.setVisibility(View.VISIBLE);
                        number.setText(unreadCount + "");
                        ShortcutBadger.applyCount(this, unreadCount);
                    } else {
                        number.setVisibility(View.VISIBLE);
                        number.setText("99+");
                        ShortcutBadger.applyCount(this, unreadCount);
                    }
                } else {
                    number.setVisibility(View.GONE);
                    ShortcutBadger.applyCount(this, 0);
                }
            } else if (!CMD_MSG_UPDATE.equals(messageInfo.getCmd())) {
                Toast(messageInfo.getMsg());
            }
        }
    }

    private void updateUserInfo(ResponseInfo.Data data) {
        if (data != null) {
            this.data = data;
            userName.setText(TextUtils.isEmpty(data.getNickName()) ? getString(R.string.displayName) : data.getNickName());
            learningTime.setText("学习时长 " + ArithTool.div(data.getStudyTimes(), 3600, 1) + "h");
            refreshData(data.getModuleList());

            if (!Prefs.getInstance(this).getString(Prefs.KEY_USER_GENDER, "F").equals(data.getGender())) {
                Prefs.getInstance(this).putString(Prefs.KEY_USER_GENDER, data.getGender());
                Prefs.getInstance(App.getCtx()).putString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, Prefs.getInstance(this).getUserId() + "-" + System.currentTimeMillis());
            }
            userSex.setText("M".equals(data.getGender()) ? "男" : "女");

            if (data.getCertified() == 1) {
                Drawable userAuth = ContextCompat.getDrawable(this, R.mipmap.icon_realname);
                userAuth.setBounds(0, 0, userAuth.getMinimumWidth(), userAuth.getMinimumHeight());
                userAuthentication.setCompoundDrawables(userAuth, null, null, null);
                findViewById(R.id.user_authentication_layout).setClickable(false);
                findViewById(R.id.user_authentication_layout).setFocusable(false);
                userAuthentication.setText("");
            } else {
                userAuthentication.setCompoundDrawables(null, null, null, null);
                findViewById(R.id.user_authentication_layout).setClickable(true);
                findViewById(R.id.user_authentication_layout).setFocusable(true);
                userAuthentication.setText(R.string.no_authentication);
            }
        }
        updateHeadPortrait();
    }

    private void refreshData(List<IhzCourseModule> moduleList) {
        if (medalAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            medalAdapter = new MedalAdapter(this, moduleList);
            medalAdapter.setOnClickListener(new BaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, RecyclerView.ViewHolder viewHolder, Object object) {
                    showDialog((IhzCourseModule) object);
                }
            });
            recyclerView.setAdapter(medalAdapter);
        } else {
            medalAdapter.notifyDataSetChanged(moduleList);
        }
    }

    private DialogBuilder dialogBuilder;

    private void showDialog(IhzCourseModule ihzCourseModule) {
        if (ihzCourseModule != null) {
            if (ihzCourseModule.getMedalFlag() == 1) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_star, null, false);
                TextView date = view.findViewById(R.id.date);
                TextView message = view.findViewById(R.id.message);
                TextView score = view.findViewById(R.id.score);
                TextView result = view.findViewById(R.id.result);

                date.setText(DateFormatUtil.getDateFromSeconds(String.valueOf(DateFormatUtil.getSecondsFromDate(ihzCourseModule.getExamTime(), "yyyy-MM-dd HH:mm")), "yyyy/MM/dd"));
                message.setText(ihzCourseModule.getCourseModuleName());
                score.setText(String.valueOf(ihzCourseModule.getScore()));
                if (dialogBuilder == null) {
                    dialogBuilder = new DialogBuilder(this);
                }
                dialogBuilder.setContentView(view).show(0.875, Gravity.CENTER);
            }
        }
    }
}
