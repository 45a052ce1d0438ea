/*
 * Shows a fixed thank-you layout under the feedback title; it reads no extras and sends nothing,
 * and its done button only finishes the screen.
 */
package com.selvezo.ipassport.activity;

import android.os.Bundle;
import android.view.View;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;

/**
 * Thank-you page shown after feedback was sent; its button closes it.
 */
public class FeedBackFinshActivity extends HeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_finish);
        setTitle(R.string.feedback_suggestion);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
