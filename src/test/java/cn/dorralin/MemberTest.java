/*
 * Covers the member info on the user tab, the address editor (reached from that tab or opened
 * directly) and the leave screen reached from the home grid. Tests log in, open screens, wait with
 * until for the asynchronous replies, and then read every text shown through texts. answer sets
 * the stub server's reply for a query, with null making that request fail. api calls the server
 * directly with an auth token, both to set up state and to check what was saved. Activity results
 * are handed back to the calling screen by hand.
 */
package cn.dorralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.dorralin.activity.LeaveActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.activity.UpdateAddrActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Member info tab, update address, leave. */
public class MemberTest extends Host {

    /**
     * Sets all three fields before clicking save, so a blank argument clears whatever an earlier
     * call typed and only that field is left empty.
     */
    private static void save(Activity update, String address, String name, String phone) {
        ((EditText) update.findViewById(R.id.et_address)).setText(address);
        ((EditText) update.findViewById(R.id.et_name)).setText(name);
        ((EditText) update.findViewById(R.id.et_phone)).setText(phone);
        update.findViewById(R.id.btn_update_address).performClick();
    }

    @Test
    public void memberInfoAndAddress() throws Throwable {
        login("test", "123456");
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.radio_user).performClick();
        Activity user = tab(main, "user");
        // The scroll view is waited on as the sign that the member data has arrived; only then are
        // the texts read.
        until(() -> user.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertTrue(texts(user).containsAll(List.of("借阅计划：半年借阅卡", "配送周期：每两周一次   每次配送：5",
                "服务期限：2024-01-01--2030-12-31", "可借阅图书级别：A级", "配送地址：城东路100号3单元201",
                "配送时间：周六上午 9:00-12:00", "联系人：张丽", "联系电话：13800000001", "正常",
                "您目前共借阅了0本书", "我们已经为您服务了0次(还可以服务12次)")));

        // The address button starts UpdateAddrActivity for a result. Its intent opens the editor,
        // and its request code is used later to hand the result back.
        user.findViewById(R.id.btn_update_address).performClick();
        ShadowActivity.IntentForResult started = shadowOf(user).getNextStartedActivityForResult();
        UpdateAddrActivity update = open(UpdateAddrActivity.class, started.intent);
        EditText address = update.findViewById(R.id.et_address);
        // The address field is filled from the server asynchronously, so an empty field means the
        // data is not loaded yet.
        until(() -> address.length() > 0);
        assertEquals("城东路100号3单元201", address.getText().toString());
        Spinner spinner = update.findViewById(R.id.spinner1);
        // The spinner offers three send times, and the one selected at first is the member's
        // current time.
        assertEquals(3, spinner.getCount());
        assertEquals("周六上午 9:00-12:00", spinner.getSelectedItem());
        save(update, "", "张丽", "13800000001");
        assertEquals("联系地址不能为空", ShadowToast.getTextOfLatestToast());
        save(update, "湖东路1号", "", "13800000001");
        assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
        save(update, "湖东路1号", "张丽", "");
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        // Index 2 selects the third send time, which the user tab shows after saving.
        spinner.setSelection(2);
        save(update, "湖东路1号", "李明", "13900000009");
        toast("修改成功");
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());

