package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzQuestionAnswer;

import java.util.List;

/**
 * The grid of wrong answers in the review screen: one light-red numbered circle per answer, in
 * list order. A tap reports the answer's position in the list.
 */
public class CourseProgressReviewAdapter extends BaseRecyclerAdapter<IhzQuestionAnswer> {

    public CourseProgressReviewAdapter(Context context, List<IhzQuestionAnswer> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_course_progress, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Numbers are 1-based, matching the "n/total" progress of the review screen.
        holder.num.setText(String.valueOf(position + 1));
        holder.num.setBackgroundResource(R.drawable.main_red_5_solid_circle_14);
        holder.num.setTextColor(ContextCompat.getColor(context, R.color.white));
        reportClicks(holder.root, holder, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView num;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            num = itemView.findViewById(R.id.num);
        }
    }

}
