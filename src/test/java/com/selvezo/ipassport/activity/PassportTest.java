/*
 * Robolectric tests of applying for the passport: the address form and its checks, the three-wheel
 * region picker, address editing and deleting, the status screen as TestBackend approves or
 * rejects, and the passport card once approved. Small static helpers chain the screens: fill and
 * pick set up an address, apply submits from the address list and waits for the in-progress
 * status, waitForStatus reads the status screen, and comeBack makes a covered screen reload. The
 * helpers are package-private so other tests can reuse them.
 */
package com.selvezo.ipassport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.TestBackend;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.utils.picker.ScrollPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PassportTest extends AppTest {

    /** A device creates the app's provider (and so its database) when the process starts, before any login. */
    /** The user comes back to a screen that another one covered. */
    static void comeBack(Activity a) {
        // Pausing and then resuming through Instrumentation runs the screen's resume code, which
        // reloads its data.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(a);
        instrumentation.callActivityOnResume(a);
    }

    /** Opens the region picker; its pickers have reported their first selection. */
    static Dialog picker(Activity form) {
        // Waits until the dialog showing is the picker (it has a confirm button); idle() then lets
        // the wheels report their first selection.
        click(form, R.id.select_address_layout);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the form; the user turns the province wheel to that row and takes the city and area shown. */
    static void fill(AddressAddActivity add, int province, String street) {
        // A phone number starting with 137 passes the form's check, unlike the 127 number in the
        // checks test.
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_phone, "13700000003");
        type(add, R.id.et_address_detail, street);
        pick(add, province);
    }

    /** Opens the region picker, turns its wheels (province, city, area) to these rows in turn and confirms. */
    static void pick(Activity form, int... rows) {
        Dialog picker = picker(form);
        int[] wheels = {R.id.scrollPicker_left, R.id.scrollPicker_center, R.id.scrollPicker_right};
        for (int i = 0; i < rows.length; i++) {
            ((ScrollPickerView<?>) picker.findViewById(wheels[i])).setSelectedPosition(rows[i]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        picker.findViewById(R.id.confirm).performClick();
    }

    static PassportStatusActivity apply(AddressManagementActivity addresses) {
        // apply expects exactly one saved address before it taps apply.
        ListView list = (ListView) addresses.findViewById(R.id.address_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        click(addresses, R.id.apply);
        PassportStatusActivity status = next(addresses, PassportStatusActivity.class);
        // A new application shows the in-progress title with the first result text, and the
        // re-apply button stays GONE.
        waitForStatus(status, R.string.passport_is_request_ing, R.string.passport_request_result_1, View.GONE);
        return status;
    }

    static void waitForStatus(PassportStatusActivity status, int title, int result, int request) {
        // Waits for the title only; the result text and the request button's visibility are then
        // checked at once.
        waitUntil(() -> status.getString(title).equals(text(status.getWindow().getDecorView(), R.id.status)));
        assertEquals(status.getString(result), text(status.getWindow().getDecorView(), R.id.result));
        assertEquals(request, status.findViewById(R.id.request).getVisibility());
    }

    static PassportActivity passport(MainActivity2 main) {
        StudyTest.modules(main);
        click(main, R.id.img_header_right);
        PassportActivity passport = next(main, PassportActivity.class);
        // Returns once the loading dialog has closed, so the passport screen's content is final.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return passport;
    }

    @Test
    public void requestAddressAndApprovedPassport() throws Exception {
        MainActivity2 main = login(USER_A, PASSWORD);
        // Child 0 of the switcher is shown before approval, child 1 once the passport is granted.
        assertEquals(0, ((ViewSwitcher) passport(main).findViewById(R.id.viewSwitcher)).getDisplayedChild());
        click(main, R.id.img_header_large);
        BasicInfoActivity center = next(main, BasicInfoActivity.class);
        // Waiting for the learning time means the personal center's data has loaded.
        waitUntil(() -> !text(center.getWindow().getDecorView(), R.id.learning_time).isEmpty());
        click(center, R.id.request_passport_layout);
        PassportRequestActivity request = next(center, PassportRequestActivity.class);
        waitUntil(() -> "已获得1枚勋章".equals(text(request.getWindow().getDecorView(), R.id.num)));
        click(request, R.id.request_passport);

        AddressAddActivity add = next(request, AddressAddActivity.class);
        fill(add, 0, "长安街1号");
        // Province row 0 gives the region text with the city and area shown first in its lists.
        assertEquals("北京市北京市西城区", text(add.getWindow().getDecorView(), R.id.address));
        // The region database holds three provinces.
        assertEquals(3, DbUtils.getProvince(add).size());
        click(add, R.id.save);
        AddressManagementActivity addresses = next(add, AddressManagementActivity.class);
        ListView list = (ListView) addresses.findViewById(R.id.address_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Tapping the saved address opens it for editing.
        list.performItemClick(row(list, 0), 0, 0);

        AddressEditActivity edit = next(addresses, AddressEditActivity.class);
        assertEquals("北京市北京市西城区", text(edit.getWindow().getDecorView(), R.id.address));
        // The first city and area of their lists, chosen, are the ones the picker opens on again.
        pick(edit, 2, 0, 0);
        // Reopening and confirming without turning a wheel keeps the province, city and area just
        // chosen.
        pick(edit);
        assertEquals("广东省广州市天河区", text(edit.getWindow().getDecorView(), R.id.address));
        type(edit, R.id.et_address_detail, "长安街2号院");
        ((ViewGroup) edit.findViewById(R.id.right_container)).getChildAt(0).performClick();
        waitUntil(edit::isFinishing);
        comeBack(addresses);
        // The row shows the region text followed by the new street.
        waitUntil(() -> "广东省广州市天河区长安街2号院".equals(text(row(list, 0), R.id.address_detail)));

        PassportStatusActivity status = apply(addresses);
        // Status 1 approves the application; the status screen shows it once it comes back to the
        // front.
        TestBackend.admin("apply?phone=" + USER_A + "&status=1");
        comeBack(status);
        waitForStatus(status, R.string.passport_is_request_successful, R.string.passport_request_result_2, View.GONE);

        PassportActivity passport = passport(main);
        View card = passport.getWindow().getDecorView();
        assertEquals(1, ((ViewSwitcher) passport.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        // The card's number and dates are built from today: the ICCG number is "IP", the year and
        // 000001, and the validity ends on the same day ten years later.
        String year = new SimpleDateFormat("yyyy").format(new Date());
        assertEquals("张三", text(card, R.id.passport_name));
        assertEquals("ICCG编号：IP" + year + "000001", text(card, R.id.passport_iccg));
        assertEquals("学历：本科", text(card, R.id.passport_education));
        assertEquals("签发日期：" + year + new SimpleDateFormat("-MM-dd").format(new Date()), text(card, R.id.passport_start_time));
        assertEquals("有效期至：" + (Integer.parseInt(year) + 10) + new SimpleDateFormat("-MM-dd").format(new Date()), text(card, R.id.passport_end_time));
        assertEquals("签发机构：爱照护ICC认证中心", text(card, R.id.passport_place));
    }

    @Test
    public void afterRejectionTheUserAppliesAgain() throws Exception {
        login(USER_A, PASSWORD);
        // The flag travels as a Bundle nested under KEY_PASSPORT_FLAG, and it is built with that
        // value here.
        Bundle bundle = new Bundle();
        bundle.putInt(Prefs.KEY_PASSPORT_FLAG, 0);
        Intent intent = new Intent().putExtra(Prefs.KEY_PASSPORT_FLAG, bundle);
        AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
        fill(add, 0, "长安街1号");
        click(add, R.id.save);
        PassportStatusActivity status = apply(next(add, AddressManagementActivity.class));
        // Status 2 rejects the application; the status screen then shows the re-apply button.
        TestBackend.admin("apply?phone=" + USER_A + "&status=2");
        comeBack(status);
        waitForStatus(status, R.string.passport_is_request_failed, R.string.passport_request_result_3, View.VISIBLE);

        // Again: the rejected address is deleted, one in a city without areas is added.
        click(status, R.id.request);
        PassportRequestActivity request = next(status, PassportRequestActivity.class);
        click(request, R.id.request_passport);
        AddressManagementActivity addresses = next(request, AddressManagementActivity.class);
        ListView list = (ListView) addresses.findViewById(R.id.address_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(row(list, 0), 0, 0);
        AddressEditActivity edit = next(addresses, AddressEditActivity.class);
        // The rejected address is deleted from its edit screen, which leaves the list empty.
        click(edit, R.id.delete);
        waitUntil(edit::isFinishing);
        comeBack(addresses);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        click(addresses, R.id.add_address);
        add = next(addresses, AddressAddActivity.class);
        fill(add, 2, "天河路100号");
        // Province row 2 gives a city with no areas, so the address text ends at the city.
        assertEquals("广东省深圳市", text(add.getWindow().getDecorView(), R.id.address));
        click(add, R.id.save);
        status = apply(next(add, AddressManagementActivity.class));

        // Rejected again: a new application with the same address is made too.
        TestBackend.admin("apply?phone=" + USER_A + "&status=2");
        comeBack(status);
        waitForStatus(status, R.string.passport_is_request_failed, R.string.passport_request_result_3, View.VISIBLE);
        click(status, R.id.request);
        request = next(status, PassportRequestActivity.class);
        click(request, R.id.request_passport);
        // The third application reuses the address already in the list.
        apply(next(request, AddressManagementActivity.class));
    }

    @Test
    public void addressFormChecksEachInput() {
        login(USER_A, PASSWORD);
        // Each save shows one message; the checks are made in this order: name, empty phone, phone
        // format, region, empty detail, detail content.
        AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
        click(add, R.id.save);
        waitForToast(add.getString(R.string.please_input_receive_person));
        type(add, R.id.et_name, "王五");
        click(add, R.id.save);
        waitForToast(add.getString(R.string.please_input_phone));
        // A number starting with 12 fails the format check, and one starting with 137 passes it.
        type(add, R.id.et_phone, "12700000003");
        click(add, R.id.save);
        waitForToast(add.getString(R.string.phone_number_is_error2));
        type(add, R.id.et_phone, "13700000003");
        click(add, R.id.save);
        waitForToast(add.getString(R.string.please_address));
        // Confirming the picker as it opened sets a region, so the next save moves on to the
        // detail.
        picker(add).findViewById(R.id.confirm).performClick();
        click(add, R.id.save);
        waitForToast(add.getString(R.string.please_input_address_detail));
        // A detail with spaces around it gets past the empty check but fails the detail check.
        type(add, R.id.et_address_detail, " 长安街1 ");
        click(add, R.id.save);
        waitForToast(add.getString(R.string.address_detail));
    }
}
