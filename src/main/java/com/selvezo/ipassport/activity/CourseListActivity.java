/*
 * Lists the published courses and starts an exam for the one the user taps. Each onResume asks for
 * the personal-center data. The reply stores the real-name flag and then asks for the course list.
 * The list reply fills the RecyclerView with the published modules. A tap either resumes a saved,
 * unfinished paper or asks the server for a fresh one. When the questions arrive, a start dialog
 * shows the course details, and its button opens ExaminationActivity only when the user is
 * certified. The command keys, certified and the reusable dialog views are state shared between
 * these callbacks.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.signature.StringSignature;
import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.CourseAdapter;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.dialog.DialogBuilder;
import com.selvezo.ipassport.json.Answers;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.json.IhzQuestionType;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.ArithTool;
import com.selvezo.ipassport.utils.ImageUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.glide.GlideCircleTransform;
import com.selvezo.ipassport.ws.TJProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseListActivity extends HeaderActivity {
    private RecyclerView recyclerView;
    private CourseAdapter adapter;
    /**
     * Each request passes one of these keys, and onMessage matches getCmd() against them to tell
     * which reply arrived. The class-name prefix keeps them apart from keys built the same way
     * elsewhere, since ExaminationNoPassActivity uses the same CMD_GET_QUESTIONS suffix.
     */
    private final String CMD_GET_QUESTIONS = getClass().getName() + "CMD_GET_QUESTIONS";
    private final String CMD_GET_COURSE_LIST = getClass().getName() + "CMD_GET_COURSE_LIST";
    private String CMD_GET_PERSONAL_CENTER = getClass().getName() + "CMD_GET_PERSONAL_CENTER";
    /**
     * Stays 0 until the first personal-center reply and is overwritten by each later one. Both
     * exam-starting paths check it for 1 before launching.
     */
    private int certified = 0; //1--实名认证
    /**
     * 开始考试弹窗Holder
     */
    private DialogBuilder dialogBuilder;
    /**
     * The dialog's content view and its child views are inflated once in showDialog and reused for
     * every later dialog.
     */
    private View itemView;
    private ImageView img;
    private TextView title;
    private TextView name;
    private TextView time;
    private TextView num;
    private TextView passStanderd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//此为5.0的api
            getWindow().setNavigationBarColor(Color.WHITE);
        }
        setContentView(R.layout.activity_course_list);
        setTitle(getString(R.string.select_course));
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here means the certification flag and course list are reloaded each time the
        // page returns to the foreground, for example after real-name verification elsewhere.
        refresh();

    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if (CMD_GET_PERSONAL_CENTER.equals(responseInfo.getCmd())) {
                // The loading indicator is left showing on purpose, because the course-list
                // request chained right after this is part of the same refresh.
                certified = responseInfo.getData().getCertified();
                TJProtocol.getInstance(this).
                        getCourseList(Prefs.getInstance(this).getUserId(), CMD_GET_COURSE_LIST);
            } else if (CMD_GET_COURSE_LIST.equals(responseInfo.getCmd())) {
                loading.dismiss();
                refresh(responseInfo.getData().getModules());
            } else if (CMD_GET_QUESTIONS.equals(responseInfo.getCmd())) {
                loading.dismiss();
                // All four checks must pass, since the dialog reads the course module and the exam
                // needs a non-empty question list.
                if (responseInfo.getData() == null ||
                        responseInfo.getData().getCourseModule() == null ||
                        responseInfo.getDatas() == null ||
                        responseInfo.getDatas().size() == 0) {
                    Toast(getString(R.string.course_is_empty));
                    return;
                }
                showDialog(responseInfo.getData().getCourseModule(), responseInfo.getDatas());
            }
        } else {
            // Any non-OK reply, whichever command it answers, ends the loading state and shows the
            // server's error text.
            loading.dismiss();
            Toast(responseInfo.getError());
        }
    }

    private void refresh(List<IhzCourseModule> modules) {
        List<IhzCourseModule> publishedModules = getModuleList(modules);
        // The layout manager, adapter and click listener are set up on the first load only. Later
        // loads just hand the new filtered list to the existing adapter.
        if (adapter == null) {
            recyclerView.setLayoutManager(new
                    LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            adapter = new CourseAdapter(this, publishedModules);
            adapter.setOnClickListener(new BaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, RecyclerView.ViewHolder holder, Object o) {
                    IhzCourseModule module = (IhzCourseModule) o;
                    Answers savedAnswers = (Answers) Prefs.getInstance(CourseListActivity.this).getObject(Prefs.KEY_SAVED_ANSWERS);

                    //mAnswers不为空且ID相同,则当前的情况是上次考试未完成,去考试时需要使用上次的试题
                    if (savedAnswers != null && savedAnswers.getQuestionsList() != null && savedAnswers.getQuestionsList().size() > 0) {
                        // Same course id means the last exam on this course was not finished. Its
                        // saved Answers object is sent to ExaminationActivity in place of new
                        // questions.
                        if (savedAnswers.getId() == module.getId()) {
                            if (certified == 1) {
                                Intent intent = new Intent(App.getCtx(), ExaminationActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable(Prefs.KEY_COURSE_QUESTIONS, savedAnswers);
                                intent.putExtra(Prefs.KEY_COURSE_QUESTIONS, b);
                                startActivity(intent);
                            } else {
                                // An uncertified user gets the prompt and the method still
                                // returns, so no fresh questions are requested for the course with
                                // the saved paper.
                                Toast(R.string.please_real_name);
                            }
                            Log.e(TAG, "上次答题未完成,复用上次的试题");
                            return;
                        }
                        Log.e(TAG, "选择的跟上次试题的ID不一样,则清空本地的数据");
                        // A different course was chosen. The stale saved paper is cleared so it
                        // cannot be resumed by mistake later.
                        Prefs.getInstance(CourseListActivity.this).putObject(Prefs.KEY_SAVED_ANSWERS, null);
                    }

                    loading.show();
                    TJProtocol.getInstance(App.getCtx()).getQuestions(Prefs.getInstance(App.getCtx()).getUserId(),
                            module.getId(), CMD_GET_QUESTIONS);
                    Log.e(TAG, "刷新试题");
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(publishedModules);
        }
        // The layout animation is set after every list load, not only when the adapter is first
        // created.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_vertical2);
        recyclerView.setLayoutAnimation(controller);

    }

    /**
     * 从所有列表中筛选出已发布的课程
     */
    private List<IhzCourseModule> getModuleList(List<IhzCourseModule> modules) {
        // The result list is created lazily, so a null input gives null. A non-null but empty
        // input also gives null, because the loop body never runs. A non-empty input with no
        // module whose getInvalidFlag() is 1 gives an empty list.
        List<IhzCourseModule> publishedModules = null;
        if (modules != null) {
            for (int i = 0; i < modules.size(); i++) {
                if (publishedModules == null) {
                    publishedModules = new ArrayList<IhzCourseModule>();
                }
                if (modules.get(i).getInvalidFlag() == 1) {
                    publishedModules.add(modules.get(i));
                }
            }
        }
        return publishedModules;
    }

    private void refresh() {
        // This starts the refresh chain: personal center first, then course list, so certified is
        // set before any course can be tapped.
        loading.show();
        TJProtocol.getInstance(this).getPersonCenter(Prefs.getInstance(this).getUserId(), CMD_GET_PERSONAL_CENTER);
    }

    /**
     * begin_test_prompt_dialog
     */
    private void showDialog(final IhzCourseModule courseModule, final List<IhzQuestionType> datas) {
        // Both the builder and the view are checked, so the views are rebuilt together if either
        // one is missing.
        if (dialogBuilder == null || itemView == null) {
            dialogBuilder = new DialogBuilder(this);
            itemView = LayoutInflater.from(this).inflate(R.layout.item_dialog_course_start, null, false);
            img = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
            name = itemView.findViewById(R.id.student_name);
            time = itemView.findViewById(R.id.time);
            num = itemView.findViewById(R.id.question_num);
            passStanderd = itemView.findViewById(R.id.pass_standerd);
        }
        // The listener is replaced on every call so it captures this call's courseModule and datas
        // rather than those of an earlier dialog.
        itemView.findViewById(R.id.start_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (certified == 1) {
                    Intent intent = new Intent(App.getCtx(), ExaminationActivity.class);
                    Bundle b = new Bundle();
                    // The cast to long happens before the multiplication, so the product is
                    // computed in long. A 45-minute exam gives 45 × 60 × 1000 = 2,700,000 ms.
                    b.putLong(Prefs.KEY_COURSE_DURATION, (long) courseModule.getExamLong() * 60 * 1000);
                    b.putInt(Prefs.KEY_COURSE_ID, courseModule.getId());
                    b.putSerializable(Prefs.KEY_COURSE_QUESTIONS, (Serializable) datas);
                    intent.putExtra(Prefs.KEY_COURSE_QUESTIONS, b);
                    startActivity(intent);
                } else {
                    Toast("请先去实名认证");
                }
                dialogBuilder.dismiss();
            }
        });
        loadImg(img);
        title.setText(courseModule.getCourseModuleName());
        name.setText(Prefs.getInstance(this).getNikName());
        time.setText(courseModule.getExamLong() + "分钟");
        // Five question categories are counted. For example, 10 judge, 20 single, 5 multiple, 0
        // short-answer and 0 exercise questions gives 35.
        int questionNum = courseModule.getJudgeNum() + courseModule.getSingleNum() + courseModule.getMultipleNum()
                + courseModule.getShortAnswerNum() + courseModule.getExerciseNum();
        // The same five categories are weighted by their per-question score. For example, 10×2 +
        // 20×3 + 5×4 = 100, which is then passed through ArithTool.div with 1 and 1 for display.
        double perfectScore = courseModule.getJudgeNum() * courseModule.getJudgeScore() +
                courseModule.getSingleNum() * courseModule.getSingleScore() +
                courseModule.getMultipleNum() * courseModule.getMultipleScore() +
                courseModule.getShortAnswerNum() * courseModule.getShortAnswerScore() +
                courseModule.getExerciseNum() * courseModule.getExerciseScore();
        num.setText(questionNum + "题");
        passStanderd.setText(courseModule.getPassedScore() + "分(满分" + ArithTool.div(perfectScore, 1, 1) + "分)");

        dialogBuilder.setContentView(itemView).show(1, Gravity.CENTER);
    }


    private void loadImg(ImageView img) {
        // If no gender is stored, the default "M" is used, so the fallback image is R.mipmap.men.
        String gender = Prefs.getInstance(this).getString(Prefs.KEY_USER_GENDER, "M");
        int userId = Prefs.getInstance(this).getUserId();
        int iconType = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_TYPE, 0);
        int iconPictureId = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, 0);
        // Icon type 0 builds the portrait URL from the user id. Any other type uses the stored
        // picture id instead.
        String url = ImageUtils.getPortraitUrl(true, iconType, iconType == 0 ? userId
                : iconPictureId);
        // The image request carries the stored Authorization and ticket values as HTTP headers.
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
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so it does not stay attached to a window that is being
        // destroyed.
        if (dialogBuilder != null && dialogBuilder.isShowing()) {
            dialogBuilder.dismiss();
        }
    }
}
