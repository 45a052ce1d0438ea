/*
 * Shows the signed-in user's passport detail. Each `onResume` shows the loading dialog, loads the
 * user's round portrait with auth headers, and asks `TJProtocol` for the detail under
 * `CMD_GET_IPASSPORT_DETAIL`. The reply comes back through `onMessage`. A successful reply fills
 * the text fields and flips the `ViewSwitcher` to its content child. A failed reply with an error
 * text flips it back to child 0. Because the request runs again on every resume, the shown data is
 * refreshed whenever the screen returns to the foreground.
 */
package com.selvezo.ipassport.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.signature.StringSignature;
import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.DateFormatUtil;
import com.selvezo.ipassport.utils.ImageUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.glide.GlideCircleTransform;
import com.selvezo.ipassport.ws.TJProtocol;

public class PassportActivity extends HeaderActivity {
    /**
     * Tag for the detail request; `onMessage` compares each response's cmd against it so other
     * replies delivered to this activity are ignored.
     */
    public final static String CMD_GET_IPASSPORT_DETAIL = "CMD_GET_IPASSPORT_DETAIL";


    private ImageView img;
    private TextView name;
    private TextView tvIccg;
    private TextView tvEducation;
    private TextView tvStart;
    private TextView tvEnd;
    private TextView tvPlace;

    /**
     * Child 0 is the view shown on a failed lookup and child 1 holds the filled-in passport
     * fields.
     */
    private ViewSwitcher viewSwitcher;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.passport_detail);

        // `setNavigationBarColor` exists only from API 21, so older devices keep the default
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }
        setContentView(R.layout.activity_passport);

        viewSwitcher = findViewById(R.id.viewSwitcher);
        img = findViewById(R.id.img);
        name = findViewById(R.id.passport_name);
        tvIccg = findViewById(R.id.passport_iccg);
        tvEducation = findViewById(R.id.passport_education);
        tvStart = findViewById(R.id.passport_start_time);
        tvEnd = findViewById(R.id.passport_end_time);
        tvPlace = findViewById(R.id.passport_place);


        // The go-to-study button only closes this screen and returns to whatever activity opened
        // it.
        findViewById(R.id.go_to_study).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loading.show();

        // The user id serves both as the portrait key when `iconType` is 0 and as the id sent in
        // the detail request below.
        int id = Prefs.getInstance(this).getUserId();
        String gender = Prefs.getInstance(this).getString(Prefs.KEY_USER_GENDER, "M");

        int iconType = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_TYPE, 0);
        int iconGwPictureId = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, 0);
        // The portrait request sends Authorization and ticket headers. It falls back to a male
        // drawable only for gender "M" and a female one otherwise. The signature is keyed on the
        // stored header-image flag, so changing that flag makes Glide skip its cached copy and
        // fetch again.
        Glide.with(this)
                .load(new GlideUrl(ImageUtils.getPortraitUrl(true, iconType, iconType == 0 ? id : iconGwPictureId),
                        new LazyHeaders.Builder()
                                .addHeader("Authorization", Prefs.getInstance(this).getAuthorization())
                                .addHeader("ticket", Prefs.getInstance(this).getIhzTicket())
                                .build()
                ))
                .error("M".equals(gender) ? R.mipmap.men : R.mipmap.female)
                .bitmapTransform(new GlideCircleTransform(this))
                .signature(new StringSignature(Prefs.getInstance(App.getCtx()).getString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, "")))
                .into(img);
        TJProtocol.getInstance(this).getIpassportDetail(id, CMD_GET_IPASSPORT_DETAIL);
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        // `loading` is dismissed only on a matching OK reply or in the error branch, so an OK
        // reply for another cmd leaves the dialog showing.
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if (CMD_GET_IPASSPORT_DETAIL.equals(responseInfo.getCmd())) {
                loading.dismiss();
                viewSwitcher.setDisplayedChild(1);
                // An empty nickname falls back to the generic display-name string.
                name.setText(TextUtils.isEmpty(responseInfo.getData().getNickName()) ? getString(R.string.displayName) : responseInfo.getData().getNickName());
                tvIccg.setText(getString(R.string.passport_iccg) + responseInfo.getData().getIhzUserAssist().getIccg());
                tvEducation.setText(getString(R.string.passport_education) + getEducation(responseInfo.getData().getQualification()));

                // The first date is parsed from "yyyy-MM-dd HH:mm" to seconds, then re-formatted
                // piecewise. Example: a first date in year Y with month-day MM-dd shows as start
                // Y-MM-dd and end (Y+10)-MM-dd, since the end line adds 10 to the parsed year and
                // reuses the month-day.
                long time = DateFormatUtil.getSecondsFromDate(responseInfo.getData().getIhzUserAssist().getFirstDate(), "yyyy-MM-dd HH:mm");
                String year = DateFormatUtil.getDateFromSeconds(String.valueOf(time), "yyyy");
                String monthDay = DateFormatUtil.getDateFromSeconds(String.valueOf(time), "MM-dd");

                tvStart.setText(getString(R.string.passport_start_time) + DateFormatUtil.getDateFromSeconds(String.valueOf(time), "yyyy-MM-dd"));
                // `Integer.parseInt` relies on the "yyyy" format yielding a plain four-digit year
                // string.
                tvEnd.setText(getString(R.string.passport_end_time) + (Integer.parseInt(year) + 10) + "-" + monthDay);

                tvPlace.setText(getString(R.string.passport_place) + "爱照护ICC认证中心");

            }
        } else {
            loading.dismiss();
            if (CMD_GET_IPASSPORT_DETAIL.equals(responseInfo.getCmd())) {
                // Inside this branch the code is never OK, so this test reduces to whether an
                // error text is present; only an empty or null error reaches the Toast.
                if (responseInfo.getCode() != ResponseInfo.OK && !TextUtils.isEmpty(responseInfo.getError())) {
                    viewSwitcher.setDisplayedChild(0);
                } else {
                    Toast(responseInfo.getError());
                }
            }

        }
    }

    /**
     * Maps qualification levels 1 to 7 to fixed Chinese labels ordered from junior middle school
     * up to doctorate; 0, negatives and anything above 7 give the "none yet" label.
     */
    private String getEducation(int level) {
        switch (level) {
            case 1:
                return "初中";
            case 2:
                return "高中";
            case 3:
                return "中专";
            case 4:
                return "大专";
            case 5:
                return "本科";
            case 6:
                return "硕士";
            case 7:
                return "博士";
            default:
                return "暂无";

        }
    }
}
