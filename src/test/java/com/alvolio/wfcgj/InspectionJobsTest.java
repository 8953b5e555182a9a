/*
 * Robolectric tests of the car-inspection flow. The first test fills CheckCarActivity from the
 * home menu, picks a province and today's date, checks the agreement and owner-name rules, and
 * follows the order to PayActivity. It asserts both the stored order and the payment request
 * fields. The second seeds three orders by posting to the server through OrderJobsTest.post and
 * gives them different statuses. It then reads the four tabs of CheckCarOrderActivity and opens a
 * completed and an unpaid order's detail. OrderJobsTest's helpers open the order list and pick the
 * tab.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.CheckCarActivity;
import com.alvolio.wfcgj.ui.activity.CheckCarOrderActivity;
import com.alvolio.wfcgj.ui.activity.CheckCarOrderDetailActivity;
import com.alvolio.wfcgj.ui.activity.PayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

/** Car inspection orders: placing one from the home menu, the list by status and an order's detail. */
public class InspectionJobsTest extends AppTestBase {

    @Test
    public void inspectionOrderFromHomeMenuGoesToPayment() {
        StandInServer.User user = loginNewUser();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.menu_item2);
        CheckCarActivity check = follow(main, CheckCarActivity.class);
        click(check, R.id.btn_province_name_simple);
        waitFor("the provinces", () -> ShadowDialog.getLatestDialog() != null);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.province_list);
        // Grid position 2 is the province whose short name the button then shows (冀).
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("冀", ((TextView) check.findViewById(R.id.btn_province_name_simple)).getText().toString());
        type(check, R.id.et_car_code, "A12345");
        type(check, R.id.et_car_body_code, "LVS1234");
        type(check, R.id.et_car_heart_code, "E998");
        click(check, R.id.et_more_info);
        // The date picker is a popup window. Its confirm button sets the field to today's date.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_confirm_dialog).performClick();
        Calendar now = Calendar.getInstance();
        // The date has no zero padding, and the month gets 1 added because Calendar months start
        // at 0. For example, 8 March 2025 gives "2025-3-8".
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
        assertEquals(today, ((TextView) check.findViewById(R.id.et_more_info)).getText().toString());
        // Without the agreement the button does nothing; without the owner's name no order is sent.
        click(check, R.id.request);
        // peekNextStartedActivity reads without consuming, so follow can still take the payment
        // screen later.
        assertEquals(null, shadowOf(check).peekNextStartedActivity());
        click(check, R.id.checkbox);
        click(check, R.id.request);
        assertEquals("信息录入不完整", toast());
        type(check, R.id.et_the_owner_name, "张三");
        click(check, R.id.request);
        waitFor("the payment screen", () -> shadowOf(check).peekNextStartedActivity() != null);
        assertEquals("下单成功", toast());
        StandInServer.CheckOrder order = server.checkOrders.get(0);
        // A new order is stored with status 0 and the plate joined from the province and the code.
        assertEquals(user.id + " 冀A12345 LVS1234 E998 " + today + " 张三 0",
                order.user_id + " " + order.car_number + " " + order.car_code + " " + order.car_drive_number + " "
                        + order.date_inspect + " " + order.rea_name + " " + order.status);
        PayActivity pay = follow(check, PayActivity.class);
        assertFalse(pay.findViewById(R.id.btn_voucher_container).isShown());
        Map<String, String> request = payWithAlipayUnpaid(pay);
        // The order total is 168.00. Placing an order from the form sends pay_type 3 with the
        // order number as out_trade_no.
        assertEquals(order.order_no + " 168.00 3 车检订单提交", request.get("out_trade_no") + " "
                + request.get("total_amount") + " " + request.get("pay_type") + " " + request.get("subject"));
    }

    @Test
    public void inspectionOrdersByStatusAndPaymentFromDetail() throws Exception {
        StandInServer.User user = loginNewUser();
        for (String plate : new String[]{"粤B11111", "粤B22222", "粤B33333"}) {
            OrderJobsTest.post("/car_inspect.ashx", "action", "putCarCheckOrder", "car_number", plate,
                    "car_code", "VIN" + plate.substring(2), "car_drive_number", "E" + plate.substring(2),
                    "date_inspect", "2025-3-8", "rea_name", "李四", "user_id", user.id, "user_name", user.name,
                    "user_phone", user.phone, "order_no", "C" + plate.substring(2));
        }
        // C11111 is paid and becomes processing. The second order is set to status 2, completed.
        // C33333 stays unpaid.
        server.markPaid("C11111");
        server.checkOrders.get(1).status = 2;
        CheckCarOrderActivity orders = OrderJobsTest.openOrders(CheckCarOrderActivity.class, R.id.tv_year);
        String[] shown = new String[4];
        for (int tab = 0; tab < 4; tab++) {
            shown[tab] = String.join(" ", texts(OrderJobsTest.rows(OrderJobsTest.show(orders, tab))));
        }
        assertEquals("", shown[0]);
        // The regex accepts any date and time tokens in the order time, since that time is set
        // when the order is posted.
        assertTrue(shown[1], shown[1].matches("年 粤B33333 未支付 订单批次：C33333 下单时间：\\S+ \\S+ ¥168"));
        assertTrue(shown[2], shown[2].startsWith("年 粤B11111 处理中 订单批次：C11111"));
        assertTrue(shown[3], shown[3].startsWith("年 粤B22222 已完成 订单批次：C22222"));

        // A completed order's detail shows all steps done and offers no payment.
        ListView done = OrderJobsTest.rows(OrderJobsTest.show(orders, 3));
        done.performItemClick(done.getChildAt(0), 0, 0);
        CheckCarOrderDetailActivity detail = follow(orders, CheckCarOrderDetailActivity.class);
        assertFalse(detail.findViewById(R.id.btn_container).isShown());
        // On a completed order the third status box is checked.
        assertTrue(((CheckBox) ((android.view.ViewGroup) detail.findViewById(R.id.checkbox_group_order_status)).getChildAt(2)).isChecked());

        ListView unpaid = OrderJobsTest.rows(OrderJobsTest.show(orders, 1));
        unpaid.performItemClick(unpaid.getChildAt(0), 0, 0);
        detail = follow(orders, CheckCarOrderDetailActivity.class);
        assertEquals("C33333 粤B33333 VIN33333 E33333 2025-3-8 ¥168", String.join(" ",
                text(detail, R.id.tv_order_number_content), text(detail, R.id.tv_car_number), text(detail, R.id.tv_car_money),
                text(detail, R.id.tv_car_money_service), text(detail, R.id.tv_car_money_over), text(detail, R.id.tv_car_disagree_count)));
        click(detail, R.id.btn_post);
        CheckCarOrderDetailActivity from = detail;
        waitFor("the payment screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        // The detail screen finishes itself as it opens the payment screen.
        assertTrue(detail.isFinishing());
        Map<String, String> request = payWithAlipayUnpaid(follow(detail, PayActivity.class));
        // Paying from the detail sends pay_type 5, and out_trade_no has the order's id appended to
        // the order number.
        assertEquals("C33333" + server.checkOrders.get(0).id + " 168.00 5", request.get("out_trade_no") + " "
                + request.get("total_amount") + " " + request.get("pay_type"));
    }
}
