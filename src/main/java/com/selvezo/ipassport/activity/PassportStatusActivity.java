/*
 * Shows the state of the user's passport application. Each `onResume` calls `requestPassport` with
 * the user id, the last known address id and 0. The reply sets the status and result texts from
 * `passedStatus`: 0 in progress, 1 succeeded, 2 failed. The reply also stores the returned address
 * id for the next query. The re-apply button is shown only on status 2. It reopens
 * `PassportRequestActivity` with the incoming `KEY_PASSPORT_FLAG` bundle.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

/**
 * 护照申请状态
 *
 */

public class PassportStatusActivity extends HeaderActivity {


    private final String CMD_REQUEST_PASSPORT = getClass().getName() + "CMD_REQUEST_PASSPORT";
    private TextView status;
    private TextView result;
    /**
     * Starts at 0 and is replaced by the address id from each successful reply, so later resumes
     * send the server's value.
     */
    private int addressId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_status);
        setTitle(R.string.passport);
        final Bundle bundle = getIntent().getBundleExtra(Prefs.KEY_PASSPORT_FLAG);
        status = findViewById(R.id.status);
        result = findViewById(R.id.result);
        // Without the bundle the re-apply button gets no click listener, even when status 2 makes
        // it visible.
        if (bundle != null) {
            findViewById(R.id.request).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重新申请
                    Intent intent = new Intent(App.getCtx(), PassportRequestActivity.class);
                    // Hands back the same bundle so the request screen can forward it again to the
                    // address step.
                    intent.putExtra(Prefs.KEY_PASSPORT_FLAG, bundle);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {

        loading.show();
        TJProtocol.getInstance(PassportStatusActivity.this).requestPassport(Prefs.getInstance(PassportStatusActivity.this).getUserId(), addressId, 0, CMD_REQUEST_PASSPORT);
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if (CMD_REQUEST_PASSPORT.equals(responseInfo.getCmd())) {
                loading.dismiss();
                // A reply lacking data or an application record leaves the texts and button as
                // they were.
                if (responseInfo.getData() != null && responseInfo.getData().getIhzApply() != null) {
                    addressId = responseInfo.getData().getIhzApply().getAddressId();
                    int passedStaus = responseInfo.getData().getIhzApply().getPassedStatus();
                    // Only a failed application (status 2) offers re-applying.
                    findViewById(R.id.request).setVisibility(passedStaus == 2 ? View.VISIBLE : View.GONE);
                    // Status values other than 0, 1 and 2 leave the texts unchanged.
                    switch (passedStaus) {
                        case 0:
                            status.setText(R.string.passport_is_request_ing);
                            result.setText(R.string.passport_request_result_1);
                            break;
                        case 1:
                            status.setText(R.string.passport_is_request_successful);
                            result.setText(R.string.passport_request_result_2);
                            break;
                        case 2:
                            status.setText(R.string.passport_is_request_failed);
                            result.setText(R.string.passport_request_result_3);
                            break;
                    }
                }
            }
        } else {
            loading.dismiss();
            Toast(responseInfo.getError());
        }
    }
}
