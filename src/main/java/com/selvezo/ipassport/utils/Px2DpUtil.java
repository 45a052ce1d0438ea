package com.selvezo.ipassport.utils;

import android.content.Context;

public class Px2DpUtil {

    /**
     * dp to px with the context's density, rounded to the nearest pixel: 20 dp at density 2.75
     * gives 55 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
