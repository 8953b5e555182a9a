/*
 * Exercises the share tab's share menu, the promotion-image screen with its QR code, the referral
 * lists in MyShareActivity, and what each of these does before login. The share tab is reached as
 * page 1 of the main activity through WalletJobsTest.tab, and the mine menu through
 * MineJobsTest.menu. qr decodes the QR code from the image the screen shows with ZXing. rows
 * flattens every page of the referral ViewPager into one text list, with "|" after each page.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.MyShareActivity;
import com.alvolio.wfcgj.ui.activity.ToShareActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Sharing: the share tab, the promotion images and the referrals. */
public class ShareJobsTest extends AppTestBase {

    @Test
    public void shareTabSharesTheImageWithTheQrCode() {
        loginNewUser();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_share);
        click(WalletJobsTest.tab(main, 1).findViewById(R.id.menu_0));
        // The toast count is cumulative over the test: the first share ends at 2 toasts, and the
        // second waits for 4.
        waitFor("the share", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("\u5206\u4eab\u6210\u529f", toast());
        click(WalletJobsTest.tab(main, 1).findViewById(R.id.menu_02));
        waitFor("the second share", () -> ShadowToast.shownToastCount() == 4);
        assertEquals("\u5206\u4eab\u6210\u529f", toast());
    }

