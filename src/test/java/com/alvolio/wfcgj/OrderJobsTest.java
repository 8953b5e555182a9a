/*
 * Drives the violation-order and own-car-order screens through MainActivity's orders tab, checking
 * each status tab, paging, delete, the order detail and both pay flows. Every test logs in a fresh
 * user and seeds orders by posting the same form requests the app sends, so the server holds them
 * before any screen opens. The helpers are chained: openOrders reaches the orders activity, show
 * selects a tab and waits for its first load, page finds that tab's PageLayout, and rows idles
 * before handing back its list. The tests read server.orders index 0 as the newest order, and the
 * lists show rows in that same newest-first order.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.OrderActivity;
import com.alvolio.wfcgj.ui.activity.OrderDetailActivity;
import com.alvolio.wfcgj.ui.activity.PayActivity;
import com.alvolio.wfcgj.ui.activity.SelfCarOrderActivity;
import com.alvolio.wfcgj.ui.view.PageLayout;

import org.junit.Test;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/** Violation orders and own-car orders: the lists by status, paging, delete, pay and pay the extra. */
public class OrderJobsTest extends AppTestBase {

    @Test
    public void violationOrdersByTabWithPagingDeleteAndItems() throws Exception {
        StandInServer.User user = loginNewUser();
        // Seeds 23 orders so the first page shows 20 and a pull-up loads the last 3; order i gets
        // plate suffix 10 + i.
        for (int i = 0; i < 23; i++) {
            seedOrder(user, "京A100" + (10 + i), "400", "N" + i);
        }
        // Index 0 is the last seeded order, N22 with plate suffix 32, which is why the owing row
        // later shows plate 京A10032 and ¥50.
        StandInServer.OrderGroup extra = server.orders.get(0);
        extra.status = 2;
        extra.append = "50";
        OrderActivity orders = openOrders(OrderActivity.class, R.id.tv_common);
        ViewPager pager = orders.findViewById(R.id.view_pager);
        PageLayout<?> all = show(orders, 0);
        assertEquals(20, all.data.size());
        ListView list = all.rootView.findViewById(R.id.order_list);
        // Scrolls to the last row so the upward drag below reaches the list end and asks for the
        // next page.
        list.setSelection(list.getCount() - 1);
        idle();
        View frame = all.rootView.findViewById(R.id.m_ptr_frame);
        float y = frame.getHeight() * 0.8f;
        // Drags from 80% of the frame height up 400 px in 40 px steps.
        pull(frame, y, y - 40, y - 80, y - 120, y - 160, y - 200, y - 240, y - 280, y - 320, y - 360, y - 400);
        waitFor("the second page", () -> all.data.size() == 23);

        // Only the status-2 order appears on tab 3, and its row offers pay but no delete.
        PageLayout<?> owing = show(orders, 3);
        assertEquals(1, owing.data.size());
        View row = rows(owing).getChildAt(0);
        List<String> texts = texts(row);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("京A10032", "待补款", "¥50", "立即支付")));
        assertFalse(texts.contains("删除订单"));

        PageLayout<?> unpaid = show(orders, 1);
        assertEquals(20, unpaid.data.size());
        // The first unpaid row is N21 (plate suffix 31), because N22 now sits on the owing tab.
        click(rows(unpaid).getChildAt(0).findViewById(R.id.btn_del));
        waitFor("the delete", () -> unpaid.data.size() == 19);
        assertEquals("删除成功", toast());
        assertTrue(server.orders.stream().noneMatch(o -> o.order_no.equals("N21")));
        // After the delete the next order, N20 with plate suffix 30, moves to the top; text index
        // 1 of a row is its plate.
        assertEquals("京A10030", texts(rows(unpaid).getChildAt(0)).get(1));

        rows(unpaid).performItemClick(rows(unpaid).getChildAt(0), 0, 0);
        OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
        // The detail lists the two records seedOrder posts, split on '|', with their times shown
        // using slashes instead of dashes.
        waitFor("the order's items", () -> texts(detail.getWindow().getDecorView()).contains("违章行为：闯红灯"));
        String items = String.join(" ", texts(detail.getWindow().getDecorView()));
        assertTrue(items, items.contains("违章地点：北京路 违章时间：2024/01/02 10:00:00 违章行为：超速")
                && items.contains("违章地点：上海路 违章时间：2024/02/03 11:00:00 违章行为：闯红灯"));
    }

    @Test
    public void violationOrderPaysPriceOrExtraAmount() throws Exception {
        StandInServer.User user = loginNewUser();
        // P1 becomes owing with an extra of 45; P2 stays unpaid at 400, and since it is newer it
        // takes row 0.
        seedOrder(user, "沪C12345", "300", "P1").status = 2;
        server.orders.get(0).append = "45";
        seedOrder(user, "沪C67890", "400", "P2");
        String[] paid = new String[2];
        // Tapping pay finishes the orders screen, so each pass reopens it from the main activity.
        for (int n = 0; n < 2; n++) {
            OrderActivity orders = openOrders(OrderActivity.class, R.id.tv_common);
            PageLayout<?> all = show(orders, 0);
            click(rows(all).getChildAt(n).findViewById(R.id.btn_order));
            assertTrue(orders.isFinishing());
            PayActivity pay = follow(orders, PayActivity.class);
            click(pay, R.id.cb_pay_ali);
            int before = server.payRequests.size();
            click(pay, R.id.btn_pay);
            // With no success answer set for PayTask the payment ends in the failure toast; the
            // wait also needs a new pay request on the server.
            waitFor("Alipay's answer", () -> server.payRequests.size() > before && "支付失败".equals(toast()));
            Map<String, String> request = server.payRequests.get(before);
            // Packs amount, pay type and whether out_trade_no matches server.orders at the same
            // index into one string. Row 0 (P2) pays its price 400.00, and row 1 (P1) pays only
            // its extra 45.00.
            paid[n] = request.get("total_amount") + " " + request.get("pay_type") + " "
                    + request.get("out_trade_no").equals(server.orders.get(n).order_no);
        }
        assertEquals("400.00 1 true", paid[0]);
        assertEquals("45.00 1 true", paid[1]);
    }

    @Test
    public void violationOrderRowReusedForAnotherStatus() throws Exception {
        StandInServer.User user = loginNewUser();
        seedOrder(user, "京B00001", "300", "R1").status = 4;
        seedOrder(user, "京B00002", "300", "R2").status = 2;
        ListView list = rows(show(openOrders(OrderActivity.class, R.id.tv_common), 0));
        // Builds row 1 by passing row 0's view as the recycled view. The status-2 row's pay button
        // and text must be cleared when the view is rebound to the status-4 order.
        List<String> texts = texts(list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list));
        assertTrue(texts.toString(), texts.contains("删除订单") && !texts.contains("立即支付")
                && texts.stream().noneMatch(t -> t.startsWith("服务")));
    }

    @Test
    public void ownCarOrdersByTabWithDeleteAndPay() throws Exception {
        StandInServer.User user = loginNewUser();
        for (String driver : new String[]{"孙七", "王五", "赵六"}) {
            // Places three own-car orders the way the app does; one total is 116.88 and the others
            // 216.88. The last posted order lands at index 0 and becomes owing below.
            post("/order_self.ashx", "action", "putSelfOrder", "price_id", "7", "unique_code", "U" + driver,
                    "driver_name", driver, "driver_phone", user.phone, "driver_no", "110101199001011234",
                    "total", driver.equals("王五") ? "116.88" : "216.88", "user_id", user.id, "user_phone", user.phone,
                    "order_no", "S" + driver);
        }
        server.selfOrders.get(0).status = 2;
        SelfCarOrderActivity orders = openOrders(SelfCarOrderActivity.class, R.id.tv_car_self);
        PageLayout<?> all = show(orders, 0);
        // The first four texts of the newest row are its badge, the driver, the needs-extra status
        // and the batch number.
        assertEquals("本 赵六 需补款 订单批次：S赵六", String.join(" ", texts(rows(all).getChildAt(0)).subList(0, 4)));
        assertFalse(texts(rows(all).getChildAt(0)).contains("删除订单"));
        assertTrue(texts(rows(all).getChildAt(1)).containsAll(java.util.Arrays.asList("王五", "未支付", "¥116.88", "删除订单", "立即支付")));

        PageLayout<?> unpaid = show(orders, 2);
        // Takes the second delete button before any delete runs, because the list is rebuilt once
        // a delete succeeds.
        View second = rows(unpaid).getChildAt(1).findViewById(R.id.btn_del);
        rows(unpaid).getChildAt(0).findViewById(R.id.btn_del).performClick();
        long end = System.currentTimeMillis() + 30000;
        // Waits up to 30 s for the main looper to have work, so the second delete starts while the
        // first reply is still pending.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10); // until the first reply waits on the main thread
        }
        second.performClick();
        waitFor("the deletes", () -> unpaid.data.isEmpty());
        assertEquals("删除成功", toast());
        // Only the owing order is left after both deletes.
        assertEquals(1, server.selfOrders.size());
        assertTrue(texts(unpaid.rootView).contains("暂无订单信息~"));

        PageLayout<?> owing = show(orders, 3);
        String before = server.selfOrders.get(0).order_no;
        click(rows(owing).getChildAt(0).findViewById(R.id.btn_order));
        waitFor("the payment screen", () -> shadowOf(orders).peekNextStartedActivity() != null);
        Map<String, String> request = payWithAlipayUnpaid(follow(orders, PayActivity.class));
        // Paying the owing own-car order makes the server assign it a new order number, and that
        // new number is the one Alipay receives.
        assertFalse(before.equals(server.selfOrders.get(0).order_no));
        assertEquals(server.selfOrders.get(0).order_no + " 216.88 7 本人本车", request.get("out_trade_no") + " "
                + request.get("total_amount") + " " + request.get("pay_type") + " " + request.get("subject"));
    }

    /**
     * Goes main activity → orders tab → the entry with the given id, and returns the activity that
     * entry starts.
     */
    static <T extends Activity> T openOrders(Class<T> type, int entry) {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_order);
        click(main, entry);
        return follow(main, type);
    }

    /** Selects the tab and waits for its page's first load. */
    static PageLayout<?> show(Activity activity, int tab) throws Exception {
        ((TabLayout) activity.findViewById(android.R.id.tabs)).getTabAt(tab).select();
        // The ViewPager can hold a page before its data arrives, so the wait below needs both
        // non-null data and a hidden progress bar.
        PageLayout<?> page = page(activity.findViewById(R.id.view_pager), tab);
        waitFor("tab " + tab, () -> page.data != null && page.rootView.findViewById(R.id.mProgressBar).getVisibility() == View.GONE);
        return page;
    }

    @SuppressWarnings("unchecked")
    static PageLayout<?> page(ViewPager pager, int position) throws Exception {
        // Reads the adapter's private pageArr by reflection, a SparseArray keyed by tab position.
        // SparseArray.get gives null for a tab whose page was never built.
        Object adapter = pager.getAdapter();
        Field f = adapter.getClass().getDeclaredField("pageArr");
        f.setAccessible(true);
        return ((SparseArray<PageLayout<?>>) f.get(adapter)).get(position);
    }

    static ListView rows(PageLayout<?> page) {
        // Idles first so pending posts and layout run and the list's child views exist before
        // callers read them.
        idle();
        return page.rootView.findViewById(R.id.order_list);
    }

    /** Sends a form request to the stand-in, as the app's requests do. */
    static void post(String path, String... kv) throws Exception {
        // kv alternates key and value; only values are URL-encoded. An odd-length kv fails on kv[i
        // + 1].
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test; reading and closing the input stream ends the
        // exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** A violation order of two records, placed with the request the app's putOrder sends. */
    static StandInServer.OrderGroup seedOrder(StandInServer.User user, String plate, String price, String no) throws Exception {
        // count 2 matches the two '|'-separated entries in each record field.
        post("/order_group.ashx", "action", "putOrder", "count", "2", "user_id", user.id, "user_phone", user.phone,
                "user_name", user.name, "car_number", plate, "car_code", "LVS0001", "car_drivenumber", "E0001",
                "cost", "150|250", "rea_price", "150|250", "location", "北京路|上海路", "degree", "3|6",
                "time", "2024-01-02 10:00:00|2024-02-03 11:00:00", "reason", "超速|闯红灯", "fine", "100|200",
                "price", price, "type", "0", "img_path", "", "use_ticket", "-1", "price_cp", "0", "file", "null",
                "order_no", no);
        return server.orders.get(0);
    }
}
