package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.utils.Prefs;

import java.util.List;

/**
 * One row per exam module: its picture, name, exam length and pass mark. A module whose medal
 * flag is 1 also shows "已通过" with its best score. A tap reports the module as the item.
 */
public class CourseAdapter extends BaseRecyclerAdapter<IhzCourseModule> {

    public CourseAdapter(Context context, List<IhzCourseModule> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_course, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        IhzCourseModule module = data.get(position);
        holder.title.setText(module.getCourseModuleName());
        holder.content.setText("考试时长" + module.getExamLong() + "分钟  及格" + module.getPassedScore() + "分");
        // The passed label is set in both branches because a recycled holder keeps its old state.
        if (module.getMedalFlag() == 1) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText("已通过 " + module.getScore() + "分");
        } else {
            holder.status.setVisibility(View.GONE);
            holder.status.setText("");
        }
        // The course picture is fetched with the auth headers, like the main screen's rows.
        GlideUrl g = new GlideUrl(Prefs.getInstance(context).getServerUrl() + Prefs.getInstance(context).KEY_COURSE_IMG_BASE_URL_2 + module.getId(),
                new LazyHeaders.Builder()
                        .addHeader("Authorization", Prefs.getInstance(context).getAuthorization())
                        .addHeader("ticket", Prefs.getInstance(context).getIhzTicket())
                        .build());
        Glide.with(context).load(g).placeholder(R.mipmap.pic_main_care).error(R.mipmap.pic_main_care).into(holder.icon);

        reportClicks(holder.root, holder, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView icon;
        public TextView title;
        public TextView content;
        public TextView status;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            status = itemView.findViewById(R.id.status);
        }
    }

}
