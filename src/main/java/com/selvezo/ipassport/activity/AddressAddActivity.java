/*
 * Lets the user enter a new delivery address: recipient name, phone, a province/city/area chosen
 * in a bottom-sheet picker, and street detail. Tapping the region row uses cached or database
 * region lists, or requests them from the server when any list is missing. The server reply
 * reaches onMessage and is stored by AddressTask, which then opens the picker. The picker's
 * confirm callback fills the current* fields that checkInput validates and sends with
 * addUserAddress. A successful add closes this screen and opens AddressManagementActivity.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.dialog.DialogBuilderAddress;
import com.selvezo.ipassport.json.Area;
import com.selvezo.ipassport.json.City;
import com.selvezo.ipassport.json.Province;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocolIHome;

import java.util.ArrayList;
import java.util.List;

public class AddressAddActivity extends HeaderActivity implements View.OnClickListener {
    /**
     * Accepts only 11 digits: a 1, then 3, 5, 7 or 8, then nine more digits. matches() needs the
     * whole string, so "13812345678" passes and "12812345678" fails on its second digit.
     */
    private final String phoneRegex = "[1][3578]\\d{9}";
    private EditText etName;
    private EditText etPhone;
    private EditText etDetail;
    private TextView address;
    private AddressTask addressTask;
    private DialogBuilderAddress dialogBuilderAddress;
    /**
     * Region lists shared by selectAddress and AddressTask; they are reused on later picker
     * openings while all three stay non-empty.
     */
    private List<Province> provinces;
    private List<City> cities;
    private List<Area> areas;
    /**
     * Set only by the picker's confirm callback. Province and city are required to save; area is
     * optional and is sent as 0 when null.
     */
    private Province currentProvince;
    private City currentCity;
    private Area currentArea;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        setTitle(getString(R.string.add_address));
        // The user can't dismiss the loading dialog, so it closes only from onMessage or the
        // AddressTask callbacks.
        loading.setCancelable(false);
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        etDetail = findViewById(R.id.et_address_detail);
        address = findViewById(R.id.address);
        findViewById(R.id.save).setOnClickListener(this);
        // The layout is shared with the edit screen; a new address has nothing to delete.
        findViewById(R.id.delete).setVisibility(View.GONE);
        findViewById(R.id.select_address_layout).setOnClickListener(this);
        dialogBuilderAddress = (DialogBuilderAddress) new DialogBuilderAddress(AddressAddActivity.this, R.style.Bottom_Sheet_Dialog).setCanceledOnTouchOutside(false);
    }

    /**
     * The database is read only when a cached list is null or empty. A complete cache or database
     * opens the picker through AddressTask in local mode; an incomplete database triggers a server
     * fetch.
     */
    private void selectAddress() {
        if (provinces == null || provinces.size() == 0 || cities == null || cities.size() == 0 || areas == null || areas.size() == 0) {
            provinces = DbUtils.getProvince(App.getCtx());
            cities = DbUtils.getCity(App.getCtx());
            areas = DbUtils.getArea(App.getCtx());
            if (provinces == null || provinces.size() == 0 || cities == null || cities.size() == 0 || areas == null || areas.size() == 0) {
                getAddress();
            } else {
                loading.show();
                execute(null, true);
            }
        } else {
            loading.show();
            execute(null, true);
        }
    }

    private void getAddress() {
        loading.show();
        TJProtocolIHome.getInstance(this).getProvinceCityArea();
    }

    @Override
    public void onMessage(ResponseInfo message) {
        super.onMessage(message);
        if (message.getCode() == ResponseInfo.OK) {
            if ("GET_PROVINCE_CITY_AREA".equals(message.getCmd())) {
                execute(message, false);
            } else if ("ADD_USER_ADDRESS".equals(message.getCmd())) {
                loading.dismiss();
                finish();
                Intent intent = new Intent(AddressAddActivity.this, AddressManagementActivity.class);
                intent.putExtra(Prefs.KEY_PASSPORT_FLAG, getIntent().getBundleExtra(Prefs.KEY_PASSPORT_FLAG));
                startActivity(intent);
            }
        } else {
            loading.dismiss();
            Toast(message.getError());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_address_layout:
                selectAddress();
                break;
            case R.id.save:
                checkInput();
                break;
        }
    }

    /**
     * Fields are checked in order and the first failure stops with one toast. Example: "Room" (4
     * characters) passes the empty check but fails the minimum of 5. Loading stays shown until
     * onMessage gets the reply.
     */
    private void checkInput() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String detail = etDetail.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast(getString(R.string.please_input_receive_person));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast(getString(R.string.please_input_phone));
            return;
        }
        if (!phone.matches(phoneRegex)) {
            Toast(R.string.phone_number_is_error2);
            return;
        }
        if (currentProvince == null || currentCity == null) {
            Toast(getString(R.string.please_address));
            return;
        }
        if (TextUtils.isEmpty(detail)) {
            Toast(getString(R.string.please_input_address_detail));
            return;
        }
        if (detail.length() < 5) {
            Toast(getString(R.string.address_detail));
            return;
        }
        TJProtocolIHome.getInstance(this).addUserAddress(Prefs.getInstance(this).getUserId(), name, phone, currentArea != null ? currentArea.getId() : 0, currentCity.getId(), currentProvince.getId(), detail, true);
        loading.show();
    }

    /**
     * Cancels any running task first, so only one task writes the shared region lists at a time.
     * In local mode the null response is never read.
     */
    private void execute(ResponseInfo response, boolean isFromLocal) {
        if (addressTask != null && !addressTask.isCancelled()) {
            addressTask.cancel(true);
        }
        addressTask = new AddressTask(true, isFromLocal);
        addressTask.execute(response);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addressTask != null && !addressTask.isCancelled()) {
            addressTask.cancel(true);
        }
    }

    /**
     * Builds the province name list off the main thread, then opens the picker on the main thread.
     * Both callers pass true for isShow.
     */
    class AddressTask extends AsyncTask<ResponseInfo, Void, Boolean> {

        private boolean isShow;
        private boolean isFromLocal;
        private List<CharSequence> names;

        public AddressTask(boolean isShow, boolean isFromLocal) {
            this.isShow = isShow;
            this.isFromLocal = isFromLocal;
        }

        @Override
        protected Boolean doInBackground(ResponseInfo... params) {
            try {
                // If provinces is null, local mode falls through to the server path and reads
                // params[0].
                if (isFromLocal && provinces != null) {
                    names = new ArrayList<>();
                    for (int i = 0; i < provinces.size(); i++) {
                        names.add(provinces.get(i).getName());
                    }
                } else {
                    // Calls DbUtils.reset, then saves every province, city and area from the
                    // reply. Any exception, including a null reply, is caught and returns false,
                    // so no picker opens.
                    DbUtils.reset();
                    names = new ArrayList<>();
                    ResponseInfo responseInfo = params[0];
                    provinces = responseInfo.getProvinces();
                    cities = responseInfo.getCities();
                    areas = responseInfo.getAreas();
                    for (int i = 0; i < responseInfo.getProvinces().size(); i++) {
                        names.add(responseInfo.getProvinces().get(i).getName());
                        DbUtils.saveProvince(App.getCtx(), responseInfo.getProvinces().get(i));
                    }
                    for (int i = 0; i < responseInfo.getCities().size(); i++) {
                        DbUtils.saveCity(App.getCtx(), responseInfo.getCities().get(i));
                    }
                    for (int i = 0; i < responseInfo.getAreas().size(); i++) {
                        DbUtils.saveAreas(App.getCtx(), responseInfo.getAreas().get(i));
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (loading.isShowing()) {
                loading.dismiss();
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            if (loading.isShowing()) {
                loading.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (loading.isShowing()) {
                loading.dismiss();
            }
            if (aBoolean && isShow) {
                dialogBuilderAddress.setData(DbUtils.getProvince(App.getCtx()), names, currentProvince, currentCity, currentArea).setOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilderAddress.dismiss();
                    }
                }).setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label changes only when province and city are both chosen. Names are
                        // joined with no separator, e.g. province "P", city "C" and no area give
                        // "PC".
                        currentProvince = dialogBuilderAddress.getCurrentProvince();
                        currentCity = dialogBuilderAddress.getCurrentCity();
                        currentArea = dialogBuilderAddress.getCurrentArea();
                        if (currentProvince != null && currentCity != null) {
                            address.setText(currentProvince.getName() + currentCity.getName() + (currentArea == null ? "" : currentArea.getName()));
                        }
                        dialogBuilderAddress.dismiss();
                    }
                }).show(1.0, Gravity.BOTTOM);
            }
        }
    }
}