    /** Without a background image from the server, the share ends its loading with a message. */
    @Test
    public void shareWithoutBackgroundsEndsTheLoading() {
        loginNewUser();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_share);
        // Swaps in an empty background list and keeps the previous value, which finally puts back
        // even if the wait fails.
        JsonElement backgrounds = server.data.put("share_backgrounds", new JsonArray());
        try {
            click(WalletJobsTest.tab(main, 1).findViewById(R.id.menu_0));
            waitFor("the answer", () -> "服务器出错".equals(toast()));
        } finally {
            server.data.put("share_backgrounds", backgrounds);
        }
        // The loading indicator must be gone once the error toast shows.
        assertFalse(loading(main));
    }

    /** The user leaves while the share image is still on its way. */
    @Test
    public void leavingWhileTheShareImageLoads() {
        loginNewUser();
        // Keeps the controller so the activity can be driven to destroy while the share image
        // request is still out.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CarJobsTest.settle();
        click(main.get(), R.id.rb_share);
        WalletJobsTest.tab(main.get(), 1).findViewById(R.id.menu_0).performClick();
        main.pause().stop().destroy();
        // Runs the late reply after destroy; the test passes if nothing is thrown.
        CarJobsTest.settle();
    }

    @Test
    public void promotionImagesShowTheQrCodeAndSaveTheChosenOne() throws Exception {
        StandInServer.User me = loginNewUser();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_share);
        click(WalletJobsTest.tab(main, 1).findViewById(R.id.menu_03));
        ToShareActivity share = follow(main, ToShareActivity.class);
        ViewGroup buttons = share.findViewById(R.id.btn_container);
        // Two backgrounds give two buttons, and the wait needs both to have click listeners.
        waitFor("the backgrounds", () -> buttons.getChildCount() == 2 && buttons.getChildAt(0).hasOnClickListeners()
                && buttons.getChildAt(1).hasOnClickListeners());
        ImageView content = share.findViewById(R.id.iv_content);
        Bitmap shown = ((BitmapDrawable) content.getDrawable()).getBitmap();
        // Masking with 0xFFFFFF drops alpha, so only the first background's RGB at pixel (5, 5) is
        // compared.
        assertEquals(0xE53935, shown.getPixel(5, 5) & 0xFFFFFF);
        // The composed image must carry a QR code of the registration link for this user's id.
        assertEquals("http://extend.example:85/reg.html?i=" + me.id, qr(shown));
        click(buttons.getChildAt(1));
        shown = ((BitmapDrawable) content.getDrawable()).getBitmap();
        assertEquals(0x8E24AA, shown.getPixel(5, 5) & 0xFFFFFF);
        click(share, R.id.tv_title_right);
        // The title-right button opens a popup window whose save button stores the image.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(R.id.btn_save));
        waitFor("the saved image", () -> toast() != null && toast().startsWith("推广图片二维码"));
        assertEquals("推广图片二维码成功保存到相册", toast());
    }

    static String qr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Copies the ARGB pixels row by row with stride w. ZXing's decode throws when it finds no
        // code, which fails the test.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void referralsListByLevelActivatedAndNot() {
        StandInServer.User me = loginNewUser();
        StandInServer.User a = server.addUser("甲", newPhone(), "p", me.phone);
        // a and d are activated. a, b and c are direct referrals, d is referred by a, and the
        // fifth user by d.
        a.type = 1;
        StandInServer.User b = server.addUser("乙", newPhone(), "p", me.phone);
        StandInServer.User c = server.addUser("丙", newPhone(), "p", me.phone);
        StandInServer.User d = server.addUser("丁", newPhone(), "p", a.phone);
        d.type = 1;
        server.addUser("戊", newPhone(), "p", d.phone);
        MainActivity main = mineTab();
        MineJobsTest.menu(main, 6);
        MyShareActivity mine = follow(main, MyShareActivity.class);
        ViewPager pages = mine.findViewById(R.id.page);
        waitFor("the referrals", () -> pages.getAdapter() != null);
        // Direct referrals count 1 activated (a) and 2 not (b and c).
        assertEquals("已激活1人 未激活2人", texts(mine.findViewById(R.id.tv_activation_count)).get(0) + " "
                + texts(mine.findViewById(R.id.tv_activation_no_count)).get(0));
        assertEquals("[甲, " + a.phone + ", 已激活, |, 乙, " + b.phone + ", 未激活, 丙, " + c.phone + ", 未激活, |]",
                rows(pages).toString());
        click(mine, R.id.tv_activation_no_count);
        // Tapping the not-activated count switches the pager to page 1.
        assertEquals(1, pages.getCurrentItem());
        click(mine, R.id.tv_level);
        PopupWindow levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Level B holds d, activated, and level C holds the fifth user, not activated.
        assertEquals("[B级, 已激活1人, 未激活0人, C级, 已激活0人, 未激活1人]", texts(levels.getContentView()).toString());
    }

    @Test
    public void sharingMessagesAndWalletNeedLoginAndNoReferralsShowNoData() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_share);
        View tab = WalletJobsTest.tab(main, 1);
        // Logged out, the share tab shows its tip instead of the share menu.
        assertTrue(tab.findViewById(R.id.tv_tips).isShown() && !tab.findViewById(R.id.menu_0).isShown());
        click(main, R.id.rb_mine);
        MineJobsTest.menu(main, 6);
        assertEquals("未登录", toast());
        MineJobsTest.menu(main, 5);
        // The title-right button of main tab 3 also asks for login.
        click(WalletJobsTest.tab(main, 3).findViewById(R.id.tv_title_right));
        assertEquals("请先登录", toast());
        click(main, R.id.btn_wallet);
        assertEquals("[提示, 您尚未完成实名认证，请先完成实名认证, 确定]",
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
        // None of the logged-out taps above starts another activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        loginNewUser();
        MyShareActivity mine = launch(MyShareActivity.class);
        ViewPager pages = mine.findViewById(R.id.page);
        waitFor("the referrals", () -> pages.getAdapter() != null);
        List<String> shown = texts(mine.findViewById(R.id.tv_activation_count));
        shown.addAll(texts(mine.findViewById(R.id.tv_activation_no_count)));
        shown.addAll(rows(pages));
        // With no referrals each count is 0, and both pages show the no-data text.
        assertEquals("[已激活0人, 未激活0人, 无数据, |, 无数据, |]", shown.toString());
    }

    static List<String> rows(ViewPager pages) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page instanceof ListView) {
                ListView list = (ListView) page;
                // Rows are built fresh through the adapter with no recycled view, so rows not laid
                // out on screen are included too.
                for (int r = 0; r < list.getAdapter().getCount(); r++) {
                    out.addAll(texts(list.getAdapter().getView(r, null, list)));
                }
            } else {
                out.addAll(texts(page));
            }
            // Closes each pager child's texts with "|", so pages stay apart in the flat list.
            out.add("|");
        }
        return out;
    }
}
