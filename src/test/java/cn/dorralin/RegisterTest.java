/*
 * Robolectric tests that drive the app's library picker, its four-step registration form and its
 * login screen by clicking views, then check the started intents, the latest toast, the saved
 * library and what the user tab shows. The picker's list and the plan list load after their
 * screens open, so each test waits for a list adapter before it touches rows. The expected rows
 * depend on the data served to the app: two libraries, and for the first one at least the plans
 * 半年借阅卡 and 年度借阅卡.
 */
package cn.dorralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.dorralin.activity.CompanyActivity;
import cn.dorralin.activity.LoginActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.activity.RegisterActivity;
import cn.dorralin.data.SharedPrefs;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pick a library, register in it, log in as the new member. */
public class RegisterTest extends Host {

    private CompanyActivity companies(String action) {
        // A null action puts the extra in with no value, so the picker acts as if it had no
        // action.
        CompanyActivity pick = open(CompanyActivity.class, new Intent(app, CompanyActivity.class).putExtra("action", action));
        // The adapter is set only once the library list has loaded, so counting or clicking rows
        // before this would see an empty list.
        until(() -> list(pick).getAdapter() != null);
        return pick;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only the newest toast is read, so a click that shows no toast still passes if the previous
     * toast had the same text; each call in a test expects a different message from the one
     * before.
     */
    private static void refused(Activity a, int button, String toast) {
        a.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Drags a wheel by the given number of items (positive: on to later values). */
    private static void drag(View wheel, int items) {
        // One item is 18 times scaledDensity times 2, truncated to whole pixels. At scaledDensity
        // 1 that is 36 px, so items = -3 gives y = -108 and the finger moves down from 1000 to
        // 1108, towards earlier values.
        float y = items * (float) (int) (18 * wheel.getResources().getDisplayMetrics().scaledDensity * 2);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1000 - y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000 - y, 0));
    }

    /**
     * Picking a library with action "login" leads on to registration. Without an action, picking
     * one leads to the main screen. In both cases the picked library replaces the saved one.
     */
    @Test
    public void pickedLibraryIsSavedAndLeadsOn() {
        CompanyActivity pick = companies("login");
        assertEquals(2, list(pick).getCount());
        assertTrue(String.join("|", texts(pick)).contains("小树苗绘本馆\nsapling.example"));
        // Row 1 is the second library. Its id, 2, must reach RegisterActivity as "cid".
        list(pick).performItemClick(null, 1, 1);
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("cid", 0));
        assertEquals("小树苗绘本馆", new SharedPrefs().getCompany(app).getTitle());
        assertTrue(pick.isFinishing());

