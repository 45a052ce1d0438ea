/*
 * Runs a timed exam screen whose questions arrive as an intent extra, either as a fresh list or as
 * saved Answers, or come back from saved instance state. One question is shown at a time, and
 * answers are kept in answerMaps keyed by question id, while practical-question photos are kept as
 * local paths in imgUrlMap under the same ids. A java.util.Timer counts the remaining milliseconds
 * in startTime down, warns once at five minutes and submits by itself at zero; the continue, leave
 * and submit dialogs pause it. Submitting first uploads each collected local photo to OSS one
 * after another, driven by handler messages that record each path's remote URL, then sends all
 * answers as JSON through TJProtocol. onMessage routes the reply to a pass or no-pass screen, and
 * finish() clears the progress copy kept in Prefs.
 */
package com.selvezo.ipassport.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.CourseProgressAdapter;
import com.selvezo.ipassport.adapter.ImageAdapter;
import com.selvezo.ipassport.adapter.QuestionAdapter;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.dialog.AlertDialogBuilder;
import com.selvezo.ipassport.dialog.DialogBuilder;
import com.selvezo.ipassport.json.Answers;
import com.selvezo.ipassport.json.IhzQuestionAnswer;
import com.selvezo.ipassport.json.IhzQuestionBank;
import com.selvezo.ipassport.json.IhzQuestionType;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.oss.ProgressCallback;
import com.selvezo.ipassport.oss.PutObject;
import com.selvezo.ipassport.utils.DateFormatUtil;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.UriUtil;
import com.selvezo.ipassport.ws.TJProtocol;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Exam screen; the question list, index and the two answer maps are the shared state that every
 * refresh, dialog and submit path reads.
 */
public class ExaminationActivity extends HeaderActivity implements View.OnClickListener {
    private DialogBuilder dialogBuilder;
    private Timer timer;
    private TimerTask task;
    private View itemView;
    private TextView time;
    private TextView questionProgress;
    private TextView questionType;
    private ViewSwitcher viewSwitcher;
    private ViewSwitcher viewSwitcherChild;
    private EditText questionInput;
    private TextView questionLength;
    private TextView questionTitle;
    private TextView questionHave;
    private TextView questionNo;
    private RecyclerView progressRecyclerView;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewImg;
    /**
     * Questions in display order; null until onCreate or onRestoreInstanceState fills it, and most
     * methods assume it is non-empty afterwards.
     */
    private List<IhzQuestionType> questionsList;
    /**
     * Position of the question on screen within questionsList; next, pre and the progress sheet
     * move it, and refresh always renders questionsList.get(index).
     */
    private int index;
    /**
     * Course id carried in from the intent and written back into saved state and the Prefs copy;
     * submission itself uses the first question's module id instead.
     */
    private int courseId;
    /**
     * Remaining exam time in milliseconds: each timer tick takes 1000 off it, it is compared
     * against warnningTime (five minutes in milliseconds), and it is shown in the clock and
     * continue dialog.
     */
    private long startTime;
    private CourseProgressAdapter progressAdapter;
    private QuestionAdapter adapter;
    private ImageAdapter imgAdapter;
    /**
     * Each dialog is built on first use and reused afterwards; dismiss() treats the non-null ones
     * as flags for closing the others.
     */
    private AlertDialogBuilder continueDialog, commitDialog, backDialog, waraningDialog;
    private TextWatcher textWatcher;
    /**
     * Set once the five-minute warning has fired so later ticks below the threshold do not show it
     * again or recolour the clock again.
     */
    private boolean isWarnning;
    /**
     * True until the first onResume, which starts the clock without showing the continue dialog.
     */
    private boolean isFirst = true;
    /**
     * Set when the user leaves for the camera or gallery, so the following onResume restarts the
     * clock silently instead of showing the continue dialog.
     */
    private boolean isSelectImage = false;
    private DialogBuilder imgDialog;

    /**
     * Local image paths per practical question id; practical answers are only marked here until
     * submit uploads the paths and maps them to remote URLs.
     */
    private HashMap<Integer, List<String>> imgUrlMap = new HashMap<>();
    /**
     * One answer per question id; its size is used as the answered count in every dialog, so a
     * question must be removed here as soon as it has no answer left.
     */
    private HashMap<Integer, IhzQuestionAnswer> answerMaps = new HashMap<>();


    /**
     * Command tag passed to saveAnswer and matched in onMessage to tell the submit reply apart
     * from other replies reaching this screen.
     */
    private String CMD_SAVE_ANSWER = getClass().getName() + "CMD_SAVE_ANSWER";

    /**
     * The timer task first runs after delay milliseconds and then every period milliseconds, so
     * the clock moves once per second.
     */
    private long delay = 1000;
    private long period = 1000;
    private long warnningTime = 1000 * 60 * 5L;//倒数5min时提醒
    /**
     * Output file for the current system camera capture; its path is also pushed onto the
     * question's image list before the camera opens.
     */
    private File file;
    /**
     * These codes serve both as permission request codes and as activity request codes, so the
     * permission callbacks and onActivityResult tell the sources apart with them.
     */
    private final int REQUEST_CODE_GALLERY = 100;
    private final int REQUEST_CODE_CAMARER = 101;
    private final int REQUEST_CODE_TAKE_PHOTO = 103;
    /**
     * Flat list of every local image path across all questions, rebuilt by saveAllAnswer and
     * walked in order by the upload chain.
     */
    private List<String> files = new ArrayList<>();
    private OSS oss;
    /**
     * Remote URL and local path of the file being uploaded; the success message records them as a
     * pair in oldToNewMap.
     */
    private String newPath;
    private String oldPath;
    /**
     * Index into files of the upload in progress; reset to 0 when the chain ends or fails.
     */
    private int postion = 0;
    /**
     * Local path to uploaded URL, filled during the upload chain and read by save() to build each
     * practical answer's content.
     */
    private Map<String, String> oldToNewMap = new HashMap<>();

    /**
     * Built in a field initializer, so the handler is bound to the looper of the thread that
     * creates the activity, the main thread; upload callbacks post here so that all chain steps
     * and UI work run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // One upload finished: record its URL, then either start the next file or, after
                // the last one, submit. Example: three files give uploads at postion 0, 1 and 2;
                // the third success makes postion 3, which is not below 3, so save(false) runs
                // with loading still showing.
                case UPLOAD_SUC:
                    int size = files.size();
                    oldToNewMap.put(oldPath, newPath);
                    postion++;
                    // init(postion) prepares the PutObject for the next file and upload() sends
                    // it, so files go up strictly one at a time.
                    if (postion < size) {
                        init(postion);
                        upload();
                        return true;
                    } else {
                        // Reset before save so a later submit starts the chain from the first file
                        // again.
                        postion = 0;

                        save(false);
                    }
                    break;
                // Any failed upload stops the whole chain; answers are not sent, and URLs already
                // recorded stay in oldToNewMap until the next saveAllAnswer clears them.
                case UPLOAD_Fail:
                    loading.dismiss();
                    postion = 0;
                    // The commit dialog stopped the clock; the exam goes on while time is left.
                    if (startTime > 0) continueExamination();
                    //上传文件失败
                    Toast("上传失败");
                    return true;
                // Progress is only logged; returning true marks the message handled.
                case UPLOAD_PROGRESS:
                    //OSS 上传文件回调进度
                    Bundle data = msg.getData();
                    long currentSize = data.getLong("currentSize");
                    long totalSize = data.getLong("totalSize");
                    OSSLog.logDebug("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    return true;
                // Unknown message codes also reset the chain position and return false so they
                // count as not handled.
                default:
                    postion = 0;
                    break;
            }
            return false;
        }
    });

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; the course id instead uses
     * the shared Prefs key.
     */
    private final String KEY_START_TIME = "KEY_START_TIME";
    private final String KEY_QUESTION_LIST = "KEY_QUESTION_LIST";
    private final String KEY_SAVED_ANSWER = "KEY_SAVED_ANSWER";
    private final String KEY_SAVED_IMAGE_URL_MAP = "KEY_SAVED_IMAGE_URL_MAP";
    private final String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";

