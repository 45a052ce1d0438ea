/*
 * Home screen that shows the signed-in user's portrait, nickname, medal count, course modules and
 * unread-message badge, and offers in-app upgrades. onCreate asks for the app version and starts
 * MainService. Each onResume reloads the portrait and requests the course list; a successful
 * course-list reply fills the list and header and then requests messages. The message reply,
 * delivered through EventBus, syncs read state with the local database and sets the badge. A newer
 * remote version leads, depending on the network, to a download dialog, the install-permission
 * flow and finally installation through the same DownloadTask.
 */
package com.selvezo.ipassport.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.signature.StringSignature;
import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.StarBottomAdapter2;
import com.selvezo.ipassport.base.BaseActivity;
import com.selvezo.ipassport.dialog.AlertDialogBuilder;
import com.selvezo.ipassport.dialog.DialogBuilder;
import com.selvezo.ipassport.download.DownloadTask;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.json.ResponseInfoMessage;
import com.selvezo.ipassport.json.UserInfo;
import com.selvezo.ipassport.receiver.WatchDogReceiver;
import com.selvezo.ipassport.task.MainService;
import com.selvezo.ipassport.utils.Constants;
import com.selvezo.ipassport.utils.DateFormatUtil;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.ImageUtils;
import com.selvezo.ipassport.utils.NetworkUtil;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.glide.GlideCircleTransform;
import com.selvezo.ipassport.view.BezierCurve;
import com.selvezo.ipassport.ws.TJProtocolIHome;
import com.selvezo.ipassport.ws.TJProtocol;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Each request tag is prefixed with the class name so onMessage can tell this screen's replies
     * apart from other screens' replies by comparing resp.getCmd() with these strings.
     */
    private final String CMD_GET_COURSE_LIST =getClass().getName()+ "CMD_GET_COURSE_LIST";
    private final String CMD_GET_APP_VERSION =getClass().getName()+ "GET_APP_VERSION";
    private final String CMD_MSG_USER_ID = getClass().getName() + "CMD_MSG_USER_ID";
    private final String CMD_MSG_UPDATE = getClass().getName() + "CMD_MSG_UPDATE";
    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private ImageView imgLarge;
    private TextView user_title;
    private TextView userName;
    private TextView number;
    private TextView userDescription;
    private Toolbar toolbar;
    private BezierCurve bezierCurve;
    private SmartRefreshLayout smartRefreshLayout;
    private StarBottomAdapter2 adapter;
    private String nickName;
    /**
     * Count of kept modules whose medal flag is 1; getModuleList recomputes it and onMessage reads
     * it right afterwards for the header text.
     */
    private int num;
    private DialogBuilder dialogBuilder;
    /**
     * Holds at most one download; download() cancels a running one before replacing it, and
     * installAPK() relies on it still holding the task that fetched the file.
     */
    private DownloadTask downloadTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar color is only set from Lollipop on, because Window.setStatusBarColor does
        // not exist below API 21.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.main_red_dark));
        }
        setContentView(R.layout.activity_main_2);
        // Sets up pull-to-refresh before the other views are looked up; it only needs
        // smartRefreshLayout.
        initRefreshListener();
        appBarLayout = findViewById(R.id.appBarLayout);
        imgLarge = findViewById(R.id.img_header_large);
        ImageView imgRight = findViewById(R.id.img_header_right);
        user_title = findViewById(R.id.user_title);
        userName = findViewById(R.id.user_name);
        userDescription = findViewById(R.id.user_description);
        ImageView imgLeft = findViewById(R.id.img_header_left);
        recyclerView = findViewById(R.id.recyclerView);
        number = findViewById(R.id.number);
        imgLarge.setOnClickListener(this);
        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        bezierCurve = findViewById(R.id.waveView);
        toolbar = findViewById(R.id.toolbar_main);
        initScroller();
        // Shows the loading indicator and asks for the remote version. The reply is handled in
        // onMessage, which passes the number to checkUpdate(int).
        checkUpdate();
        // From Android O on, a service started from the app must be started with
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(App.getCtx(), MainService.class));
        } else {
            startService(new Intent(App.getCtx(), MainService.class));
        }
    }

    private void checkUpdate() {
        // The indicator is not dismissed by the version reply. Later course-list or message
        // replies, or any failed reply, dismiss it.
        loading.show();
        TJProtocolIHome.getInstance(this).getAppVersion(CMD_GET_APP_VERSION);
    }

    private void initScroller() {
        // The listener maps the collapse offset to header fades. verticalOffset is 0 when fully
        // expanded and falls to minus getTotalScrollRange() when fully collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                Log.i("onOffsetChanged", "appBarLayout.getTotalScrollRange() == " + appBarLayout.getTotalScrollRange() + " verticalOffset == " + verticalOffset);
                // Fully expanded: the compact toolbar title is hidden and the large header views
                // are fully opaque.
                if (verticalOffset == 0) {
                    user_title.setVisibility(View.GONE);
                    //未收缩
                    userName.setAlpha(1);
                    userDescription.setAlpha(1);
                    imgLarge.setAlpha(1);
                } else {
                    //收缩中或者收缩完成
                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                        user_title.setVisibility(View.VISIBLE);
                        userName.setAlpha(0);
                        userDescription.setAlpha(0);
                        imgLarge.setAlpha(0);
                        user_title.setAlpha(1);
                    } else {
                        user_title.setVisibility(View.VISIBLE);
                        userDescription.setVisibility(View.VISIBLE);
                        // The fade-in ratio is |offset| / range. With range 400 and offset -100 it
                        // gives 0.25, but userDescription is set again three lines below, and that
                        // later value wins.
                        userDescription.setAlpha((float) Math.abs(verticalOffset) / (float)appBarLayout.getTotalScrollRange());
                        user_title.setAlpha((float) Math.abs(verticalOffset) / (float)appBarLayout.getTotalScrollRange());
                        // The large header fades twice as fast as the title fades in. With range
                        // 400 and offset -100: (400 - 200) / 400 = 0.5. At offset -200 it reaches
                        // 0, and past halfway the formula goes negative.
                        imgLarge.setAlpha((appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset) * 2.0f) / appBarLayout.getTotalScrollRange());
                        userName.setAlpha((appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset) * 2.0f) / appBarLayout.getTotalScrollRange());
                        userDescription.setAlpha((appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset) * 2.0f) / appBarLayout.getTotalScrollRange());
                        // The toolbar turns solid only once the remaining header height fits
                        // within the toolbar. With range 400, offset -300 and toolbar height 150:
                        // 100 ≤ 150, so it turns red.
                        if ((appBarLayout.getTotalScrollRange()-Math.abs(verticalOffset))>toolbar.getHeight()){
                            toolbar.setBackgroundColor(ContextCompat.getColor(App.getCtx(),android.R.color.transparent));
                        }else {
                            toolbar.setBackgroundColor(ContextCompat.getColor(App.getCtx(),R.color.main_red_dark));
                        }

                    }
                }
                // The wave view follows the raw, non-positive offset on every callback, whichever
                // branch ran.
                bezierCurve.setCurrentHeight(verticalOffset);
            }
        });
    }

    /**
     * Filters server modules for display and recounts medals into num. A module is kept when
     * invalidFlag is 1, or when invalidFlag is 0 and medalFlag is 1. Flag pairs (1,0), (0,1),
     * (0,0), (1,1) keep the first, second and fourth, so num becomes 2. A null or empty input
     * returns null, because the list is only created inside the loop. Any non-empty input returns
     * a list, which may be empty.
     */
    private List<IhzCourseModule> getModuleList(List<IhzCourseModule> list) {
        num=0;
        List<IhzCourseModule> modules = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (modules == null) {
                    modules = new ArrayList<>();
                }
                if (list.get(i).getInvalidFlag() == 1 ||(list.get(i).getInvalidFlag() == 0&&list.get(i).getMedalFlag()==1)) {
                    modules.add(list.get(i));
                    if (list.get(i).getMedalFlag()==1){
                        num++;
                    }
                }
            }
        }
        return modules;
    }

    private void initRefreshListener() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        // A pull gesture re-requests the course list. onMessage ends the spinner with
        // finishRefresh(true) or finishRefresh(false).
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
    }

    /**
     * Binds filtered modules to the list. The adapter and layout manager are created once; later
     * calls only hand the adapter the new list.
     */
    private void refresh(final List<IhzCourseModule> list) {
        final List<IhzCourseModule> modules = getModuleList(list);
        if (adapter == null) {
            // Nested scrolling is turned off so the list scrolls as part of the collapsing app bar
            // layout and not on its own.
            recyclerView.setNestedScrollingEnabled(false);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_vertical);
            recyclerView.setLayoutAnimation(animation);
            adapter = new StarBottomAdapter2(this, modules);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(modules);
        }
        // The click listener is set again on every refresh so it captures the newest modules list.
        // currentUser is read as a field at click time, so it reflects the latest reply.
        adapter.setOnItemClickListener(new StarBottomAdapter2.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Only users whose innerFlag is 1 may open the video screen. A null currentUser,
                // before any course-list reply, counts as not allowed.
                if (currentUser != null && currentUser.getInnerFlag() == 1) {
                    IhzCourseModule module = modules.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Prefs.KEY_COURSE_MODULE, module);
                    Intent intent = new Intent(App.getCtx(), VideoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast(getString(R.string.you_are_not_inner));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so returning from the profile or another screen reloads the
        // portrait and course data.
        loadImg();
        refresh();
    }

    @Override
    public void onBackPressed() {
        // Back only sends the task to the background, so the activity and its running download
        // stay alive.
        MainActivity2.this.moveTaskToBack(true);
    }

    private void refresh() {
        // The reply comes back through onMessage(ResponseInfo) with CMD_GET_COURSE_LIST.
        TJProtocol.getInstance(this).getCourseList(Prefs.getInstance(this).getUserId(), CMD_GET_COURSE_LIST);
    }

    private void loadImg() {
        String gender = Prefs.getInstance(this).getString(Prefs.KEY_USER_GENDER, "M");
        int userId = Prefs.getInstance(this).getUserId();
        int iconType = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_TYPE, 0);
        int iconGwPictureId = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, 0);
        // A nonzero icon type means a gallery picture, so its picture id is used; type 0 uses the
        // user id.
        String url = ImageUtils.getPortraitUrl(true, iconType, iconType != 0 ? iconGwPictureId : userId);
        String urlTemp = url;
        // GlideUrl rejects an empty URL, so a non-empty placeholder is used. That load fails and
        // shows the gender-based error image.
        if (TextUtils.isEmpty(url)) {
            urlTemp = ",,,";
        }
        // The portrait request carries the stored Authorization and ticket headers.
        GlideUrl glideUrl = new GlideUrl(urlTemp, new LazyHeaders.Builder()
                .addHeader("Authorization", Prefs.getInstance(this).getAuthorization())
                .addHeader("ticket", Prefs.getInstance(this).getIhzTicket())
                .build());
        Glide.with(this).load(glideUrl).error("M".equals(gender) ?
                R.mipmap.men : R.mipmap.female).bitmapTransform(new GlideCircleTransform(this))
                .signature(new StringSignature(Prefs.getInstance(App.getCtx())
                        .getString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, "")))
                .into(imgLarge);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The profile screen is open to every user; the two side icons below need innerFlag 1.
            case R.id.img_header_large:
                startActivity(new Intent(this, BasicInfoActivity.class));
                break;
            case R.id.img_header_right:
                if (currentUser != null && currentUser.getInnerFlag() == 1) {
                    startActivity(new Intent(this, PassportActivity.class));
                } else {
                    Toast(getString(R.string.you_are_not_inner));
                }
                break;
            case R.id.img_header_left:
                if (currentUser != null && currentUser.getInnerFlag() == 1) {
                    startActivity(new Intent(this, CourseListActivity.class));
                } else {
                    Toast(getString(R.string.you_are_not_inner));
                }
                break;
        }
    }

    /**
     * Null until the first successful course-list reply, and replaced by each later one.
     */
    private UserInfo currentUser;

    @Override
    public void onMessage(ResponseInfo resp) {
        if (resp.getCode() == ResponseInfo.OK) {
            if (CMD_GET_COURSE_LIST.equals(resp.getCmd())) {
                loading.dismiss();
                smartRefreshLayout.finishRefresh(true);
                // Must come before the header text is built, because refresh(list) recomputes num
                // through getModuleList.
                refresh(resp.getData().getModules());
                currentUser = resp.getData().getUser();
                nickName = currentUser.getNickName();
                String displayName;
                // An empty nickname shows the default display name string, and that name is also
                // what gets stored in Prefs.
                if(TextUtils.isEmpty(nickName)){
                    displayName=getString(R.string.displayName);
                }else {
                    displayName=nickName;
                }
                String medalCount = num + "枚勋章";
                userName.setText(displayName);
                userDescription.setText(medalCount);
                user_title.setText(displayName);
                Prefs.getInstance(this).putString(Prefs.KEY_USER_NIKNAME, displayName);
                //查询消息
                TJProtocol.getInstance(this).getMessageByUserId(Prefs.getInstance(this).getUserId(), CMD_MSG_USER_ID);
            } else if (CMD_GET_APP_VERSION.equals(resp.getCmd())) {
                checkUpdate(resp.getVersion());
            } else if (Prefs.KEY_CMD_MSG.equals(resp.getCmd())) {
                // A reply tagged with the shared message key triggers a fresh message fetch for
                // this user.
                TJProtocol.getInstance(this).getMessageByUserId(Prefs.getInstance(this).getUserId(), CMD_MSG_USER_ID);
            }
        } else {
            loading.dismiss();
            smartRefreshLayout.finishRefresh(false);
            // An expired token sends an explicit broadcast to the app's WatchDogReceiver with the
            // logout action. The component is built from the package name, so only that receiver
            // gets it.
            if (resp.getCode() == ResponseInfo.TOKEN_TIME_OUT) {
                Intent intent = new Intent();
                intent.setAction(WatchDogReceiver.ACTION_LOGOUT);
                intent.setComponent(new ComponentName(App.getCtx().getPackageName(), App.getCtx().getPackageName() + ".receiver.WatchDogReceiver"));
                App.getCtx().sendBroadcast(intent);
            } else {
                // For every command except the literal iPassport-detail one, the error is shown
                // and messages are still fetched, so the badge updates even when the course list
                // fails.
                if (!"CMD_GET_IPASSPORT_DETAIL".equals(resp.getCmd())) {
                    Toast(resp.getError());
                    //查询消息
                    TJProtocol.getInstance(this).getMessageByUserId(Prefs.getInstance(this).getUserId(), CMD_MSG_USER_ID);
                } else if (CMD_GET_COURSE_LIST.equals(resp.getCmd())) {
                    Toast(resp.getError());
                    //查询消息
                    TJProtocol.getInstance(this).getMessageByUserId(Prefs.getInstance(this).getUserId(), CMD_MSG_USER_ID);
                }
            }
        }
    }

    /**
     * Delivered by EventBus on the main thread, so views can be touched directly. A code of 0
     * means success here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ResponseInfoMessage resp) {
        if (resp.getCode() == 0) {
            if (CMD_MSG_USER_ID.equals(resp.getCmd())) {
                loading.dismiss();
                List<JpushMessage> list = resp.getData();
                int count = 0;
                if (list != null && list.size() > 0) {
                    for (JpushMessage mes : list) {
                        // Each server message is checked against the local database by id. New
                        // ones are saved. When both copies exist with different read status, the
                        // server copy is marked read, takes the local lastModified, and the server
                        // is told to update.
                        JpushMessage jpushMessage = DbUtils.getMessgeById(this, mes.getId());
                        if (jpushMessage == null) {
                            DbUtils.saveMessge(this, mes);
                        } else {
                            if (jpushMessage.getMessageStatus() != mes.getMessageStatus()) {
                                mes.setMessageStatus(Constants.MessageReadStatus.STATUS_MSG_READED);
                                mes.setLastModified(jpushMessage.getLastModified());
                                //更新服务端数据
                                TJProtocol.getInstance(MainActivity2.this).updateMessageStatus(Prefs.getInstance(MainActivity2.this).getUserId(), jpushMessage.getId(), jpushMessage.getLastModified(), CMD_MSG_UPDATE);
                            }
                        }
                        // Unread messages are counted from the server list after the status merge
                        // above, so a message just marked read is not counted.
                        if (mes.getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
                            count++;
                        }
                    }
                    // The in-app label caps at "99+" while the launcher badge gets the real count.
                    // 150 unread shows "99+" and a badge of 150; 0 hides the label and clears the
                    // badge.
                    if (count == 0) {
                        number.setVisibility(View.INVISIBLE);
                        ShortcutBadger.applyCount(MainActivity2.this, 0);
                    } else if (count < 100) {
                        number.setVisibility(View.VISIBLE);
                        number.setText(count + "");
                        ShortcutBadger.applyCount(MainActivity2.this, count);
                    } else {
                        number.setVisibility(View.VISIBLE);
                        number.setText("99+");
                        ShortcutBadger.applyCount(MainActivity2.this, count);
                    }
                } else {
                    number.setVisibility(View.INVISIBLE);
                    ShortcutBadger.applyCount(MainActivity2.this, 0);
                }
            } else if (CMD_MSG_UPDATE.equals(resp.getCmd())) {

            }
        } else {
            loading.dismiss();
            if (CMD_MSG_USER_ID.equals(resp.getCmd())) {
                // When the server call fails, the badge is rebuilt from locally stored messages
                // for this user, using the same thresholds.
                List<JpushMessage> list = DbUtils.getMessges(this, Prefs.getInstance(this).getUserId());
                int count = 0;
                if (list != null && list.size() > 0) {
                    for (JpushMessage mes : list) {
                        if (mes.getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        number.setVisibility(View.INVISIBLE);
                        ShortcutBadger.applyCount(MainActivity2.this, 0);
                    } else if (count < 100) {
                        number.setVisibility(View.VISIBLE);
                        number.setText(count + "");
                        ShortcutBadger.applyCount(MainActivity2.this, count);
                    } else {
                        number.setVisibility(View.VISIBLE);
                        number.setText("99+");
                        ShortcutBadger.applyCount(MainActivity2.this, count);
                    }
                } else {
                    number.setVisibility(View.INVISIBLE);
                    ShortcutBadger.applyCount(MainActivity2.this, 0);
                }
            } else if (CMD_MSG_UPDATE.equals(resp.getCmd())) {

            } else {
                Toast(resp.getMsg());
            }
        }
    }

    private void showDialog(IhzCourseModule module) {
        // Only modules with medalFlag 1 have an exam result to show; null or other modules return
        // without a dialog.
        if (module == null||module.getMedalFlag() != 1) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_star, null, false);
        TextView date = view.findViewById(R.id.date);
        TextView message = view.findViewById(R.id.message);
        TextView score = view.findViewById(R.id.score);
        TextView result = view.findViewById(R.id.result);
        // The exam time is parsed as "yyyy-MM-dd HH:mm" into seconds and formatted back as
        // "yyyy/MM/dd", dropping the time of day.
        date.setText(DateFormatUtil.getDateFromSeconds(DateFormatUtil.
                getSecondsFromDate(module.getExamTime(), "yyyy-MM-dd HH:mm") + "", "yyyy/MM/dd"));
        message.setText(module.getCourseModuleName());
        score.setText(String.valueOf( module.getScore()));
        // One DialogBuilder is kept and reused, and each call replaces only its content view.
        if (dialogBuilder == null) {
            dialogBuilder = new DialogBuilder(this);
        }
        dialogBuilder.setContentView(view).show(0.875, Gravity.CENTER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops an unfinished download when the screen is destroyed.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Offers an upgrade only when the remote version is above the installed versionCode and a
     * network is available. On Wi-Fi the download starts at once. On mobile data the user is asked
     * first, whether or not Wi-Fi is enabled. Any other network type does nothing.
     */
    private void checkUpdate(int version) {
        try {
            // 比较远程版本号
            if (version > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                // 当前网络是可用的情况下，才检测版本更新
                if (NetworkUtil.isNetworkAvailable(MainActivity2.this)) {
                    // 当前网络为wifi，直接提示下载
                    if (NetworkUtil.isWifiEnabled(this)) {
                        if (NetworkUtil.isWifi(this)) {
                            startDownloadApkDialog(version);
                            // 2或3G、4G网络询问是否在使用2或3G、4G网络的情况下下载
                        } else if (NetworkUtil.is3rd(this)) {
                            showWifiAlert(version);
                        }
                    } else {
                        if (NetworkUtil.is3rd(this)) {
                            showWifiAlert(version);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void startDownloadApkDialog(final int version) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.item_update, null);
        final TextView progressTitle = view.findViewById(R.id.upgrade_title);
        final ProgressBar progressBar = view.findViewById(R.id.my_progress);
        final TextView tvProgress = view.findViewById(R.id.tv_progres);
        dialog.setContentView(view);
        // The dialog cannot be dismissed by back or an outside tap; only its buttons or the
        // listener callbacks close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams attrs = dialogWindow.getAttributes();
            // The width is 87.5% of the screen, so a 1080 px display gives 945 px. The attributes
            // are set after show() because the window is laid out only then.
            attrs.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.875);
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(attrs);
        }
        // The download starts as soon as the dialog appears; the buttons below retry or abort it.
        download(dialog, progressTitle, progressBar, tvProgress, version);

        view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry resets the current task and then calls download(), which cancels it if it
                // is still running and starts a new task.
                downloadTask.downloadReset();
                download(dialog, progressTitle, progressBar, tvProgress, version);
            }
        });
        view.findViewById(R.id.btn_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel stops the task held in the field at that moment and closes the dialog.
                downloadTask.cancel(true);
                dialog.dismiss();
            }
        });
    }

    private void showWifiAlert(final int version) {
        // Asks before downloading over mobile data. Confirm opens the download dialog; cancel has
        // no listener and does nothing more.
        new AlertDialogBuilder(this).setTitle(getString(R.string.prompt)).setMessage(
                getString(R.string.alert_update_message_not_wifi)).setLeftButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownloadApkDialog(version);
                        dialog.dismiss();
                    }
                }).setRightButton(R.string.cancel, null).show();

    }

    private void download(final Dialog dialog, final TextView progressTitle, final ProgressBar progressBar, final TextView tvProgress, final int version) {
        // Only one download may run, so an unfinished earlier task is cancelled before the field
        // is overwritten.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }

        downloadTask = new DownloadTask(this);
        downloadTask.setDownloadListener(new DownloadTask.DownloadListener() {
            @Override
            public void onProgressUpdate(int cur, long total) {
                if (dialog != null) {
                    // cur is a percentage and total is in bytes. 5242880 bytes shows as 5.00MB.
                    progressTitle.setText(String.format("更新版本:(共%.2fMB)", (double) total / 1024 / 1024));
                    progressBar.setProgress(cur);
                    tvProgress.setText(cur + "%");
                }
            }

            @Override
            public void onSuccessful(String filePath) {
                dialog.dismiss();
                // From Android O on, installing an APK needs the unknown-sources permission.
                // Without it, the permission flow runs first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        checkInstallPermission();
                    } else {
                        installAPK();
                    }
                } else {
                    installAPK();
                }
            }

            @Override
            public void onError(Exception e) {
                dialog.dismiss();
                Toast("下载文件失败，请重新登录进行升级");
            }

            // onFinish also dismisses the dialog, so it closes whatever the outcome.
            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

        String serverUrl = Prefs.getInstance(this).getServerUrl();
        // For one particular server host the APK is fetched from a fixed site instead of the
        // stored server URL.
        if (serverUrl.contains("admin.carehub.example")) {
            serverUrl = "https://www.carehub-web.example/";
        }
        // The task receives the update URL and the version as strings.
        downloadTask.execute(new String[]{serverUrl + Prefs.getInstance(this).KEY_APP_UPDATE_URL, String.valueOf(version)});
    }

    /**
     * Request codes that route results back to onActivityResult and the permission callbacks.
     */
    private final int REQUEST_CODE_INSTALL_APK = 1000;
    private final int REQUEST_MANAGE_UNKNOWN_APP_SOURCES = 1001;


    private AlertDialog alertDialog;
    /**
     * Set when the user cancels the install prompt, so returning from settings without permission
     * does not prompt again.
     */
    private boolean isCancelInstall;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the unknown-sources settings screen installs at once if permission was
        // granted. Otherwise it shows a message and asks again, unless the user last pressed
        // cancel.
        if (requestCode == REQUEST_MANAGE_UNKNOWN_APP_SOURCES && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                installAPK();
            } else {
                Toast(getString(R.string.apk_install_message));
                //如果之前弹出过提示框，并且之前的弹出框点击的也是取消，但是在系统设置勾选了，因为此时没有弹出框了，所以取消弹出框控制
                if (!isCancelInstall) {
                    checkInstallPermission();
                }
            }
        }
    }

    private void installAPK() {
        // Installs the file fetched by the current DownloadTask, so this needs a finished download
        // in the field.
        downloadTask.installApk();
    }

    private void goToInstallUnKonwAPKPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //注意这个是8.0新API
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            // The result arrives in onActivityResult with REQUEST_MANAGE_UNKNOWN_APP_SOURCES.
            startActivityForResult(intent, REQUEST_MANAGE_UNKNOWN_APP_SOURCES);
        }
    }

    /**
     * 检查安装权限
     */
    private void checkInstallPermission() {

        // When BaseActivity.checkPermission returns true, installation runs right away; otherwise
        // the outcome comes through the callbacks below under REQUEST_CODE_INSTALL_APK.
        if (checkPermission(REQUEST_CODE_INSTALL_APK, Manifest.permission.REQUEST_INSTALL_PACKAGES, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES})) {
            installAPK();
        }
    }

    @Override
    public void onPermissionsAllowed(int requestCode, String[] perms, int[] grantResults) {
        super.onPermissionsAllowed(requestCode, perms, grantResults);
        if (REQUEST_CODE_INSTALL_APK == requestCode) {//安装权限
            installAPK();
        }
    }

    @Override
    public void onPermissionsRefused(int requestCode, String[] perms, int[] grantResults) {
        super.onPermissionsRefused(requestCode, perms, grantResults);
        if (REQUEST_CODE_INSTALL_APK == requestCode) {//安装权限
            // A refusal, whether once or for good, shows the same dialog pointing the user to the
            // settings screen.
            alertInstallDialog();
        }
    }

    @Override
    public void onPermissionsRefusedNever(int requestCode, String[] perms, int[] grantResults) {
        super.onPermissionsRefusedNever(requestCode, perms, grantResults);

        if (REQUEST_CODE_INSTALL_APK == requestCode) {//安装权限
            alertInstallDialog();
        }
    }

    private void alertInstallDialog() {
        // The dialog is built once and reused. The isShowing check stops repeated refusals from
        // stacking copies.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(MainActivity2.this).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("温馨提示");
            alertDialog.setMessage(getString(R.string.apk_install_message));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Cancel records the choice so onActivityResult stops prompting again.
                    isCancelInstall = true;
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Confirm clears the flag and opens the system unknown-sources screen.
                    isCancelInstall = false;
                    goToInstallUnKonwAPKPage();
                }
            });
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }
}
