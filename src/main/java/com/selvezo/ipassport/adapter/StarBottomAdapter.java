/*
 * Lists course modules, each drawn either as a finished card with a server image (medal flag 1) or
 * as a nested four-column grid of its courses backed by a StarAdapter. Grids of more than two rows
 * start collapsed to the first eight courses. A handle below the grid toggles between those eight
 * and the full list by swapping the inner adapter's data. Image and title taps on finished cards
 * go to their own listeners, while taps on any inner course are forwarded to the base
 * onClickListener with the outer module's position and item.
 */
package com.selvezo.ipassport.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzCourseList;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.Px2DpUtil;
import com.selvezo.ipassport.view.Shadow;

import java.util.ArrayList;
import java.util.List;

public class StarBottomAdapter extends BaseRecyclerAdapter<IhzCourseModule> {

    /**
     * Called with the module's position and item when a finished card's title is tapped; while it
     * is null those taps do nothing.
     */
    private OnCourseTitleClickListener onCourseTitleClickListener;

    public StarBottomAdapter(Context context, List<IhzCourseModule> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_start_bottom, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.title.setText(data.get(position).getCourseModuleName());
        // Both branches set the margin because holders are recycled: the first row gets no top
        // margin, and every other row gets 20 dp.
        if (position == 0) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
            layoutParams.topMargin = Px2DpUtil.dip2px(context, 0);
            holder.root.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
            layoutParams.topMargin = Px2DpUtil.dip2px(context, 20);
            holder.root.setLayoutParams(layoutParams);
        }
        // Finished module: the grid, shadow and handle are hidden and only the finished card is
        // shown. The other branch restores them, since a recycled holder may come from either kind
        // of module.
        if (data.get(position).getMedalFlag() == 1) {
            holder.shadow.setVisibility(View.GONE);
            holder.handle_layout.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.GONE);
            holder.courseFinishAll.setVisibility(View.VISIBLE);
            // The image address is the server URL, the course-image path and the module id, with
            // Authorization and ticket headers read from Prefs on each bind.
            GlideUrl imageUrl = new GlideUrl(Prefs.getInstance(context).getServerUrl() + Prefs.getInstance(context).KEY_COURSE_IMG_BASE_URL + data.get(position).getId(),
                    new LazyHeaders.Builder()
                            .addHeader("Authorization", Prefs.getInstance(context).getAuthorization())
                            .addHeader("ticket", Prefs.getInstance(context).getIhzTicket())
                            .build());
            // Memory and disk caching are both turned off, so every bind downloads the image
            // again.
            Glide.with(context)
                    .load(imageUrl)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.courseImg);
            // The image and the title each go to their own listener. Both report this module's
            // position and item.
            holder.courseImg.setFocusable(true);
            holder.courseImg.setClickable(true);
            holder.courseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCourseImageClickListener != null) {
                        onCourseImageClickListener.onItemClick(position, getItem(position));
                    }
                }
            });
            holder.courseTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCourseTitleClickListener != null) {
                        onCourseTitleClickListener.onItemClick(position, getItem(position));
                    }
                }
            });
        } else {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.courseFinishAll.setVisibility(View.GONE);
            // A new four-column layout manager is set on each bind. The 4 here must match the 4 in
            // rowCount, and getStar's eight items fill exactly two rows of it; StarAdapter reads
            // this span count.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            holder.recyclerView.setNestedScrollingEnabled(false);
            // Rows round up: 10 courses give 10/4 + 1 = 3 rows, which collapses to 8. Exactly 8
            // courses give 2 rows and are shown in full with no handle.
            int rowCount = data.get(position).getCourseContentList().size() % 4 == 0 ? data.get(position).getCourseContentList().size() / 4 : data.get(position).getCourseContentList().size() / 4 + 1;
            if (rowCount > 2) {
                holder.shadow.setVisibility(View.VISIBLE);
                holder.handle_layout.setVisibility(View.VISIBLE);
                holder.handle.setText(R.string.open);
                Drawable downDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_down);
                downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                holder.handle.setCompoundDrawables(null, null, downDrawable, null);
                // totalData is the full list and dataList its first eight, which is what
                // StarAdapter checks when it blanks its last row. The medal flag is never 1 in
                // this branch, so the inner cells always get the unearned style.
                holder.recyclerView.setAdapter(new StarAdapter(context, holder.recyclerView, data.get(position).getCourseContentList(), getStar(data.get(position).getCourseContentList()), data.get(position).getMedalFlag() == 1));
            } else {
                holder.shadow.setVisibility(View.GONE);
                holder.handle_layout.setVisibility(View.GONE);
                holder.recyclerView.setAdapter(new StarAdapter(context, holder.recyclerView, data.get(position).getCourseContentList(), data.get(position).getCourseContentList(), data.get(position).getMedalFlag() == 1));
            }
            // Collapsed or expanded is read from the inner adapter's item count rather than
            // stored. With 10 courses, 8 shown means expand to 10 with the close text and up
            // arrow; the next tap sees 10 and collapses back to 8.
            holder.handle_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isAll = holder.recyclerView.getAdapter().getItemCount() == data.get(position).getCourseContentList().size();

                    if (isAll) {
                        holder.shadow.setVisibility(View.VISIBLE);
                        ((StarAdapter) holder.recyclerView.getAdapter()).notifyDataSetChanged(getStar(data.get(position).getCourseContentList()));
                        holder.handle.setText(R.string.open);
                        Drawable downDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_down);
                        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                        holder.handle.setCompoundDrawables(null, null, downDrawable, null);
                    } else {
                        holder.shadow.setVisibility(View.GONE);
                        ((StarAdapter) holder.recyclerView.getAdapter()).notifyDataSetChanged(data.get(position).getCourseContentList());
                        holder.handle.setText(R.string.close);
                        Drawable upDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_up);
                        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                        holder.handle.setCompoundDrawables(null, null, upDrawable, null);
                    }
                }
            });
            // Set only if the outer listener exists when this row binds. The inner position and
            // item are dropped, and the module's own position and item are reported instead.
            if (onClickListener != null) {
                ((StarAdapter) holder.recyclerView.getAdapter()).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(int innerPosition, RecyclerView.ViewHolder viewHolder, Object innerItem) {
                        onClickListener.onClick(position, holder, getItem(position));
                    }
                });
            }
        }
    }

    /**
     * Copies the first eight courses; a shorter list throws IndexOutOfBoundsException. It is only
     * called when there are more than two rows of four, which means at least nine courses.
     */
    private List<IhzCourseList> getStar(List<IhzCourseList> courses) {
        List<IhzCourseList> tempList = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            tempList.add(courses.get(i));
        }
        return tempList;
    }

    public StarBottomAdapter setOnCourseTitleClickListener(OnCourseTitleClickListener onCourseTitleClickListener) {
        this.onCourseTitleClickListener = onCourseTitleClickListener;
        return this;
    }

    public interface OnCourseTitleClickListener {
        void onItemClick(int position, IhzCourseModule item);
    }

    private OnCourseImageClickListener onCourseImageClickListener;

    /**
     * Returns this so both listener setters can be chained after construction.
     */
    public StarBottomAdapter setOnCourseImageClickListener(OnCourseImageClickListener onCourseImageClickListener) {
        this.onCourseImageClickListener = onCourseImageClickListener;
        return this;
    }

    public interface OnCourseImageClickListener {
        void onItemClick(int position, IhzCourseModule item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView title;
        public RecyclerView recyclerView;
        private View handle_layout;
        private TextView handle;
        private Shadow shadow;
        private View courseFinishAll;
        private TextView courseTitle;
        private ImageView courseImg;

        @SuppressLint("WrongViewCast")
        public ViewHolder(View itemView) {
            super(itemView);
            // root is the inflated item itself, so its layout params are the
            // RecyclerView.LayoutParams cast in onBindViewHolder.
            root = itemView;
            title = itemView.findViewById(R.id.title);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            handle_layout = itemView.findViewById(R.id.handle_layout);
            handle = itemView.findViewById(R.id.handle);
            handle = itemView.findViewById(R.id.handle);
            shadow = itemView.findViewById(R.id.shadow);
            courseFinishAll = itemView.findViewById(R.id.course_finish_all);
            courseTitle = itemView.findViewById(R.id.course_finish_all_text);
            courseImg = itemView.findViewById(R.id.course_finish_all_img);
        }
    }

}
