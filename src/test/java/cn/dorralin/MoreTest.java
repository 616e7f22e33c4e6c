/*
 * Covers the notice list, the paged knowledge tab, the more tab's cache, links, version check and
 * logout, and sending feedback. Pages opened from lists or links are checked through page, which
 * joins the started WebViewActivity's title with the URL its WebView loaded. Failures come from
 * answer with null for a query; the screen must then hide its loading view and show the error
 * toast. Results are read back from SharedPrefs, from the broadcasts the app sent, and, for
 * feedback, from the stub server's fields by reflection.
 */
package cn.dorralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorralin.activity.FeedbackActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.activity.NoticeActivity;
import cn.dorralin.activity.WebViewActivity;
import cn.dorralin.data.SharedPrefs;
import cn.dorralin.fragment.MoreFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Notices, knowledge, the more tab and feedback. */
public class MoreTest extends Host {

    /**
     * Clicks the tab's radio, which selects that tab, and then returns the activity hosted under
     * the given tag.
     */
    static <A extends Activity> A tabOf(MainActivity main, int radio, String tag) {
        main.findViewById(radio).performClick();
        return tab(main, tag);
    }

    /** The web page the activity opened: its title line and the url its WebView loads. */
    static String page(Activity from) {
        // The title and URL are joined with one space. An empty title therefore yields a string
        // that starts with a space, as the notice and knowledge checks expect.
        WebViewActivity web = follow(from);
        return ((TextView) web.findViewById(R.id.tv_title)).getText() + " "
                + shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void noticesOfTheMembersLibraryOpenAsWebPages() throws Throwable {
        login("test", "123456");
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // Grid position 4 opens the notice list.
        Activity home = tab(main, "home");
        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, 4, 4);
        Activity notices = follow(home);
        ListView list = notices.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
        // The list has four rows, and the notice titled 开馆公告 must not be among them.
        assertEquals(4, list.getCount());
        List<String> shown = texts(notices);
        assertTrue(shown.containsAll(List.of("馆内公告", "清明节配送安排", "清明节假期暂停配送一次，假期后照常送书。")));
        assertFalse(shown.contains("开馆公告"));
        // Position 1 is the second row; its page URL carries id=2.
        list.performItemClick(null, 1, 1);
        assertEquals(" http://localhost:18931/page/notice?id=2", page(notices));
    }

