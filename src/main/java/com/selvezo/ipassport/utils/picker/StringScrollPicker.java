package com.selvezo.ipassport.utils.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.selvezo.ipassport.R;

import java.util.List;

/**
 * A picker of text items. The centred item is larger and dark; items shrink and fade to gray
 * towards the edges. Text wider than the view is cut with an ellipsis.
 */
public class StringScrollPicker extends ScrollPickerView<CharSequence> {

    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;
    private final float mMinTextSize;
    private final int mSelectedColor;
    private final int mNormalColor;

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        mSelectedColor = ContextCompat.getColor(context, R.color.text_color_1);
        mNormalColor = ContextCompat.getColor(context, R.color.text_color_3);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawItem(Canvas canvas, List<CharSequence> data, int position, float offset, float centerY) {
        // Full size at the centre, minimum size from one row away.
        float fraction = Math.min(offset, 1f);
        mPaint.setTextSize(mMaxTextSize - (mMaxTextSize - mMinTextSize) * fraction);
        mPaint.setColor(offset < 0.5f ? mSelectedColor : mNormalColor);
        CharSequence text = TextUtils.ellipsize(data.get(position), mPaint,
                getWidth() - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.END);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baseline = centerY - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline, mPaint);
    }
}
