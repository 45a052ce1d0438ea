package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.StarAdapter2;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.utils.Prefs;

/**
 * 课程模块星星列表
 */

public class CourseDetailActivity extends HeaderActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(Prefs.KEY_COURSE_DETAIL);
        if (bundle != null) {
            IhzCourseModule ihzCourseModule = (IhzCourseModule) bundle.getSerializable(Prefs.KEY_COURSE_DETAIL);
            if (ihzCourseModule != null) {
                setTitle(ihzCourseModule.getCourseModuleName());
                RecyclerView recyclerView = findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

                LayoutAnimationController layoutAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_vertical);
                recyclerView.setLayoutAnimation(layoutAnimation);

                recyclerView.setAdapter(new StarAdapter2(this, ihzCourseModule.getCourseContentList()));
            }
        }
    }
}
