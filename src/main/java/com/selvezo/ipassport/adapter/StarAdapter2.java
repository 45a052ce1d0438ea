/*
 * Binds course names into the same item_star cell layout that StarAdapter uses, always in the
 * earned style.
 */
package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzCourseList;

import java.util.List;

/**
 * Every course is drawn like StarAdapter with medalEarned true: text_color_1 and rating 1. There
 * is no collapsing, title blanking or click handling.
 */
public class StarAdapter2 extends BaseRecyclerAdapter<IhzCourseList> {

    /**
     * Only the list is needed; unlike StarAdapter, no grid or layout manager is read while
     * binding.
     */
    public StarAdapter2(Context context, List<IhzCourseList> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_star, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        // Text, color and rating are all set on every bind, so a recycled cell carries nothing
        // over from its previous course.
        holder.title.setText(data.get(position).getCourseModuleName());
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_color_1));
        holder.ratingBar.setRating(1);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView title;
        public RatingBar ratingBar;

        /**
         * Looks up the same view ids as StarAdapter's holder because both inflate item_star.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.user_img_header_layout);
            title = itemView.findViewById(R.id.title);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }

}
