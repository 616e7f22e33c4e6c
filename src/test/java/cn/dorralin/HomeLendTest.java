/*
 * Drives the main screen's home and lend tabs under Robolectric against the library server that
 * Host resets, and checks what each tab shows and where its clicks lead. The helpers wrap Host's
 * until loop. main builds a fresh MainActivity. home and lend take a tab's activity from the
 * LocalActivityManager and wait until it has loaded. row scrolls a list position into view and
 * returns its status button. started consumes the app-wide next started intent. Tests that need a
 * member call login before main(), because the stored user is read by activities created
 * afterwards; answer is called before the action whose request it replaces.
 */
package cn.dorralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dorralin.activity.BookInfoActivity;
import cn.dorralin.activity.FavoriteActivity;
import cn.dorralin.activity.LoginActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.activity.NoticeActivity;
import cn.dorralin.activity.PacketActivity;
import cn.dorralin.activity.WebViewActivity;
import cn.dorralin.bean.UserBean;
import cn.dorralin.custom.HHGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab and the lend tab. */
public class HomeLendTest extends Host {

    /** The text once the screen shows one. */
    static String shown(Activity activity, int id) {
        // until returns on the first non-null value, so an empty text maps to null and keeps it
        // polling; after the 10 s limit this returns null.
        return until(() -> text(activity, id).isEmpty() ? null : text(activity, id));
    }

    /** The class of the activity the app started last, consumed. */
    static String started() {
        // The application's shadow sees starts from every tab activity, not just one; each call
        // removes the intent it returns, so a second call with no new start gives null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The row's status button as the list shows it, scrolled into view. */
    static Button row(ListView list, int position) {
        // setSelection only requests the scroll; the layout runs on the looper, so until drives it
        // until the position lies in the visible range.
        list.setSelection(position);
        until(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // ListView holds child views only for visible rows, so the child index is the position
        // minus the first visible one: first visible 5, position 9 gives child 4.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.btn_status);
    }

    static MainActivity main() {
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static Activity home(MainActivity main) {
        Activity home = tab(main, "home");
        // The scroll view becomes visible once the index request is handled, whether it succeeded,
        // was refused or failed, as homeRefusedOrFailedStillShowsItsGrid shows.
        until(() -> home.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return home;
    }

    static Activity lend(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.radio_lend)).performClick();
        Activity lend = tab(main, "lend");
        // The list gets its adapter only when the first page has been handled, so a non-null
        // adapter means rows are there to read.
        until(() -> ((ListView) lend.findViewById(R.id.listView)).getAdapter() != null);
        return lend;
    }

    @Test
    public void homeShowsBannerNoticesGridAndSearchesTheLendTab() {
        MainActivity main = main();
        Activity home = home(main);
        // Four page dots for the four banner topics and eight grid cells; logged out, the login
        // button shows and its click opens LoginActivity.
        assertEquals(4, ((LinearLayout) home.findViewById(R.id.pageControlLayout)).getChildCount());
        assertEquals(8, ((GridView) home.findViewById(R.id.gridView)).getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_login).getVisibility());
        assertEquals("您还没有登录，请先登录", text(home, R.id.tv_userinfo));
        home.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), started());

        // banner position 5 of the 4 topics → the second most read book
        ((HHGallery) home.findViewById(R.id.hHGallery)).performItemClick(null, 5, 5);
        BookInfoActivity book = follow(home);
        // Book details arrive over the network after the activity is set up, so the title is
        // waited for rather than read at once.
        assertEquals("生气的小火龙", shown(book, R.id.tv_book_title));

        ListView notices = home.findViewById(R.id.myListView);
        assertEquals(6, notices.getCount());
        notices.performItemClick(null, 0, 0); // the web page shows the title and loads the url
        WebViewActivity web = follow(home);
        assertEquals("公告", text(web, R.id.tv_title));
        assertEquals("http://localhost:18931/page/notice?id=1",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // As in search(), the text goes in between two clicks of the button; the second click
        // submits it.
        home.findViewById(R.id.btn_search).performClick();
        ((EditText) home.findViewById(R.id.et_search)).setText("月亮");
        home.findViewById(R.id.btn_search).performClick();
        // Submitting switches main to the lend tab, whose activity may not exist yet, so until
        // polls tab() until it gives one.
        Activity lend = until(() -> tab(main, "lend"));
        ListView list = lend.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
        assertEquals("lend", main.getTabHost().getCurrentTabTag());
        assertEquals(1, list.getCount());
        assertEquals("筛选条件：月亮", text(lend, R.id.tv_msg));
    }

