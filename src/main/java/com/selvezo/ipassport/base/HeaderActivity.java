/*
 * Activity base that wraps every screen's content in an inflated header layout with a toolbar, a
 * back control, a title, and center and right slots. onCreate inflates that layout and installs
 * the toolbar as the support action bar. The setContentView overloads then drop the subclass
 * content into the layout's content frame and set the whole header layout as the window content.
 * Clicks on the back area and the right container are routed to onGoBack and onRightClick, which
 * subclasses override.
 */
package com.selvezo.ipassport.base;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvezo.ipassport.R;

/**
 * 带页头的基础Activity
 */
public class HeaderActivity extends BaseActivity{

    protected AppBarLayout appBarLayout;

    protected Toolbar toolbar;

    private ImageView back;

    private TextView title;

    private FrameLayout centerContainer;//页头中间容器

    private FrameLayout rightContainer;//页头右侧容器

    private ImageView rightImg;//页头右侧图片

    private TextView rightTitle;//页头右侧文字

    //根布局
    private View rootView;

    private ValueAnimator valueAnimator;

    protected  void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // initView must run before any setContentView call. rootView stays null until then, and
        // setContentView silently does nothing while it is null.
        initView();
        // This runs after initView so the title view exists; called earlier, setTitleColor would
        // skip the color.
        setTitleColor(ContextCompat.getColor(this,R.color.text_color_1));
    }

    private void initView() {
        // The header layout is inflated without a parent, so it is only attached when a
        // setContentView overload hands it to the superclass.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_header,null);
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        toolbar = rootView.findViewById(R.id.toolbar);
        back = toolbar.findViewById(R.id.back);
        // This installs the just-found toolbar as the support action bar before the remaining
        // header views are looked up.
        setToolbar();
        title = toolbar.findViewById(R.id.title);
        centerContainer = toolbar.findViewById(R.id.center_container);
        rightContainer = toolbar.findViewById(R.id.right_container);
        rightImg = toolbar.findViewById(R.id.right_img);
        rightTitle = toolbar.findViewById(R.id.right_title);
        // The listener sits on back_layout rather than on the back icon, so a tap anywhere in that
        // area triggers onGoBack.
        toolbar.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoBack(v);
            }
        });
        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick(v);
            }
        });
    }

    /**
     * 设置布局
     * @param view
     */
    public void setContentView(View view){
        // Content is sized to fill the content frame; nothing happens for a null view.
        if (view != null && rootView != null){
            ((FrameLayout)rootView.findViewById(R.id.content_frameLayout)).addView(view,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(rootView);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view != null && rootView != null){
            ((FrameLayout)rootView.findViewById(R.id.content_frameLayout)).addView(view,params);
            super.setContentView(rootView,params);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        if (rootView != null){
            // The layout is inflated without a parent, so layout attributes on its root are
            // replaced by the match-parent params below.
            View view = LayoutInflater.from(this).inflate(layoutResId,null);
            ((FrameLayout)rootView.findViewById(R.id.content_frameLayout)).addView(view,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            super.setContentView(rootView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 设置页头返回按钮图片
     * @param rid
     */
    public void setToolbarNavigationIcon(@DrawableRes int rid){
        if (toolbar != null && back != null){
            back.setImageResource(rid);
        }
    }

    /**
     * 设置页头返回按钮图片
     * @param drawable drawable信息
     */
    public void setToolbarNavigationIcon(Drawable drawable){
        if (toolbar != null && back != null){
            back.setImageDrawable(drawable);
        }
    }

    /**
     * 设置ToolBar背景颜色
     * @param color
     */
    public void setToolBarBackground(@ColorRes int color){
        // ContextCompat.getColor throws for an unknown resource id; the catch prints the trace and
        // leaves the background unchanged.
        try{
            if (toolbar != null){
                toolbar.setBackgroundColor(ContextCompat.getColor(this,color));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 隐藏、显示页头
     * @param visibility
     */
    public void showToolbar(boolean visibility){
        // GONE, unlike INVISIBLE, gives up the bar's space in the layout.
        appBarLayout.setVisibility(visibility?View.VISIBLE:View.GONE);
    }

    /**
     * 初始化Toolbar(隐藏默认标题栏)
     */
    private void setToolbar(){
        // Any action bar already set is hidden before the toolbar is swapped in. The built-in
        // title display is then turned off so only the custom title view shows text.
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    /*****************************************************自定义Toolbar*****************************************************/

    /**
     * 设置显示、隐藏返回键
     *
     * @param visibility
     */
    public void showToolbarBack(boolean visibility) {
        if (getSupportActionBar() != null && back != null) {
            // INVISIBLE keeps the back icon's space, so the title and other toolbar items do not
            // shift.
            back.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // These overloads write into the header's own title view instead of the Activity window
        // title, and skip silently before initView.
        if (this.title != null) {
            this.title.setText(title);
            // Clearing the toolbar's built-in title leaves the custom title view as the only
            // visible title text.
            toolbar.setTitle("");
        }
    }

    /**
     * 设置标题
     *
     * @param resid
     */
    public void setTitle(int resid) {
        if (title != null) {
            title.setText(resid);
            toolbar.setTitle("");
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        if (this.title != null) {
            this.title.setText(title);
            toolbar.setTitle("");
        }
    }

    /**
     * 设置标题颜色
     *
     * @param color
     */
    public void setTitleColor(@ColorInt int color) {
        if (this.title != null) {
            this.title.setTextColor(color);
        }
    }

    /**
     * 追加视图
     * (多次追加只替换最新的)
     *
     * @param view
     */
    public void addViewToCenterContainer(View view) {
        if (centerContainer != null) {
            // Clearing first keeps at most one custom view in the container, so a second call
            // replaces the first.
            if (centerContainer.getChildCount() > 0) {
                centerContainer.removeAllViews();
            }
            centerContainer.addView(view);
        }
    }

    public void addViewToRightContainer(View view) {
        if (rightContainer != null) {
            // This follows the same replace-on-add rule as the center container; taps on this
            // container still reach onRightClick through the listener set in initView.
            if (rightContainer.getChildCount() > 0) {
                rightContainer.removeAllViews();
            }
            rightContainer.addView(view);
        }
    }

    /**
     * 设置右侧图片
     *
     * @param rid
     */
    public void setRightImgRes(@DrawableRes int rid) {
        if (rightContainer != null && rightImg != null) {
            // Only the image changes; taps are handled by the right container's listener.
            rightImg.setImageResource(rid);
        }
    }

    /*****************************************************点击监听*****************************************************/

    /**
     * 页头左侧返回按钮监听
     *
     * @param v
     */
    public void onGoBack(View v) {
        // The default back action closes the activity; a subclass can override it to intercept the
        // tap.
        finish();
    }

    /**
     * 页头右侧点击
     *
     * @param v
     */
    public void onRightClick(View v) {
    }
}
