package com.selvezo.ipassport.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * RecyclerView基类适配器. The list may be null, which counts as empty. Subclasses build and bind
 * their own ViewHolders and report taps through onClickListener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<T> data;
    protected OnClickListener onClickListener;
    protected ContentObserVer contentObserver;

    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Keeps the given list itself (no copy) and redraws. An observer, when set, is then told
     * whether the list is empty: type 0 for a null or empty list, 1 otherwise, with the list as
     * the object.
     */
    public void notifyDataSetChanged(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
        if (contentObserver != null) {
            contentObserver.notify(data == null || data.size() == 0 ? 0 : 1, data);
        }
    }

    /**
     * Reports each tap on view to onClickListener, with the position and its item.
     */
    protected void reportClicks(View view, final RecyclerView.ViewHolder holder, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(position, holder, getItem(position));
                }
            }
        });
    }

    public BaseRecyclerAdapter<T> setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    /**
     * Replaces any earlier observer.
     */
    public void setContentObserver(ContentObserVer contentObserver) {
        this.contentObserver = contentObserver;
    }

    public interface OnClickListener {
        void onClick(int position, RecyclerView.ViewHolder holder, Object item);
    }

    /**
     * type 0 means the list is now empty.
     */
    public interface ContentObserVer {
        void notify(int type, Object obj);
    }
}
