package com.selvezo.ipassport.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selvezo.ipassport.R;

/**
 * A prompt dialog with a title, a message and either a left/right button pair or one bottom
 * button. Parts that are never set stay hidden. Each button hands the dialog to its listener,
 * which decides whether to dismiss it; a button with a null listener just dismisses it. The
 * dialog is built once in the constructor, so one builder can be shown again and again.
 */
public class AlertDialogBuilder extends DialogBuilder {
    private TextView title;
    private TextView message;
    private View buttonLayout;
    private TextView leftButton;
    private View buttonDivider;
    private TextView rightButton;
    private TextView bottomButton;

    public AlertDialogBuilder(Activity activity) {
        super(activity);
        rootView = LayoutInflater.from(activity).inflate(R.layout.item_alert_dialog, null, false);
        title = rootView.findViewById(R.id.title);
        message = rootView.findViewById(R.id.message);
        buttonLayout = rootView.findViewById(R.id.button_layout);
        leftButton = rootView.findViewById(R.id.left_button);
        buttonDivider = rootView.findViewById(R.id.button_divider);
        rightButton = rootView.findViewById(R.id.right_button);
        bottomButton = rootView.findViewById(R.id.bottom_button);
    }

    public AlertDialogBuilder setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public AlertDialogBuilder setCancelable(boolean flag) {
        super.setCancelable(flag);
        return this;
    }
    public AlertDialogBuilder setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(leftButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public AlertDialogBuilder setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(rightButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public AlertDialogBuilder setRightButton(int textRes, DialogInterface.OnClickListener listener) {
        return setRightButton(mActivity.getString(textRes), listener);
    }

    /**
     * The single full-width button, shown in place of the left/right pair.
     */
    public AlertDialogBuilder setBottomButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(bottomButton, text, listener, DialogInterface.BUTTON_NEUTRAL);
        return this;
    }

    /**
     * A filled background for the right button; its text turns white so it stays readable.
     */
    public AlertDialogBuilder setRightButtonBackgroundRes(int drawableRes) {
        rightButton.setBackgroundResource(drawableRes);
        rightButton.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        return this;
    }

    private void setButton(TextView button, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mDialog, which);
                } else {
                    mDialog.dismiss();
                }
            }
        });
        // The pair row shows when either side is set; the divider only when both are.
        boolean left = leftButton.getVisibility() == View.VISIBLE;
        boolean right = rightButton.getVisibility() == View.VISIBLE;
        buttonLayout.setVisibility(left || right ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(left && right ? View.VISIBLE : View.GONE);
    }

    /**
     * The window is 80% of the display wide, like the app's other centred dialogs.
     */
    public void show() {
        show(0.8, Gravity.CENTER);
    }
}
