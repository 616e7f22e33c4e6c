/*
 * Drives the login screen, the main tab host and JsonFormat, checking toasts, started intents and
 * what SharedPrefs holds after each step. Screens come from open, and any assertion that depends
 * on a server reply goes through until, because replies arrive asynchronously. The login-screen
 * tests type into both fields and press the button through submit. The tab test logs in first,
 * then walks the tabs, the back key and the ACTION_CHANGE_TAB broadcast. The last test fetches raw
 * replies synchronously with xUtils and passes them to JsonFormat, either unchanged or with a key
 * removed.
 */
package cn.dorralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.dorralin.activity.LoginActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.bean.CompanyBean;
import cn.dorralin.bean.DataBeans;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.JsonFormat;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.fragment.HomeFragment;
import cn.dorralin.fragment.KnowledgeFragment;
import cn.dorralin.fragment.LendFragment;
import cn.dorralin.fragment.MoreFragment;
import cn.dorralin.fragment.UserFragment;
import cn.dorralin.utils.Installation;
import cn.dorralin.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;
import org.xutils.x;

/** Logging in, the main screen's tabs, the push alias; and JsonFormat's status rules. */
public class LoginTest extends Host {

    /**
     * Opens LoginActivity from an explicit intent built on app, the application context the tests
     * share.
     */
    private LoginActivity loginScreen() {
        return open(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    /**
     * Sets both fields on every call, even when an argument is empty, so each attempt overwrites
     * the text of the one before. This lets loginMistakesShowTheirMessages make three attempts on
     * one screen.
     */
    private static void submit(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * The tag of the TabHost's current tab, such as "home" or "lend", compared against the tags
     * array in mainTabsSwitch.
     */
    private static String tag(MainActivity main) {
        return main.getTabHost().getCurrentTabTag();
    }

    /**
     * Sends a single ACTION_DOWN back key. The first call, made from a non-home tab, should return
     * to home; the second, made on home, should raise the exit dialog.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void logInStoresUserAndOpensMain() throws Throwable {
        LoginActivity login = loginScreen();
        submit(login, "lily", "123456");
        // getNextStartedActivity gives null until MainActivity has been started, and that happens
        // only after the login reply, so until polls for it.
        Intent main = until(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // SharedPrefs is read through fresh instances, so the name, company id and alias must have
        // been persisted rather than held in memory.
        UserBean user = new SharedPrefs().getUserInfo(app);
        assertEquals("lily", user.getName());
        assertEquals(2, new SharedPrefs().getCompany(app).getId());
        // The push alias stored for the user is the device id that Installation reports.
        assertEquals(Installation.getDeviceId(app), user.getAlias());
        assertTrue(accepted(user.getAuth()));
    }

    @Test
    public void loginMistakesShowTheirMessages() {
        LoginActivity login = loginScreen();
        // An empty account name is rejected first: the toast asks for the account even though a
        // password is filled in.
        submit(login, "", "123456");
        assertEquals("请输入登录账号", ShadowToast.getTextOfLatestToast());
        submit(login, "test", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password does reach the server, so its toast is awaited. Afterwards no activity
        // has been started and the stored auth is still empty.
        submit(login, "test", "654321");
        assertTrue(until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", new SharedPrefs().getUserInfo(app).getAuth());
    }

    @Test
    public void mainTabsSwitch() throws Throwable {
        // A stored session is needed first; without one the user tab is refused, as
        // userTabRefusedWhenLoggedOut shows.
        login("test", "123456");
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // The three arrays are parallel. Index i pairs a radio id with its tab tag and with the
        // class the LocalActivityManager hosts for that tab; for example, i = 1 gives radio_user,
        // "user" and UserFragment.
        int[] radios = {R.id.radio_lend, R.id.radio_user, R.id.radio_knowledge, R.id.radio_more};
        String[] tags = {"lend", "user", "knowledge", "more"};
        Class<?>[] screens = {LendFragment.class, UserFragment.class, KnowledgeFragment.class, MoreFragment.class};
        for (int i = 0; i < radios.length; i++) {
            main.findViewById(radios[i]).performClick();
            assertEquals(tags[i], tag(main));
            assertEquals(screens[i], main.getLocalActivityManager().getCurrentActivity().getClass());
        }
        // The first back press, made from the more tab, returns to home and checks the home radio.
        // The second, made on home, raises the exit dialog.
        back(main);
        assertEquals("home", tag(main));
        assertEquals(HomeFragment.class, main.getLocalActivityManager().getCurrentActivity().getClass());
        assertTrue(((RadioButton) main.findViewById(R.id.radio_home)).isChecked());
        back(main);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出绘本馆", shadowOf(exit).getMessage().toString());
        // The negative button only closes the dialog; MainActivity keeps running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> !exit.isShowing());
        assertFalse(main.isFinishing());

        // The int extra "action" names the radio to select. The next broadcast carries no extra,
        // and that sends the screen back to home.
        app.sendBroadcast(new Intent(MainActivity.ACTION_CHANGE_TAB).putExtra("action", R.id.radio_lend));
        assertTrue(until(() -> "lend".equals(tag(main))));
        assertTrue(((RadioButton) main.findViewById(R.id.radio_lend)).isChecked());
        app.sendBroadcast(new Intent(MainActivity.ACTION_CHANGE_TAB));
        assertTrue(until(() -> "home".equals(tag(main))));

        // the tab and lend receivers hear only senders holding the app's own signature permission, no other app
        assertEquals(2, shadowOf(app).getRegisteredReceivers().size());
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertEquals(Manifest.permission.JPUSH_MESSAGE, receiver.broadcastPermission);
        }
    }

    @Test
    public void userTabRefusedWhenLoggedOut() {
        // Nobody has logged in here. Clicking the user tab shows a toast, leaves "home" current
        // and never creates the user tab's activity, so tab returns null.
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.radio_user).performClick();
        assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("home", tag(main));
        assertNull(tab(main, "user"));
    }

    @Test
    public void jsonFormatStatusRules() throws Throwable {
        JsonFormat format = new JsonFormat();
        // status 0: the server's msg, no payload read
        DataBeans<UserBean> info = format.getUserInfo(x.http().getSync(
                new RequestParams(app.getString(R.string.url_user)), String.class));
        assertEquals(0, info.getStatus());
        assertEquals("您还没有登录", info.getMsg());
        assertNull(info.getT());
        // non-zero status needs its payload
        RequestParams params = new RequestParams(app.getString(R.string.url_dologin));
        params.addBodyParameter("username", "test");
        params.addBodyParameter("password", Utility.md5("123456"));
        JSONObject reply = new JSONObject(x.http().postSync(params, String.class));
        assertEquals(1, format.jsonForLogin(reply.toString()).getStatus());
        reply.remove("data");
        DataBeans<UserBean> login = format.jsonForLogin(reply.toString());
        assertEquals(0, login.getStatus());
        assertEquals("网络异常", login.getMsg());
        assertNull(login.getT());
        // a missing key in a row
        params = new RequestParams(app.getString(R.string.url));
        params.addQueryStringParameter("a", "getCompany");
        reply = new JSONObject(x.http().getSync(params, String.class));
        reply.getJSONArray("data").getJSONObject(0).remove("domain");
        DataBeans<CompanyBean> companies = format.getCompany(reply.toString());
        assertEquals(0, companies.getStatus());
        assertEquals("数据解析错误", companies.getMsg());
        assertTrue(companies.getDataList().isEmpty());
    }
}