    @Test
    public void homeGridAsksForLoginUntilLoggedIn() throws Throwable {
        Activity home = home(main());
        GridView grid = home.findViewById(R.id.gridView);
        // Grid position 2 needs a member: logged out it only toasts, and started() confirms
        // nothing was launched.
        grid.performItemClick(null, 2, 2);
        assertEquals("您还没有登录,请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // Position 4 opens the notices without a login.
        grid.performItemClick(null, 4, 4);
        assertEquals(NoticeActivity.class.getName(), started());
        home.findViewById(R.id.btn_search).performClick();
        home.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // The stored user is read only by activities created later, so a new MainActivity is built
        // to see the member view.
        login("test", "123456");
        MainActivity main = main();
        home = home(main);
        assertEquals("尊敬的会员test您好，您已登录", text(home, R.id.tv_userinfo));
        assertEquals(View.GONE, home.findViewById(R.id.btn_login).getVisibility());
        grid = home.findViewById(R.id.gridView);
        grid.performItemClick(null, 2, 2);
        assertEquals(PacketActivity.class.getName(), started());
        grid.performItemClick(null, 0, 0);
        // Position 0 switches the tab instead of starting an activity; until gives Boolean false
        // if the tag never becomes "user".
        assertTrue(until(() -> "user".equals(main.getTabHost().getCurrentTabTag())));
    }

    @Test
    public void lendPagesCountsAndConfirmsABorrowedBook() throws Throwable {
        UserBean user = login("reader", "123456");
        // Book 4 is made a favourite straight on the server before the lend tab opens, so its
        // favourite counter starts at 1.
        api("a=takeFavorite&id=4", user.getAuth());
        Activity lend = lend(main());
        ListView list = lend.findViewById(R.id.listView);
        assertTrue(until(() -> text(lend, R.id.tv_favorite).equals("1")));
        assertEquals("0", text(lend, R.id.tv_packet));
        assertEquals(10, list.getCount());
        assertEquals("暂无库存", row(list, 6).getText().toString());
        // the next page fails once: the next scroll asks for it again
        answer("page=2", null);
        // Scrolling to the last row of page one asks for page 2, which the null answer makes fail;
        // the lend tab then shows its no-data text.
        row(list, 9);
        assertTrue(until(() -> texts(lend).contains("暂无数据")));
        // First 2 plus 8 visible equals the 10 rows in total, a scroll to the end, which sends
        // page 2 again, now to the real server.
        shadowOf(list).getOnScrollListener().onScroll(list, 2, 8, 10);
        assertTrue(until(() -> list.getCount() == 20));
        assertEquals("丛书系列", row(list, 19).getText().toString());
        // row(list, 19) scrolled to the end again, so a third page of 5 rows follows with no
        // further scroll.
        assertTrue(until(() -> list.getCount() == 25));

        row(list, 3).performClick();
        // The row is fetched again on each poll because the adapter may rebind another view to
        // that position.
        assertTrue(until(() -> "已在书包".equals(row(list, 3).getText().toString())));
        assertEquals("1", text(lend, R.id.tv_packet));
        // book 1 was borrowed before: the server asks first, OK resends with do=1
        row(list, 0).performClick();
        dialog("您已经借阅过《小熊的雨伞》，确定还要放入书包吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> "已在书包".equals(row(list, 0).getText().toString())));
        assertEquals("2", text(lend, R.id.tv_packet));
        // Logged in, the favourite counter opens FavoriteActivity instead of doing nothing as it
        // does for a visitor.
        lend.findViewById(R.id.tv_favorite).performClick();
        assertEquals(FavoriteActivity.class.getName(), started());
    }

    @Test
    public void lendRowsStayWhenThePacketChangesOutsideTheListShown() throws Throwable {
        login("reader", "123456");
        MainActivity main = main();
        Activity lend = lend(main);
        ListView list = lend.findViewById(R.id.listView);
        // A click on the last row of the first page; no result of it is checked here.
        list.performItemClick(null, 9, 9);
        Activity home = home(main);
        // the banner's book was borrowed before: the server asks first
        ((HHGallery) home.findViewById(R.id.hHGallery)).performItemClick(null, 5, 5);
        BookInfoActivity book = follow(home);
        // Waiting for the title makes sure the book page has loaded the book its packet button
        // acts on.
        shown(book, R.id.tv_book_title);

        search(lend, "火箭");
        // The search matches nothing, so while the book is taken the lend list holds none of its
        // rows.
        toast("暂无数据");
        book.findViewById(R.id.tv_take_packet).performClick();
        dialog("您已经借阅过《生气的小火龙》，确定还要放入书包吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The packet counter still follows the change made on the book page.
        assertTrue(until(() -> "1".equals(text(lend, R.id.tv_packet))));

        search(lend, "小");
        assertTrue(until(() -> list.getAdapter() != null && list.getCount() == 4));
        // A second click on the same book page takes the book out again, dropping the counter to
        // 0, while the four search rows stay.
        book.findViewById(R.id.tv_take_packet).performClick();
        assertTrue(until(() -> "0".equals(text(lend, R.id.tv_packet))));
        assertEquals(4, list.getCount());
    }

    @Test
    public void lendSearchMadeBeforeTheFirstPageShowsOnlyItsRows() {
        MainActivity main = main();
        ((RadioButton) main.findViewById(R.id.radio_lend)).performClick();
        Activity lend = tab(main, "lend");
        ListView list = lend.findViewById(R.id.listView);
        search(lend, "小");
        // Waiting for no request to be running or queued lets a late first-page reply arrive; the
        // extra until(() -> true) idles the looper once more so its callback runs before the count
        // is read.
        until(() -> list.getAdapter() != null && netIdle());
        until(() -> true);
        assertEquals(4, list.getCount());
    }

    @Test
    public void homeRefusedOrFailedStillShowsItsGrid() {
        // A reply with status 0 makes the home tab toast the server's msg and still leave loading
        // for the scroll view.
        answer("a=index", "{\"status\":0,\"msg\":\"图书馆维护中\",\"isLogin\":0}");
        Activity home = tab(main(), "home");
        toast("图书馆维护中");
        assertEquals(View.GONE, home.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.scrollView).getVisibility());

        answer("a=index", null);
        // Each main() builds a new MainActivity whose home tab sends a new index request, so this
        // answer hits that request.
        Activity failed = tab(main(), "home");
        toast("数据异常，请稍后再试");
        assertEquals(View.GONE, failed.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void lendRowsKeepTheirFlagsWhenABookOpenedElsewhereIsTaken() throws Throwable {
        // As user test the banner's book is taken without the confirm dialog that reader gets.
        login("test", "123456");
        MainActivity main = main();
        Activity lend = lend(main);
        Activity home = home(main);
        ((HHGallery) home.findViewById(R.id.hHGallery)).performItemClick(null, 5, 5);
        BookInfoActivity book = follow(home);
        shown(book, R.id.tv_book_title);
        book.findViewById(R.id.tv_take_packet).performClick();
        assertTrue(until(() -> "1".equals(text(lend, R.id.tv_packet))));
        // Taking a book from the book page leaves the label of the lend list's first row
        // unchanged.
        assertEquals("放入书包", row(lend.findViewById(R.id.listView), 0).getText().toString());
    }

    /**
     * Types a title as a user does: open the field with one click, fill it, then submit with a
     * second.
     */
    static void search(Activity lend, String title) {
        lend.findViewById(R.id.btn_search).performClick();
        ((EditText) lend.findViewById(R.id.et_search)).setText(title);
        lend.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void lendSearchesFiltersAndRefusesPacketWhenLoggedOut() {
        Activity lend = lend(main());
        ListView list = lend.findViewById(R.id.listView);
        // Logged out, the packet counter only toasts and the favourite counter starts nothing.
        lend.findViewById(R.id.tv_packet).performClick();
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        lend.findViewById(R.id.tv_favorite).performClick();
        assertNull(started());

        lend.findViewById(R.id.btn_search).performClick();
        lend.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入要搜索的绘本名", ShadowToast.getTextOfLatestToast());
        ((EditText) lend.findViewById(R.id.et_search)).setText("小");
        lend.findViewById(R.id.btn_search).performClick();
        assertTrue(until(() -> list.getAdapter() != null && list.getCount() == 4));
        lend.findViewById(R.id.tv_age).performClick();
        // Item 2 of the age dialog narrows the four search results to one, and tv_msg lists both
        // filters.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(until(() -> list.getAdapter() != null && list.getCount() == 1));
        assertEquals("筛选条件：小、6-9岁", text(lend, R.id.tv_msg));

        // Tapping the filter message clears every filter: the list goes back to its first page of
        // 10 and the message is hidden.
        lend.findViewById(R.id.tv_msg).performClick();
        until(() -> list.getAdapter() != null);
        assertEquals(10, list.getCount());
        assertEquals(View.GONE, lend.findViewById(R.id.tv_msg).getVisibility());
    }
}
