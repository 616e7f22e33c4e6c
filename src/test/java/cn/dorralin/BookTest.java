/*
 * Robolectric tests that drive the book screens through their views against a server at
 * localhost:18931. They check titles, labels, toasts and the activities each click starts. Most
 * tests log in first. Some read the server's packet or lend data back through api, so they check
 * what reached the server as well as the screen. Loads and clicks that answer asynchronously are
 * awaited with until before asserting. Helpers such as lend, main, row and shown come from
 * HomeLendTest, so the lend list here is the same screen that test drives.
 */
package cn.dorralin;

import static cn.dorralin.HomeLendTest.lend;
import static cn.dorralin.HomeLendTest.main;
import static cn.dorralin.HomeLendTest.row;
import static cn.dorralin.HomeLendTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.dorralin.activity.BookInfoActivity;
import cn.dorralin.activity.CommentActivity;
import cn.dorralin.activity.TopicActivity;
import cn.dorralin.activity.ViewPagerActivity;
import cn.dorralin.bean.UserBean;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Book detail, image viewer, comment and recommended books; a confirmed take and a favourite change beside the packet. */
public class BookTest extends Host {

    /** The book page opened with the url a book row gives. */
    BookInfoActivity book(int id, String auth) {
        // The url has the shape a book row passes. An empty auth gives a logged-out page, which
        // bookPageRefusesMissingUrlAndLoggedOutTakes relies on.
        Intent intent = new Intent(app, BookInfoActivity.class)
                .putExtra("url", "http://localhost:18931/api?a=bookData&id=" + id + "&auth=" + auth);
        BookInfoActivity book = open(BookInfoActivity.class, intent);
        // Waiting for the title means the book data has loaded before callers touch the page.
        shown(book, R.id.tv_book_title);
        return book;
    }

    String packet(UserBean user) throws Throwable {
        // Reads the user's packet from the server, so a test can prove an add reached it and not
        // only the label.
        return api("a=getPacket", user.getAuth());
    }

    @Test
    public void bookPageFromTheLendList() throws Throwable {
        login("test", "123456");
        Activity lend = lend(main());
        ListView list = lend.findViewById(R.id.listView);
        // Clicks the first lend row; the title, author and price asserted below belong to that
        // book.
        list.performItemClick(null, 0, 0);
        BookInfoActivity book = follow(lend);
        assertEquals("小熊的雨伞", shown(book, R.id.tv_book_title));
        assertEquals("作者：林小雨", text(book, R.id.tv_author));
        assertEquals("定价：32.00", text(book, R.id.tv_price));
        // Three page dots match the three gallery images, the same count the image viewer shows as
        // 1/3.
        assertEquals(3, ((LinearLayout) book.findViewById(R.id.pageControlLayout)).getChildCount());
        assertEquals(View.VISIBLE, book.findViewById(R.id.btn_comment).getVisibility());
        ListView comments = book.findViewById(R.id.listView);
        until(() -> comments.getAdapter() != null);
        // Book 1 starts with 2 comments. commentNeedsRatingAndFiveCharactersThenReloads expects 3
        // after posting one.
        assertEquals(2, comments.getCount());

        // Take and favourite clicks answer asynchronously, so each new label is awaited rather
        // than read at once.
        book.findViewById(R.id.tv_take_packet).performClick();
        assertTrue(until(() -> text(book, R.id.tv_take_packet).equals("移出书包")));
        book.findViewById(R.id.tv_take_favorite).performClick();
        assertTrue(until(() -> text(book, R.id.tv_take_favorite).equals("取消收藏")));
        // the favourite change leaves the row in the packet
        assertTrue(until(() -> text(lend, R.id.tv_favorite).equals("3")));
        // The packet count stays 1 and the row still reads as in the packet while the favourite
        // count reaches 3.
        assertEquals("1", text(lend, R.id.tv_packet));
        assertEquals("已在书包", row(list, 0).getText().toString());
        // Taking the book out again must update both the book page and the lend row back to
        // "放入书包".
        book.findViewById(R.id.tv_take_packet).performClick();
        assertTrue(until(() -> text(book, R.id.tv_take_packet).equals("放入书包")));
        assertTrue(until(() -> row(list, 0).getText().toString().equals("放入书包")));
    }

