/*
 * Robolectric tests that drive the home screen and the car screens against the shared server
 * object. Each test usually logs in a new user, seeds cars with server.addCar, clicks views, then
 * checks toasts, started intents and the server's car list. The helpers at the end do the
 * low-level work. home() builds and idles MainActivity. settle() and requests() reach OkGo's
 * OkHttp dispatcher through reflection, to know when calls are done and how many went out. card()
 * and adImage() move a pager and find the page on screen. photo() and pickPhoto() make a JPEG and
 * pass it through the album and crop intents.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.AddCarActivity;
import com.alvolio.wfcgj.ui.activity.BrowseActivity;
import com.alvolio.wfcgj.ui.activity.CarInfoActivity;
import com.alvolio.wfcgj.ui.activity.LoginActivity;
import com.alvolio.wfcgj.ui.activity.MyCarActivity;
import com.alvolio.wfcgj.ui.activity.PictureActivity;
import com.alvolio.wfcgj.ui.activity.WXOnlineActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

/** Home screen and the user's cars: cards, adding by hand and by licence photo, edit, delete, my cars, online service. */
public class CarJobsTest extends AppTestBase {

    @Test
    public void homeShowsAdsBulletinsAndCarCards() {
        // The returned user's id ties the seeded cars to the logged-in account, and the asserted
        // card texts depend on it.
        StandInServer.User user = loginNewUser();
        StandInServer.Car car = server.addCar(user.id, "京A12345", "LVIN00001", "ENG001");
        // The violation fields are strings. The first card must show viol_all as the count "2" and
        // the fraction and count inside the points-and-fine line. The second car keeps its
        // defaults, so it shows 0 with no violations and 0 points and a 0 fine.
        car.viol_all = "2";
        car.viol_fraction = "6";
        car.viol_count = "300";
        server.addCar(user.id, "沪B54321", "LVIN00002", "ENG002");
        // Only the second ad (index 1) gets an href. Clicking the first ad must start nothing, and
        // clicking the second must open BrowseActivity with that url.
        JsonObject ad = server.data.get("ads").getAsJsonArray().get(1).getAsJsonObject();
        ad.addProperty("href", "http://ads.example/a2");
        MainActivity main;
        // The href goes back to "#" in finally, after the ad pager has its adapter, so the change
        // lasts only for this load even if the wait fails.
        try {
            main = home().get();
            waitFor("the ads", () -> ((ViewPager) main.findViewById(R.id.ad_pager)).getAdapter() != null);
        } finally {
            ad.addProperty("href", "#");
        }
        // The bulletin flipper and the ad indicator should each come to three entries. This is
        // read after the ads load, so the three dots match the loaded ads.
        waitFor("the bulletins", () -> ((ViewFlipper) main.findViewById(R.id.mViewFlipper)).getChildCount() == 3);
        assertEquals(3, dots(main, R.id.m_ad_pager_indicator));
        assertFalse(main.findViewById(R.id.page_empty).isShown());
        // texts gathers every text under the car pager. Both cards' texts can appear because
        // ViewPager keeps the page next to the current one built.
        List<String> cards = texts(main.findViewById(R.id.car_info_pager));
        assertTrue(cards.toString(), cards.containsAll(List.of("京A12345", "2", "未处理违章", "扣分6分，罚款300元",
                "沪B54321", "0", "无违章", "扣分0分，罚款0元")));
        assertEquals(2, dots(main, R.id.m_pager_indicator));
        assertFalse(main.findViewById(R.id.car_info_empty).isShown());
        click(adImage(main, 0));
        // getNextStartedActivity returns null when the click started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(adImage(main, 1));
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("http://ads.example/a2", browse.getStringExtra("url"));
    }

