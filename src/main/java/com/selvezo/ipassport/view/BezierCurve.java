package com.selvezo.ipassport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.selvezo.ipassport.R;

/**
 * The red header background with a curved bottom edge. The shape fills the view from the top; its
 * bottom edge dips from the sides down to the middle of the bottom edge in a quadratic bezier.
 * The dip is deepest with the header expanded (offset 0) and flattens as the app bar collapses
 * (offset going negative), flat once the offset reaches the view's height. The fill is main_red,
 * or a top-to-bottom gradient once colours are set.
 */
public class BezierCurve extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int[] mColors;
    private int mCurrentHeight;

    public BezierCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.main_red));
    }

    /**
     * Takes the app bar's vertical offset: 0 when expanded, negative while collapsing.
     */
    public void setCurrentHeight(int appBarVerticalOffset) {
        mCurrentHeight = appBarVerticalOffset;
        invalidate();
    }

    public void setLinearGradientShaderColors(int[] colors) {
        mColors = colors;
        updateShader();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    private void updateShader() {
        if (mColors != null && getHeight() > 0) {
            mPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), mColors, null, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The full dip is a fifth of the height, scaled down by how far the bar has collapsed.
        float collapsed = Math.min(1f, Math.abs(mCurrentHeight) / (float) h);
        float dip = h / 5f * (1f - collapsed);
        // The sides end at h - dip; the control point below the view puts the curve's middle at h.
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(w, 0);
        mPath.lineTo(w, h - dip);
        mPath.quadTo(w / 2f, h + dip, 0, h - dip);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
