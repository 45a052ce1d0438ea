/*
 * Screen for applying for a passport. It shows the user's name, round portrait and the medals
 * earned, counting courses flagged with a medal. The medals appear in a 3-column grid that is
 * re-fetched on each resume. The apply button first fetches the user's addresses. It then opens
 * the add-address screen when there are none, or address management otherwise. Either way it
 * forwards the `KEY_PASSPORT_FLAG` bundle it was started with and closes itself.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.CourseRequestAdapter;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.ImageUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.glide.GlideCircleTransform;
import com.selvezo.ipassport.view.BezierCurve;
import com.selvezo.ipassport.ws.TJProtocolIHome;
import com.selvezo.ipassport.ws.TJProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请护照
 *
 */
public class PassportRequestActivity extends HeaderActivity {

    /**
     * Both tags are prefixed with the class name so `onMessage` can tell this screen's two replies
     * apart from each other and from other screens'.
     */
    private String CMD_GET_USER_ADDRESS = getClass().getName() + "CMD_GET_USER_ADDRESS";
    private String CMD_GET_COURSE_LIST = getClass().getName() + "CMD_GET_COURSE_LIST";
    private TextView num;

    private CourseRequestAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_request);
        setTitle(getString(R.string.passport));
        BezierCurve bezierCurve = findViewById(R.id.bezierCurve);
        ImageView img = findViewById(R.id.img);
        TextView name = findViewById(R.id.name);
        num = findViewById(R.id.num);
        name.setText(Prefs.getInstance(this).getNikName());
        loadImg(img);
        // Sets the two end colours of the header curve's linear gradient.
        bezierCurve.setLinearGradientShaderColors(new int[]{
                ContextCompat.getColor(this, R.color.main_red_2),
                ContextCompat.getColor(this, R.color.main_red_3)});
        findViewById(R.id.request_passport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.show();
                // Only fetches addresses here; the navigation happens when the
                // `CMD_GET_USER_ADDRESS` reply arrives in `onMessage`.
                TJProtocolIHome.getInstance(App.getCtx()).getUserAddress(CMD_GET_USER_ADDRESS);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        loading.show();
        TJProtocol.getInstance(PassportRequestActivity.this).getCourseList(Prefs.getInstance(PassportRequestActivity.this).getUserId(), CMD_GET_COURSE_LIST);
    }

    /**
     * The first call finds the `RecyclerView` and creates the adapter; later calls hand the new
     * list to the existing adapter instead of rebuilding the view. The header counts only medal
     * courses: 5 modules of which 2 have `medalFlag` 1 show 2.
     */
    private void refresh(List<IhzCourseModule> courseModuleList) {
        List<IhzCourseModule> list = getModuleList(courseModuleList);
        num.setText("已获得" + list.size() + "枚勋章");
        if (adapter == null) {
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            adapter = new CourseRequestAdapter(this, list);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged(list);
        }
    }

    /**
     * Keeps modules whose `medalFlag` is 1 and whose `invalidFlag` is 0 or 1. Any other
     * `invalidFlag` value drops the module, and a null input gives an empty list.
     */
    private List<IhzCourseModule> getModuleList(List<IhzCourseModule> modules) {
        List<IhzCourseModule> list = new ArrayList<>();
        if (modules != null) {
            for (int s = 0; s < modules.size(); s++) {
                if (modules.get(s).getInvalidFlag() == 1) {
                    if (modules.get(s).getMedalFlag() == 1) {
                        list.add(modules.get(s));
                    }
                } else if (modules.get(s).getInvalidFlag() == 0) {
                    if (modules.get(s).getMedalFlag() == 1) {
                        list.add(modules.get(s));
                    }
                }
            }
        }
        return list;
    }

    private void loadImg(ImageView img) {
        String gender = Prefs.getInstance(this).getString(Prefs.KEY_USER_GENDER, "M");

        int id = Prefs.getInstance(this).getUserId();
        int iconType = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_TYPE, 0);
        int iconGwPictureId = Prefs.getInstance(this).getInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, 0);

        // The portrait URL uses the user id when `iconType` is 0, else the gallery picture id.
        // Non-"M" gender falls back to the female drawable. The header-image flag signature forces
        // a reload when it changes.
        Glide.with(this)
                .load(ImageUtils.getPortraitUrl(true, iconType, iconType == 0 ? id : iconGwPictureId)).error("M".equals(gender) ? R.mipmap.men : R.mipmap.female)//可替换成自己的默认图片
                .bitmapTransform(new GlideCircleTransform(this))
                .signature(new StringSignature(Prefs.getInstance(App.getCtx()).getString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, "")))
                .into(img);
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if (CMD_GET_COURSE_LIST.equals(responseInfo.getCmd())) {
                loading.dismiss();
                refresh(responseInfo.getData().getModules());
            } else if (CMD_GET_USER_ADDRESS.equals(responseInfo.getCmd())) {
                loading.dismiss();
                Intent intent = new Intent();
                // A null or empty address list means the user must add an address before applying.
                if (responseInfo.getAddressInfos() == null || responseInfo.getAddressInfos().size() == 0) {
                    intent.setClass(PassportRequestActivity.this, AddressAddActivity.class);
                } else {
                    intent.setClass(PassportRequestActivity.this, AddressManagementActivity.class);
                }
                // Passes on the bundle this screen received so the address screens keep the
                // passport context.
                intent.putExtra(Prefs.KEY_PASSPORT_FLAG, getIntent().getBundleExtra(Prefs.KEY_PASSPORT_FLAG));
                startActivity(intent);
                // Finishing removes this screen from the back stack once the user moves on to the
                // address step.
                finish();

            }
        } else {
            // Any failed reply, for either command, dismisses the loading dialog and shows the
            // server's error text.
            loading.dismiss();
            Toast(responseInfo.getError());
        }
    }
}
