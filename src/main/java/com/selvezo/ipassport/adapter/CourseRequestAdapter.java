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
 * The passport request screen's medal grid: each earned module's medal image above its name.
 * Tiles are display only.
 */
public class CourseRequestAdapter extends BaseRecyclerAdapter<IhzCourseModule> {

    public CourseRequestAdapter(Context context, List<IhzCourseModule> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_course_request, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.title.setText(data.get(position).getCourseModuleName());
        GlideUrl g = new GlideUrl(Prefs.getInstance(context).getServerUrl() + Prefs.getInstance(context).KEY_COURSE_IMG_BASE_URL + data.get(position).getId(),
                new LazyHeaders.Builder()
                        .addHeader("Authorization", Prefs.getInstance(context).getAuthorization())
                        .addHeader("ticket", Prefs.getInstance(context).getIhzTicket())
                        .build());
        Glide.with(context).load(g).placeholder(R.mipmap.pic_main_care).error(R.mipmap.pic_main_care).into(holder.img);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
        }
    }

}
