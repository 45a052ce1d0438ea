/*
 * Generic PagerAdapter base that holds a context and an item list. Each subclass builds a page
 * view in instantiateItem and returns that view itself as the page key, which the equality check
 * and the removal below rely on.
 */
package com.selvezo.ipassport.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * viewPager基类适配器
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected List<T> datas;

    public BasePagerAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public abstract Object instantiateItem(ViewGroup container, int position);

}
