/*
 * Wraps an Android Dialog created for one Activity, with chainable setters for cancel behaviour
 * and content, and two show methods that size the dialog window as fractions of the default
 * display. Subclasses fill the protected rootView, which either show method installs as content
 * just before showing. Both constructors create mDialog, so isShowing and show use it without a
 * null check.
 */
package com.selvezo.ipassport.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selvezo.ipassport.R;

public class DialogBuilder {
    protected Activity mActivity = null;
    protected Dialog mDialog;
    private LayoutInflater mInflater;
    /**
     * Filled by subclasses; when non-null, either show method sets it as the content, replacing
     * any view given earlier to setContentView.
     */
    protected View rootView;

    public DialogBuilder(Activity activity) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(this.mActivity);
        // Uses the app's CustomDialog style; the two-argument constructor takes a theme instead.
        this.mDialog = new Dialog(this.mActivity, R.style.CustomDialog);
    }

    /**
     * Converts dp to pixels with the system display density, adding 0.5 so the cast rounds to
     * nearest: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    int dip2px(float dpValue) {
        return (int) ((dpValue * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        Dialog dialog = this.mDialog;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    public DialogBuilder setCancelable(boolean flag) {
        Dialog dialog = this.mDialog;
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
        return this;
    }

    /**
     * Shows the dialog, then sets the window width to widthRatio of the display width, the height
     * to wrap content and the given gravity. Any exception is printed and swallowed, leaving the
     * dialog in whatever state it had reached.
     */
    public void show(double widthRatio, int gravity) {
        try {
            if (this.rootView != null) {
                this.mDialog.setContentView(this.rootView);
            }
            this.mDialog.show();
            Window dialogWindow = this.mDialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                // For a 1080 px wide display and widthRatio 0.8, the width is 864 px; the cast
                // truncates any fraction.
                layoutParams.width = (int) (this.mActivity.getWindowManager().getDefaultDisplay().getWidth() * widthRatio);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = gravity;
                dialogWindow.setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the two-argument show, but the height is also a fraction of the display height: on a
     * 1080 by 1920 display, ratios 0.9 and 0.5 give 972 by 960 px.
     */
    public void show(double widthRatio, double heightRatio, int gravity) {
        try {
            if (this.rootView != null) {
                this.mDialog.setContentView(this.rootView);
            }
            this.mDialog.show();
            Window dialogWindow = this.mDialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                Display display = this.mActivity.getWindowManager().getDefaultDisplay();
                // Each step sits inside the previous one's try, so an exception while setting the
                // width skips height, gravity and setAttributes.
                try {
                    layoutParams.width = (int) (display.getWidth() * widthRatio);
                    try {
                        layoutParams.height = (int) (display.getHeight() * heightRatio);
                        try {
                            layoutParams.gravity = gravity;
                            dialogWindow.setAttributes(layoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null view or dialog is ignored and the builder is returned unchanged.
     */
    public DialogBuilder setContentView(View view) {
        Dialog dialog = this.mDialog;
        if (!(dialog == null || view == null)) {
            dialog.setContentView(view);
        }
        return this;
    }

    /**
     * Only dismisses a dialog that is showing, so a second call does nothing.
     */
    public void dismiss() {
        Dialog dialog = this.mDialog;
        if (dialog != null && dialog.isShowing()) {
            this.mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return this.mDialog.isShowing();
    }

    public DialogBuilder(Activity activity, int theme) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(this.mActivity);
        this.mDialog = new Dialog(this.mActivity, theme);
    }
}