        // The editor's result goes back to the user tab with the saved request code. The tab then
        // reloads and shows the new address, contact name and phone.
        shadowOf(user).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
        until(() -> texts(user).contains("配送地址：湖东路1号"));
        assertTrue(texts(user).containsAll(List.of("配送时间：周日下午 14:00-17:00", "联系人：李明",
                "联系电话：13900000009")));
    }

    @Test
    public void addressSavedWhenSendTimesAreNoneOrFail() throws Throwable {
        String auth = login("test", "123456").getAuth();
        // A status-1 reply with an empty send-time list must not stop the address from being
        // saved.
        answer("a=sendTime", "{\"status\":1,\"msg\":\"\",\"data\":[]}");
        UpdateAddrActivity update = open(UpdateAddrActivity.class, new Intent(app, UpdateAddrActivity.class));
        EditText address = update.findViewById(R.id.et_address);
        until(() -> address.length() > 0);
        save(update, "湖东路1号", "张丽", "13800000001");
        toast("修改成功");
        assertTrue(update.isFinishing());

        // With null the send-time request fails. netIdle waits for that request to finish before
        // the form is saved.
        answer("a=sendTime", null);
        UpdateAddrActivity failed = open(UpdateAddrActivity.class, new Intent(app, UpdateAddrActivity.class));
        until(Host::netIdle);
        save(failed, "湖西路2号", "张丽", "13800000001");
        assertTrue(until(failed::isFinishing));
        // The saved row is read back through the API: the address has changed, while sendtime
        // still holds the member's earlier choice.
        JSONObject saved = new JSONObject(api("a=getAddress", auth)).getJSONObject("data");
        assertEquals("湖西路2号 周六上午 9:00-12:00", saved.getString("address") + " " + saved.getString("sendtime"));
    }

    /** Logs in; the leave screen opened from the home grid. */
    private LeaveActivity leaveFromHome(String user) throws Throwable {
        // Grid position 6 opens LeaveActivity, and follow returns the activity the home tab
        // started.
        login(user, "123456");
        Activity home = tab(open(MainActivity.class, new Intent(app, MainActivity.class)), "home");
        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 6, 6);
        return follow(home);
    }

    @Test
    public void leaveSubmitAndCancel() throws Throwable {
        // This account starts with one finished leave, so the list has one row and the button
        // offers a new leave.
        LeaveActivity leave = leaveFromHome("reader");
        Button button = leave.findViewById(R.id.btn_submit);
        ListView list = leave.findViewById(R.id.listView);
        until(() -> list.getChildCount() == 1);
        assertEquals("我要请假", button.getText().toString());
        assertTrue(texts(list).containsAll(List.of("请假状态：已完成 已请假天数:14天",
                "请假开始时间：2024-02-01 08:00:00", "请假结束时间：2024-02-15 08:00:00")));

        // Submitting adds an in-progress row at the top (child 0) and switches the button to
        // cancel.
        button.performClick();
        toast("请假申请已提交");
        until(() -> list.getChildCount() == 2);
        assertEquals("取消请假", button.getText().toString());
        assertTrue(texts(list.getChildAt(0)).containsAll(List.of("请假状态：请假中 已请假天数:0天",
                "请假结束时间：未结束，请假中")));

        // Cancelling marks that top row finished with 0 days. Both rows stay, giving an adapter
        // count of 2, and the button switches back.
        button.performClick();
        toast("已取消请假");
        until(() -> "我要请假".equals(button.getText().toString()));
        until(() -> texts(list.getChildAt(0)).contains("请假状态：已完成 已请假天数:0天"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void leaveNoDataGoesOnceRecordsCome() throws Throwable {
        // This account has no leave records, so the empty notice appears exactly once. It must
        // disappear when the first record arrives and stay gone after the refresh that cancelling
        // triggers.
        LeaveActivity leave = leaveFromHome("lily");
        toast("暂无数据");
        assertEquals(1, Collections.frequency(texts(leave), "暂无数据"));
        ListView list = leave.findViewById(R.id.listView);
        leave.findViewById(R.id.btn_submit).performClick();
        toast("请假申请已提交");
        until(() -> list.getChildCount() == 1);
        assertFalse(texts(leave).contains("暂无数据"));
        leave.findViewById(R.id.btn_submit).performClick();
        toast("已取消请假");
        until(() -> texts(list).contains("请假状态：已完成 已请假天数:0天"));
        assertFalse(texts(leave).contains("暂无数据"));
    }

    @Test
    public void leaveWithoutRecordsAndRefused() throws Throwable {
        // The account has no records. A leave started through api, outside the screen, makes the
        // server refuse the button's request, and the button text stays unchanged.
        String auth = login("test", "123456").getAuth();
        LeaveActivity leave = open(LeaveActivity.class, new Intent(app, LeaveActivity.class));
        toast("暂无数据");
        assertTrue(texts(leave).containsAll(List.of("暂无数据", "我要请假")));
        api("a=doLeave&status=1", auth);
        leave.findViewById(R.id.btn_submit).performClick();
        toast("您已经在请假中");
        assertEquals("我要请假", ((Button) leave.findViewById(R.id.btn_submit)).getText().toString());
    }
}
