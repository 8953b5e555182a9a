/*
 * Covers paying a violation order with a voucher, the WeChat path, the voucher lists and buying
 * VIP membership from the mine tab. Orders come from OrderJobsTest.seedOrder, and payOrder reuses
 * that class's openOrders, show and rows to reach PayActivity. Results from Alipay come from
 * PayTask.setAnswer: a test sets a success answer, and the @After method clears it so the next
 * test starts with no answer. chooseVoucher runs the voucher screen for a result by hand and hands
 * the outcome back to PayActivity.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.BrowseActivity;
import com.alvolio.wfcgj.ui.activity.OrderActivity;
import com.alvolio.wfcgj.ui.activity.PayActivity;
import com.alvolio.wfcgj.ui.activity.VoucherActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;

/** Payment with a voucher by Alipay or WeChat, the vouchers list and VIP membership. */
public class PaymentJobsTest extends AppTestBase {

    @After
    public void unpaidAgain() {
        // Clears any success answer a test set, so later tests again see a failed payment.
        PayTask.setAnswer(null);
    }

    @Test
    public void orderPaidWithVoucherByAlipay() throws Exception {
        StandInServer.User user = loginNewUser();
        OrderJobsTest.seedOrder(user, "浙A55555", "400", "V1");
        server.addVoucher(user.id, "满500减50", 50, 500, "2030-12-31");
        // The order costs 400, so the first voucher's minimum of 500 is too high, while the other
        // two qualify.
        StandInServer.Voucher big = server.addVoucher(user.id, "满300减50", 50, 300, "2030-12-31");
        StandInServer.Voucher small = server.addVoucher(user.id, "满100减10", 10, 100, "2030-12-31");
        PayActivity pay = payOrder(0);
        // An amount under the rule is refused; the discount is the quota, at most 3 per full 100.
        assertEquals("满500可用 -12元", chooseVoucher(pay, 0) + " " + chooseVoucher(pay, 1));
        assertEquals("-10元", chooseVoucher(pay, 2));
        Map<String, String> request = payWithAlipayUnpaid(pay);
        StandInServer.OrderGroup order = server.orders.get(0);
        // The order records the third voucher's id, and Alipay is asked for 400 − 10 = 390.00.
        assertEquals(small.id + " 12 " + order.order_no + " 390.00", order.use_ticket + " " + order.price_cp + " "
                + request.get("out_trade_no") + " " + request.get("total_amount"));
        // Only the voucher that was paid with is marked used; the one chosen earlier and replaced
        // stays unused.
        assertEquals(1, small.status);
        assertEquals(0, big.status);

        PayTask.setAnswer(Collections.singletonMap("resultStatus", "9000"));
        click(pay, R.id.btn_pay);
        waitFor("Alipay's answer", () -> "支付成功".equals(toast()));
        // Paying a violation order successfully leaves the user's type at 0.
        assertEquals(0, User.loginUser.type);
    }