    /**
     * Message codes that upload() posts to the handler from the OSS callbacks.
     */
    public static final int UPLOAD_SUC = 3;
    public static final int UPLOAD_Fail = 4;
    public static final int UPLOAD_PROGRESS = 5;
    private PutObject putObject;
    private OSSCredentialProvider mCredentialProvider;

    /**
     * The screen is only built here on a fresh start; after recreation onRestoreInstanceState
     * builds it from the saved bundle instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }
        setContentView(R.layout.activity_examination);
        // With no intent bundle, or a null extra, questionsList stays null, nothing is built and
        // the screen stays blank.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getBundleExtra(Prefs.KEY_COURSE_QUESTIONS);
            if (bundle != null) {
                Object object = bundle.getSerializable(Prefs.KEY_COURSE_QUESTIONS);
                if (object != null) {
                    // The same extra key carries either a saved Answers object, used to resume
                    // unfinished progress, or a bare question list for a fresh attempt.
                    if (object instanceof Answers) {
                        Answers answers = (Answers) object;
                        // An Answers value with no questions is ignored, leaving the screen
                        // unbuilt as in the null case.
                        if (answers.getQuestionsList() != null && answers.getQuestionsList().size() > 0) {
                            courseId = answers.getId();
                            startTime = answers.getStartTime();
                            questionsList = answers.getQuestionsList();
                            answerMaps = answers.getAnswerMaps();
                            imgUrlMap = answers.getImgUrlMap();
                            // Saved maps may be absent; empty maps stand in so later containsKey
                            // and get calls on them work.
                            if (answerMaps == null) answerMaps = new HashMap<>();
                            if (imgUrlMap == null) imgUrlMap = new HashMap<>();
                            initView();
                            Log.e(TAG, "上次答题未完成,恢复答题进度");
                        }
                    } else {
                        // For a fresh attempt the exam duration comes from the bundle and becomes
                        // the starting value of the countdown in milliseconds.
                        courseId = bundle.getInt(Prefs.KEY_COURSE_ID);
                        startTime = bundle.getLong(Prefs.KEY_COURSE_DURATION);
                        // Any other Serializable under this key is taken as the question list; a
                        // value of another type would only fail later, when an element is used.
                        questionsList = (List<IhzQuestionType>) object;
                        initView();
                        Log.e(TAG, "重新考试");
                    }
                }
            }
        }
    }


    /**
     * Binds the views, installs the header clock and submit button, renders the question at index
     * and prepares the OSS client. Does nothing when questionsList is null or empty, so every
     * later method may assume the views and list exist.
     */
    private void initView() {
        if (questionsList != null && questionsList.size() > 0) {
            // Each lookup runs only once, so a repeated call reuses the views already found.
            if (recyclerView == null) {
                recyclerView = findViewById(R.id.recyclerView);
            }
            if (recyclerViewImg == null) {
                recyclerViewImg = findViewById(R.id.recyclerViewImg);
            }
            if (questionType == null) {
                questionType = findViewById(R.id.question_type);
            }
            if (viewSwitcher == null) {
                viewSwitcher = findViewById(R.id.viewSwitcher);
            }
            if (viewSwitcherChild == null) {
                viewSwitcherChild = findViewById(R.id.viewSwitcherChild);
            }
            if (questionInput == null) {
                questionInput = findViewById(R.id.input_content);
            }
            if (questionLength == null) {
                questionLength = findViewById(R.id.input_length);
            }
            if (questionTitle == null) {
                questionTitle = findViewById(R.id.question_title);
            }
            if (questionProgress == null) {
                questionProgress = findViewById(R.id.question_progress);
                questionProgress.setOnClickListener(this);
            }

            findViewById(R.id.questionPre).setOnClickListener(this);
            findViewById(R.id.questionNext).setOnClickListener(this);
            // Both overrides ignore their argument and build their own views: the clock in the
            // centre and the submit text on the right.
            addViewToCenterContainer(null);
            addViewToRightContainer(null);
            // index is 0 on a fresh start and is not read from Answers here, so a resumed attempt
            // opens at the first question; onRestoreInstanceState sets it before this call.
            this.refresh(questionsList.get(index));

            // Built here so the client is ready before any submit; it is needed only when a
            // practical answer has images.
            setOssClient();
        }
    }


    /**
     * The system calls this after onCreate when the activity is recreated. onCreate skipped
     * building the screen in that case, so initView runs here. The keys exist only if
     * onSaveInstanceState had questions to store. Otherwise questionsList stays null and initView
     * does nothing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Log.e(TAG, "内存不足被回收后,界面重新创建,恢复数据 ");
            courseId = savedInstanceState.getInt(Prefs.KEY_COURSE_ID);
            startTime = savedInstanceState.getLong(KEY_START_TIME);
            questionsList = (List<IhzQuestionType>) savedInstanceState.getSerializable(KEY_QUESTION_LIST);
            answerMaps = (HashMap<Integer, IhzQuestionAnswer>) savedInstanceState.getSerializable(KEY_SAVED_ANSWER);
            imgUrlMap = (HashMap<Integer, List<String>>) savedInstanceState.getSerializable(KEY_SAVED_IMAGE_URL_MAP);
            // Restoring index makes the recreated screen reopen on the question that was shown.
            index = savedInstanceState.getInt(KEY_CURRENT_INDEX);
            if (imgUrlMap == null) imgUrlMap = new HashMap<>();
            initView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The screen's state is kept whenever there are questions, so a recreated screen shows
        // them. The copy stored in Prefs under "KEY_SAVED_ANSWERS" is kept only once something
        // has been answered; it outlives the process and can be read back as the Answers extra.
        // finish() clears it, so it remains only when the activity ends without finish().
        if (questionsList != null && questionsList.size() > 0) {
            outState.putInt(Prefs.KEY_COURSE_ID, courseId);
            outState.putLong(KEY_START_TIME, startTime);
            outState.putInt(KEY_CURRENT_INDEX, index);
            // The Bundle stores the list through Serializable, so the list object handed in must
            // implement it at runtime; the cast only satisfies the compiler.
            outState.putSerializable(KEY_QUESTION_LIST, (Serializable) questionsList);
            outState.putSerializable(KEY_SAVED_ANSWER, answerMaps);
            outState.putSerializable(KEY_SAVED_IMAGE_URL_MAP, imgUrlMap);
            if (answerMaps != null && answerMaps.size() > 0) {
                Log.e(TAG, "界面不可视,即时保存数据");
                Answers answers = new Answers();
                answers.setIndex(index);
                answers.setStartTime(startTime);
                answers.setId(courseId);
                answers.setQuestionsList(questionsList);
                answers.setAnswerMaps(answerMaps);
                answers.setImgUrlMap(imgUrlMap);
                Prefs.getInstance(ExaminationActivity.this).putObject(Prefs.KEY_SAVED_ANSWERS, answers);
            }
        }
    }

    /**
     * Replaces whatever the base header would show in the centre with a clock view; time keeps a
     * reference so timer ticks can update it.
     */
    @Override
    public void addViewToCenterContainer(View customView) {
        View titleView = LayoutInflater.from(this).inflate(R.layout.item_colock_title, null, false);
        time = titleView.findViewById(R.id.title);

        // Layout params exist only after super has added the view, so the gravity is set
        // afterwards; the cast requires that container to be a FrameLayout.
        super.addViewToCenterContainer(titleView);
        ((FrameLayout.LayoutParams) titleView.getLayoutParams()).gravity = Gravity.CENTER;
        // Shows the starting remaining time at once, before the first timer tick one second later.
        time.setText(DateFormatUtil.getMMSSFromSeconds(startTime));
    }