        // A second picker with no action: row 0 goes straight to MainActivity and overwrites the
        // saved company with id 1.
        CompanyActivity other = companies(null);
        list(other).performItemClick(null, 0, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, new SharedPrefs().getCompany(app).getId());
    }

    /**
     * The whole path from picking a library to the user tab showing the new member's plan and
     * contact details, which proves the server stored what the form sent.
     */
    @Test
    public void newMemberRegistersAndLogsIn() {
        CompanyActivity pick = companies("login");
        list(pick).performItemClick(null, 0, 0);
        RegisterActivity reg = follow(pick);
        until(() -> list(reg).getAdapter() != null);
        assertTrue(texts(reg).containsAll(List.of("半年借阅卡", "年度借阅卡")));
        // Plan row 1 is 年度借阅卡, which the user tab must later show as the plan.
        list(reg).performItemClick(null, 1, 1);
        reg.findViewById(R.id.btn_next1).performClick();
        type(reg, R.id.et_name, "王芳");
        type(reg, R.id.et_phone, "13900000009");
        type(reg, R.id.et_address, "河畔路9号");
        type(reg, R.id.et_sendtime, "周日下午 14:00-17:00");
        reg.findViewById(R.id.btn_next2).performClick();
        type(reg, R.id.et_username, "wangfang");
        type(reg, R.id.et_password, "abc123");
        type(reg, R.id.et_repassword, "abc123");
        type(reg, R.id.et_bbname, "豆豆");

        // Tapping the birthday field opens a dialog of year, month and day wheels. The expected
        // date is computed from today, the date the wheels are taken to start on.
        reg.findViewById(R.id.et_birthday).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        drag(wheels.findViewById(R.id.year), -3);
        // 40 items is more than any month has, so the day wheel ends on the current month's last
        // day before the month changes.
        drag(wheels.findViewById(R.id.day), 40);
        // February: the day wheel shortens and the day moves to its last day
        drag(wheels.findViewById(R.id.month), 1 - now.get(Calendar.MONTH));
        wheels.findViewById(R.id.btn_datetime_sure).performClick();
        int year = now.get(Calendar.YEAR) - 3;
        // The year is three before today's, and February's last day depends on whether that year
        // is a leap year: 29 or 28.
        assertEquals(year + "-02-" + (new GregorianCalendar().isLeapYear(year) ? 29 : 28),
                ((EditText) reg.findViewById(R.id.et_birthday)).getText().toString());

        reg.findViewById(R.id.btn_next3).performClick();
        // payWeb selects online payment. The success toast checked below is the one sent for that
        // choice.
        reg.findViewById(R.id.payWeb).performClick();
        reg.findViewById(R.id.btn_next4).performClick();
        // Registration answers asynchronously. until returns the condition's value, so the assert
        // fails only if the screen never finishes.
        assertTrue(until(reg::isFinishing));
        assertEquals("注册成功，请在网上支付会费", ShadowToast.getTextOfLatestToast());

        LoginActivity login = follow(reg);
        type(login, R.id.et_username, "wangfang");
        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        // Login also waits for the server, so the test waits for the started MainActivity.
        MainActivity main = until(() -> follow(login));
        Activity user = MoreTest.tabOf(main, R.id.radio_user, "user");
        assertTrue(until(() -> texts(user).containsAll(List.of("借阅计划：年度借阅卡", "联系人：王芳",
                "联系电话：13900000009", "配送地址：河畔路9号", "配送时间：周日下午 14:00-17:00"))));
    }

    /**
     * Each refusal is checked in form order. Every check passes only because the fields before it
     * are already filled, so reordering the steps changes which message appears.
     */
    @Test
    public void registerRefusesEachMistake() {
        // Opened directly with library 2, skipping the picker.
        RegisterActivity reg = open(RegisterActivity.class, new Intent(app, RegisterActivity.class).putExtra("cid", 2));
        until(() -> list(reg).getAdapter() != null);
        refused(reg, R.id.btn_next1, "请选择借阅计划");
        list(reg).performItemClick(null, 0, 0);
        reg.findViewById(R.id.btn_next1).performClick();
        refused(reg, R.id.btn_next2, "联系人不能为空");
        type(reg, R.id.et_name, "李娜");
        refused(reg, R.id.btn_next2, "联系方式不能为空");
        type(reg, R.id.et_phone, "13900000010");
        refused(reg, R.id.btn_next2, "联系地址不能为空");
        type(reg, R.id.et_address, "湖西街1号");
        refused(reg, R.id.btn_next2, "配送时间不能为空");
        type(reg, R.id.et_sendtime, "周三下午");
        reg.findViewById(R.id.btn_next2).performClick();
        refused(reg, R.id.btn_next3, "请输入用户名");
        type(reg, R.id.et_username, "lily");
        refused(reg, R.id.btn_next3, "请输入密码");
        type(reg, R.id.et_password, "pw1");
        type(reg, R.id.et_repassword, "pw2");
        refused(reg, R.id.btn_next3, "两次输入的密码不一致");
        // A refused password step keeps step three visible rather than moving on.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.linear_three).getVisibility());
        type(reg, R.id.et_repassword, "pw1");
        reg.findViewById(R.id.btn_next3).performClick();
        // the server refuses a taken name: its msg, and the screen stays
        reg.findViewById(R.id.btn_next4).performClick();
        assertTrue(until(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal, the form is neither closed nor replaced by the login screen.
        assertFalse(reg.isFinishing());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }
}
