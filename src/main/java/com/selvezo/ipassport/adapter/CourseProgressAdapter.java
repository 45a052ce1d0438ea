/*
 * Binds a list of exam questions to numbered grid cells and colours each cell by whether that
 * question has an answer. Taps go through the base adapter's reportClicks to whatever
 * OnClickListener the caller set.
 */
package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzQuestionType;

import java.util.List;

/**
 * The answer-sheet grid of an exam: one numbered circle per question, red when the question has
 * an answer and gray when not. A tap reports the question's position, which is its index.
 */
public class CourseProgressAdapter extends BaseRecyclerAdapter<IhzQuestionType> {

    public CourseProgressAdapter(Context context, List<IhzQuestionType> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This layout is shared with the review grid, which styles the same cell differently.
        return new ViewHolder(getInflater().inflate(R.layout.item_course_progress, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Numbers are 1-based: position 0 shows "1".
        holder.num.setText(String.valueOf(position + 1));
        // isHaveAnswer is read only when the cell is bound, so after an answer changes the caller
        // must notify the adapter to recolour it. Both branches set the background and the text
        // colour because a recycled holder keeps the previous question's styling.
        if (data.get(position).isHaveAnswer()) {
            holder.num.setBackgroundResource(R.drawable.main_red_solid_circle_14);
            holder.num.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.num.setBackgroundResource(R.drawable.gray_solid_circle_14);
            holder.num.setTextColor(ContextCompat.getColor(context, R.color.text_color_2));
        }
        // This is the position at bind time; the base adapter uses it to look up the item when the
        // cell is tapped.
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