    @Test
    public void homeWithoutLoginShowsEmptyCardAndSendsToLogin() {
        MainActivity main = home().get();
        assertTrue(main.findViewById(R.id.car_info_empty).isShown());
        // Each of these five targets needs a login, so each must show the login toast and lead to
        // LoginActivity.
        for (int id : new int[]{R.id.car_info_empty, R.id.menu_item0, R.id.menu_item1, R.id.menu_item2, R.id.menu_0}) {
            click(main, id);
            assertEquals("请先登录", toast());
            follow(main, LoginActivity.class);
        }
        // The online-service menu item opens even without a login.
        click(main, R.id.menu_item3);
        follow(main, WXOnlineActivity.class);
        // Logged in but without cars the empty card still shows.
        loginNewUser();
        MainActivity again = home().get();
        // updateCarData is waited to false so the empty card is checked after the (empty) car list
        // has loaded, not before it.
        waitFor("the car list", () -> !MyApplication.updateCarData);
        assertTrue(again.findViewById(R.id.car_info_empty).isShown());
    }

    /** Ads and bulletins reload at once on the resume after one offline, then once every two hours; the ads turn one page every five seconds. */
    @Test
    public void homeReloadsAdsAndBulletinsOnceAndTurnsOneAdAtATime() throws Exception {
        ActivityController<MainActivity> home = home();
        // The first ads and bulletins loads must finish before the baseline request count is
        // taken.
        settle();
        ViewFlipper bulletins = home.get().findViewById(R.id.mViewFlipper);
        int shown = bulletins.getChildCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        long before = requests();
        // Taking the network away for one resume and giving it back for the next triggers the
        // reload this test measures.
        ConnectivityManager net = (ConnectivityManager) home.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        home.pause().resume();
        shadowOf(net).setActiveNetworkInfo(online);
        home.pause().resume();
        settle();
        // reload is the number of requests one reload of ads and bulletins costs. The two-hour
        // check below expects exactly one more reload of the same size.
        long reload = requests() - before;
        List<Integer> pages = new ArrayList<>();
        ((ViewPager) home.get().findViewById(R.id.ad_pager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                pages.add(page);
            }
        });
        // At one page every five seconds, fifteen seconds give three selections. From page 0 of
        // three ads these are 1, 2, then a wrap back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("[1, 2, 0]", pages.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        settle();
        // After two hours exactly one timed reload has run, so the count is the baseline plus two
        // reloads. A second timed reload would fail this.
        assertEquals(before + 2 * reload, requests());
        // The bulletin count is unchanged after two reloads, so a reload replaces the bulletins
        // rather than adding to them.
        assertEquals(shown, bulletins.getChildCount());
    }

    /** A failed ad image or bulletin list is fetched again five seconds later, until the screen is gone. */
    @Test
    public void failedAdImagesAndBulletinsRetryLaterUntilTheScreenIsGone() throws Exception {
        // One pass makes the ad image requests fail and one makes the bulletin list fail. failing
        // is overwritten on the second pass, not cleared between passes.
        for (String failing : new String[]{"/img/", "getBBS"}) {
            server.failing = failing;
            ActivityController<MainActivity> home = home();
            settle();
            long sent = requests();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            settle();
            // Five seconds after the failure, more requests have gone out: the retry.
            assertTrue(requests() > sent);
            synchronized (server) {
                // the retries go out; the stand-in answers the images only once the screen is gone
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                home.pause().stop().destroy();
            }
            // The retries held by the server's lock now finish against the destroyed screen.
            settle();
            sent = requests();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            settle();
            // No request goes out in the next minute, so the retry loop stops with the screen. The
            // failing path labels the assertion.
            assertEquals(failing, sent, requests());
        }
    }

    /** The user leaves the home screen while its ads and cars are on their way. */
    @Test
    public void leavingTheHomeWhileItLoads() {
        loginNewUser();
        // As in the retry test, the server's answers wait on its lock. The screen is set up and
        // destroyed while they are held, and settle lets them land afterwards. The test passes if
        // nothing throws.
        synchronized (server) {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        settle();
    }

    @Test
    public void addCarByHandFromTheEmptyCard() {
        StandInServer.User user = loginNewUser();
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        // The empty card is clicked only after the car list load has finished, so it acts as "no
        // cars".
        waitFor("the car list", () -> !MyApplication.updateCarData);
        click(main, R.id.car_info_empty);
        // dialogButton checks the label before returning the button, so a change of side between
        // the two dialog buttons fails here.
        click(dialogButton(R.id.btn_cancel_dialog, "手动输入"));
        AddCarActivity add = follow(main, AddCarActivity.class);
        click(add, R.id.btn_province_name_simple);
        waitFor("the provinces", () -> ShadowDialog.getLatestDialog().findViewById(R.id.province_list) != null);
        GridView provinces = ShadowDialog.getLatestDialog().findViewById(R.id.province_list);
        // Grid position 18 is the province whose short name the saved plate starts with (粤).
        provinces.performItemClick(null, 18, 0);
        type(add, R.id.et_car_code, "B12345");
        type(add, R.id.et_car_body_code, "LVIN11111");
        click(add, R.id.btn_save);
        // The engine number is still empty, so save refuses with the incomplete-input toast and
        // the screen stays.
        assertEquals("信息录入不完整", toast());
        type(add, R.id.et_car_heart_code, "ENG111");
        click(add, R.id.btn_save);
        waitFor("the save", add::isFinishing);
        assertEquals("添加成功", toast());
        StandInServer.Car car = server.cars.stream().filter(c -> c.user_id.equals(user.id)).findFirst().get();
        assertEquals(List.of("粤B12345", "LVIN11111", "ENG111"), List.of(car.car_number, car.car_code, car.car_drive_number));
        // back takes the home screen through restart and resume, which makes it reload the cards
        // with the new car.
        back(home);
        waitFor("the new card", () -> texts(main.findViewById(R.id.car_info_pager)).contains("粤B12345"));
        // A second car from the card's own add button shows as the second page.
        click(card(main, 0, R.id.btn_add_car));
        click(dialogButton(R.id.btn_cancel_dialog, "手动输入"));
        add = follow(main, AddCarActivity.class);
        fill(add, "京", "C77777", "LVIN22222", "ENG222");
        click(add, R.id.btn_save);
        waitFor("the save", add::isFinishing);
        back(home);
        waitFor("two cards", () -> ((ViewPager) main.findViewById(R.id.car_info_pager)).getAdapter().getCount() == 2);
        // The pager lands on the newly added car, the second page (index 1).
        assertEquals(1, ((ViewPager) main.findViewById(R.id.car_info_pager)).getCurrentItem());
    }

    @Test
    public void tenCarsAreTheLimitAndTheNextCarStopsAtTheLast() {
        StandInServer.User user = loginNewUser();
        for (int i = 0; i < 10; i++) {
            server.addCar(user.id, "京A1000" + i, "VIN" + i, "ENG" + i);
        }
        MainActivity main = home().get();
        waitFor("the cards", () -> ((ViewPager) main.findViewById(R.id.car_info_pager)).getAdapter() != null);
        // Toasts are reset so toast() reads only the limit message from the next click.
        ShadowToast.reset();
        click(card(main, 0, R.id.btn_add_car));
        assertEquals("最多只能添加10辆车", toast());
        // At ten cars no add-method dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        ViewPager pager = main.findViewById(R.id.car_info_pager);
        click(card(main, 8, R.id.btn_next_car));
        assertEquals(9, pager.getCurrentItem());
        // The last card's next button leaves the pager on index 9.
        click(card(main, 9, R.id.btn_next_car));
        assertEquals(9, pager.getCurrentItem());
        // A plate the user has already added: the server's message shows and the screen stays.
        server.cars.removeIf(c -> c.car_number.equals("京A10009"));
        AddCarActivity add = launch(AddCarActivity.class);
        fill(add, "京", "A10003", "VIN3", "ENG3");
        click(add, R.id.btn_save);
        waitFor("the answer", () -> "该车辆已添加".equals(toast()));
        assertFalse(add.isFinishing());
        assertEquals(9, server.cars.stream().filter(c -> c.user_id.equals(user.id)).count());
    }

    @Test
    public void addCarFromLicencePhoto() throws Exception {
        StandInServer.User user = loginNewUser();
        server.addCar(user.id, "京A12345", "LVIN00001", "ENG001");
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        waitFor("the card", () -> ((ViewPager) main.findViewById(R.id.car_info_pager)).getAdapter() != null);
        click(card(main, 0, R.id.btn_add_car));
        click(dialogButton(R.id.btn_confirm_dialog, "图像识别"));
        PictureActivity picture = follow(main, PictureActivity.class);
        // A grey photo holds no QR code, so recognition comes back incomplete and the screen stays
        // for another try.
        pickPhoto(picture, photo("a plain photo", false));
        waitFor("the OCR answer", () -> "识别不全，请重新识别".equals(toast()));
        // The QR code carries JSON for the recognition answer. Its fields land as car_number,
        // car_code, car_drive_number, car_type and car_user, as the assertions below check.
        pickPhoto(picture, photo("{\"plate_num\":\"粤B66666\",\"vin\":\"LGBH52E05HY000001\","
                + "\"engine_num\":\"H8765432\",\"vehicle_type\":\"小型轿车\",\"owner\":\"张三\"}", true));
        waitFor("the car", picture::isFinishing);
        assertEquals("添加成功", toast());
        StandInServer.Car car = server.cars.stream().filter(c -> c.car_number.equals("粤B66666")).findFirst().get();
        assertEquals(List.of(user.id, "LGBH52E05HY000001", "H8765432", "小型轿车", "张三"),
                List.of(car.user_id, car.car_code, car.car_drive_number, car.car_type, car.car_user));
        // car_driving holds the uploaded photo's path on the server.
        assertTrue(car.car_driving.contains("/upload/"));
        back(home);
        waitFor("two cards", () -> ((ViewPager) main.findViewById(R.id.car_info_pager)).getAdapter().getCount() == 2);
        assertTrue(texts(main.findViewById(R.id.car_info_pager)).contains("粤B66666"));
    }

    @Test
    public void editACarFromItsInfoAndDeleteAnother() {
        StandInServer.User user = loginNewUser();
        StandInServer.Car first = server.addCar(user.id, "京A12345", "LVIN00001", "ENG001");
        server.addCar(user.id, "沪B54321", "LVIN00002", "ENG002");
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        waitFor("the cards", () -> ((ViewPager) main.findViewById(R.id.car_info_pager)).getAdapter() != null);
        click(card(main, 0, R.id.tv_more_info));
        CarInfoActivity info = follow(main, CarInfoActivity.class);
        click(info, R.id.tv_title_right);
        AddCarActivity edit = follow(info, AddCarActivity.class);
        assertEquals("修改车辆", ((TextView) edit.findViewById(R.id.tv_title_center)).getText().toString());
        // The edit screen opens with the plate split into the province button and the code field,
        // plus the VIN and engine fields.
        assertEquals(List.of("京", "A12345", "LVIN00001", "ENG001"), List.of(text(edit, R.id.btn_province_name_simple),
                text(edit, R.id.et_car_code), text(edit, R.id.et_car_body_code), text(edit, R.id.et_car_heart_code)));
        type(edit, R.id.et_car_heart_code, "");
        click(edit, R.id.btn_save);
        assertEquals("信息录入不完整", toast());
        type(edit, R.id.et_car_code, "A99999");
        type(edit, R.id.et_car_heart_code, "ENG009");
        click(edit, R.id.btn_save);
        waitFor("the edit", edit::isFinishing);
        assertEquals("修改成功", toast());
        // The assertion reads the seeded Car object itself, so the edit has to change that entry
        // rather than add a new one.
        assertEquals(List.of("京A99999", "ENG009"), List.of(first.car_number, first.car_drive_number));
        back(home);
        waitFor("the edited card", () -> texts(main.findViewById(R.id.car_info_pager)).contains("京A99999"));
        // Delete the second car: cancel first, then confirm.
        ViewPager pager = main.findViewById(R.id.car_info_pager);
        click(card(main, 1, R.id.btn_del));
        // Cancel must leave both cars on the server. Confirm on the second click deletes.
        click(dialogButton(R.id.btn_cancel_dialog, "取消"));
        assertEquals(2, server.cars.stream().filter(c -> c.user_id.equals(user.id)).count());
        click(card(main, 1, R.id.btn_del));
        click(dialogButton(R.id.btn_confirm_dialog, "确定"));
        waitFor("the delete", () -> "删除成功".equals(toast()));
        waitFor("one card", () -> pager.getAdapter().getCount() == 1);
        assertEquals(List.of("京A99999"), server.cars.stream().filter(c -> c.user_id.equals(user.id))
                .map(c -> c.car_number).collect(Collectors.toList()));
        assertFalse(texts(pager).contains("沪B54321"));
        // The my-cars list opened afterwards must hold only the remaining car.
        click(main, R.id.menu_item0);
        MyCarActivity mine = follow(main, MyCarActivity.class);
        waitFor("my cars", () -> texts(list(mine)).contains("车牌号：京A99999"));
        assertEquals(1, list(mine).getAdapter().getCount());
    }

    @Test
    public void myCarsListPullsToRefreshAndOpensACar() {
        StandInServer.User user = loginNewUser();
        StandInServer.Car car = server.addCar(user.id, "京A12345", "LVIN00001", "ENG001");
        car.viol_fraction = "3";
        car.viol_count = "200";
        server.addCar(user.id, "沪B54321", "LVIN00002", "ENG002");
        MainActivity main = home().get();
        click(main, R.id.menu_item0);
        MyCarActivity mine = follow(main, MyCarActivity.class);
        waitFor("my cars", () -> list(mine).getChildCount() == 2);
        assertTrue(texts(list(mine)).containsAll(List.of("车牌号：京A12345", "扣分：3分", "罚款：200元", "车牌号：沪B54321")));
        // A failed refresh ends the pull, so the next pull refreshes again.
        server.failing = "getCar";
        // The y points run downward from 20 to 600, a pull-down that asks for a refresh.
        pull(mine.findViewById(R.id.m_ptr_frame), 20, 60, 200, 400, 600);
        waitFor("the failure", () -> "网络请求失败".equals(toast()));
        server.failing = null;
        // The third car is added only after the failed pull, so the list can reach three rows only
        // if the second pull refreshes again.
        server.addCar(user.id, "粤C11111", "LVIN00003", "ENG003");
        pull(mine.findViewById(R.id.m_ptr_frame), 20, 60, 200, 400, 600);
        waitFor("the refreshed list", () -> list(mine).getChildCount() == 3);
        assertTrue(texts(list(mine)).contains("车牌号：粤C11111"));
        // A pull up at the list's end loads nothing more: the list comes whole, so no row doubles.
        for (int i = 0; i < 2; i++) {
            list(mine).scrollListBy(1000);
            idle();
            // The y points run upward from 600 to 20 at the list's end, a pull-up. The list top
            // staying at 0 shows nothing was left offset.
            pull(mine.findViewById(R.id.m_ptr_frame), 600, 560, 400, 200, 20);
            assertEquals(0, list(mine).getTop());
        }
        idle();
        assertEquals(3, list(mine).getAdapter().getCount());
        list(mine).setSelection(0);
        idle();
        // After selecting row 0, child 1 is the second seeded car. Its more-info intent must carry
        // that car's plate, VIN and engine number.
        click(list(mine).getChildAt(1).findViewById(R.id.tv_more_info));
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(CarInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(List.of("沪B54321", "LVIN00002", "ENG002"), List.of(open.getStringExtra("carNumber"),
                open.getStringExtra("carCode"), open.getStringExtra("carDriveNumber")));
    }

    @Test
    public void myCarsWithoutCarsSaysSo() {
        loginNewUser();
        MyCarActivity mine = launch(MyCarActivity.class);
        waitFor("the empty list", () -> mine.findViewById(R.id.tips).isShown());
        assertEquals("暂无车辆信息~", text(mine, R.id.tips));
    }

    @Test
    public void onlineServiceShowsAndSavesTheQrCode() {
        MainActivity main = home().get();
        click(main, R.id.menu_item3);
        WXOnlineActivity online = follow(main, WXOnlineActivity.class);
        // The title's grandparent is the screen root, and its last child is the QR code image.
        ViewGroup root = (ViewGroup) online.findViewById(R.id.tv_title_center).getParent().getParent();
        View image = root.getChildAt(root.getChildCount() - 1);
        assertTrue(image instanceof ImageView && ((ImageView) image).getDrawable() != null && image.isShown());
        ShadowToast.reset();
        click(online, R.id.tv_title_right);
        waitFor("the save", () -> toast() != null);
        assertEquals("客服二维码成功保存到相册", toast());
        // Exactly one insert must go to the external images table: one saved QR code.
        assertEquals(1, shadowOf(online.getContentResolver()).getInsertStatements().stream()
                .filter(i -> i.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).count());
    }

    // ---- helpers ----

    private static ActivityController<MainActivity> home() {
        // setup runs create, start and resume. idle then runs what those posted to the main
        // looper.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return home;
    }

    /** Runs the main looper until the app has no request on its way and nothing to run now. */
    static void settle() {
        // Both conditions are needed. A finished call posts its callback to the main looper, and a
        // looper task can start new calls.
        waitFor("the requests", () -> calls().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** How many requests the app has sent so far. */
    private static long requests() throws Exception {
        // getTaskCount counts every task the dispatcher's executor has taken, done or not, so the
        // count only grows. Only enqueued calls pass through that executor.
        return ((ThreadPoolExecutor) calls().executorService()).getTaskCount();
    }

    private static Dispatcher calls() throws Exception {
        // OkGo's base Request keeps its client in a static CLIENT field. get(null) reads it
        // because the field is static.
        Field client = com.lzy.okgo.request.base.Request.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(null)).dispatcher();
    }

    /** The user comes back to the screen from the one it opened. */
    private static void back(ActivityController<?> screen) {
        // This is the lifecycle an activity goes through when the user returns to it from a screen
        // it opened.
        screen.pause().stop().restart().start().resume();
        idle();
    }

    /** A view of the car card at position, shown by moving the pager there. */
    private static View card(Activity activity, int position, int id) {
        ViewPager pager = activity.findViewById(R.id.car_info_pager);
        pager.setCurrentItem(position);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page is matched by the position stored as the tag of its tv_car_number. If the
            // page at that position is not among the pager's children, AssertionError is thrown.
            if (Integer.valueOf(position).equals(page.findViewById(R.id.tv_car_number).getTag())) {
                return page.findViewById(id);
            }
        }
        throw new AssertionError("no card " + position);
    }

    private static int dots(Activity activity, int indicator) {
        // The indicator's first child holds one view per dot, so its child count is the number of
        // pages.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(indicator)).getChildAt(0)).getChildCount();
    }

    private static View adImage(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.ad_pager);
        pager.setCurrentItem(position);
        idle();
        // Ad images are tagged with their position. findViewWithTag returns null if that page is
        // not built.
        return pager.findViewWithTag(position);
    }

    private static View dialogButton(int id, String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(id);
        assertEquals(label, button.getText().toString());
        return button;
    }

    private static void fill(Activity add, String province, String plate, String vin, String engine) {
        // The province is typed straight into its button, skipping the province grid dialog.
        type(add, R.id.btn_province_name_simple, province);
        type(add, R.id.et_car_code, plate);
        type(add, R.id.et_car_body_code, vin);
        type(add, R.id.et_car_heart_code, engine);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.order_list);
    }

    /** A photo holding a QR code of text (UTF-8) or, without qr, only grey. */
    private static File photo(String text, boolean qr) throws Exception {
        int size = 480;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Without qr every pixel is grey. Otherwise set modules are black and the rest
                // white, giving a 480x480 code.
                bitmap.setPixel(x, y, !qr ? Color.GRAY : matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The JPEG goes into the app's cache directory, where the picker result can point to it by
        // file URI.
        return writeJpeg(bitmap, File.createTempFile("licence", ".jpg", RuntimeEnvironment.getApplication().getCacheDir()));
    }

    /** Picks the photo from the album and, as the cropper, writes it where the crop asks for it. */
    private static void pickPhoto(PictureActivity picture, File photo) throws Exception {
        click(picture, R.id.tv_title_right);
        // The title's right button must start an ACTION_PICK for a result, which plays the album.
        Intent album = shadowOf(picture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(picture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        // The album result leads to a crop request. Its data is the source photo and EXTRA_OUTPUT
        // is where the cropped file must be written.
        Intent crop = shadowOf(picture).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(out.getPath()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Toasts are reset so the next toast read is the recognition answer for this photo.
        ShadowToast.reset();
        // The crop result carries no data. The screen reads the file written to EXTRA_OUTPUT.
        shadowOf(picture).receiveResult(crop, Activity.RESULT_OK, null);
    }
}
