/*
 * Shows the result of a finished exam from a ResponseInfo passed in the intent bundle. A module
 * with a nonzero give-score flag is treated as graded. A graded result shows the score, a
 * full/pass/fail label and a retry button. An ungraded one shows placeholder text and a button
 * that only closes the page. The wrong-question entry passes the same ResponseInfo to
 * ExaminationReviewActivity. A retry requests new questions for the stored course. The reply is
 * handled in onMessage, which starts ExaminationActivity and closes this page.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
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
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.ArithTool;
import com.selvezo.ipassport.utils.DateFormatUtil;
import com.selvezo.ipassport.utils.ImageUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.glide.GlideCircleTransform;
import com.selvezo.ipassport.ws.TJProtocol;

import java.io.Serializable;

/**
 * 成绩未通过页面
 */
public class ExaminationNoPassActivity extends HeaderActivity implements View.OnClickListener {
    private ImageView img; //用户头像
    private TextView name; //名字
    private TextView score; //成绩
    private TextView result; //是否合格
    private TextView courseErrorNum; //答错多少题
    private TextView examinationRetry; //重新考试
    private ResponseInfo responseInfo; //从考试页面返回的参数
    private TextView courseName; //课程名称
    private TextView courseTime; //考试时间
    private TextView courseDate; //考试日期
    private IhzCourseModule courseModule;
    /**
     * Request keys are prefixed with the class name and matched against getCmd() in onMessage.
     */
    private final String CMD_GET_MOUDLE = getClass().getName() + "CMD_GET_MOUDLE";
    private final String CMD_GET_QUESTIONS = getClass().getName() + "CMD_GET_QUESTIONS";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.examination_result));
        setContentView(R.layout.activity_examination_no_pass);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(Prefs.KEY_COURSE_QUESTIONS_ANSWERS);
        // If the bundle, its ResponseInfo, the data or the course module is missing, no view is
        // bound and no click listener is set, so the layout shows without result data.
        if (bundle != null) {
            responseInfo = (ResponseInfo) bundle.getSerializable(Prefs.KEY_COURSE_QUESTIONS_ANSWERS);
            if (responseInfo != null && responseInfo.getData() != null &&
                    responseInfo.getData().getCourseModule() != null) {
                img = findViewById(R.id.img);
                name = findViewById(R.id.name);
                score = findViewById(R.id.score);
                result = findViewById(R.id.result);
                courseName = findViewById(R.id.course_name);
                courseTime = findViewById(R.id.course_time);
                courseDate = findViewById(R.id.course_date);
                courseErrorNum = findViewById(R.id.error_num);
                examinationRetry = findViewById(R.id.examination_retry);
                findViewById(R.id.look_error_layout).setOnClickListener(this);
                // The entry to review wrong questions is shown only when getCount() is above zero.
                findViewById(R.id.look_error_layout).setVisibility(responseInfo.getCount() > 0 ? View.VISIBLE : View.GONE);
                // A nonzero give-score flag makes the button a retry handled in onClick. Zero
                // turns it into a plain close button.
                if (responseInfo.getData().getCourseModule().getGiveScoreFlag() != 0) {
                    examinationRetry.setVisibility(View.VISIBLE);
                    examinationRetry.setText("重新考试");
                    examinationRetry.setOnClickListener(this);
                } else {
                    examinationRetry.setVisibility(View.VISIBLE);
                    examinationRetry.setText("等待阅卷");
                    examinationRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
                loadImg(img);
                name.setText(Prefs.getInstance(this).getNikName());
                if (responseInfo.getData().getCourseModule().getGiveScoreFlag() != 0) {
                    // The score is passed through ArithTool.div with 1 and 1 before the unit
                    // suffix is added.
                    score.setText(String.format("%s分", String.valueOf(ArithTool.div(responseInfo.getScore(), 1, 1))));
                } else {
                    score.setText("暂无");
                }

                // Kept in a field so the retry click in onClick can read the course id later.
                courseModule = responseInfo.getData().getCourseModule();
                double standardVal = responseInfo.getData().getCourseModule().getPassedScore();
                // This sums only the judge, single and multiple categories. With 10×2 + 20×3 + 5×4
                // it gives 100.
                double fullScore = courseModule.getJudgeNum() * courseModule.getJudgeScore() +
                        courseModule.getSingleNum() * courseModule.getSingleScore() +
                        courseModule.getMultipleNum() * courseModule.getMultipleScore();
                if (responseInfo.getData().getCourseModule().getGiveScoreFlag() != 0) {
                    // The checks run from highest to lowest. With fullScore 100 and a passing
                    // score of 60, a score of 100 picks the full-marks text, 75 the pass text and
                    // 50 the fail text.
                    if (responseInfo.getScore() >= fullScore) {
                        result.setText("满分");
                    } else if (responseInfo.getScore() >= standardVal) {
                        result.setText("合格");
                    } else {
                        result.setText("不合格");
                    }
                } else {
                    result.setText("暂无");
                }
                // The text is split into a two-character prefix, the number and a two-character
                // suffix. For a count of 3 the string has length 5, so the spans are 0–2, 2–3 in
                // the red style, and 3–5. Because the suffix is always two characters, this split
                // also works for multi-digit counts.
                String wrong = "错了" + responseInfo.getCount() + "道题";
                SpannableString wrongspanStr = new SpannableString(wrong);
                wrongspanStr.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style),
                        0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wrongspanStr.setSpan(new TextAppearanceSpan(this, R.style.text_15_main_red_span_style),
                        2, wrong.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wrongspanStr.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style),
                        wrong.length() - 2, wrong.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                courseErrorNum.setText(wrongspanStr);

                courseName.setText(courseModule.getCourseModuleName());
                // The exam length is given to DateFormatUtil in milliseconds, computed in long. 45
                // minutes gives 2,700,000.
                courseTime.setText(DateFormatUtil.getMMSSFromSeconds((long) courseModule.getExamLong() * 60 * 1000));
                // The date shown comes from the device clock when the page opens, not from the
                // exam response.
                String curDate = String.valueOf(System.currentTimeMillis());
                curDate = DateFormatUtil.getDateFromSeconds(curDate, "yyyy-MM-dd"); //yyyy-MM-dd
                courseDate.setText(curDate);
            }
        }

    }

    private void loadImg(ImageView img) {
        String gender = Prefs.getInstance(this).getString(Prefs.KEY_USER_GENDER, "M");
        int userId = Prefs.getInstance(this).getUserId();
        int iconType = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_TYPE, 0);
        int iconPictureId = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, 0);
        String url = ImageUtils.getPortraitUrl(true, iconType, iconType == 0 ? userId
                : iconPictureId);
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", Prefs.getInstance(this).getAuthorization())
                .addHeader("ticket", Prefs.getInstance(this).getIhzTicket())
                .build());
        Glide.with(this)
                .load(glideUrl)
                .error("M".equals(gender) ? R.mipmap.men : R.mipmap.female) //download error
                .bitmapTransform(new GlideCircleTransform(this))
                .signature(new StringSignature(Prefs.getInstance(App.getCtx()).getString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, "")))
                .into(img);//show picture
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.look_error_layout:  //查看错题
                Bundle bundle = new Bundle();
                bundle.putSerializable(Prefs.KEY_COURSE_QUESTIONS_ANSWERS, responseInfo);
                Intent intent = new Intent(this, ExaminationReviewActivity.class);
                intent.putExtra(Prefs.KEY_COURSE_QUESTIONS_ANSWERS, bundle);
                startActivity(intent);
                break;
            // This listener is attached only on the path where onCreate also set courseModule, so
            // courseModule is set whenever this case runs.
            case R.id.examination_retry:   //重新考试
                loading.show();
                TJProtocol.getInstance(App.getCtx()).getQuestions(Prefs.getInstance(App.getCtx()).getUserId(),
                        courseModule.getId(), CMD_GET_QUESTIONS);
                break;
        }
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if (CMD_GET_QUESTIONS.equals(responseInfo.getCmd())) {
                loading.dismiss();
                if (responseInfo.getData() == null ||
                        responseInfo.getData().getCourseModule() == null ||
                        responseInfo.getDatas() == null ||
                        responseInfo.getDatas().size() == 0) {
                    Toast("暂无考试内容");
                    return;
                }
                // A retry passes the duration, the course id and the questions, as a start from the
                // course list does.
                Intent intent = new Intent(App.getCtx(), ExaminationActivity.class);
                Bundle b = new Bundle();
                b.putLong(Prefs.KEY_COURSE_DURATION, (long) responseInfo.getData().getCourseModule().getExamLong() * 60 * 1000);
                b.putInt(Prefs.KEY_COURSE_ID, responseInfo.getData().getCourseModule().getId());
                b.putSerializable(Prefs.KEY_COURSE_QUESTIONS, (Serializable) responseInfo.getDatas());
                intent.putExtra(Prefs.KEY_COURSE_QUESTIONS, b);
                startActivity(intent);
                // This result page closes as the new attempt starts, so it is not left on the back
                // stack.
                this.finish();
            }
        } else {
            // Any non-OK reply ends the loading state and shows the server's error text.
            loading.dismiss();
            Toast(responseInfo.getError());
        }
    }
}
