/*
 * Shows the result screen after an exam, built from a ResponseInfo that the starting Intent
 * carries as a Serializable inside a Bundle under Prefs.KEY_COURSE_QUESTIONS_ANSWERS. onCreate
 * binds and fills the views only when the response, its data and its course module are all
 * present; otherwise the inflated layout is left untouched. It shows the user's avatar through
 * loadImg, then the nickname, score, a full-mark, pass or fail label, course name, exam length and
 * today's date. When at least one answer was wrong, a tappable row passes the same ResponseInfo on
 * to ExaminationReviewActivity under the same key.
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

public class ExaminationPassActivity extends HeaderActivity {

    private TextView name, score, result, courseName, courseTime, courseDate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.examination_result));
        setContentView(R.layout.activity_examination_pass);
        Bundle answersBundle = getIntent().getBundleExtra(Prefs.KEY_COURSE_QUESTIONS_ANSWERS);
        if (answersBundle != null) {
            final ResponseInfo responseInfo = (ResponseInfo) answersBundle.getSerializable(Prefs.KEY_COURSE_QUESTIONS_ANSWERS);
            if (responseInfo != null && responseInfo.getData() != null && responseInfo.getData().getCourseModule() != null) {
                img = findViewById(R.id.img);
                name = findViewById(R.id.name);
                score = findViewById(R.id.score);
                result = findViewById(R.id.result);
                courseName = findViewById(R.id.course_name);
                courseTime = findViewById(R.id.course_time);
                courseDate = findViewById(R.id.course_date);
                //用户头像
                loadImg(img);
                name.setText(Prefs.getInstance(this).getNikName());
                // The raw score goes through ArithTool.div with divisor 1.0 and 1 as the third
                // argument before it is turned into text.
                score.setText(String.valueOf(ArithTool.div(responseInfo.getScore(), 1.0, 1)));
                double passedScore = responseInfo.getData().getCourseModule().getPassedScore();
                IhzCourseModule courseModule = responseInfo.getData().getCourseModule();
                // The highest possible score is each question type's count times its per-question
                // score, summed over judge, single and multiple choice: 10 judge at 1, 10 single
                // at 2 and 5 multiple at 4 give 10 + 20 + 20 = 50.
                double judgeS = courseModule.getJudgeNum() * courseModule.getJudgeScore();
                double singleS = courseModule.getSingleNum() * courseModule.getSingleScore();
                double multipleS = courseModule.getMultipleNum() * courseModule.getMultipleScore();
                // Full marks is tested before the pass mark so a perfect score is not labelled
                // merely passed: with a maximum of 50 and a pass mark of 30, a score of 50 shows
                // 满分, 40 shows 合格 and 29 shows 不合格.
                if (responseInfo.getScore() >= (judgeS + singleS + multipleS)) {
                    result.setText("满分");
                } else if (responseInfo.getScore() >= passedScore) {
                    result.setText("合格");
                } else {
                    result.setText("不合格");
                }
                //课程名称
                courseName.setText(courseModule.getCourseModuleName());
                //考试时长
                courseTime.setText(DateFormatUtil.getMMSSFromSeconds(courseModule.getExamLong() * 60L * 1000L));
                //考试日期
                final String date = DateFormatUtil.getDateFromSeconds(String.valueOf(System.currentTimeMillis()), "yyyy-MM-dd");
                // The date shown is the moment this screen opens, formatted as yyyy-MM-dd, not a
                // time read from the response.
                courseDate.setText(date);
                //错误题数
                String error = "错了" + responseInfo.getCount() + "道题";
                // The text is split into a two-character prefix, the count and a two-character
                // suffix: a count of 3 gives "错了3道题" of length 5, so spans cover 0-2, 2-3 and 3-5,
                // and only the digits get the red style.
                SpannableString ss = new SpannableString(error);
                ss.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.text_15_main_red_span_style), 2, error.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style), error.length() - 2, error.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) findViewById(R.id.error_num)).setText(ss);
                // The row is hidden when the count is 0, so its click listener can only fire when
                // there is at least one wrong answer to review.
                findViewById(R.id.look_error_layout).setVisibility(responseInfo.getCount() > 0 ? View.VISIBLE : View.GONE);
                findViewById(R.id.look_error_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // responseInfo is final so this listener can capture it; the review screen
                        // reads it back from a Bundle stored under the same key, the same way this
                        // screen received it.
                        bundle.putSerializable(Prefs.KEY_COURSE_QUESTIONS_ANSWERS, responseInfo);
                        Intent intent = new Intent(ExaminationPassActivity.this, ExaminationReviewActivity.class);
                        intent.putExtra(Prefs.KEY_COURSE_QUESTIONS_ANSWERS, bundle);
                        startActivity(intent);
                    }
                });
            }

        }
    }


    /**
     * Bound in onCreate only when the response data is complete, then handed to loadImg as its
     * target view.
     */
    private ImageView img;

    private void loadImg(ImageView img) {
        // The stored gender defaults to "M" and only picks the fallback drawable shown when the
        // portrait fails to load.
        String gender = Prefs.getInstance(this).getString(Prefs.KEY_USER_GENDER, "M");
        int userId = Prefs.getInstance(this).getUserId();
        int type = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_TYPE, 0);
        int pictureId = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, 0);

        // An icon type of 0 builds the portrait URL from the user id, any other type from the
        // stored picture id; the Authorization and ticket headers are read from Prefs when this
        // method runs.
        GlideUrl portraitUrl = new GlideUrl(ImageUtils.getPortraitUrl(true, type, type == 0 ? userId : pictureId),
                new LazyHeaders.Builder()
                        .addHeader("Authorization", Prefs.getInstance(this).getAuthorization())
                        .addHeader("ticket", Prefs.getInstance(this).getIhzTicket())
                        .build());
        // Glide includes the signature in its cache key, so a change to the stored header-image
        // flag makes it fetch the portrait again instead of reusing the cached one; the result is
        // cropped to a circle.
        Glide.with(this)
                .load(portraitUrl)
                .error("M".equals(gender) ? R.mipmap.men : R.mipmap.female)
                .bitmapTransform(new GlideCircleTransform(this))
                .signature(new StringSignature(Prefs.getInstance(App.getCtx()).getString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, "")))
                .into(img);
    }
}
