/*
 * Binds one grid cell per course with its name, a text color and a zero-or-one star rating, and
 * fades each cell in on every bind. StarBottomAdapter builds it with its own RecyclerView, the
 * full course list, and either that same list or its first eight. onBindViewHolder reads the
 * grid's span count and item count to find the last row. Taps on a cell go to the base class
 * onClickListener with the position, the holder and the root view.
 */
package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzCourseList;

import java.util.List;

public class StarAdapter extends BaseRecyclerAdapter<IhzCourseList> {
    /**
     * The grid this adapter is attached to, read on each bind for its GridLayoutManager; the
     * two-argument constructor leaves it unset.
     */
    private RecyclerView recyclerView;
    /**
     * The full course list, compared with data to tell the collapsed eight-item view from the
     * expanded one.
     */
    private List<IhzCourseList> totalData;
    private boolean medalEarned;

    public StarAdapter(Context context, List<IhzCourseList> dataList) {
        super(context, dataList);
    }

    public StarAdapter(Context context, RecyclerView recyclerView, List<IhzCourseList> totalData, List<IhzCourseList> dataList, boolean medalEarned) {
        super(context, dataList);
        this.recyclerView = recyclerView;
        this.totalData = totalData;
        this.medalEarned = medalEarned;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_star, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        // When the list is collapsed, blank out the titles of the last visible row
        int spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        // The layout manager must be a GridLayoutManager. Row counts round up: 8 items in 4
        // columns give rowCount 2, and position 5 gives row 6/4 + 1 = 2, so it is on the last row.
        int rowCount = recyclerView.getLayoutManager().getItemCount() % spanCount == 0 ? recyclerView.getLayoutManager().getItemCount() / spanCount : recyclerView.getLayoutManager().getItemCount() / spanCount + 1;
        int row = (position + 1) % spanCount == 0 ? (position + 1) / spanCount : (position + 1) / spanCount + 1;
        // Only the collapsed view qualifies: more than 8 courses in total but exactly 8 shown.
        // With 10 courses in 4 columns, the 8 shown fill rows 1 and 2, so positions 4 to 7 get
        // empty titles.
        if (totalData.size() > 8 && data.size() == 8 && row == rowCount) {
            holder.title.setText("");
        } else {
            holder.title.setText(data.get(position).getCourseModuleName());
        }
        // medalEarned applies one color and rating to every item; it is not read per course.
        if (medalEarned) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_color_1));
            holder.ratingBar.setRating(1);
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.text_color_3));
            holder.ratingBar.setRating(0);
        }
        // The listener is rebuilt on each bind and captures that bind's position.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onClick(position, holder, holder.root);
                }
            }
        });
        // Runs on every bind, so each collapse or expand redraw also fades the cells from half to
        // full opacity over 500 ms.
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(500);
        holder.root.startAnimation(animation);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView title;
        public RatingBar ratingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.user_img_header_layout);
            title = itemView.findViewById(R.id.title);
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }

}
