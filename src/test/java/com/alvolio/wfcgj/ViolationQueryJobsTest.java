/*
 * Runs the violation-query flows end to end against the local server object: seeding records,
 * cars, 122 accounts and order items, opening screens, and checking both the totals shown and the
 * orders the server receives. A car's records appear on up to three tabs of CarInfoActivity,
 * chosen by points and by the region's price rule, and the test reads each tab through the tab,
 * rows, totals and allBox helpers. Some steps set server.failing to make one server call fail,
 * then clear it and retry. The tall screen configuration keeps every list row and pager page laid
 * out, so counting child views counts all rows.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.AddAccountActivity;
import com.alvolio.wfcgj.ui.activity.AddCarActivity;
import com.alvolio.wfcgj.ui.activity.CarForMySelfActivity;
import com.alvolio.wfcgj.ui.activity.CarInfoActivity;
import com.alvolio.wfcgj.ui.activity.CarInfoDetailActivity;
import com.alvolio.wfcgj.ui.activity.PayActivity;
import com.alvolio.wfcgj.ui.activity.PreciseQueryActivity;
import com.alvolio.wfcgj.ui.activity.ProvinceSelectActivity;
import com.alvolio.wfcgj.ui.activity.Register122Activity;
import com.alvolio.wfcgj.ui.activity.UpLoadActivity;
import com.alvolio.wfcgj.utils.PhotoUtils;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Violation queries (quick, own-car, precise with 122 accounts) and the orders that settle them. */
@Config(qualifiers = "w400dp-h1400dp")
public class ViolationQueryJobsTest extends AppTestBase {

    /**
     * The quick query splits one plate's records by points: the 200-fine 3-point and 150-fine
     * 0-point records go on tab 0, and the 12-point one on tab 2.
     */
    @Test
    public void quickQueryFromCarCardOrdersWithLicencePhoto() throws Exception {
        StandInServer.User user = loginNewUser();
        String plate = "京Q" + user.id + "A";
        server.addRecord("quick", plate, "1352", "违反禁令标志", 200, 3, "朝阳区建国路", "2019-09-02 11:40:51");
        server.addRecord("quick", plate, "1039", "违规停车", 150, 0, "海淀区中关村", "2019-09-15 08:20:10");
        server.addRecord("quick", plate, "1636", "超速50%", 1000, 12, "外环高速", "2019-08-21 23:10:02");
        StandInServer.Car car = server.addCar(user.id, plate, "LVS123456", "E7788");
        CarInfoActivity info = openCarCard(plate);
        assertEquals(plate, text(info, R.id.tv_title_center));
        assertTabs(info, true, false, true);
        View tab0 = tab(info, 0);
        assertEquals(2, rows(tab0).size());
        // 520 is the fines 200 + 150 plus the service fees 150 + 20 shown on the two rows.
        assertEquals("[共计费用：520元, 扣分：3分, 罚款：350元]", totals(tab0));
        assertTrue(texts(rows(tab0).get(0)).contains("服务费\n¥150"));
        assertTrue(texts(rows(tab0).get(1)).contains("服务费\n¥20"));
        // The card's stored figures are over all three records: 3 records, 3 + 0 + 12 = 15 points,
        // and 200 + 150 + 1000 = 1350 in fines.
        waitFor("the card's totals", () -> "3|15|1350".equals(car.viol_all + "|" + car.viol_fraction + "|" + car.viol_count));
        click(rows(tab0).get(1).findViewById(R.id.checkbox));
        // Unchecking the second row removes its 150 fine and 20 fee: 520 − 170 = 350, with the
        // fine down to 200 and the points unchanged.
        assertEquals("[共计费用：350元, 扣分：3分, 罚款：200元]", totals(tab0));
        assertFalse(allBox(tab0).isChecked());
        click(info, R.id.menu_item2);
        assertEquals(1, rows(tab(info, 2)).size());
        assertTrue(texts(rows(tab(info, 2)).get(0)).contains("违章行为：超速50%"));
        click(info, R.id.menu_item0);
        click(rows(tab0).get(0).findViewById(R.id.tv_info_detail));
        CarInfoDetailActivity detail = follow(info, CarInfoDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(List.of("朝阳区建国路", "违反禁令标志", "3", "¥200", "¥150")));
        // The order is made from the selection as it now stands, so only the first record, 350 in
        // all, goes into it.
        click(tab0.findViewById(R.id.request));
        UpLoadActivity upload = follow(info, UpLoadActivity.class);
        // Sending before a photo is chosen is refused with a toast and starts nothing.
        click(upload, R.id.btn_sure);
        assertEquals("未选择图片", toast());
        pickPhoto(upload);
        click(upload, R.id.btn_sure);
        PayActivity pay = follow(upload, PayActivity.class);
        server.failing = "putOrder";
        click(pay, R.id.btn_pay);
        // Waiting for the loading state to end as well ensures the failed request has fully
        // finished before the failure is cleared.
        waitFor("the failure", () -> "网络请求失败".equals(toast()) && !loading(pay));
        server.failing = null;
        Map<String, String> request = payWithAlipayUnpaid(pay);
        StandInServer.OrderGroup order = server.orders.stream().filter(o -> plate.equals(o.car_number)).findFirst().get();
        assertEquals("350", order.price);
        assertTrue(order.img_path.contains("/upload/"));
        StandInServer.OrderItem item = server.orderItems.stream().filter(i -> i.group_id.equals(order.id)).findFirst().get();
        assertEquals("350|380|3|违反禁令标志", item.price + "|" + item.rea_price + "|" + item.viol_fraction + "|" + item.viol_detail);
        // The payment request's amount is the order's price written with two decimals.
        assertEquals(order.order_no + " 350.00", request.get("out_trade_no") + " " + request.get("total_amount"));
        assertEquals(0, order.status);
    }