    @Test
    public void bookPageRefusesMissingUrlAndLoggedOutTakes() {
        // With no url extra, the page toasts "参数错误" and finishes itself.
        Activity none = open(BookInfoActivity.class, new Intent(app, BookInfoActivity.class));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        BookInfoActivity book = book(1, "");
        // Logged out, the comment button is hidden and a take click only shows the not-logged-in
        // toast.
        assertEquals(View.GONE, book.findViewById(R.id.btn_comment).getVisibility());
        book.findViewById(R.id.tv_take_packet).performClick();
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesShowsItsVolumesAndAnEmptyStockIsRefused() throws Throwable {
        UserBean user = login("test", "123456");
        BookInfoActivity series = book(20, user.getAuth());
        // Book 20 opens as a series: the bottom bar is hidden and its 4 volumes fill the grid.
        assertEquals(View.GONE, series.findViewById(R.id.linear_bottom).getVisibility());
        AdapterView<?> volumes = series.findViewById(R.id.myGridView);
        assertEquals(4, volumes.getCount());
        volumes.performItemClick(null, 0, 0);
        // Clicking a volume opens another book page with that volume's title.
        assertEquals("春天来了", shown(follow(series), R.id.tv_book_title));

        BookInfoActivity empty = book(7, user.getAuth());
        // Book 7 has no stock. The toast names the book, and the label stays "放入书包".
        empty.findViewById(R.id.tv_take_packet).performClick();
        assertTrue(until(() -> "《种子的旅行》暂无库存".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("放入书包", text(empty, R.id.tv_take_packet));
    }

    @Test
    public void confirmedTakeOfABorrowedBookReachesThePacket() throws Throwable {
        // OK on the -1 confirm resends with do=1
        UserBean user = login("reader", "123456");
        BookInfoActivity book = book(1, user.getAuth());
        book.findViewById(R.id.tv_take_packet).performClick();
        // The "reader" account has borrowed book 1 before, so the take first asks for
        // confirmation. The packet check below proves the confirmed request reached the server.
        dialog("您已经借阅过《小熊的雨伞》，确定还要放入书包吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> text(book, R.id.tv_take_packet).equals("移出书包")));
        assertTrue(packet(user).contains("小熊的雨伞"));
    }

    @Test
    public void imageViewerCountsPagesAndSavesTheImage() {
        BookInfoActivity book = book(1, "");
        ((AdapterView<?>) book.findViewById(R.id.hHGallery)).performItemClick(null, 0, 0);
        // Clicking gallery item 0 opens the viewer at page 1 of 3.
        ViewPagerActivity pager = follow(book);
        assertEquals("1/3", text(pager, R.id.tv_num));
        ((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(2);
        // The counter follows the pager: index 2 shows 3/3.
        assertEquals("3/3", text(pager, R.id.tv_num));
        pager.findViewById(R.id.btn_save).performClick();
        // Before external storage is mounted, the save is refused. After mounting, the image lands
        // under Camera/download.
        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        pager.findViewById(R.id.btn_save).performClick();
        assertTrue(until(() -> "图片已保存至相机文件夹中".equals(ShadowToast.getTextOfLatestToast())));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Camera/download").listFiles();
        // Exactly one non-empty file shows a single, complete save.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void commentNeedsRatingAndFiveCharactersThenReloads() throws Throwable {
        UserBean user = login("test", "123456");
        BookInfoActivity book = book(1, user.getAuth());
        book.findViewById(R.id.btn_comment).performClick();
        CommentActivity comment = follow(book);
        comment.findViewById(R.id.btn_comment).performClick();
        // The checks run in order: rating first, then content length. "好书好书" has 4 characters, one
        // short of the required 5, while "孩子每天都要读" has 7.
        assertEquals("您还没有给予星级评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.ratingbar)).setRating(4);
        EditText content = comment.findViewById(R.id.etContent);
        content.setText("好书好书");
        comment.findViewById(R.id.btn_comment).performClick();
        assertEquals("评论不能为空且不能少于5个字", ShadowToast.getTextOfLatestToast());
        content.setText("孩子每天都要读");
        comment.findViewById(R.id.btn_comment).performClick();
        assertTrue(until(comment::isFinishing));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // 101 is the result code the book page reacts to.
        assertEquals(101, shadowOf(comment).getResultCode());

        // Feeding result 101 back to the book page reloads its comments from 2 to 3, with the new
        // comment first.
        shadowOf(book).receiveResult(comment.getIntent(), 101, null);
        ListView comments = book.findViewById(R.id.listView);
        assertTrue(until(() -> comments.getAdapter() != null && comments.getCount() == 3));
        View first = comments.getAdapter().getView(0, null, comments);
        assertEquals("孩子每天都要读", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void recommendedBooksAddToPacketAndOpenTheBook() throws Throwable {
        UserBean user = login("test", "123456");
        TopicActivity topic = open(TopicActivity.class, new Intent(app, TopicActivity.class));
        ListView list = topic.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
        // The first page holds 10 books.
        assertEquals(10, list.getCount());
        // Row 0's button adds book 1. The label change, the toast and the server packet all
        // confirm it.
        row(list, 0).performClick();
        assertTrue(until(() -> row(list, 0).getText().toString().equals("已在书包")));
        assertEquals("已放入书包", ShadowToast.getTextOfLatestToast());
        assertTrue(packet(user).contains("小熊的雨伞"));

        // a row view that showed an in-stock book, now showing the book in the packet, sends nothing
        View recycled = list.getAdapter().getView(2, null, list);
        assertEquals("放入书包", ((Button) recycled.findViewById(R.id.btn_status)).getText().toString());
        // Rebinding the view built for row 2 to row 0 must switch the button to the in-packet
        // state.
        Button inPacket = list.getAdapter().getView(0, recycled, list).findViewById(R.id.btn_status);
        assertEquals("已在书包", inPacket.getText().toString());
        inPacket.performClick();
        until(Host::netIdle);
        // Once network traffic is idle, the server's packet count is still 1, so the click on the
        // in-packet button added nothing.
        assertEquals("1", new JSONObject(api("a=getLendData", user.getAuth())).getString("packet"));

        // the next page fails once: the next scroll asks for it again
        answer("page=2", null);
        // First 2 plus 8 visible equals the total of 10, the end of the list, which asks for page
        // 2.
        shadowOf(list).getOnScrollListener().onScroll(list, 2, 8, 10);
        assertTrue(until(() -> texts(topic).contains("暂无数据")));
        shadowOf(list).getOnScrollListener().onScroll(list, 2, 8, 10);
        // The second scroll retries page 2 and appends 10 more rows, giving 20.
        assertTrue(until(() -> list.getCount() == 20));
        // Clicking position 1 opens that book's page.
        list.performItemClick(null, 1, 1);
        assertEquals("生气的小火龙", shown(follow(topic), R.id.tv_book_title));
    }
}
