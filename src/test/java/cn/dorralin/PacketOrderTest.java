/*
 * Walks the borrowing flow from packet to order. Books go into the packet or favourites through
 * direct api calls, screens open from the home grid or directly, and server counts are read back
 * afterwards. auth holds the token of the latest login so that api(query) calls as that user; each
 * test sets it through fromHome or login before its first api call. rows serves both as a wait and
 * as an assertion on list size. The order tests cover renewal, detail and paged history, with
 * error paths driven by answer with null or by a stale auth stored in SharedPrefs.
 */
package cn.dorralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorralin.activity.ConfirmOrderActivity;
import cn.dorralin.activity.FavoriteActivity;
import cn.dorralin.activity.HistoryOrderActivity;
import cn.dorralin.activity.MainActivity;
import cn.dorralin.activity.OrderActivity;
import cn.dorralin.activity.OrderInfoActivity;
import cn.dorralin.activity.PacketActivity;
import cn.dorralin.activity.UpdateAddrActivity;
import cn.dorralin.bean.UserBean;
import cn.dorralin.data.SharedPrefs;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Packet, favourites, confirm order, my orders, order history, order detail. */
public class PacketOrderTest extends Host {

    /**
     * Token of the account the current test logged in as; it is null until fromHome or login
     * assigns it.
     */
    private String auth;

    /**
     * Calls the stub as the current account and parses the whole reply as one JSON object.
     */
    private JSONObject api(String query) throws Throwable {
        return new JSONObject(api(query, auth));
    }

    /** Logs in; the intent the home grid cell at that position starts. */
    private Intent fromHome(String user, int cell) throws Throwable {
        // Logs in, keeps the token, opens the home tab and clicks the given grid cell. Returning
        // the started intent lets a test start the target screen itself, for example under a
        // controller.
        auth = login(user, "123456").getAuth();
        Activity home = tab(open(MainActivity.class, new Intent(app, MainActivity.class)), "home");
        ((GridView) home.findViewById(R.id.gridView)).performItemClick(null, cell, cell);
        return shadowOf(home).getNextStartedActivity();
    }

