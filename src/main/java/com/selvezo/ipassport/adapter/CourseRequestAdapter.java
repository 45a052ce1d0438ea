package com.selvezo.ipassport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.json.IhzCourseModule;

import java.util.List;

/**
 * The passport request screen's medal grid: MedalAdapter's medals (each earned module's medal
 * image above its name) in the grid's larger tiles. Tiles are display only.
 */
public class CourseRequestAdapter extends MedalAdapter {

    public CourseRequestAdapter(Context context, List<IhzCourseModule> dataList) {
        super(context, dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_course_request, parent, false));
    }
}
