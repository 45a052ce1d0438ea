/*
 * Lists course modules as rows, each with an image, the module name and a progress line. Open
 * modules (openVideoFlag 1) show the stored count over the course list size; other modules show a
 * fixed closed text. The line is then recolored around its slash. Row taps reach the single
 * OnItemClickListener only for open modules.
 */
package com.selvezo.ipassport.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzCourseList;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class StarBottomAdapter2 extends BaseRecyclerAdapter<IhzCourseModule> {

    private OnItemClickListener mOnItemClickListener;

    public StarBottomAdapter2(Context context, List<IhzCourseModule> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_start_bottom_2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        holder.title.setText(data.get(position).getCourseModuleName());
        // Example: a count of 3 with 12 courses gives "3/共12章节". A null or empty list gives the
        // zero form, and a closed module gets text with no slash.
        String contentStr = "";
        if (data.get(position).getOpenVideoFlag() == 1) {
            List<IhzCourseList> courseList = data.get(position).getCourseContentList();
            if (courseList != null && courseList.size() > 0) {
                contentStr += data.get(position).getCount() + "/共" + courseList.size() + "章节";
            } else {
                contentStr += "0/共0章节";
            }
        } else {
            contentStr += "暂未开放";
        }
        holder.content.setText(contentStr);
        // The spans are built from the displayed, trimmed text. In "3/共12章节" the slash is at index
        // 1, so "3" is colored #FFA1A1 and everything from the slash on is #999999; text with no
        // slash is all #999999.
        String contentText = holder.content.getText().toString().trim();
        if (contentText.indexOf("/") >= 0) {
            SpannableString spannableString = new SpannableString(contentText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA1A1")), 0, contentText.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), contentText.indexOf("/"), contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(spannableString);
        } else {
            SpannableString spannableString = new SpannableString(contentText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(spannableString);
        }
        // The tap handler is attached only if a listener was set before this bind, and each
        // handler captures the position of its bind. Taps on closed modules are ignored.
        if (mOnItemClickListener != null) {
            holder.root.setOnClickListener(v -> {
                if (data.get(position).getOpenVideoFlag() == 1) {
                    mOnItemClickListener.onClick(position);
                }
            });
        }
        // The resource image and then the server image are both loaded into the icon; the second
        // request to the same view replaces the first.
        Glide.with(context).load(R.mipmap.pic_main_care).into(holder.icon);
        // The address is the server URL, the second course-image path and the module id, with the
        // same Authorization and ticket headers as StarBottomAdapter. Glide's default caching
        // applies here.
        GlideUrl imageUrl = new GlideUrl(Prefs.getInstance(context).getServerUrl() + Prefs.getInstance(context).KEY_COURSE_IMG_BASE_URL_2 + data.get(position).getId(),
                new LazyHeaders.Builder()
                        .addHeader("Authorization", Prefs.getInstance(context).getAuthorization())
                        .addHeader("ticket", Prefs.getInstance(context).getIhzTicket())
                        .build());
        Glide.with(context).load(imageUrl).into(holder.icon);
        Log.d("devtag", Prefs.getInstance(context).getServerUrl() + Prefs.getInstance(context).KEY_COURSE_IMG_BASE_URL_2 + data.get(position).getId());
    }

    private List<IhzCourseList> getStar(List<IhzCourseList> courses) {
        List<IhzCourseList> tempList = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            tempList.add(courses.get(i));
        }
        return tempList;
    }

    /**
     * Unlike the other adapters' setters this returns nothing, and rows bound before it is called
     * get no tap handler until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView icon;
        public TextView title;
        private TextView content;
        private ImageView arrow;

        @SuppressLint("WrongViewCast")
        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            arrow = itemView.findViewById(R.id.arrow);
        }
    }

}