    @Test
    public void noticesThatFailToLoadSaySo() throws Throwable {
        login("test", "123456");
        // With the notice request failing, the screen must hide its loading view and toast the
        // error.
        answer("a=getNotice", null);
        Activity notices = open(NoticeActivity.class, new Intent(app, NoticeActivity.class));
        toast("数据异常，请稍后再试");
        assertEquals(View.GONE, notices.findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void knowledgeTabPagesOnScrollAndOpensWebPages() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        Activity knowledge = tabOf(main, R.id.radio_knowledge, "knowledge");
        ListView list = knowledge.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
        // The first page holds 10 entries.
        assertEquals(10, list.getCount());
        // the next page fails once: the next scroll asks for it again
        answer("page=2", null);
        // Selecting row 9, the last one of the first page, asks for page 2, and that request
        // fails.
        list.setSelection(9);
        toast("数据异常，请稍后再试");
        assertEquals(View.GONE, knowledge.findViewById(R.id.loadingView).getVisibility());
        // A direct onScroll with first 2, visible 8 and total 10 reaches the end of the list (2 +
        // 8 = 10). Page 2 is requested again and adds 2 entries, making 12.
        shadowOf(list).getOnScrollListener().onScroll(list, 2, 8, 10);
        assertTrue(until(() -> list.getCount() == 12));
        // Position 11 is the twelfth entry, and its URL carries id=12.
        list.performItemClick(null, 11, 11);
        assertEquals(" http://localhost:18931/page/knowledge?id=12", page(knowledge));
    }

    @Test
    public void moreTabShowsUserClearsCacheOpensPagesAndChecksVersion() throws Throwable {
        login("test", "123456");
        // A 3000-byte file in the cache dir makes the cache size shown before clearing non-zero.
        File junk = new File(app.getCacheDir(), "junk");
        Files.write(junk.toPath(), new byte[3000]);
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        Activity more = tabOf(main, R.id.radio_more, "more");
        assertEquals("您当前登录账号：test", ((TextView) more.findViewById(R.id.tv_userinfo)).getText().toString());
        TextView cache = more.findViewById(R.id.tv_clear_cache);
        assertNotEquals("清除缓存 (缓存:0.0B)", cache.getText().toString());
        // Clearing deletes that file and resets the label to zero bytes.
        cache.performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());
        assertEquals("清除缓存 (缓存:0.0B)", cache.getText().toString());

        more.findViewById(R.id.tv_feedback).performClick();
        assertTrue(follow(more) instanceof FeedbackActivity);
        more.findViewById(R.id.tv_contact).performClick();
        assertEquals("联系我们 http://portal.example/index.php?s=/Android/contect&cid=1", page(more));
        more.findViewById(R.id.tv_about).performClick();
        assertEquals("关于我们 http://portal.example/index.php?s=/Android/about&cid=1", page(more));

        // With no newer build published, the check reports the app as up to date. After
        // server.publish offers build 9 with a change note, the same click opens the upgrade
        // dialog, which dialog finds by its message.
        more.findViewById(R.id.tv_version).performClick();
        toast("已是最新版本");
        server.publish(9, "修复了借阅列表的问题", new byte[10]);
        more.findViewById(R.id.tv_version).performClick();
        assertEquals("软件升级", shadowOf(dialog("修复了借阅列表的问题")).getTitle().toString());
        // an installed build as new as the server's is not offered it
        ShadowToast.reset();
        // Raising the installed versionCode to 9 through the package manager shadow makes it equal
        // to the published build.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 9;
        more.findViewById(R.id.tv_version).performClick();
        toast("已是最新版本");
    }

    @Test
    public void logoutAsksThenClearsUserAndCompany() throws Throwable {
        login("test", "123456");
        // the tab's own intent, without MainActivity, whose receiver would System.exit(0) the JVM on action -1
        Activity more = open(MoreFragment.class, new Intent(app, MoreFragment.class));
        // Cancelling keeps the stored user. idle runs whatever the click posted to the main looper
        // before the check.
        more.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出当前账号吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("test", new SharedPrefs().getUserInfo(app).getName());

        more.findViewById(R.id.btn_logout).performClick();
        // Confirming clears the auth and the company. The last broadcast sent is then
        // ACTION_CHANGE_TAB with action -1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new SharedPrefs().getUserInfo(app).getAuth());
        assertEquals(0, new SharedPrefs().getCompany(app).getId());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent exit = sent.get(sent.size() - 1);
        assertEquals(MainActivity.ACTION_CHANGE_TAB, exit.getAction());
        assertEquals(-1, exit.getIntExtra("action", 0));
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsText() throws Throwable {
        login("test", "123456");
        Activity feedback = open(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        // Empty feedback is refused with a toast before anything is sent.
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望多进一些科普绘本");
        // Filled-in feedback is sent. The screen finishes once the reply arrives, and the stub
        // records the account name together with the content.
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertTrue(until(feedback::isFinishing));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, String> held = heldFeedback().get(0);
        assertEquals("test 希望多进一些科普绘本", held.get("username") + " " + held.get("content"));
    }

    /** The feedback the stub server keeps (read from its state: it has no request that lists it). */
    @SuppressWarnings("unchecked")
    private List<Map<String, String>> heldFeedback() {
        // If server has a non-null st field, server itself holds the state. Otherwise the state is
        // reached through the arg$1 field of server's control field. The feedback field of st is
        // then cast, unchecked, to a list of string maps.
        Object real = ReflectionHelpers.getField(server, "st") != null ? server
                : ReflectionHelpers.getField(ReflectionHelpers.getField(server, "control"), "arg$1");
        return (List<Map<String, String>>) ReflectionHelpers.getField(ReflectionHelpers.getField(real, "st"), "feedback");
    }
}