    /**
     * Puts a red submit label on the right of the header; tapping it opens the submit dialog,
     * which pauses the clock.
     */
    @Override
    public void addViewToRightContainer(View customView) {
        TextView textView = new TextView(this);
        textView.setText(R.string.commit_answer);
        textView.setTextColor(ContextCompat.getColor(this, R.color.main_red));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommitDialog();

            }
        });
        super.addViewToRightContainer(textView);
        ((FrameLayout.LayoutParams) textView.getLayoutParams()).gravity = Gravity.CENTER;
    }

    /**
     * Handles server replies; only the reply tagged CMD_SAVE_ANSWER leaves this screen, the rest
     * only report errors.
     */
    @Override
    public void onMessage(ResponseInfo info) {
        super.onMessage(info);

        if (info.getCode() == ResponseInfo.OK) {
            if (CMD_SAVE_ANSWER.equals(info.getCmd())) {
                loading.dismiss();

                // The submit dialog may still be open when the submit came from the dialog's
                // button or the timer, so it is closed before navigating.
                if (commitDialog != null && commitDialog.isShowing()) {
                    commitDialog.dismiss();
                }
                // If the reply lacks data or module info, the loading view is gone but the screen
                // stays, and the user can submit again.
                if (info.getData() != null && info.getData().getCourseModule() != null) {
                    // When the flag is 1 the score decides: a score equal to the passed score
                    // counts as a pass, e.g. 60 against 60 opens the pass screen, 59 the no-pass
                    // screen. Any other flag always opens the no-pass screen.
                    int giveScoreFlag = info.getData().getCourseModule().getGiveScoreFlag();
                    if (giveScoreFlag == 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if (info.getScore() >= info.getData().getCourseModule().getPassedScore()) {
                            intent.setClass(this, ExaminationPassActivity.class);
                        } else {
                            //不及格
                            intent.setClass(this, ExaminationNoPassActivity.class);
                        }
                        // The whole reply is handed on under KEY_COURSE_QUESTIONS_ANSWERS;
                        // finish() then clears the saved progress because the attempt is over.
                        bundle.putSerializable(Prefs.KEY_COURSE_QUESTIONS_ANSWERS, info);
                        intent.putExtra(Prefs.KEY_COURSE_QUESTIONS_ANSWERS, bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(this, ExaminationNoPassActivity.class);
                        bundle.putSerializable(Prefs.KEY_COURSE_QUESTIONS_ANSWERS, info);
                        intent.putExtra(Prefs.KEY_COURSE_QUESTIONS_ANSWERS, bundle);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } else {
            // Every failed reply clears the loading view, whichever command it answers, so a
            // failed submit leaves the user free to retry.
            loading.dismiss();
            if (CMD_SAVE_ANSWER.equals(info.getCmd())) {
                // This error code gets a modal dialog that must be acknowledged, while other
                // submit errors only show a toast.
                if (info.getCode() == 500014) {//题库已关闭
                    new AlertDialogBuilder(this).setCancelable(false)
                            .setTitle("温馨提示")
                            .setMessage("题库已关闭")
                            .setRightButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    Toast(info.getError());
                }
            } else {
                Toast(info.getError());
            }
        }
    }

    /**
     * Routes the question navigation buttons, the progress counter and the two buttons of the
     * image source sheet; the last two are wired in showImgDialog to this same listener.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.questionPre:
                this.pre();
                break;
            case R.id.questionNext:
                this.next();
                break;
            case R.id.question_progress:
                showDialog();
                break;
            // The flag is set before the camera or gallery opens so that returning from it does
            // not count as a resume after leaving the exam.
            case R.id.take_photo:
                isSelectImage = true;
                imgDialog.dismiss();
                startCamera(view);
                break;
            case R.id.gallary:
                isSelectImage = true;
                imgDialog.dismiss();
                startGalleryApp(view);
                break;

        }
    }

    /**
     * Moves forward one question, or shows a toast at the last one without changing index.
     */
    private void next() {
        if (index < questionsList.size() - 1) {
            index++;
            this.refresh(questionsList.get(index));
        } else {
            Toast("已经是最后一题了哟");
        }
    }

    /**
     * Moves back one question, or shows a toast at the first one without changing index.
     */
    private void pre() {
        if (index > 0) {
            index--;
            this.refresh(questionsList.get(index));
        } else {
            Toast("已经是第一题了哟");
        }
    }

    /**
     * Chooses the panel by comparing the exam type text with string resources. The three choice
     * types share the option list in child 0 of viewSwitcher; short answer uses the text panel and
     * practical uses the image grid, both under child 1.
     */
    private void refresh(IhzQuestionType questionType) {
        refreshQuestionTitle(questionType);
        // If the type matches none of the five strings, only the title is updated and the
        // previously shown panel stays visible.
        if (getString(R.string.radio).equals(questionType.getExamType())) {
            viewSwitcher.setDisplayedChild(0);
            questionInput.setVisibility(View.GONE);
            refreshNormalList(questionType);
            recyclerView.smoothScrollToPosition(0);
        } else if (getString(R.string.checkbox).equals(questionType.getExamType())) {
            viewSwitcher.setDisplayedChild(0);
            questionInput.setVisibility(View.GONE);
            refreshNormalList(questionType);
            recyclerView.smoothScrollToPosition(0);
        } else if (getString(R.string.panduan).equals(questionType.getExamType())) {
            viewSwitcher.setDisplayedChild(0);
            questionInput.setVisibility(View.GONE);
            refreshNormalList(questionType);
            recyclerView.smoothScrollToPosition(0);
        } else if (getString(R.string.jianda).equals(questionType.getExamType())) {
            // Short answer: viewSwitcherChild shows child 1, and refreshEditext makes the input
            // visible and binds it to this question.
            viewSwitcher.setDisplayedChild(1);
            viewSwitcherChild.setDisplayedChild(1);
            refreshEditext(questionType);
        } else if (getString(R.string.shicao).equals(questionType.getExamType())) {
            // Practical: the input is hidden because only the image grid in viewSwitcherChild
            // child 0 takes answers.
            viewSwitcher.setDisplayedChild(1);
            viewSwitcherChild.setDisplayedChild(0);
            questionInput.setVisibility(View.GONE);
            refreshImg(questionType);
        }
    }

    /**
     * Shows the current question's images. The adapter is created once with a 3-column grid, but
     * its content observer is replaced on every call so it refers to the current question.
     */
    private void refreshImg(IhzQuestionType ihzQuestionType) {

        // Delete and add clicks only work through the current index, so the listeners set once
        // stay valid for later questions.
        if (imgAdapter == null) {
            recyclerViewImg.setLayoutManager(new GridLayoutManager(this, 3));
            imgAdapter = new ImageAdapter(this, null);
            recyclerViewImg.setAdapter(imgAdapter);
            imgAdapter.setOnDeleteClickListener(new ImageAdapter.OnDeleteClickListener() {
                @Override
                public void onDelete(int position, String path) {
                    //删除

                    updateImg(true, path);
                }
            }).setOnClickListener(new BaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, RecyclerView.ViewHolder viewHolder, Object obj) {
                    //添加
                    showImgDialog();
                }
            });
        }

        // The adapter calls notify with a type: 0 means the image list is now empty and the answer
        // is dropped, any other value means images exist and an answer entry of type 2 is created
        // if missing.
        imgAdapter.setContentObserver(new BaseRecyclerAdapter.ContentObserVer() {
            @Override
            public void notify(int type, Object obj) {
                // The observer can also fire while another panel is showing; these checks ensure
                // only the practical panel changes answers.
                if (viewSwitcher.getDisplayedChild() == 0) {
                    //选择题目,直接返回
                    return;
                } else if (viewSwitcherChild.getDisplayedChild() == 1) {
                    //简答题目,直接返回
                    return;
                } else {
                    //实操题目
                    //是否作答标记
                    questionsList.get(index).setHaveAnswer(type != 0);

                    if (type == 0) {
                        //本题没有答案,移除
                        if (answerMaps.containsKey(ihzQuestionType.getId())) {
                            answerMaps.remove(ihzQuestionType.getId());
                        }
                    } else {
                        // The type 2 entry carries no content yet; save() fills it from the
                        // uploaded URLs of this question's images.
                        if (!answerMaps.containsKey(ihzQuestionType.getId())) {
                            //当前题目首次插入答案
                            IhzQuestionAnswer ihzQuestionAnswer = new IhzQuestionAnswer();
                            ihzQuestionAnswer.setType(2);
                            ihzQuestionAnswer.setQuestionTypeId(ihzQuestionType.getId());
                            ihzQuestionAnswer.setUserId(Prefs.getInstance(ExaminationActivity.this).getUserId());
                            answerMaps.put(ihzQuestionType.getId(), ihzQuestionAnswer);
                        }
                    }
                }


            }
        });


        // The list may be null when the question has no images yet; the adapter receives it as is.
        imgAdapter.notifyDataSetChanged(imgUrlMap.get(questionsList.get(index).getId()));
    }

    /**
     * Adds or removes one path in the current question's image list and redraws the grid. Example:
     * a question with no list and an added path gets a new one-element list; a delete on a
     * question without a list stores a null value under its id.
     */
    private void updateImg(boolean isDelete, String obj) {
        List<String> imgs = imgUrlMap.get(questionsList.get(index).getId());
        if (imgs != null) {
            if (isDelete) imgs.remove(obj);
            else imgs.add(obj);
        } else {
            if (!isDelete) {
                imgs = new ArrayList<>();
                imgs.add(obj);
            }
        }
        imgUrlMap.put(questionsList.get(index).getId(), imgs);
        imgAdapter.notifyDataSetChanged(imgs);
    }

    /**
     * Builds the numbered title with the score appended, e.g. index 2 with title ABC gives "3.
     * ABC" followed by the score text.
     */
    private void refreshQuestionTitle(IhzQuestionType questionType) {
        questionProgress.setText((index + 1) + "/" + questionsList.size());
        this.questionType.setText(questionsList.get(index).getExamType());
        String text = (index + 1) + ".  " + questionType.getExamTitle();
        // Everything before scoreStart gets the title style and the rest the red score style; in
        // the example above scoreStart is 7. An unmatched type appends nothing, so the second span
        // is empty.
        int scoreStart = text.length();

        if (getString(R.string.radio).equals(questionType.getExamType())) {
            text += " (分值" + questionType.getSingleScore() + "分)";
        } else if (getString(R.string.checkbox).equals(questionType.getExamType())) {
            text += " (分值" + questionType.getMultipleScore() + "分)";
        } else if (getString(R.string.panduan).equals(questionType.getExamType())) {
            text += " (分值" + questionType.getJudgeScore() + "分)";
        } else if (getString(R.string.jianda).equals(questionType.getExamType())) {
            text += " (分值" + questionType.getShortAnswerScore() + "分)";
        } else if (getString(R.string.shicao).equals(questionType.getExamType())) {
            text += " (分值" + questionType.getExerciseScore() + "分)";
        }


        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_17_color_1_span_style), 0, scoreStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_14_main_red_span_style), scoreStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        questionTitle.setText(spannableString);
    }

    /**
     * Binds the text input to the given short-answer question; its watcher keeps answerMaps and
     * the question's answered mark in step with the text.
     */
    private void refreshEditext(IhzQuestionType ihzQuestionType) {
        questionInput.setVisibility(View.VISIBLE);
        questionInput.setFocusable(true);
        questionInput.requestFocus();

        // The input is reused across questions, so the old watcher must go, or typing would also
        // write into the previous question's answer.
        if (textWatcher != null) {
            questionInput.removeTextChangedListener(textWatcher);
        }
        // The new watcher holds the question passed in; only afterTextChanged does work.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter such as 12/300: the digits before the slash are red, the slash and limit
                // grey. Only the count is shown; nothing here cuts the text off.
                String counterText = String.format("%s/300", s.length());
                SpannableString spannableString = new SpannableString(counterText);
                spannableString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_main_red_span_style), 0, counterText.indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_color_2_span_style), counterText.indexOf("/"), counterText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                questionLength.setText(spannableString);
                // Clearing the text removes the answer, so an emptied input counts as unanswered
                // in every dialog.
                if (TextUtils.isEmpty(s.toString())) {
                    questionsList.get(index).setHaveAnswer(false);
                    if (answerMaps.containsKey(ihzQuestionType.getId())) {
                        answerMaps.remove(ihzQuestionType.getId());
                    }
                } else {
                    questionsList.get(index).setHaveAnswer(true);
                    IhzQuestionAnswer answer;
                    // An existing answer only gets its text updated; a new one is created as type
                    // 1, which save() sends as answer content.
                    if (answerMaps.containsKey(ihzQuestionType.getId())) {
                        answer = answerMaps.get(ihzQuestionType.getId());
                        answer.setInputStr(s.toString());
                    } else {
                        answer = new IhzQuestionAnswer();
                        answer.setType(1);
                        answer.setInputStr(s.toString());
                        answer.setQuestionTypeId(ihzQuestionType.getId());
                        answer.setUserId(Prefs.getInstance(ExaminationActivity.this).getUserId());
                    }
                    answerMaps.put(ihzQuestionType.getId(), answer);
                }
            }
        };
        // The watcher is attached before setText below, so loading the saved text also runs
        // afterTextChanged and updates the counter.
        questionInput.addTextChangedListener(textWatcher);

        // Restores the saved text and puts the cursor at its end; with no saved answer the input
        // is cleared for this question.
        if (answerMaps.containsKey(ihzQuestionType.getId())) {
            IhzQuestionAnswer ihzQuestionAnswer = answerMaps.get(ihzQuestionType.getId());
            questionInput.setText(ihzQuestionAnswer.getInputStr());
            questionInput.setSelection(ihzQuestionAnswer.getInputStr().length());
        } else {
            questionInput.setText("");
        }
    }

    /**
     * Shows the options of a choice question and marks the already chosen ones. The adapter and
     * its click listener are created once, with the bank and type of the first choice question
     * shown.
     */
    private void refreshNormalList(IhzQuestionType ihzQuestionType) {
        if (adapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            adapter = new QuestionAdapter(this, ihzQuestionType.getQuestionBank()).setItemType(ihzQuestionType.getExamType());
            recyclerView.setAdapter(adapter);
            // The listener reads questionsList.get(index) at click time, so it answers whichever
            // question is on screen.
            adapter.setOnClickListener(new BaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, RecyclerView.ViewHolder viewHolder, Object obj) {
                    IhzQuestionBank option = (IhzQuestionBank) obj;
                    // The answer letter is the first character of the option text, e.g. an option
                    // text starting with B records B.
                    addAnswer(questionsList.get(index), option.getExamOption().substring(0, 1));

                    // After addAnswer the list is redrawn with the current selections; a removed
                    // answer gives an empty selection list.
                    List<String> strings = answerMaps != null && answerMaps.containsKey(questionsList.get(index).getId()) ? answerMaps.get(questionsList.get(index).getId()).getAnswerOptions() : new ArrayList<String>();
                    adapter.notifyDataSetChanged(questionsList.get(index).getQuestionBank(), questionsList.get(index).getExamType(), strings);
                }
            });
        }
        // The layout animation is set again on each refresh so the options animate in for every
        // question shown.
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_vertical));
        adapter.notifyDataSetChanged(ihzQuestionType.getQuestionBank(), ihzQuestionType.getExamType(), answerMaps != null && answerMaps.containsKey(ihzQuestionType.getId()) ? answerMaps.get(ihzQuestionType.getId()).getAnswerOptions() : new ArrayList<String>());
    }

    /**
     * Records one tapped option for the given question; adapter.isMoreChoose decides between
     * toggling and replacing.
     */
    private void addAnswer(IhzQuestionType ihzQuestionType, String string) {
        if (ihzQuestionType != null) {
            IhzQuestionAnswer answer;
            // An existing entry has user, question and module ids set again on every tap.
            if (answerMaps.containsKey(ihzQuestionType.getId())) {
                answer = answerMaps.get(ihzQuestionType.getId());

                answer.setUserId(Prefs.getInstance(ExaminationActivity.this).getUserId());
                answer.setQuestionTypeId(ihzQuestionType.getId());
                answer.setMoudleId(ihzQuestionType.getCourseModuleId());

                // Multi-select toggles the letter. Example: with A and C chosen, tapping C leaves
                // A; tapping A then empties the list, so the entry is removed and the method
                // returns before the put below.
                if (adapter.isMoreChoose()) {
                    //多选题
                    if (answer.getAnswerOptions().contains(string)) {
                        answer.getAnswerOptions().remove(string);
                        //如果选中项为0,移除该值
                        if (answer.getAnswerOptions().size() == 0) {
                            answerMaps.remove(ihzQuestionType.getId());
                            //是否作答
                            questionsList.get(index).setHaveAnswer(false);
                            return;
                        }
                    } else {
                        answer.getAnswerOptions().add(string);
                        //是否作答
                        questionsList.get(index).setHaveAnswer(true);
                    }
                } else {
                    //可能是单选与判断
                    answer.getAnswerOptions().clear();
                    // Single choice and true-false keep only the latest letter; tapping the same
                    // option again keeps it selected.
                    answer.getAnswerOptions().add(string);
                }
            } else {
                // A first tap creates a new entry with a one-letter list; no type is set here, so
                // it keeps the default of IhzQuestionAnswer.
                answer = new IhzQuestionAnswer();
                List<String> strings = new ArrayList<>();
                strings.add(string);
                answer.setAnswerOptions(strings);
                answer.setQuestionTypeId(ihzQuestionType.getId());
                answer.setUserId(Prefs.getInstance(ExaminationActivity.this).getUserId());

                //是否作答
                questionsList.get(index).setHaveAnswer(true);
            }
            // Stores the entry under the question id; for an existing entry this replaces it with
            // itself.
            answerMaps.put(ihzQuestionType.getId(), answer);
        }
    }

    /**
     * Starts a submit. With any images, they are uploaded first through the handler chain, which
     * calls save(false) at the end; with none, answers go out at once.
     */
    private void saveAllAnswer() {

        // Clearing both collections first means each submit starts with no paths or URLs left from
        // an earlier attempt.
        files.clear();
        oldToNewMap.clear();
        // Paths are gathered in the iteration order of the HashMap, so upload order is not
        // question order; the chain does not depend on it.
        Set<Map.Entry<Integer, List<String>>> entries = imgUrlMap.entrySet();
        for (Map.Entry<Integer, List<String>> item : entries) {
            List<String> value = item.getValue();
            if (value != null && value.size() > 0) {
                files.addAll(value);
            }
        }
        // The loading view stays up through all uploads; only the failure message or a server
        // reply removes it.
        if (files != null && files.size() > 0) {
            loading.show();
            init(0);
            upload();
        } else {
            //没有实操需要提交
            save(true);
        }
    }

    /**
     * Collects every answer into the request list and sends it; show says whether to raise the
     * loading view, false when the upload chain already has it up.
     */
    private void save(Boolean show) {
        // Run on the UI thread because it touches dialogs and the loading view; save is also
        // reached from handler messages.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each dialog field that exists is passed as a flag, so dismiss closes the other
                // open ones among continue, commit and back.
                dismiss(continueDialog, commitDialog, backDialog);
                if (show && !loading.isShowing()) {
                    loading.show();
                }

                // One builder is reused for every entry; setLength(0) empties it before each join.
                StringBuilder sb = new StringBuilder();

                List<IhzQuestionAnswer> responses = new ArrayList<>();
                for (Map.Entry<Integer, IhzQuestionAnswer> item : answerMaps.entrySet()) {
                    // Type 0 joins the chosen letters with commas, e.g. A and C become "A,C",
                    // stored as the option.
                    if (item.getValue().getType() == 0) {
                        sb.setLength(0);
                        for (int i = 0; i < item.getValue().getAnswerOptions().size(); i++) {
                            if (sb.length() > 0) {
                                sb.append(",");
                                sb.append(item.getValue().getAnswerOptions().get(i));
                            } else {
                                sb.append(item.getValue().getAnswerOptions().get(i));
                            }
                        }
                        item.getValue().setOption(sb.toString());
                        responses.add(item.getValue());
                    } else if (item.getValue().getType() == 1) {
                        // Type 1 sends the typed text as the answer content.
                        item.getValue().setAnswerContent(item.getValue().getInputStr());
                        responses.add(item.getValue());
                    } else if (item.getValue().getType() == 2) {
                        // Type 2 is sent only if its question still has images; otherwise the
                        // entry is left out of the request.
                        if (imgUrlMap.get(item.getKey())!=null && imgUrlMap.get(item.getKey()).size()> 0) {
                            sb.setLength(0);
                            for (int i = 0; i < imgUrlMap.get(item.getKey()).size(); i++) {
                                // Each local path is replaced by its uploaded URL; a path with no
                                // recorded URL is skipped, so the joined content lists only
                                // uploaded files.
                                String s = oldToNewMap.get(imgUrlMap.get(item.getKey()).get(i));
                                if (!TextUtils.isEmpty(s)) {
                                    if (sb.length() > 0) {
                                        sb.append(",");
                                        sb.append(s);
                                    } else {
                                        sb.append(s);
                                    }
                                }
                            }
                            item.getValue().setAnswerContent(sb.toString());
                            responses.add(item.getValue());
                        }
                    }
                }
                // All answers go out in one request, using the module id of the first question;
                // the reply comes back through onMessage tagged CMD_SAVE_ANSWER.
                TJProtocol.getInstance(App.getCtx()).saveAnswer(Prefs.getInstance(App.getCtx()).getUserId(), questionsList.get(0).getCourseModuleId(), new Gson().toJson(responses), CMD_SAVE_ANSWER);
            }
        });
    }

    /**
     * Restarts the clock silently on first display and after picking images. Other resumes show
     * the continue dialog, which keeps the clock paused, unless the submit or back dialog is
     * already open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so the flag set there is seen here.
        if (isSelectImage) {
            isSelectImage = false;
            setTimerRunning(true);
        } else {
            if (isFirst) {
                isFirst = false;
                setTimerRunning(true);
            } else if (commitDialog != null && commitDialog.isShowing()) {

            } else if (backDialog != null && backDialog.isShowing()) {

            } else {
                // This dialog stops the clock, and only its button restarts it, so time does not
                // run while the user reads the remaining count.
                showContinueDialog();
            }
        }
    }

    /**
     * The clock never runs while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setTimerRunning(false);
    }

    /**
     * Maps a running flag to stopping the task or starting a fresh one.
     */
    private void setTimerRunning(boolean running) {
        if (!running) {
            stop();
        } else {
            continueExamination();
        }
    }

    /**
     * Cancels only the task, leaving the Timer thread alive for the next task; onDestroy cancels
     * the Timer itself.
     */
    private void stop() {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Starts or restarts the countdown; it may be called many times, from dialogs, onResume and
     * the upload failure message.
     */
    private void continueExamination() {
        // One Timer is created and reused for the activity's lifetime.
        if (timer == null) timer = new Timer();
        // Cancelling any running task first keeps a single task ticking, so the clock never counts
        // down twice per second.
        stop();
        // Runs on the Timer thread, not the UI thread, so every view change inside is posted
        // through runOnUiThread.
        task = new TimerTask() {
            @Override
            public void run() {
                // The posted runnable reads startTime when it runs, which may be after the
                // decrement below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time != null) {
                            String date = DateFormatUtil.getMMSSFromSeconds(startTime);
                            Log.e("time", date);
                            time.setText(date);
                        }
                    }
                });

                // Example: 301000 ms left becomes 300000, which is not above warnningTime, so the
                // warning fires on this tick.
                startTime -= 1000;
                // At zero the task cancels itself and submits on the UI thread, so an unanswered
                // exam is still sent when time runs out.
                if (startTime <= 0) {
                    this.cancel();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveAllAnswer();
                        }
                    });
                } else {
                    //五分钟内
                    if (!isWarnning && startTime <= warnningTime) {
                        // Set before showing, so later ticks below five minutes skip this branch.
                        isWarnning = true;
                        showWarnningDialog();
                        //倒计时变为红色
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time.setTextColor(ContextCompat.getColor(App.getCtx(), R.color.text_color_red_2));
                            }
                        });
                    }
                }
            }
        };
        // Scheduled after delay and repeated every period milliseconds.
        timer.schedule(task, delay, period);
    }

    /**
     * Shows the five-minute warning on the UI thread, since it is called from the Timer thread.
     * The dialog is built once and only has an OK button; it does not stop the clock.
     */
    private void showWarnningDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the other exam dialogs so the warning is the only one showing.
                dismiss(continueDialog, commitDialog, backDialog);
                if (waraningDialog == null) {
                    waraningDialog = new AlertDialogBuilder(ExaminationActivity.this)
                            .setCancelable(false)
                            .setTitle("温馨提示")
                            .setMessage("马上到交卷时间啦,如时间截至将自动交卷,\r\n请尽快答题哟")
                            .setBottomButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
                waraningDialog.show();
            }
        });

    }

    /**
     * Shows remaining questions and time, and pauses the clock until the button restarts it.
     */
    private void showContinueDialog() {
        dismiss(continueDialog, null, null);
        if (continueDialog == null) {
            // Built once; later calls only update title and message.
            continueDialog = new AlertDialogBuilder(this)
                    .setCancelable(false)
                    .setBottomButton("继续答题", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            continueExamination();
                        }
                    });
        }

        // Unanswered count is total questions minus answer entries; an empty or null map means
        // every question is unanswered.
        int unanswered = answerMaps == null || answerMaps.size() == 0 ? questionsList.size() : questionsList.size() - answerMaps.size();


        String s = "您还剩" + unanswered + "题未做";
        // The count starts after the three-character prefix, so its span runs from 3 to 3 plus its
        // digit count, e.g. 12 unanswered gives 3 to 5.
        int length = String.valueOf(unanswered).length();
        int red = 3 + length;
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_15_main_red_span_style), 3, red, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style), red, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Remaining time is shown as it was at the moment the dialog opened; the message does not
        // update while it stays open.
        continueDialog.setTitle(spannableString).setMessage("倒计时: " + DateFormatUtil.getMMSSFromSeconds(startTime)).show();
        // Stopping after show means the clock is paused for as long as the dialog stays open.
        stop();
    }

    /**
     * Asks before leaving; it pauses the clock, leaving calls finish(), which clears the saved
     * progress, and staying resumes the countdown.
     */
    private void showBackDialog() {
        dismiss(null, null, backDialog);
        if (backDialog == null) {
            // Built once, like the other dialogs; only the message changes between calls.
            backDialog = new AlertDialogBuilder(this)
                    .setCancelable(false)
                    .setTitle("温馨提示")
                    .setLeftButton("离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setRightButton("继续答题", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            continueExamination();
                        }
                    })
                    .setRightButtonBackgroundRes(R.drawable.btn_pressed_bg_3);
        }

        int unanswered = answerMaps == null || answerMaps.size() == 0 ? questionsList.size() : questionsList.size() - answerMaps.size();
        // The red span covers only the count, from 3 to 3 plus its digit count; with nothing left
        // a plain message is used.
        if (unanswered != 0) {
            String s = "您还剩" + unanswered + "题未做,确认要离开吗?";
            int length = String.valueOf(unanswered).length();
            int red = 3 + length;
            SpannableString spannableString = new SpannableString(s);
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_15_main_red_span_style), 3, red, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(this, R.style.text_15_color_2_span_style), red, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            backDialog.setMessage(spannableString);
        } else {
            backDialog.setMessage("您已做完所有题目,确认要离开吗?");
        }
        backDialog.show();
        stop();
    }

    /**
     * Asks before submitting and pauses the clock. Continuing resumes it; submitting starts
     * saveAllAnswer, and an upload failure resumes it when time is left.
     */
    private void showCommitDialog() {
        dismiss(null, commitDialog, null);
        if (commitDialog == null) {
            commitDialog = new AlertDialogBuilder(this)
                    .setCancelable(false)
                    .setTitle("温馨提示")
                    .setLeftButton("继续答题", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            continueExamination();
                        }
                    })
                    .setRightButton("现在交卷", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveAllAnswer();
                        }
                    })
                    .setRightButtonBackgroundRes(R.drawable.btn_pressed_bg_3);
        }

        // Same unanswered count as the other dialogs: total minus the answer entries.
        int unanswered = answerMaps == null || answerMaps.size() == 0 ? questionsList.size() : questionsList.size() - answerMaps.size();

        String s1 = unanswered == 0 ? "您已做完了" + questionsList.size() + "道题,确认交卷吗?" : "您还剩" + unanswered + "题未做,确认交卷吗?";
        // The red part is the number after the prefix: five characters when all are done, three
        // otherwise.
        int length1 = unanswered == 0 ? 5 : 3;
        // Example: all 20 of 20 done gives a red span from 5 to 7; 3 of 20 left gives 3 to 4.
        int length2 = unanswered == 0 ? String.valueOf(questionsList.size()).length() + 5 : String.valueOf(unanswered).length() + 3;
        SpannableString spannableString = new SpannableString(s1);
        spannableString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_color_2_span_style), 0, length1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_main_red_span_style), length1, length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_color_2_span_style), length2, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commitDialog.setMessage(spannableString).show();
        stop();
    }

    /**
     * 参数只作为标记:非空时关闭除该弹窗外的其他弹窗
     */
    private void dismiss(AlertDialogBuilder continueDialog, AlertDialogBuilder commitDialog, AlertDialogBuilder backDialog) {
        // continueDialog set: closes commit and back; the warning is closed only when commit was
        // the one open. The continue dialog itself is never closed here.
        if (continueDialog != null) {
            if (this.commitDialog != null && this.commitDialog.isShowing()) {
                this.commitDialog.dismiss();

                if (waraningDialog != null && waraningDialog.isShowing()) {
                    waraningDialog.dismiss();
                }
            }
            if (this.backDialog != null && this.backDialog.isShowing()) {
                this.backDialog.dismiss();
            }
        }

        // commitDialog set: closes continue and back if they are showing.
        if (commitDialog != null) {
            if (this.continueDialog != null && this.continueDialog.isShowing()) {
                this.continueDialog.dismiss();
            }
            if (this.backDialog != null && this.backDialog.isShowing()) {
                this.backDialog.dismiss();
            }
        }

        // backDialog set: closes continue and commit if they are showing.
        if (backDialog != null) {
            if (this.continueDialog != null && this.continueDialog.isShowing()) {
                this.continueDialog.dismiss();
            }
            if (this.commitDialog != null && this.commitDialog.isShowing()) {
                this.commitDialog.dismiss();
            }
        }
    }


    /**
     * Bottom sheet with one cell per question in a 6-column grid plus answered and remaining
     * counts; tapping a cell jumps to that question and closes the sheet.
     */
    private void showDialog() {
        // The view, adapter and sheet are built together once; later calls only refresh the grid
        // with the current list.
        if (dialogBuilder == null || itemView == null || progressAdapter == null) {
            dialogBuilder = new DialogBuilder(this, R.style.Bottom_Sheet_Dialog);
            itemView = LayoutInflater.from(this).inflate(R.layout.item_dialog_course_ing, null, false);
            questionHave = itemView.findViewById(R.id.question_have);
            questionNo = itemView.findViewById(R.id.question_no);
            progressRecyclerView = itemView.findViewById(R.id.recyclerView);
            progressRecyclerView.setLayoutManager(new GridLayoutManager(this, 6));
            progressAdapter = new CourseProgressAdapter(this, questionsList);
            progressRecyclerView.setAdapter(progressAdapter);
            progressAdapter.setOnClickListener(new BaseRecyclerAdapter.OnClickListener() {
                @Override
                public void onClick(int position, RecyclerView.ViewHolder viewHolder, Object obj) {
                    // Jumping sets index directly, so the next and pre bounds still apply from the
                    // new position.
                    index = position;
                    refresh(questionsList.get(index));
                    dialogBuilder.dismiss();
                }
            });
            // Red and grey dots in front of the two counters; bounds must be set by hand for
            // setCompoundDrawables to draw them.
            Drawable drawableYes = ContextCompat.getDrawable(this, R.drawable.main_red_solid_circle_14);
            drawableYes.setBounds(0, 0, drawableYes.getMinimumWidth(), drawableYes.getMinimumHeight());
            questionHave.setCompoundDrawables(drawableYes, null, null, null);

            Drawable drawableNo = ContextCompat.getDrawable(this, R.drawable.gray_solid_circle_14);
            drawableNo.setBounds(0, 0, drawableNo.getMinimumWidth(), drawableNo.getMinimumHeight());
            questionNo.setCompoundDrawables(drawableNo, null, null, null);
        } else {
            progressAdapter.notifyDataSetChanged(questionsList);
        }

        // Answered count is the number of answer entries; remaining is total minus that.
        int answeredCount = answerMaps != null && answerMaps.size() != 0 ? answerMaps.size() : 0;
        String s = "已做" + answeredCount + "道";
        String q = "还剩" + (questionsList.size() - answeredCount) + "道";
        // Counts start after the two-character prefix, so the red spans run from 2 to 2 plus the
        // digit count, e.g. 15 answered gives 2 to 4.
        int answeredLength = String.valueOf(answeredCount).length();
        int remainingLength = String.valueOf(questionsList.size() - answeredCount).length();
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_color_2_span_style), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_main_red_span_style), 2, 2 + answeredLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_color_2_span_style), 2 + answeredLength, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString qsString = new SpannableString(q);
        qsString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_color_2_span_style), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        qsString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_main_red_span_style), 2, 2 + remainingLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        qsString.setSpan(new TextAppearanceSpan(ExaminationActivity.this, R.style.text_15_color_2_span_style), 2 + remainingLength, q.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        questionHave.setText(spannableString);
        questionNo.setText(qsString);

        dialogBuilder.setContentView(itemView).show(1, 0.5, Gravity.BOTTOM);
    }


    /**
     * When permission is already granted, the camera starts here. Otherwise onPermissionsAllowed
     * starts it later.
     */
    public void startCamera(View v) {
        if (checkPermission(REQUEST_CODE_CAMARER, Manifest.permission_group.CAMERA, new String[]{Manifest.permission.CAMERA})) {
            startCameraApp();
        }
    }

    /**
     * Opens a camera. Up to KitKat the app's own TakePhotoActivity is used and returns a URI;
     * newer versions use the system capture intent writing into a new file.
     */
    private void startCameraApp() {
        //打开照相机Intent
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // The result arrives as REQUEST_CODE_TAKE_PHOTO, and its path is added to the list
            // only then.
            Intent intent = new Intent(this, TakePhotoActivity.class);
            intent.putExtra(Prefs.KEY_TAKE_PHOTO_TYPE, true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path = new File(Prefs.getInstance(App.getCtx()).getPathTakePhotoImg());
            if (!path.exists()) path.mkdirs();
            // The file name is the current time in milliseconds, so each capture gets its own file
            // in the photo directory.
            file = new File(path.getPath() + File.separator + System.currentTimeMillis() + ".png");
            // The authority must equal the FileProvider declared for this package, or
            // getUriForFile throws.
            Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            // The path is added before capture, so the result handler can use the last list entry
            // and a cancelled capture can remove it again.
            List<String> imgs = imgUrlMap.get(questionsList.get(index).getId());
            if (imgs == null) imgs = new ArrayList<>();
            imgs.add(file.getPath());
            imgUrlMap.put(questionsList.get(index).getId(), imgs);
            // Lets the camera app use the URI it is given for the output.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUEST_CODE_CAMARER);
        }
    }


    /**
     * Opens the chooser at once if checkPermission returns true; otherwise onPermissionsAllowed
     * opens it under REQUEST_CODE_GALLERY.
     */
    private void startGalleryApp(View view) {
        if (checkPermission(REQUEST_CODE_GALLERY, Manifest.permission_group.STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
            startGalleryApp();
        }
    }

    /**
     * Asks for any image through a chooser: ACTION_OPEN_DOCUMENT from KitKat on,
     * ACTION_GET_CONTENT below it.
     */
    private void startGalleryApp() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_GALLERY);
    }

    /**
     * Bottom sheet for choosing camera or gallery, built once; the two source buttons go through
     * onClick, which closes it.
     */
    private void showImgDialog() {
        if (imgDialog == null) {
            imgDialog = new DialogBuilder(this, R.style.Bottom_Sheet_Dialog);
            View item = LayoutInflater.from(this).inflate(R.layout.item_photo_select, null, false);
            item.findViewById(R.id.take_photo).setOnClickListener(this);
            item.findViewById(R.id.gallary).setOnClickListener(this);
            item.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgDialog.dismiss();
                }
            });
            imgDialog.setContentView(item);
        }
        imgDialog.show(1, Gravity.BOTTOM);
    }

    /**
     * Applies camera and gallery results to the current question's image list; every branch sets
     * isSelectImage so the next onResume restarts the clock silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY) {
                isSelectImage = true;
                // The content URI is turned into a file path by UriUtil, since the upload reads
                // from a local path.
                if (data != null && data.getData() != null) {
                    String path = UriUtil.uri2Path(ExaminationActivity.this, data.getData());
                    this.updateImg(false, path);
                }
            } else if (requestCode == REQUEST_CODE_CAMARER) {
                // The system camera wrote to the path added in startCameraApp, which is the last
                // list entry; a media scan makes the new file visible to other apps.
                isSelectImage = true;
                //照片保存地址
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                List<String> imgs = imgUrlMap.get(questionsList.get(index).getId());
                if (imgs != null && imgs.size() > 0) {
                    File f = new File(imgs.get(imgs.size() - 1));
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                }
                // Redraws the grid so the new photo appears; the path is already in the list.
                imgAdapter.notifyDataSetChanged(imgs);
            } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                // The in-app camera returns its image as a URI extra, and its path is added like a
                // gallery pick.
                isSelectImage = true;
                if (data != null) {
                    Uri img = data.getParcelableExtra("CROP_IMG_URI");
                    if (img != null) {
                        this.updateImg(false, img.getPath());
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // A cancelled system capture leaves an unused path at the end of the list, so it is
            // removed here.
            if (requestCode == REQUEST_CODE_CAMARER) {
                //未执行拍摄动作
                isSelectImage = true;

                List<String> imgs = imgUrlMap.get(questionsList.get(index).getId());
                if (imgs != null && imgs.size() > 0) {
                    imgs.remove(imgs.get(imgs.size() - 1));
                    imgUrlMap.put(questionsList.get(index).getId(), imgs);
                }
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                isSelectImage = true;
            }
        }
    }

    /**
     * Finishes the action that was waiting for permission, told apart by the shared request code.
     */
    @Override
    public void onPermissionsAllowed(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionsAllowed(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_GALLERY) {
            startGalleryApp();
        } else if (requestCode == REQUEST_CODE_CAMARER) {
            startCameraApp();
        }
    }

    /**
     * When a permission is refused for good, a toast says which permission the action needs.
     */
    @Override
    public void onPermissionsRefusedNever(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionsRefusedNever(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_GALLERY) {
            Toast(R.string.allow_READ_EXTERNAL_STORAGE);
        } else if (requestCode == REQUEST_CODE_CAMARER) {
            Toast(R.string.allow_CAMERA);
        }
    }

    /**
     * Back opens the leave dialog instead of closing, so leaving always goes through a
     * confirmation that pauses the clock.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onGoBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onGoBack(View view) {
        showBackDialog();
    }

    /**
     * Every exit through finish, whether the leave button or the move to a result screen, wipes
     * the progress copy, so only an exit without finish leaves it to be resumed.
     */
    @Override
    public void finish() {
        //正常退出,清空答题进度
        Prefs.getInstance(ExaminationActivity.this).putObject(Prefs.KEY_SAVED_ANSWERS, null);
        Log.e(TAG, "正常退出Activity,清空答题进度");
        super.finish();
    }


    /**
     * Stops the countdown thread and closes open dialogs so nothing refers to the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task stops ticks, and cancelling the Timer ends its thread.
        stop();
        if (timer != null) {
            timer.cancel();
        }
        if (dialogBuilder != null && dialogBuilder.isShowing()) {
            dialogBuilder.dismiss();
        }

        dismiss(continueDialog, commitDialog, backDialog);

    }


    /**
     * Guards the upload; on null it shows a toast and the chain does not start.
     */
    private boolean checkNotNull(Object reference) {
        if (reference == null) {
            Toast("初始化上传文件失败");
            return false;
        }
        return true;
    }

    /**
     * Prepares the upload of files at postion with a new object key and remote URL. If postion is
     * out of range, nothing changes and the previous PutObject stays.
     */
    private void init(int postion) {
        if (files != null && files.size() > postion) {
            // The key is "0", then the current date as /yyyy/MM/dd/, then the current time in
            // milliseconds and ".jpg"; newPath is that key appended to the bucket host.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("/yyyy/MM/dd/");
            String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            String str = "0" + date + System.currentTimeMillis() + ".jpg";

            newPath = "http://your-bucket.oss-cn-shanghai.aliyuncs.com/" + str;
            oldPath = this.files.get(postion);
            this.postion = postion;
            // A new PutObject is created for each file, so one upload's state never carries over
            // to the next.
            putObject = new PutObject(oss, "your-bucket", str, oldPath);
        }
    }

    /**
     * 初始化OSS上传客户端
     */
    public void setOssClient() {
        // Built only once per activity; later calls keep the existing client and credential
        // provider.
        if (mCredentialProvider == null || oss == null) {
            Prefs mPref = Prefs.getInstance(ExaminationActivity.this);
            String userName = mPref.getUserName();
            String ticket = mPref.getTicket();
            String serverUrl = mPref.getServerUrl();
            // Credentials come from the server's oss endpoint with the user name and ticket as
            // query parameters; the base URL is getServerUrl when it equals the fixed test
            // address, otherwise getServerUrl2.
            if (serverUrl.equals("https://test.server.example/")) {

                //联调服务地址
                mCredentialProvider = new OSSAuthCredentialsProvider(mPref.getServerUrl() + "icare/oss?user_name=" + userName + "&ticket=" + ticket);
            } else {
                //生产服务地址
                mCredentialProvider = new OSSAuthCredentialsProvider(mPref.getServerUrl2() + "icare/oss?user_name=" + userName + "&ticket=" + ticket);
            }
            // 15-second connection and socket timeouts, at most 5 concurrent requests and 2
            // retries on failure.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
            conf.setSocketTimeout(15 * 1000); // socket超时15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
            conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
            OSSLog.enableLog();

            // The client uses the application context, so it is not tied to this activity.
            oss = new OSSClient(getApplicationContext(), "https://oss-cn-shanghai.aliyuncs.com", mCredentialProvider, conf);
        }
    }

    /**
     * 异步上传
     */
    private void upload() {
        // Without a prepared PutObject the chain stops with a toast; the loading view stays as it
        // was.
        if (!checkNotNull(putObject)) {
            return;
        }
        // The SDK calls back off the main thread, so each callback only posts a message and the
        // handler does the work.
        putObject.asyncPutObjectFromLocalFile(new ProgressCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Success moves the chain on to the next file or to submitting.
                handler.sendEmptyMessage(UPLOAD_SUC);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Any client or service error becomes one failure message, and the handler ends
                // the chain.
                handler.sendEmptyMessage(UPLOAD_Fail);
            }

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // 上传状态回调
                Message message = Message.obtain();
                // Byte counts travel in the message bundle because the handler reads them with
                // getData.
                message.what = UPLOAD_PROGRESS;
                Bundle bundle = new Bundle();
                bundle.putLong("currentSize", currentSize);
                bundle.putLong("totalSize", totalSize);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }
}
