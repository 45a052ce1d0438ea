package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x (that library is not available here), built on the support
 * library's SwipeRefreshLayout, which does the pulling and shows the spinner. It keeps only the
 * members the app calls: setting the refresh listener and finishing a refresh.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A pull that starts a refresh calls listener.onRefresh with this layout. The parameter type is
     * written out in full, because the simple name OnRefreshListener here means the
     * SwipeRefreshLayout.OnRefreshListener inherited as a member type.
     */
    public void setOnRefreshListener(final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
    }

    /**
     * Stops the spinner. success only tells how the refresh ended; the spinner stops either way.
     */
    public void finishRefresh(boolean success) {
        setRefreshing(false);
    }
}