    /**
     * Three own-car records of 6, 6 and 3 points add up to 15, above the 12-point limit.
     */
    @Test
    public void ownCarQueryKeepsTwelvePointLimitAndPutsSelfOrder() {
        StandInServer.User user = loginNewUser();
        String plate = "京S" + user.id + "B";
        server.addRecord("self", plate, "1625", "闯红灯", 200, 6, "东直门", "2019-10-08 19:05:33");
        server.addRecord("self", plate, "1626", "闯红灯", 200, 6, "西直门", "2019-10-09 19:05:33");
        server.addRecord("self", plate, "1352", "违反禁令标志", 100, 3, "建国路", "2019-09-02 11:40:51");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.menu_0);
        AddCarActivity form = follow(main, AddCarActivity.class);
        // The plate is typed without its first character, which the province picker supplies;
        // leaving that out makes the first save fail.
        type(form, R.id.et_car_code, plate.substring(1));
        type(form, R.id.et_car_body_code, "LSV0001");
        type(form, R.id.et_car_heart_code, "E0001");
        click(form, R.id.btn_save);
        assertEquals("信息录入不完整", toast());
        click(form, R.id.btn_province_name_simple);
        waitFor("the provinces", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.province_list);
        // Item 0 of the province grid is clicked to fill the plate prefix before the second save.
        grid.performItemClick(null, 0, 0);
        click(form, R.id.btn_save);
        CarInfoActivity info = follow(form, CarInfoActivity.class);
        waitFor("the own-car records", () -> tab(info, 0) != null && rows(tab(info, 0)).size() == 3);
        // For an own-car query the top tab bar is hidden, so all records are shown on a single
        // list.
        assertFalse(info.findViewById(R.id.navigation_group_top).isShown());
        View list = tab(info, 0);
        // 516.88 is the fines 200 + 200 + 100 = 500 plus 16.88 in fees; the request button stays
        // disabled while 15 points are selected.
        assertEquals("[共计费用：516.88元, 扣分：15分, 罚款：500元]", totals(list));
        assertFalse(list.findViewById(R.id.request).isEnabled());
        click(rows(list).get(2).findViewById(R.id.checkbox));
        // Removing the third record (100 fine, 3 points) leaves 12 points and 416.88, which
        // enables the request.
        assertEquals("[共计费用：416.88元, 扣分：12分, 罚款：400元]", totals(list));
        assertTrue(list.findViewById(R.id.request).isEnabled());
        click(list.findViewById(R.id.request));
        CarForMySelfActivity self = follow(info, CarForMySelfActivity.class);
        assertFalse(self.findViewById(R.id.btn_sure).isEnabled());
        click(self, R.id.car_myself);
        type(self, R.id.num, "110101199001011234");
        type(self, R.id.phone, "13800000001");
        // The owner's name is still empty, so this first send is refused.
        click(self, R.id.btn_sure);
        assertEquals("信息录入不完整", toast());
        type(self, R.id.name, "张三");
        click(self, R.id.btn_sure);
        waitFor("the own-car order", () -> "下单成功".equals(toast()));
        StandInServer.SelfOrder order = server.selfOrders.stream().filter(o -> user.id.equals(o.user_id)).findFirst().get();
        assertEquals("1|416.88|张三|13800000001|110101199001011234", order.price_id + "|" + order.total + "|"
                + order.driver_name + "|" + order.driver_phone + "|" + order.driver_no);
        // The order's unique_code holds the two selected records, comma separated.
        assertEquals(2, order.unique_code.split(",").length);
        PayActivity pay = follow(self, PayActivity.class);
        // Own-car orders reach PayActivity with pay_type 6, which the payment request passes on,
        // and no voucher section.
        assertEquals(6, pay.getIntent().getIntExtra("pay_type", 0));
        assertEquals("416.88", pay.getIntent().getStringExtra("money"));
        assertFalse(pay.findViewById(R.id.btn_voucher_container).isShown());
        Map<String, String> request = payWithAlipayUnpaid(pay);
        assertEquals(order.order_no + " 416.88 6", request.get("out_trade_no") + " " + request.get("total_amount") + " "
                + request.get("pay_type"));
    }

    /**
     * Before any 122 account exists, the precise query screen shows only its add-account button.
     */
    @Test
    public void preciseQueryLogsInWithCaptchaAndQueriesA122Car() {
        StandInServer.User user = loginNewUser();
        MainActivity main = launch(MainActivity.class);
        PreciseQueryActivity empty = openPrecise(main);
        assertTrue(empty.findViewById(R.id.iv_add_account).isShown());
        String account = account122(user, "acct" + user.id);
        StandInServer.Account122 a = server.accounts122.get(server.accounts122.size() - 1);
        a.cars.add(car122("京", "P" + user.id + "1"));
        a.cars.add(car122("京", "P" + user.id + "2"));
        server.addRecord("122", "京P" + user.id + "1", "1352", "违反禁令标志", 200, 3, "建国路", "2019-09-02 11:40:51");
        server.addRecord("122", "京P" + user.id + "1", "1039", "违规停车", 200, 0, "中关村", "2019-09-15 08:20:10");
        // The screen is opened again so it loads the account just added to the server.
        PreciseQueryActivity precise = openPrecise(main);
        assertTrue(texts(groupRow(precise)).containsAll(List.of(account, "北京市")));
        server.failing = "login122";
        // The first login is made to fail at the server, the second is sent a wrong code, and only
        // the third, with the issued code, loads the cars.
        login122(precise, user, "0000");
        waitFor("the failure", () -> "网络请求失败".equals(toast()) && !loading(precise));
        server.failing = null;
        login122(precise, user, "0000");
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        ExpandableListView list = precise.findViewById(R.id.expanded_list);
        // A failed or refused login leaves the account group with no cars in it.
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        login122(precise, user, null);
        // Three list children means the group row plus its two car rows.
        waitFor("the account's cars", () -> list.getExpandableListAdapter().getChildrenCount(0) == 2 && list.getChildCount() == 3);
        assertTrue(texts(list.getChildAt(2)).contains("京P" + user.id + "2"));
        click(list.getChildAt(1).findViewById(R.id.btn_query));
        CarInfoActivity info = follow(precise, CarInfoActivity.class);
        assertEquals("京P" + user.id + "1", text(info, R.id.tv_title_center));
        waitFor("the 122 records", () -> tab(info, 0) != null && rows(tab(info, 0)).size() == 2);
        // Both 200 fines make 400; 570 adds 170 in fees on the 122 price rule.
        assertEquals("[共计费用：570元, 扣分：3分, 罚款：400元]", totals(tab(info, 0)));
    }

    /**
     * Register122Activity only shows a notice dialog, and closing that dialog finishes it.
     */
    @Test
    public void adding122AccountAndCarListsThemInPreciseQuery() {
        StandInServer.User user = loginNewUser();
        MainActivity main = launch(MainActivity.class);
        PreciseQueryActivity precise = openPrecise(main);
        click(precise, R.id.iv_add_account);
        AddAccountActivity add = follow(precise, AddAccountActivity.class);
        click(add, R.id.tv_register);
        Register122Activity register = follow(add, Register122Activity.class);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).stream().anyMatch(t -> t.startsWith("122账号暂不支持")));
        click(dialog.findViewById(R.id.tv_title_left));
        assertTrue(register.isFinishing());
        String account = "b" + user.id;
        // The account and password alone are not enough: the province is still unset, so the first
        // commit is refused.
        type(add, R.id.et_account, account);
        type(add, R.id.et_password, "pw122");
        click(add, R.id.btn_commit);
        assertEquals("信息录入不完整", toast());
        click(add, R.id.tv_province);
        choose(add, 1);
        assertEquals("天津市", text(add, R.id.tv_province));
        click(add, R.id.btn_commit);
        waitFor("the binding", () -> add.isFinishing());
        assertEquals("绑定成功", toast());
        StandInServer.Account122 bound = server.accounts122.stream().filter(x -> account.equals(x.vehicleAccount)).findFirst().get();
        // An account bound through the form is stored with userType 12, unlike the 11 of the
        // accounts seeded by account122.
        assertEquals("天津市|12|pw122|" + user.id, bound.ProvinceName + "|" + bound.userType + "|" + bound.psw + "|" + bound.user_id);
        precise = openPrecise(main);
        assertTrue(texts(groupRow(precise)).contains(account));
        // The group row's bind link reuses AddAccountActivity in its add-car form.
        click(groupRow(precise).findViewById(R.id.tv_to_bind_my_car));
        AddAccountActivity addCar = follow(precise, AddAccountActivity.class);
        assertEquals("添加车辆", text(addCar, R.id.tv_title_center));
        click(addCar, R.id.tv_car_type);
        choose(addCar, 0);
        type(addCar, R.id.et_car_number, "津K" + user.id);
        click(addCar, R.id.btn_commit);
        waitFor("the added car", () -> addCar.isFinishing());
        // The server stores the plate split into its province prefix and the rest, with car type
        // 02 from choice 0.
        assertEquals("津|K" + user.id + "|02", bound.cars.get(0).proprefix + "|" + bound.cars.get(0).carnumber + "|" + bound.cars.get(0).cartype);
        // A login with the issued code loads the newly added car under the account.
        login122(precise, user, null);
        ExpandableListView list = precise.findViewById(R.id.expanded_list);
        waitFor("the added car listed", () -> list.getChildCount() == 2);
        assertTrue(texts(list.getChildAt(1)).contains("津K" + user.id));
    }

    /** Price rules by region: split by points into tabs, a region forbidding picking, a quote order and an unorderable region. */
    @Test
    public void regionsSplitTabsPriceItemsAndForbidPicking() {
        StandInServer.User user = loginNewUser();
        String plate = "沪R" + user.id;
        server.addRecord("quick", plate, "1345", "不按车道行驶", 100, 2, "漕溪北路", "2019-09-30 07:45:00");
        server.addRecord("quick", plate, "1039", "违规停车", 200, 0, "徐家汇", "2019-09-12 07:45:00");
        server.addRecord("quick", plate, "1636", "超速50%", 1000, 12, "外环高速", "2019-08-21 23:10:02");
        // A licence image is stored with the car, so the quote order below needs no photo upload.
        server.addCar(user.id, plate, "LSV1", "E1").car_driving = server.url() + "/img/licence.png";
        CarInfoActivity info = openCarCard(plate);
        // Here the 12-point record goes on tab 1 for a quote instead of on the tab of items that
        // can't be handled.
        assertTabs(info, true, true, false);
        View tab0 = tab(info, 0);
        assertTrue(tab0.findViewById(R.id.tips_layout).isShown());
        // 沪: 60 a point plus the fine, 25 with no points; the 12-point item waits for a quote
        assertEquals("[共计费用：445元, 扣分：2分, 罚款：300元]", totals(tab0));
        CompoundButton box = rows(tab0).get(0).findViewById(R.id.checkbox);
        // The region forbids picking single records: the click is refused and the box stays
        // checked, so the totals stay the same.
        click(box);
        assertEquals("该地区不可挑单", toast());
        assertTrue(box.isChecked());
        assertEquals("[共计费用：445元, 扣分：2分, 罚款：300元]", totals(tab0));
        click(info, R.id.menu_item1);
        View tab1 = tab(info, 1);
        assertEquals("[共计费用：1000元, 扣分：12分, 罚款：1000元]", totals(tab1));
        click(tab1.findViewById(R.id.request));
        PayActivity quote = follow(info, PayActivity.class);
        waitFor("the quote order", () -> quote.isFinishing());
        StandInServer.OrderGroup group = server.orders.stream().filter(o -> plate.equals(o.car_number)).findFirst().get();
        // A quote order is stored with status 4 and a price of 0, while its item keeps the 1000
        // fine and 12 points.
        assertEquals(4, group.status);
        assertEquals("0", group.price);
        StandInServer.OrderItem item = server.orderItems.stream().filter(i -> i.group_id.equals(group.id)).findFirst().get();
        assertEquals("1000|1000|12", item.price + "|" + item.rea_price + "|" + item.viol_fraction);
        // The card is opened again, since the quote request finished its PayActivity and left this
        // CarInfoActivity behind it.
        info = openCarCard(plate);
        click(tab(info, 0).findViewById(R.id.request));
        PayActivity pay = follow(info, PayActivity.class);
        assertEquals("445", pay.getIntent().getStringExtra("money"));
        String[] param = pay.getIntent().getStringArrayExtra("orderParam");
        // Indexes 7 and 8 of orderParam hold each item's price (220|225) and a second price per
        // item (240|235), joined by |; index 15 holds 0.
        assertEquals("220|225 240|235 0", param[7] + " " + param[8] + " " + param[15]);

        String tibet = "藏T" + user.id;
        server.addRecord("quick", tibet, "1345", "不按车道行驶", 100, 2, "拉萨", "2019-09-30 07:45:00");
        server.addCar(user.id, tibet, "LSV2", "E2");
        CarInfoActivity closed = openCarCard(tibet);
        // A plate from a region with no price rule gets only the third tab, and without its
        // selection and request bar.
        assertTabs(closed, false, false, true);
        assertFalse(tab(closed, 2).findViewById(R.id.btn_container).isShown());
        assertEquals(1, rows(tab(closed, 2)).size());

        // a region of status -2 puts every record on the quote tab
        server.data.get("prices").getAsJsonObject().getAsJsonObject("quick").add("琼", JsonParser.parseString(
                "{status: -2, price_all: 0, price_zero: 10, price: 10, rea_price_all: 0, rea_price_zero: 10, rea_price: 10, choice: 0}"));
        String hainan = "琼H" + user.id;
        server.addRecord("quick", hainan, "1345", "不按车道行驶", 100, 2, "海口", "2019-09-30 07:45:00");
        server.addCar(user.id, hainan, "LSV3", "E3");
        CarInfoActivity quoted = openCarCard(hainan);
        assertTabs(quoted, false, true, false);
        // 100 fine + 2 points × 10 = 120.
        assertEquals("[共计费用：120元, 扣分：2分, 罚款：100元]", totals(tab(quoted, 1)));
    }

    /** An item already ordered (an order item of status 0 at the same time and points) is marked and can't be chosen. */
    @Test
    public void orderedItemsAreMarkedAndLeftOutOfTheTotals() {
        // An order item marks a record only when its status is 0 and its time and points both
        // match that record.
        StandInServer.User user = loginNewUser();
        String plate = "京O" + user.id;
        server.addRecord("quick", plate, "1352", "违反禁令标志", 200, 3, "建国路", "2019-09-02 11:40:51");
        server.addRecord("quick", plate, "1039", "违规停车", 150, 0, "中关村", "2019-09-15 08:20:10");
        server.addRecord("quick", plate, "1345", "不按车道行驶", 100, 2, "东直门", "2019-09-20 10:00:00");
        server.addRecord("quick", plate, "1636", "超速50%", 1000, 12, "外环高速", "2019-08-21 23:10:02");
        // This item matches the first record: same time and 3 points, status 0.
        orderItem(plate, "2019/09/02 11:40:51", 3, 0);
        // Same time as the second record but status 3, so that record can still be ordered.
        orderItem(plate, "2019/09/15 08:20:10", 0, 3);
        // Same time as the third record but 5 points instead of 2, so it matches nothing.
        orderItem(plate, "2019/09/20 10:00:00", 5, 0);
        server.addCar(user.id, plate, "LSV3", "E3");
        CarInfoActivity info = openCarCard(plate);
        View tab0 = tab(info, 0);
        List<View> rows = rows(tab0);
        assertTrue(texts(rows.get(0)).contains("违章状态：已下单"));
        assertFalse(rows.get(0).findViewById(R.id.checkbox).isEnabled());
        assertTrue(texts(rows.get(1)).contains("违章状态：可下单"));
        assertTrue(texts(rows.get(2)).contains("违章状态：未处理"));
        // The ordered record is left out: the fines 150 + 100 = 250 plus 120 in fees, and 0 + 2
        // points.
        assertEquals("[共计费用：370元, 扣分：2分, 罚款：250元]", totals(tab0));
        // Clicking select-all while everything choosable is checked clears the whole selection and
        // disables the request.
        click(allBox(tab0));
        assertEquals("[共计费用：0元, 扣分：0分, 罚款：0元]", totals(tab0));
        assertFalse(tab0.findViewById(R.id.request).isEnabled());
        click(rows.get(1).findViewById(R.id.checkbox));
        click(rows.get(2).findViewById(R.id.checkbox));
        // Checking both choosable rows by hand also checks select-all, since the ordered row
        // doesn't count.
        assertTrue(allBox(tab0).isChecked());
        assertEquals("[共计费用：370元, 扣分：2分, 罚款：250元]", totals(tab0));
        // pulling the 不可代办 tab down fetches the orders again and refreshes that tab
        click(info, R.id.menu_item2);
        assertTrue(texts(rows(tab(info, 2)).get(0)).contains("违章状态：未处理"));
        // The item is added after the tab was drawn, so only the pull's refetch can show it.
        orderItem(plate, "2019/08/21 23:10:02", 12, 0);
        pull(tab(info, 2).findViewById(R.id.m_ptr_frame), 10, 60, 900);
        waitFor("the refreshed tab", () -> texts(rows(tab(info, 2)).get(0)).contains("违章状态：已下单"));

        // a 122 car's orders are kept under its plate with the prefix
        String number = "O" + user.id + "9";
        server.addRecord("122", "京" + number, "1352", "违反禁令标志", 200, 3, "建国路", "2019-09-02 11:40:51");
        orderItem("京" + number, "2019/09/02 11:40:51", 3, 0);
        assertTrue(texts(rows(tab(query122(number, account122(user, "c" + user.id)), 0)).get(0)).contains("违章状态：已下单"));
    }

    /** No records, or a failed query: the offer of a manual check; confirm sends applySupplement, a 122 plate with its prefix. */
    @Test
    public void noViolationsOfferManualCheck() {
        // A car with no records shows the empty tips, disables every tab and offers a manual check
        // in a dialog.
        StandInServer.User user = loginNewUser();
        String plate = "京E" + user.id;
        server.addCar(user.id, plate, "LSV4", "E4");
        CarInfoActivity info = openCarCard(plate);
        waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(info.findViewById(R.id.tv_empty_tips).isShown());
        assertTabs(info, false, false, false);
        Dialog offer = ShadowDialog.getLatestDialog();
        click(offer.findViewById(R.id.btn_cancel_dialog));
        assertFalse(offer.isShowing());
        // Cancelling the offer sends no applySupplement for the plate.
        assertTrue(server.supplements.stream().noneMatch(s -> plate.equals(s.get("car_number"))));

        // A query through an account the server doesn't know fails, and the server's message
        // appears in the empty tips.
        CarInfoActivity failed = query122("E" + user.id + "9", "unknown");
        assertEquals("122账号不存在", text(failed, R.id.tv_empty_tips));
        assertTrue(ShadowDialog.getLatestDialog() != offer);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog));
        // The supplement is stored under the full plate with its 京 prefix, though only the number
        // was passed in.
        waitFor("the check", () -> server.supplements.stream().anyMatch(s -> ("京E" + user.id + "9").equals(s.get("car_number"))));
        waitFor("the answer", () -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("人工核查申请已提交，核查结果将通过消息通知您"));
        // The confirmation dialog that follows has no cancel button.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_dialog).isShown());
    }

    // ---- helpers ----

    /** Opens the home tab and the card of the car with this plate. */
    private static CarInfoActivity openCarCard(String plate) {
        // Waits until the app's car-data refresh flag is set, so the home screen just launched
        // reloads its cars.
        waitFor("the home refresh flag", () -> MyApplication.updateCarData);
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.car_info_pager);
        waitFor("the car cards", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // ViewPager keeps only pages near the current one as children, so each page is made
        // current in turn and the children are searched again; the loop stops at the first card
        // whose plate matches.
        View card = null;
        for (int page = 0; card == null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (plate.equals(text(pager.getChildAt(i), R.id.tv_car_number))) {
                    card = pager.getChildAt(i);
                }
            }
        }
        click(card.findViewById(R.id.tv_more_info));
        CarInfoActivity info = follow(main, CarInfoActivity.class);
        // The query has answered once tab pages are added to the content view or the empty tips
        // show.
        waitFor("the query", () -> ((ViewGroup) info.findViewById(R.id.content)).getChildCount() > 0
                || info.findViewById(R.id.tv_empty_tips).isShown());
        return info;
    }

    /** The records of a 122 car as the precise query opens them, once the query has answered. */
    private static CarInfoActivity query122(String number, String account) {
        // Starts the screen directly with the extras the precise query passes: query type 1, the
        // number without prefix, prefix 京 and the account; the car and engine codes are left
        // empty.
        CarInfoActivity info = launch(CarInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CarInfoActivity.class).putExtra("QUERY_TYPE", 1).putExtra("carNumber", number).putExtra("proprefix", "京")
                .putExtra("vehicleAccount", account).putExtra("carCode", "").putExtra("carDriveNumber", "").putExtra("img_path", "-1"));
        waitFor("the 122 query", () -> ((ViewGroup) info.findViewById(R.id.content)).getChildCount() > 0
                || info.findViewById(R.id.tv_empty_tips).isShown());
        return info;
    }

    private static PreciseQueryActivity openPrecise(MainActivity main) {
        // menu_item1 is the home screen's precise-query entry, not a tab.
        click(main, R.id.menu_item1);
        PreciseQueryActivity precise = follow(main, PreciseQueryActivity.class);
        // Loading is done when either the add button (no accounts) or at least one group row is
        // shown.
        waitFor("the 122 accounts", () -> precise.findViewById(R.id.iv_add_account).isShown()
                || ((ExpandableListView) precise.findViewById(R.id.expanded_list)).getChildCount() > 0);
        return precise;
    }

    private static View groupRow(PreciseQueryActivity precise) {
        return ((ExpandableListView) precise.findViewById(R.id.expanded_list)).getChildAt(0);
    }

    /** Opens the captcha popup of the first account and sends the code (the right one when null). */
    private static void login122(PreciseQueryActivity precise, StandInServer.User user, String code) {
        // Removing any old code makes the wait below see only the code issued for this login.
        server.captchaCodes.remove(user.id);
        // Checking the group box is what opens the captcha popup and asks the server for a code.
        click(groupRow(precise).findViewById(R.id.cb_group));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor("the captcha", () -> server.captchaCode(user.id) != null);
        ((TextView) popup.findViewById(R.id.dialog_et_input)).setText(code == null ? server.captchaCode(user.id) : code);
        click(popup.findViewById(R.id.btn_sure));
    }

    /** Picks item index on the ProvinceSelectActivity the form started and hands its result back. */
    private static void choose(Activity form, int index) {
        // The started intent is peeked first, and kept, so the result can be handed back to the
        // request the form made.
        Intent started = shadowOf(form).peekNextStartedActivityForResult().intent;
        ProvinceSelectActivity select = follow(form, ProvinceSelectActivity.class);
        ListView list = select.findViewById(R.id.list_province);
        waitFor("the choices", () -> list.getAdapter() != null && list.getChildCount() > index);
        // Clicking a row picks it, and the select screen finishes with that choice as its result.
        list.performItemClick(list.getChildAt(index), index, index);
        assertTrue(select.isFinishing());
        shadowOf(form).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /**
     * Adds a 122 account straight to the server for the user, in 北京市 with userType 11, and returns
     * the account name.
     */
    private static String account122(StandInServer.User user, String account) {
        StandInServer.Account122 a = new StandInServer.Account122();
        a.user_id = user.id;
        a.ProvinceName = "北京市";
        a.userType = "11";
        a.vehicleAccount = account;
        server.accounts122.add(a);
        return account;
    }

    private static StandInServer.Car122 car122(String prefix, String number) {
        StandInServer.Car122 c = new StandInServer.Car122();
        c.proprefix = prefix;
        c.carnumber = number;
        // Every car made here is of type 02.
        c.cartype = "02";
        return c;
    }

    /**
     * Adds an order item for the plate; its time uses slashes while records use dashes, and the
     * app still matches them.
     */
    private static void orderItem(String plate, String time, int degree, int status) {
        StandInServer.OrderItem i = new StandInServer.OrderItem();
        // The id and group are fixed values; only plate, time, points and status decide which
        // record is marked.
        i.id = "0";
        i.group_id = "g";
        i.car_number = plate;
        i.viol_time = time;
        i.viol_fraction = degree;
        i.status = status;
        server.orderItems.add(i);
    }

    /** Picks a photo from the album through the popup and crops it. */
    private static void pickPhoto(UpLoadActivity upload) throws Exception {
        click(upload, R.id.iv_before);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.btn_select));
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 400-pixel JPEG is written first so the picked URI points to a real image.
        File picked = jpegPhoto(new File(upload.getExternalCacheDir(), "album.jpg"), 400);
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(upload).getNextStartedActivity();
        // Picking an image starts a crop, and the crop's output file has to exist before its
        // result comes back.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop writes to the path held in PhotoUtils.imgUri, which is where the app reads the
        // uploaded image from.
        jpegPhoto(new File(PhotoUtils.imgUri.getPath()), 400);
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** The page of tab i (in the order the tabs were added), or null before the query answered. */
    private static View tab(CarInfoActivity info, int i) {
        ViewGroup content = info.findViewById(R.id.content);
        // Index i counts only the tabs added, so with a tab missing, index 1 may be the third tab.
        return content.getChildCount() > i ? content.getChildAt(i) : null;
    }

    /** The select-all box under the list (the rows have boxes of the same id). */
    private static CompoundButton allBox(View tab) {
        // Searching from the bottom bar, not the tab, returns that bar's box rather than the first
        // row's.
        return tab.findViewById(R.id.btn_container).findViewById(R.id.checkbox);
    }

    private static List<View> rows(View tab) {
        // Only rows the list has laid out are children; the tall screen of this class's
        // configuration makes that every row.
        ListView list = tab.findViewById(R.id.info_listview);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String totals(View tab) {
        // The cost, points and fine labels of the tab, in that order, as a list string.
        return List.of(text(tab, R.id.tv_all_cost), text(tab, R.id.tv_all_degree), text(tab, R.id.tv_all_fine)).toString();
    }

    /**
     * Checks menu_item0 to menu_item2 against the three flags given, in order.
     */
    private static void assertTabs(CarInfoActivity info, boolean... enabled) {
        int[] ids = {R.id.menu_item0, R.id.menu_item1, R.id.menu_item2};
        for (int i = 0; i < 3; i++) {
            assertEquals("tab " + i, enabled[i], info.findViewById(ids[i]).isEnabled());
        }
    }
}
