/*
 * Lets the user step through the questions of a finished exam one at a time, using the same
 * ResponseInfo the result screen passes in. index is the one cursor into questionAnswers: next,
 * pre and a tap in the bottom-sheet grid each change it and then call refresh, which redraws the
 * title through setQuestionTitle and the options through QuestionReviewAdapter. The list adapter
 * and the dialog are built on first use and updated in place afterward. If the course module or
 * the answer list is missing or empty, onCreate returns before any view is bound or listener set.
 */
package com.selvezo.ipassport.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.CourseProgressReviewAdapter;
import com.selvezo.ipassport.adapter.QuestionReviewAdapter;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.dialog.DialogBuilder;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.json.IhzQuestionAnswer;
import com.selvezo.ipassport.json.IhzQuestionType;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Prefs;

import java.util.List;

public class ExaminationReviewActivity extends HeaderActivity implements View.OnClickListener {
    private RecyclerView recyclerView;

    private IhzCourseModule courseModule;
    private ResponseInfo responseInfo;
    private QuestionReviewAdapter adapter;
    private List<IhzQuestionAnswer> questionAnswers;
    /**
     * Starts at 0; next and pre keep it within 0 to size - 1, and the grid sets it straight to the
     * tapped position.
     */
    private int index;
    private TextView questionTitle;
    private TextView questionType;
    private TextView questionProgress, questionPre, questionNext;
    private DialogBuilder dialogBuilder;
    private CourseProgressReviewAdapter progressAdapter;
    private RecyclerView progressRecyclerView;
    private View itemView;
    private TextView questionNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setNavigationBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }
        setContentView(R.layout.activity_examination);
        setTitle(getString(R.string.examination_wrong));
        final Bundle answersBundle = getIntent().getBundleExtra(Prefs.KEY_COURSE_QUESTIONS_ANSWERS);
        if (answersBundle != null) {
            responseInfo = (ResponseInfo) answersBundle.getSerializable(Prefs.KEY_COURSE_QUESTIONS_ANSWERS);
            if (responseInfo != null && responseInfo.getData() != null) {
                courseModule = responseInfo.getData().getCourseModule();
                questionAnswers = responseInfo.getData().getIhzQuestionAnswers();
                // Returning here leaves every view unbound and every listener unset, so none of
                // the navigation methods can run on empty data.
                if (courseModule == null ||
                        responseInfo.getData().getIhzQuestionAnswers() == null ||
                        questionAnswers.size() <= 0) {
                    return;
                }
                recyclerView = findViewById(R.id.recyclerView);
                questionType = findViewById(R.id.question_type);
                questionTitle = findViewById(R.id.question_title);
                questionProgress = findViewById(R.id.question_progress);
                questionPre = findViewById(R.id.questionPre);
                questionNext = findViewById(R.id.questionNext);
                questionProgress.setOnClickListener(this);
                questionPre.setOnClickListener(this);
                questionNext.setOnClickListener(this);
                // The first question, at index 0, is shown right away.
                refresh(questionAnswers.get(index).getQuestionType());
            }
        }
    }

    /**
     * Fills the progress counter with a one-based position over the total (index 2 of 10 shows
     * "3/10"), the type label of the answer at index, and the numbered title with its score
     * suffix.
     */
    private void setQuestionTitle(IhzQuestionType currentType) {
        //记录进度
        questionProgress.setText((index + 1) + "/" + questionAnswers.size());
        //记录考试类型
        questionType.setText(questionAnswers.get(index).getQuestionType().getExamType());

        String text = (index + 1) + ".  " + currentType.getExamTitle();
        // stemLength marks where the numbered stem ends, e.g. "3.  abc" gives 7. The score suffix
        // after it is red. An exam type that matches none of the three string resources gets no
        // suffix.
        int stemLength = text.length();
        // The exam type is matched against string resources, so the single, multiple or judge
        // score is chosen by the localized text and not by a code.
        if (getString(R.string.radio).equals(currentType.getExamType())) {
            text += " (分值" + courseModule.getSingleScore() + "分)";
        } else if (getString(R.string.checkbox).equals(currentType.getExamType())) {
            text += " (分值" + courseModule.getMultipleScore() + "分)";
        } else if (getString(R.string.panduan).equals(currentType.getExamType())) {
            text += " (分值" + courseModule.getJudgeScore() + "分)";
        }
        //显示题干
        if (text.length() > 8) {
            // Any title with a score suffix is longer than 8 characters, since the suffix alone
            // adds at least 6 to a stem of at least 4, so it always gets the two spans; a short
            // title without a suffix is set as plain text.
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new TextAppearanceSpan(this, R.style.text_17_color_1_span_style), 0, stemLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new TextAppearanceSpan(this, R.style.text_14_main_red_span_style), stemLength, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            questionTitle.setText(ss);
        } else
            questionTitle.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in onCreate reach this method, and each id maps to one
        // action.
        switch (v.getId()) {
            case R.id.question_progress:
                showDialog();
                break;
            case R.id.questionPre:
                pre();
                break;
            case R.id.questionNext:
                next();
                break;
        }
    }

    /**
     * The buttons are restyled on every tap, so Next looks filled and Previous outlined even when
     * no move happens; at the last question index is left as is and a toast is shown.
     */
    private void next() {
        questionPre.setTextColor(ContextCompat.getColor(this, R.color.main_red));
        questionPre.setBackgroundResource(R.drawable.main_red_stroke_round_25);
        questionNext.setTextColor(ContextCompat.getColor(this, R.color.white));
        questionNext.setBackgroundResource(R.drawable.main_red_solid_round_25);
        if (index < questionAnswers.size() - 1) {
            index = index + 1;
            refresh(questionAnswers.get(index).getQuestionType());
        } else {
            Toast("已经是最后一题了哟");
        }
    }

    /**
     * Mirrors next: Previous becomes filled and Next outlined, and at the first question index
     * stays at 0 with a toast.
     */
    private void pre() {
        questionNext.setTextColor(ContextCompat.getColor(this, R.color.main_red));
        questionNext.setBackgroundResource(R.drawable.main_red_stroke_round_25);
        questionPre.setTextColor(ContextCompat.getColor(this, R.color.white));
        questionPre.setBackgroundResource(R.drawable.main_red_solid_round_25);
        if (index > 0) {
            index = index - 1;
            refresh(questionAnswers.get(index).getQuestionType());
        } else {
            Toast("已经是第一题了哟");
        }
    }

    /**
     * The first call sets a vertical LinearLayoutManager and builds the adapter with the question
     * bank, the answer at index and the type; later calls pass the new answer and type to the
     * adapter's own notifyDataSetChanged overload instead of replacing the adapter.
     */
    private void refresh(IhzQuestionType currentType) {
        setQuestionTitle(currentType);
        if (adapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            adapter = new QuestionReviewAdapter(this, currentType.getQuestionBank())
                    .setAnswerInfo(questionAnswers.get(index))
                    .setItemType(currentType);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(questionAnswers.get(index), currentType);
        }
    }

    private void showDialog() {
        // The dialog, its inflated view and the grid adapter are rebuilt together if any of the
        // three is null, so they always belong to the same instance.
        if (dialogBuilder == null || itemView == null || progressAdapter == null) {
            dialogBuilder = new DialogBuilder(this, R.style.Bottom_Sheet_Dialog);
            itemView = LayoutInflater.from(this).inflate(R.layout.item_dialog_course_wrong, null, false);
            questionNo = itemView.findViewById(R.id.question_no);
            progressRecyclerView = itemView.findViewById(R.id.recyclerView);
            // The answer grid shows six question cells per row.
            progressRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));
            progressAdapter = new CourseProgressReviewAdapter(this, questionAnswers);
            progressRecyclerView.setAdapter(progressAdapter);
            progressAdapter.setOnClickListener(new BaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, RecyclerView.ViewHolder holder, Object item) {
                    //刷新界面
                    index = position;
                    // Tapping a cell jumps straight to that question and closes the sheet, going
                    // through the same refresh path as next and pre.
                    refresh(questionAnswers.get(index).getQuestionType());
                    dialogBuilder.dismiss();
                }
            });
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.main_red_5_solid_circle_14);
            if (drawable != null) {
                // setCompoundDrawables draws a drawable with the bounds it already has, so without
                // setBounds the icon would have empty bounds and not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            questionNo.setCompoundDrawables(drawable, null, null, null);
        } else {
            // On later opens the existing grid is refreshed with the answer list instead of being
            // built again.
            progressAdapter.notifyDataSetChanged(questionAnswers);
        }
        String no = "错误" + responseInfo.getCount() + "道";
        // The red span must cover exactly the digits of the count: a count of 12 gives "错误12道",
        // len 2, so spans cover 0-2, 2-4 and 4-5.
        int len = String.valueOf(responseInfo.getCount()).length();
        SpannableString ss = new SpannableString(no);
        ss.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.text_15_main_red_span_style), 2, 2 + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style), 2 + len, no.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionNo.setText(ss);
        // The content view is set again before every show, including on reuse of the existing
        // dialog.
        dialogBuilder.setContentView(itemView).show(1.0, 0.5, Gravity.BOTTOM);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so its window is not left attached to the destroyed
        // activity.
        if (dialogBuilder != null && dialogBuilder.isShowing()) {
            dialogBuilder.dismiss();
        }
    }
}
