/*
 * Shows the user's saved addresses and submits the passport request with one of them. The address
 * list is fetched again in every onResume, so the list is reloaded after coming back from the edit
 * screen, and both server replies arrive in onMessage, where they are told apart by their cmd
 * strings. chosenId is shared by three places: onMessage keeps it valid against the new list, a
 * row's check mark changes it, and apply requires it to be non-zero. The passport bundle this
 * screen was opened with is passed on to the add screen, and on success to PassportStatusActivity.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.AddressInfo;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocolIHome;
import com.selvezo.ipassport.ws.TJProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址
 * Lists the user's addresses for the passport request. A tap on a row edits that address, a tap on
 * its check mark chooses it (the first one is chosen by default), and apply submits the request
 * with the chosen address.
 */
public class AddressManagementActivity extends HeaderActivity implements View.OnClickListener {

    /**
     * Class name plus a suffix: the same string goes out with the request and is compared with
     * getCmd() in onMessage, so only this screen's replies are handled.
     */
    private final String CMD_GET_USER_ADDRESS = this.getClass().getName() + "CMD_GET_USER_ADDRESS";
    private final String CMD_REQUEST_PASSPORT = this.getClass().getName() + "CMD_REQUEST_PASSPORT";

    private AddressAdapter adapter;
    /**
     * Replaced as a whole on each fetch and read directly by the adapter; it starts empty and a
     * null reply resets it to empty, so it is never null.
     */
    private List<AddressInfo> addressInfos = new ArrayList<>();
    /**
     * Id of the chosen address, 0 while none is chosen.
     */
    private int chosenId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);
        setTitle(R.string.address_manage_title);
        ListView list = findViewById(R.id.address_list);
        adapter = new AddressAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped position indexes addressInfos directly, which holds because getCount
                // returns its size; the address goes inside a Bundle, so the edit screen must read
                // the bundle extra first.
                bundle.putSerializable(Prefs.KEY_ADDRESS, addressInfos.get(position));
                Intent intent = new Intent(AddressManagementActivity.this, AddressEditActivity.class);
                intent.putExtra(Prefs.KEY_ADDRESS, bundle);
                startActivity(intent);
            }
        });
        findViewById(R.id.add_address).setOnClickListener(this);
        findViewById(R.id.apply).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list whenever the screen comes back
        // to the front.
        loading.show();
        TJProtocolIHome.getInstance(this).getUserAddress(CMD_GET_USER_ADDRESS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_address:
                // AddressAddActivity opens this list afresh after saving, so this one closes.
                Intent intent = new Intent(this, AddressAddActivity.class);
                // Forwarded unchanged so the passport bundle reaches the apply step when the list
                // is opened again.
                intent.putExtra(Prefs.KEY_PASSPORT_FLAG, getIntent().getBundleExtra(Prefs.KEY_PASSPORT_FLAG));
                startActivity(intent);
                finish();
                break;
            case R.id.apply:
                // Zero happens only when the list is empty, because onMessage otherwise falls back
                // to the first address.
                if (chosenId == 0) {
                    Toast(getString(R.string.address_manage_select));
                    return;
                }
                loading.show();
                // status 1 applies; the status screen's refresh sends 0.
                TJProtocol.getInstance(this).requestPassport(Prefs.getInstance(this).getUserId(), chosenId, 1, CMD_REQUEST_PASSPORT);
                break;
        }
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if (CMD_GET_USER_ADDRESS.equals(responseInfo.getCmd())) {
                loading.dismiss();
                // Cleared first so a reply without addresses shows an empty list instead of the
                // previous one.
                addressInfos = new ArrayList<>();
                if (responseInfo.getAddressInfos() != null) {
                    addressInfos = responseInfo.getAddressInfos();
                }
                // The chosen address stays chosen while it is still listed; otherwise the first.
                boolean found = false;
                // Example: chosen 7 and new ids [3, 7] keeps 7; new ids [3, 5] picks 3; an empty
                // list sets 0.
                for (AddressInfo info : addressInfos) {
                    if (info.getId() == chosenId) {
                        found = true;
                    }
                }
                if (!found) {
                    chosenId = addressInfos.size() > 0 ? addressInfos.get(0).getId() : 0;
                }
                adapter.notifyDataSetChanged();
            } else if (CMD_REQUEST_PASSPORT.equals(responseInfo.getCmd())) {
                loading.dismiss();
                // PassportStatusActivity needs the passport bundle; one saying "applied" is made
                // when none was received.
                Bundle bundle = getIntent().getBundleExtra(Prefs.KEY_PASSPORT_FLAG);
                if (bundle == null) {
                    bundle = new Bundle();
                    bundle.putInt(Prefs.KEY_PASSPORT_FLAG, 1);
                }
                Intent intent = new Intent(this, PassportStatusActivity.class);
                intent.putExtra(Prefs.KEY_PASSPORT_FLAG, bundle);
                startActivity(intent);
                finish();
            }
        } else {
            // A failure for either request hides the progress and shows the server's error;
            // replies for other cmd strings are ignored here.
            if (CMD_GET_USER_ADDRESS.equals(responseInfo.getCmd()) || CMD_REQUEST_PASSPORT.equals(responseInfo.getCmd())) {
                loading.dismiss();
                Toast(responseInfo.getError());
            }
        }
    }

    /**
     * One row per address: check mark, receiver, phone and the full address.
     */
    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return addressInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id; the address's own id is not used by the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every field below is set again for each
            // position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_address_management_item, parent, false);
            }
            // The detail line joins province, city, area and street with no separator; a null or
            // empty part adds nothing, so "A", null, "", "B" gives "AB".
            final AddressInfo info = addressInfos.get(position);
            ImageView check = convertView.findViewById(R.id.address_check);
            check.setImageResource(info.getId() == chosenId ? R.mipmap.btn_choosen : R.mipmap.btn_choose);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the id and redrawing every row moves the chosen mark, so at most one
                    // row shows it.
                    chosenId = info.getId();
                    notifyDataSetChanged();
                }
            });
            ((TextView) convertView.findViewById(R.id.address_user_name)).setText(info.getUserName());
            ((TextView) convertView.findViewById(R.id.address_phone)).setText(info.getPhone());
            ((TextView) convertView.findViewById(R.id.address_detail)).setText(String.format("%s%s%s%s",
                    TextUtils.isEmpty(info.getProvince()) ? "" : info.getProvince(),
                    TextUtils.isEmpty(info.getCity()) ? "" : info.getCity(),
                    TextUtils.isEmpty(info.getArea()) ? "" : info.getArea(),
                    TextUtils.isEmpty(info.getStreet()) ? "" : info.getStreet()));
            return convertView;
        }
    }
}
