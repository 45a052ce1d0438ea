package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
 * The personal center's horizontal medal strip: each module's medal image above its name. A tap
 * reports the module as the item.
 */
public class MedalAdapter extends BaseRecyclerAdapter<IhzCourseModule> {

    public MedalAdapter(Context context, List<IhzCourseModule> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_medal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.title.setText(data.get(position).getCourseModuleName());
        // An earned medal (medalFlag 1) shows in full; the others are greyed.
        boolean earned = data.get(position).getMedalFlag() == 1;
        holder.title.setTextColor(ContextCompat.getColor(context, earned ? R.color.text_color_1 : R.color.text_color_3));
        holder.img.setAlpha(earned ? 1f : 0.3f);
        // The medal image is the module image StarBottomAdapter shows for a finished module,
        // requested with the Authorization and ticket headers.
        GlideUrl g = new GlideUrl(Prefs.getInstance(context).getServerUrl() + Prefs.getInstance(context).KEY_COURSE_IMG_BASE_URL + data.get(position).getId(),
                new LazyHeaders.Builder()
                        .addHeader("Authorization", Prefs.getInstance(context).getAuthorization())
                        .addHeader("ticket", Prefs.getInstance(context).getIhzTicket())
                        .build());
        Glide.with(context).load(g).placeholder(R.mipmap.pic_main_care).error(R.mipmap.pic_main_care).into(holder.img);
        reportClicks(holder.root, holder, position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView img;
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            img = itemView.findViewById(R.id.img);
            title = itemView.findViewById(R.id.title);
        }
    }

}
