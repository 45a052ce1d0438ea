package com.selvezo.ipassport.utils.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.selvezo.ipassport.R;

import java.util.List;

/**
 * A vertical wheel of items. VISIBLE_COUNT rows fit the height and the selected item sits in the
 * middle row, between two lines. Dragging moves the wheel, a quick release flings it, and it
 * always comes to rest on a whole item; the listener then hears the new position if it changed.
 * setSelectedPosition jumps without animation and always reports the position, posted to the UI
 * thread (run once the view is attached), so a listener that refills other pickers runs after the
 * caller returns; several calls in a row report only the last. Subclasses only draw one item.
 */
public abstract class ScrollPickerView<T> extends View {

    private static final int VISIBLE_COUNT = 5;

    private List<T> mData;
    private int mSelectedPosition = -1;
    /**
     * The wheel position in items: 2.0 means item 2 is centred.
     */
    private float mPosition;
    private float mLastY;
    private boolean mSnapping;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private final Paint mLinePaint = new Paint();
    private OnSelectedListener mListener;

    private final Runnable mNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onSelected(ScrollPickerView.this, mSelectedPosition);
            }
        }
    };

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.dividing_line));
    }

    /**
     * Draws the item at position, centred vertically on centerY. offset is its distance from the
     * middle row in items (0 = selected, 1 = the rows next to it, ...).
     */
    protected abstract void drawItem(Canvas canvas, List<T> data, int position, float offset, float centerY);

    public void setData(List<T> data) {
        mData = data;
        mScroller.forceFinished(true);
        mSnapping = false;
        invalidate();
    }

    /**
     * -1 means nothing is selected.
     */
    public void setSelectedPosition(int position) {
        mScroller.forceFinished(true);
        mSnapping = false;
        mSelectedPosition = position;
        mPosition = Math.max(position, 0);
        invalidate();
        removeCallbacks(mNotifyRunnable);
        post(mNotifyRunnable);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    private float getItemHeight() {
        return getHeight() / (float) VISIBLE_COUNT;
    }

    private int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float middle = getHeight() / 2f;
        canvas.drawLine(0, middle - itemHeight / 2, getWidth(), middle - itemHeight / 2, mLinePaint);
        canvas.drawLine(0, middle + itemHeight / 2, getWidth(), middle + itemHeight / 2, mLinePaint);
        // Only the items within half the visible rows (plus one) of the centre can show.
        int first = Math.max(0, (int) Math.floor(mPosition - VISIBLE_COUNT / 2 - 1));
        int last = Math.min(getCount() - 1, (int) Math.ceil(mPosition + VISIBLE_COUNT / 2 + 1));
        for (int i = first; i <= last; i++) {
            float offset = i - mPosition;
            drawItem(canvas, mData, i, Math.abs(offset), middle + offset * itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mSnapping = false;
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down shows earlier items, so the position goes down.
                mPosition -= (event.getY() - mLastY) / getItemHeight();
                mPosition = Math.max(0, Math.min(getCount() - 1, mPosition));
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mSnapping = false;
                    float itemHeight = getItemHeight();
                    mScroller.fling(0, (int) (mPosition * itemHeight), 0, (int) -velocity,
                            0, 0, 0, (int) ((getCount() - 1) * itemHeight));
                    invalidate();
                } else {
                    snap();
                }
                break;
        }
        return true;
    }

    /**
     * Animates to the nearest whole item.
     */
    private void snap() {
        float itemHeight = getItemHeight();
        int from = (int) (mPosition * itemHeight);
        int to = (int) (Math.round(mPosition) * itemHeight);
        mSnapping = true;
        mScroller.startScroll(0, from, 0, to - from, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        mPosition = mScroller.getCurrY() / getItemHeight();
        invalidate();
        if (!mScroller.isFinished()) {
            return;
        }
        // A fling or a snap has just ended. A fling is followed by a snap; a snap settles.
        if (!mSnapping) {
            snap();
            return;
        }
        mSnapping = false;
        int position = Math.round(mPosition);
        mPosition = position;
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            if (mListener != null) {
                mListener.onSelected(this, position);
            }
        }
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }
}