    private static ListView rows(Activity a, int count) {
        ListView list = a.findViewById(R.id.listView);
        // Waits until the adapter exists, holds count items and has finished layout, so later
        // getChildAt calls see rows for the new data.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && !list.isLayoutRequested());
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void packetToConfirmedOrder() throws Throwable {
        // Cell 2 opens the packet, and two books go in before that screen starts.
        Intent start = fromHome("test", 2);
        api("a=takePacket&id=9");
        api("a=takePacket&id=10");
        // The tv_packet counter on the lend tab is expected to reach 2 now and to drop to 0 after
        // the order is placed.
        Activity lend = HomeLendTest.lend(HomeLendTest.main());
        assertTrue(until(() -> "2".equals(text(lend, R.id.tv_packet))));
        // Built with a controller so the test can later pause and resume this same PacketActivity
        // to make it reload.
        ActivityController<PacketActivity> controller = Robolectric.buildActivity(PacketActivity.class, start).setup();
        PacketActivity packet = controller.get();
        assertTrue(texts(rows(packet, 2)).containsAll(List.of("一起去野餐", "云朵变变变")));
        assertEquals("我的书包【2】", text(packet, R.id.tv_title));

        packet.findViewById(R.id.tv_post_order).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With 2 books the prompt says 3 more can be added. The positive button only closes the
        // dialog and starts nothing; the negative button goes on to the confirm screen.
        assertEquals("您还可以添加3本书，是否现在提交订单？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !dialog.isShowing());
        assertNull(shadowOf(packet).getNextStartedActivity());
        packet.findViewById(R.id.tv_post_order).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // follow is retried through until because the confirm screen starts only after the dialog
        // click has been handled.
        ConfirmOrderActivity confirm = until(() -> follow(packet));
        until(() -> texts(confirm).contains("您本次要借阅的图书(共2本)"));
        assertTrue(texts(confirm).containsAll(List.of("配送地址：城东路100号3单元201", "联系人：张丽",
                "联系电话：13800000001", "配送时间：周六上午 9:00-12:00", "一起去野餐", "云朵变变变")));

        confirm.findViewById(R.id.btn_modify_address).performClick();
        UpdateAddrActivity update = follow(confirm);
        EditText address = update.findViewById(R.id.et_address);
        until(() -> address.length() > 0);
        address.setText("湖东路1号");
        update.findViewById(R.id.btn_update_address).performClick();
        until(update::isFinishing);
        // The editor's result is handed to the confirm screen by hand, using the editor's intent
        // and its result code.
        shadowOf(confirm).receiveResult(update.getIntent(), shadowOf(update).getResultCode(), null);
        until(() -> texts(confirm).contains("配送地址：湖东路1号"));

        // Placing the order finishes the confirm screen and empties the packet. getNewOrder then
        // shows both books and the waiting-for-delivery status.
        confirm.findViewById(R.id.btn_post_order).performClick();
        toast("订单提交成功");
        assertTrue(confirm.isFinishing());
        assertTrue(until(() -> "0".equals(text(lend, R.id.tv_packet))));
        JSONObject order = api("a=getNewOrder");
        assertEquals("待配送", order.getJSONObject("lastOrder").getString("status"));
        assertEquals("一起去野餐", order.getJSONArray("data").getJSONObject(0).getString("title"));
        assertEquals(2, order.getJSONArray("data").length());

        // Pause and resume make the packet reload. It is now empty with a title count of 0, and
        // posting only toasts.
        controller.pause().resume();
        until(() -> texts(packet).contains("暂无数据"));
        assertEquals("我的书包【0】", text(packet, R.id.tv_title));
        packet.findViewById(R.id.tv_post_order).performClick();
        assertEquals("订单暂无数据", ShadowToast.getTextOfLatestToast());
        // One book added outside the screen appears after the next resume, and the empty notice
        // goes away.
        api("a=takePacket&id=11");
        controller.pause().resume();
        rows(packet, 1);
        assertFalse(texts(packet).contains("暂无数据"));
    }

    @Test
    public void packetRowsAndRefusedOrder() throws Throwable {
        auth = login("test", "123456").getAuth();
        // Ids 9 to 13 put five books in the packet.
        for (int id = 9; id <= 13; id++) {
            api("a=takePacket&id=" + id);
        }
        PacketActivity packet = open(PacketActivity.class, new Intent(app, PacketActivity.class));
        ListView list = rows(packet, 5);
        packet.findViewById(R.id.tv_post_order).performClick();
        // With five books no prompt appears and the confirm screen opens at once, unlike the
        // two-book case where the prompt offered more room.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ConfirmOrderActivity confirm = follow(packet);
        until(() -> texts(confirm).contains("您本次要借阅的图书(共5本)"));

        // Deleting the top row leaves 4 rows; moving the next top row to favourites leaves 3.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        toast("已从书包中移除");
        rows(packet, 4);
        list.getChildAt(0).findViewById(R.id.btn_move).performClick();
        toast("已移入收藏");
        rows(packet, 3);
        assertEquals("我的书包【3】", text(packet, R.id.tv_title));
        // Book 11 is removed through the api first, so deleting the top row is refused with a
        // toast and the list keeps 3 rows.
        api("a=deletePacket&bookid=11");
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        toast("该绘本不在书包中");
        rows(packet, 3);

        // Clearing leaves no rows and a packet count of 0 on the server, while the favourite count
        // reads 3.
        packet.findViewById(R.id.tv_clear_packet).performClick();
        toast("书包已清空");
        rows(packet, 0);
        assertTrue(texts(packet).contains("暂无数据"));
        JSONObject counts = api("a=getLendData");
        assertEquals("0", counts.getString("packet"));
        assertEquals("3", counts.getString("favorite"));

        // The confirm screen opened earlier is still alive. An empty packet is refused, and a
        // failed doOrder request also leaves the screen open.
        confirm.findViewById(R.id.btn_post_order).performClick();
        toast("书包里还没有绘本");
        assertFalse(confirm.isFinishing());
        answer("a=doOrder", null);
        confirm.findViewById(R.id.btn_post_order).performClick();
        toast("网络连接失败，请检查网络");
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void favouritesPageRemoveAndMove() throws Throwable {
        Intent start = fromHome("test", 3);
        // Thirteen ids are favourited, and the title then counts 15. Only the first 10 rows load
        // at first.
        for (int id : new int[]{1, 2, 3, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15}) {
            api("a=takeFavorite&id=" + id);
        }
        FavoriteActivity favorite = open(FavoriteActivity.class, start);
        ListView list = rows(favorite, 10);
        assertEquals("我的收藏【15】", text(favorite, R.id.tv_title));
        assertTrue(texts(list).containsAll(List.of("蚂蚁搬家", "外婆家的夏天")));

        // two scroll events while the next page is on its way ask for it once
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 2, 8, 10);
        scroll.onScroll(list, 2, 8, 10);
        // Waits for at least 15 rows with no request in flight. The exact count that follows shows
        // the second page was added only once.
        until(() -> list.getAdapter().getCount() >= 15 && netIdle());
        until(() -> true);
        assertEquals(15, list.getAdapter().getCount());

        // Removing the top row and then moving the new top row to the packet take 15 rows to 13,
        // and the server's counts agree.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        toast("已取消收藏");
        until(() -> !texts(list).contains("蚂蚁搬家"));
        list.getChildAt(0).findViewById(R.id.btn_move).performClick();
        toast("已移入书包");
        until(() -> !texts(list).contains("外婆家的夏天"));
        assertEquals(13, list.getAdapter().getCount());
        JSONObject counts = api("a=getLendData");
        assertEquals("1", counts.getString("packet"));
        assertEquals("13", counts.getString("favorite"));
    }

    @Test
    public void favouritesTitleFollowsRemovals() throws Throwable {
        // Twelve favourites put 12 in the title, which then drops by one on each removal or move:
        // 12, 11, 10.
        Intent start = fromHome("reader", 3);
        for (int id = 1; id <= 12; id++) {
            api("a=takeFavorite&id=" + id);
        }
        FavoriteActivity favorite = open(FavoriteActivity.class, start);
        ListView list = rows(favorite, 10);
        assertEquals("我的收藏【12】", text(favorite, R.id.tv_title));
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        toast("已取消收藏");
        until(() -> "我的收藏【11】".equals(text(favorite, R.id.tv_title)));
        assertEquals("我的收藏【11】", text(favorite, R.id.tv_title));
        list.getChildAt(0).findViewById(R.id.btn_move).performClick();
        toast("已移入书包");
        until(() -> "我的收藏【10】".equals(text(favorite, R.id.tv_title)));
        assertEquals("我的收藏【10】", text(favorite, R.id.tv_title));
    }

    @Test
    public void ordersRenewAndDetail() throws Throwable {
        // Cell 1 opens the order screen for an account whose latest order holds two books.
        OrderActivity order = open(OrderActivity.class, fromHome("reader", 1));
        until(() -> order.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertTrue(texts(order).containsAll(List.of("最近一笔订单状态", "订单创建时间：2024-03-16 10:00:00",
                "2024-03-16 10:00:00：订单已提交", "2024-03-20 15:30:00：已签收")));
        GridView covers = order.findViewById(R.id.myGridView);
        // There are two covers, one per book. Clicking the second starts a page whose url names
        // book 8.
        until(() -> covers.getChildCount() == 2);
        covers.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertTrue(shadowOf(order).getNextStartedActivity().getStringExtra("url").contains("a=bookData&id=8&"));

        // The renew prompt states the book count. After success the renew button hides and the
        // heading marks the order as renewed, and a freshly opened screen shows the same.
        order.findViewById(R.id.btn_renew).performClick();
        String ask = "确定要续借这2本绘本吗？";
        dialog(ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("续借成功");
        assertEquals(View.GONE, order.findViewById(R.id.btn_renew).getVisibility());
        assertTrue(texts(order).contains("最近一笔订单状态(续借订单)"));
        OrderActivity again = open(OrderActivity.class, order.getIntent());
        until(() -> texts(again).contains("最近一笔订单状态(续借订单)"));
        assertEquals(View.GONE, again.findViewById(R.id.btn_renew).getVisibility());

        // The process row opens the order detail with two books, and clicking the first row opens
        // the page for book 2.
        order.findViewById(R.id.linear_process).performClick();
        OrderInfoActivity info = follow(order);
        ListView books = rows(info, 2);
        assertTrue(texts(books).containsAll(List.of("《生气的小火龙》", "总借阅次数：1次", "本人借阅次数：1次")));
        books.performItemClick(books.getChildAt(0), 0, 0);
        assertTrue(shadowOf(info).getNextStartedActivity().getStringExtra("url").contains("a=bookData&id=2&"));

        // Without extras, the detail screen toasts a parameter error. With orderInfo failing, it
        // toasts the network error instead.
        open(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        answer("a=orderInfo", null);
        open(OrderInfoActivity.class, info.getIntent());
        toast("网络连接失败，请检查网络");
    }

    @Test
    public void historyPagesToDetail() throws Throwable {
        OrderActivity order = open(OrderActivity.class, fromHome("reader", 1));
        // Nine rounds of packet and order add nine orders, so the history runs past one page of
        // 10.
        for (int id = 9; id <= 17; id++) {
            api("a=takePacket&id=" + id);
            api("a=doOrder");
        }
        order.findViewById(R.id.btn_history_order).performClick();
        HistoryOrderActivity history = follow(order);
        ListView list = rows(history, 10);
        // the next page fails once: the next scroll asks for it again
        answer("page=2", null);
        // The first scroll fails and toasts. The second fetches page 2, which brings the list to
        // 11 rows.
        shadowOf(list).getOnScrollListener().onScroll(list, 2, 8, 10);
        toast("数据异常，请稍后再试");
        shadowOf(list).getOnScrollListener().onScroll(list, 2, 8, 10);
        assertTrue(until(() -> list.getAdapter().getCount() == 11));
        // Row 10 is the eleventh order; it shows its date and value, and its detail lists three
        // books.
        list.setSelection(10);
        until(() -> texts(list).contains("订单提交：2024-03-02 10:00:00"));
        assertTrue(texts(list).contains("本次订单绘本价值：76.80元"));
        list.performItemClick(null, 10, 10);
        OrderInfoActivity info = follow(history);
        assertTrue(texts(rows(info, 3)).containsAll(List.of("《小熊的雨伞》", "《月亮船》", "《我会自己刷牙》")));
    }

    @Test
    public void ordersRefused() throws Throwable {
        // This account has no orders. A toast appears, the screen stays open, and clicking renew
        // or the process row starts nothing.
        OrderActivity none = open(OrderActivity.class, fromHome("test", 1));
        toast("您还没有借阅订单");
        assertFalse(none.isFinishing());
        none.findViewById(R.id.btn_renew).performClick();
        none.findViewById(R.id.linear_process).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());
        SharedPrefs prefs = new SharedPrefs();
        UserBean user = prefs.getUserInfo(app);
        // A stale auth stored in SharedPrefs makes the server answer "not logged in". The screen
        // then finishes and the stored auth is cleared to empty.
        user.setAuth("stale");
        prefs.setUserInfo(user, app);
        OrderActivity stale = open(OrderActivity.class, none.getIntent());
        toast("您还没有登录");
        assertTrue(stale.isFinishing());
        assertEquals("", prefs.getUserInfo(app).getAuth());
    }
}
