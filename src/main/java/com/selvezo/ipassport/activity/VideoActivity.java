package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.IhzCourseContent;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程学习
 * Lists a module's course contents and plays a tapped one. The seconds watched are reported when
 * the video completes, when another content is tapped, or when the screen is left while playing,
 * if at least one whole second was watched; the list is fetched again after each report.
 */
public class VideoActivity extends HeaderActivity {

    private final String CMD_GET_COURSE_CONTENT = this.getClass().getName() + "CMD_GET_COURSE_CONTENT";
    private final String CMD_SAVE_VEDIO_DETAIL = this.getClass().getName() + "CMD_SAVE_VEDIO_DETAIL";

    private IhzCourseModule module;
    private VideoView videoView;
    private TextView empty;
    private ContentAdapter adapter;
    private List<IhzCourseContent> contents = new ArrayList<>();
    /**
     * The content being played, or null when nothing plays.
     */
    private IhzCourseContent playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        module = (IhzCourseModule) getIntent().getSerializableExtra(Prefs.KEY_COURSE_MODULE);
        setTitle(module.getCourseModuleName());
        setRightImgRes(R.mipmap.icon_course_detail);
        videoView = findViewById(R.id.video_view);
        empty = findViewById(R.id.content_empty);
        ListView list = findViewById(R.id.content_list);
        adapter = new ContentAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(contents.get(position));
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Played to the end: the whole video was watched.
                saveStudyTime(videoView.getDuration() / 1000);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A play error ends the viewing unreported; the player still shows its error dialog.
                playing = null;
                return false;
            }
        });
        getCourseContent();
    }

    private void getCourseContent() {
        loading.show();
        TJProtocol.getInstance(this).getCourseContent(Prefs.getInstance(this).getUserId(), module.getId(), CMD_GET_COURSE_CONTENT);
    }

    /**
     * A content still playing is reported first, then the tapped one starts from its beginning.
     */
    private void play(IhzCourseContent content) {
        saveStudyTime(videoView.getCurrentPosition() / 1000);
        playing = content;
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(content.getVideoUrl()));
        videoView.start();
    }

    /**
     * Reports the whole seconds watched of the content being played, if any and if at least one, and
     * stops watching it. Nothing plays after a play error.
     */
    private void saveStudyTime(int seconds) {
        IhzCourseContent content = playing;
        playing = null;
        if (content == null || seconds < 1) {
            return;
        }
        TJProtocol.getInstance(this).saveVedioDetail(Prefs.getInstance(this).getUserId(), module.getId(), content.getId(), seconds, CMD_SAVE_VEDIO_DETAIL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving while a video plays ends that viewing.
        if (playing != null) {
            saveStudyTime(videoView.getCurrentPosition() / 1000);
            videoView.stopPlayback();
        }
    }

    /**
     * The title bar's image opens the module's courses as stars.
     */
    @Override
    public void onRightClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Prefs.KEY_COURSE_DETAIL, module);
        startActivity(new Intent(this, CourseDetailActivity.class).putExtra(Prefs.KEY_COURSE_DETAIL, bundle));
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if (CMD_GET_COURSE_CONTENT.equals(responseInfo.getCmd())) {
                loading.dismiss();
                contents = new ArrayList<>();
                if (responseInfo.getData() != null && responseInfo.getData().getIhzCourseContentList() != null) {
                    contents = responseInfo.getData().getIhzCourseContentList();
                }
                empty.setVisibility(contents.size() == 0 ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            } else if (CMD_SAVE_VEDIO_DETAIL.equals(responseInfo.getCmd())) {
                getCourseContent();
            }
        } else {
            if (CMD_GET_COURSE_CONTENT.equals(responseInfo.getCmd()) || CMD_SAVE_VEDIO_DETAIL.equals(responseInfo.getCmd())) {
                loading.dismiss();
                Toast(responseInfo.getError());
            }
        }
    }

    /**
     * One row per content: its name and whether it has been seen (seeFlag 1).
     */
    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contents.size();
        }

        @Override
        public Object getItem(int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_video_item, parent, false);
            }
            IhzCourseContent content = contents.get(position);
            TextView name = convertView.findViewById(R.id.content_name);
            TextView status = convertView.findViewById(R.id.content_status);
            name.setText(content.getCourseContentName());
            boolean seen = content.getSeeFlag() != null && content.getSeeFlag() == 1;
            status.setText(seen ? R.string.video_content_seen : R.string.video_content_unseen);
            status.setTextColor(ContextCompat.getColor(VideoActivity.this, seen ? R.color.text_color_3 : R.color.main_red));
            return convertView;
        }
    }
}