    @Test
    public void weChatPayEndsWhereWeChatIsMissing() throws Exception {
        StandInServer.User user = loginNewUser();
        OrderJobsTest.seedOrder(user, "苏E77777", "250", "W1");
        PayActivity pay = payOrder(0);
        // WeChat is the preselected method, so tapping pay goes straight to it.
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.cb_pay_wx)).isChecked());
        click(pay, R.id.btn_pay);
        waitFor("WeChat's check", () -> "请安装微信".equals(toast()));
        Map<String, String> request = lastPayRequest();
        // The WeChat request is still recorded on the server with the full price 250.00 and pay
        // type 1, before the app reports WeChat missing.
        assertEquals(server.orders.get(0).order_no + " 250.00 1", request.get("order_no") + " "
                + request.get("total_fee") + " " + request.get("pay_type"));
    }

    @Test
    public void vouchersFromMineTabWithUsedListAndHelp() {
        StandInServer.User user = loginNewUser();
        server.addVoucher(user.id, "新用户券", 20, 0, "2030-06-30");
        server.addVoucher(user.id, "满200减15", 15, 200, "2030-12-31");
        // The status-1 voucher has to stay out of the usable list and appear only in the
        // used/expired list.
        server.addVoucher(user.id, "已用券", 5, 0, "2029-01-01").status = 1;
        MainActivity main = mineTab();
        click(main, R.id.tv_cash_coupon);
        VoucherActivity usable = follow(main, VoucherActivity.class);
        ListView list = usable.findViewById(R.id.mListView);
        waitFor("the vouchers", () -> list.getAdapter() != null);
        idle();
        String shown = String.join(" ", texts(list));
        assertTrue(shown, shown.startsWith("20元\n抵用券 新用户券 新用户券 有效时间：") && shown.contains("15元\n抵用券 满200减15")
                && !shown.contains("已用券") && shown.endsWith("没有更多抵用券了 查看已使用/过期券"));
        // Without an order amount a tap on a voucher chooses nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(usable.isFinishing());

        // The footer button opens a second VoucherActivity showing used and expired vouchers.
        click(usable.findViewById(R.id.btn_voucher_timeout));
        VoucherActivity used = follow(usable, VoucherActivity.class);
        ListView usedList = used.findViewById(R.id.mListView);
        waitFor("the used vouchers", () -> usedList.getAdapter() != null);
        idle();
        shown = String.join(" ", texts(used.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("已使用/过期券") && shown.contains("5元\n抵用券 已用券 已用券 使用时间：")
                && !shown.contains("新用户券") && !shown.contains("查看已使用/过期券"));

        // The help entry opens BrowseActivity with the ticket-help page URL as its extra.
        click(usable, R.id.help);
        Intent help = shadowOf(usable).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName() + " http://app.example:85/ticket_helper.html",
                help.getComponent().getClassName() + " " + help.getStringExtra("url"));
    }

    @Test
    public void vipBoughtFromMineTab() {
        StandInServer.User user = loginNewUser();
        MainActivity main = mineTab();
        ListView menu = main.findViewById(R.id.mine_listview);
        // Row 1 of the mine menu is the membership row, showing inactive for a new user.
        assertTrue(texts(menu.getChildAt(1)).contains("未激活"));
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        waitFor("the payment screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("会员订单已创建，请支付", toast());
        PayActivity pay = follow(main, PayActivity.class);
        // A membership order hides the voucher picker.
        assertFalse(pay.findViewById(R.id.btn_voucher_container).isShown());
        Map<String, String> request = payWithAlipayUnpaid(pay);
        // The client's login user stays type 0 while the payment has failed. The membership
        // request carries 398.00, pay type 2 and its own subject.
        assertEquals(0, User.loginUser.type);
        assertEquals("398.00 2 购买会员", request.get("total_amount") + " " + request.get("pay_type") + " " + request.get("subject"));

        PayTask.setAnswer(Collections.singletonMap("resultStatus", "9000"));
        click(pay, R.id.btn_pay);
        waitFor("Alipay's answer", () -> "支付成功".equals(toast()));
        // The success answer alone switches the client's user to type 1.
        assertEquals(1, User.loginUser.type);
        // markPaid reports true for the membership order's trade number, and the server's copy of
        // the user is then type 1 as well.
        assertTrue(server.markPaid(request.get("out_trade_no")));
        assertEquals(1, user.type);

        MainActivity again = mineTab();
        ListView menu2 = again.findViewById(R.id.mine_listview);
        assertTrue(texts(menu2.getChildAt(1)).contains("已激活"));
        // An activated user only gets a toast, and no screen is started.
        menu2.performItemClick(menu2.getChildAt(1), 1, 1);
        assertEquals("您已是VIP用户，无需激活会员", toast());
        assertEquals(null, shadowOf(again).peekNextStartedActivity());

        // A user the server already counts as a member is turned down and not sent to payment.
        loginNewUser().type = 1;
        MainActivity other = mineTab();
        ListView menu3 = other.findViewById(R.id.mine_listview);
        menu3.performItemClick(menu3.getChildAt(1), 1, 1);
        waitFor("the refusal", () -> "您已经是会员".equals(toast()));
        assertEquals(null, shadowOf(other).peekNextStartedActivity());
    }

    /** Picks the voucher at index in VoucherActivity; the toast if it is refused, else the discount shown. */
    private static String chooseVoucher(PayActivity pay, int index) {
        // Picks up the intent PayActivity started for a result and launches VoucherActivity with
        // it, since the test runner does not start it on its own.
        click(pay, R.id.btn_voucher_container);
        Intent choose = shadowOf(pay).getNextStartedActivityForResult().intent;
        VoucherActivity vouchers = launch(VoucherActivity.class, choose);
        ListView list = vouchers.findViewById(R.id.mListView);
        waitFor("the vouchers", () -> list.getAdapter() != null);
        idle();
        list.performItemClick(list.getChildAt(index), index, index);
        // A refused voucher leaves the screen open and shows a toast; an accepted one finishes it
        // with a result.
        if (!vouchers.isFinishing()) {
            return toast();
        }
        // Returns the voucher screen's result intent to PayActivity, which then shows the discount
        // in tv_voucher_money.
        shadowOf(pay).receiveResult(choose, Activity.RESULT_OK, shadowOf(vouchers).getResultIntent());
        return ((TextView) pay.findViewById(R.id.tv_voucher_money)).getText().toString();
    }

    /** Opens the violation orders from the orders tab and pays the row at index from the list of all. */
    private static PayActivity payOrder(int index) throws Exception {
        // Goes through the all tab, tab 0, and taps the pay button of the given row.
        OrderActivity orders = OrderJobsTest.openOrders(OrderActivity.class, R.id.tv_common);
        click(OrderJobsTest.rows(OrderJobsTest.show(orders, 0)).getChildAt(index).findViewById(R.id.btn_order));
        return follow(orders, PayActivity.class);
    }
}
