/*
 * Edits or deletes a saved delivery address passed in the intent as a serialized AddressInfo.
 * onCreate fills the shared address form from that object. It also seeds the current* region
 * fields with id-only placeholders, so saving without opening the picker resends the original
 * region ids. A save label in the header runs checkInput, which validates and sends
 * updateUserAddress; the delete button sends deleteUserAddress. Region picking goes through the
 * database or a server fetch cached by AddressTask, whose picker confirm replaces the current*
 * fields. Any successful add, update or delete reply closes the screen.
 */
package com.selvezo.ipassport.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.dialog.DialogBuilderAddress;
import com.selvezo.ipassport.json.AddressInfo;
import com.selvezo.ipassport.json.Area;
import com.selvezo.ipassport.json.City;
import com.selvezo.ipassport.json.Province;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocolIHome;

import java.util.ArrayList;
import java.util.List;

public class AddressEditActivity extends HeaderActivity implements View.OnClickListener {
    /**
     * Matches an 11-digit number whose first digit is 1 and second is 3, 5, 7 or 8; the whole
     * trimmed input must match.
     */
    private final String phoneRegex = "[1][3578]\\d{9}";
    private EditText etName;
    private EditText etPhone;
    private EditText etDetail;
    private TextView address;
    private AddressTask addressTask;
    private DialogBuilderAddress dialogBuilderAddress;
    private List<Province> provinces;
    private List<City> cities;
    private List<Area> areas;
    private Province currentProvince;
    private City currentCity;
    private Area currentArea;
    /**
     * Record being edited. Its id identifies the address in both the update and the delete
     * request.
     */
    private AddressInfo addressInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        setTitle(getString(R.string.edit_address));
        loading.setCancelable(false);
        // All form setup depends on this object. Without the bundle or the AddressInfo, no views
        // are looked up and no listeners or picker are created.
        Bundle bundle = getIntent().getBundleExtra(Prefs.KEY_ADDRESS);
        if (bundle != null) {
            addressInfo = (AddressInfo) bundle.getSerializable(Prefs.KEY_ADDRESS);
            if (addressInfo != null) {
                etName = findViewById(R.id.et_name);
                etPhone = findViewById(R.id.et_phone);
                etDetail = findViewById(R.id.et_address_detail);
                address = findViewById(R.id.address);
                // Saving moves to the header label added below, so the form's own save button is
                // hidden and delete is shown instead.
                findViewById(R.id.save).setVisibility(View.GONE);
                findViewById(R.id.delete).setVisibility(View.VISIBLE);
                findViewById(R.id.delete).setOnClickListener(this);
                findViewById(R.id.select_address_layout).setOnClickListener(this);
                // The override ignores its argument and builds its own save label.
                addViewToRightContainer(null);
                etName.setText(addressInfo.getUserName());
                etPhone.setText(addressInfo.getPhone());
                // Empty or null parts become empty strings, so only present names are joined, e.g.
                // province "P", city "C" and empty area give "PC".
                address.setText(String.format("%s%s%s",
                        TextUtils.isEmpty(addressInfo.getProvince()) ? "" : addressInfo.getProvince(),
                        TextUtils.isEmpty(addressInfo.getCity()) ? "" : addressInfo.getCity(),
                        TextUtils.isEmpty(addressInfo.getArea()) ? "" : addressInfo.getArea()));
                etDetail.setText(TextUtils.isEmpty(addressInfo.getStreet()) ? "" : addressInfo.getStreet());
                // Placeholders carry only ids. They pass the province/city check in checkInput and
                // give the picker a preselection. A non-null but empty name still creates one.
                if (addressInfo.getProvince() != null) {
                    currentProvince = new Province();
                    currentProvince.setId(addressInfo.getProvinceId());
                }
                if (addressInfo.getCity() != null) {
                    currentCity = new City();
                    currentCity.setId(addressInfo.getCityId());
                }
                if (addressInfo.getArea() != null) {
                    currentArea = new Area();
                    currentArea.setId(addressInfo.getAreaId());
                }
                dialogBuilderAddress = (DialogBuilderAddress) new DialogBuilderAddress(AddressEditActivity.this, R.style.Bottom_Sheet_Dialog).setCanceledOnTouchOutside(false);
            }
        }
    }

    @Override
    public void addViewToRightContainer(View view) {
        TextView textView = new TextView(this);
        textView.setText(R.string.save);
        textView.setTextColor(ContextCompat.getColor(AddressEditActivity.this, R.color.main_red));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
        super.addViewToRightContainer(textView);
        ((FrameLayout.LayoutParams) textView.getLayoutParams()).gravity = Gravity.CENTER;
    }

    /**
     * Rereads all three lists from the database on every call. If any is null or empty, the lists
     * are requested from the server; otherwise AddressTask opens the picker from them in local
     * mode.
     */
    private void selectAddress() {
        provinces = DbUtils.getProvince(App.getCtx());
        cities = DbUtils.getCity(App.getCtx());
        areas = DbUtils.getArea(App.getCtx());
        if (provinces == null || provinces.size() == 0 || cities == null || cities.size() == 0 || areas == null || areas.size() == 0) {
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
            } else if ("UPDATE_USER_ADDRESS".equals(message.getCmd())) {
                loading.dismiss();
                finish();
            } else if ("DELETE_USER_ADDRESS".equals(message.getCmd())) {
                loading.dismiss();
                finish();
            }
        } else {
            loading.dismiss();
            Toast(message.getError());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The delete request is sent at once, with no confirmation step. The screen closes
            // when the DELETE_USER_ADDRESS reply succeeds.
            case R.id.delete:
                loading.show();
                TJProtocolIHome.getInstance(this).deleteUserAddress(addressInfo.getId());
                break;
            case R.id.select_address_layout:
                selectAddress();
                break;
        }
    }

    /**
     * Validates in the same order as the add screen and stops at the first failing field with one
     * toast. The update carries addressInfo's id and sends 0 for the area when none is set, e.g.
     * an original address that had no area.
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
        TJProtocolIHome.getInstance(this).updateUserAddress(Prefs.getInstance(this).getUserId(), name, phone, addressInfo.getId(), currentArea != null ? currentArea.getId() : 0, currentCity.getId(), currentProvince.getId(), detail, true);
        loading.show();
    }

    /**
     * Cancels a still-running task before starting the next, so two tasks never fill the shared
     * lists together. Local mode passes a null response, which it doesn't read.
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
        // Cancelling here means onPostExecute won't run, so the picker isn't shown after the
        // activity is destroyed.
        if (addressTask != null && !addressTask.isCancelled()) {
            addressTask.cancel(true);
        }
    }

    /**
     * Collects province names in the background and, on success, opens the picker. Both callers
     * pass true for isShow.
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
                // Local mode needs only the names, since the lists are already loaded. A null
                // provinces falls through to the server path.
                if (isFromLocal && provinces != null) {
                    names = new ArrayList<>();
                    for (int i = 0; i < provinces.size(); i++) {
                        names.add(provinces.get(i).getName());
                    }
                } else {
                    // Calls DbUtils.reset, then stores each province, city and area from the
                    // reply. Any exception, such as from a null reply, returns false and no picker
                    // opens.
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
            // This super call invokes onCancelled() by default, so the isShowing check keeps the
            // repeated dismiss harmless.
            super.onCancelled(aBoolean);
            if (loading.isShowing()) {
                loading.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Loading is dismissed whatever the result. The picker is filled from the database's
            // provinces, the names list and the current selection, which may still be the id-only
            // placeholders from onCreate.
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
                        // Confirm replaces the placeholders with the dialog's choice. The label is
                        // rewritten only when both province and city are set.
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
