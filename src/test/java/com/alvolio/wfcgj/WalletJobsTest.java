/*
 * Robolectric tests drive the wallet, withdrawal and real-name screens end to end against a
 * `server` object whose user and withdrawal records each test edits directly and then checks. The
 * first test starts from the mine tab, withdraws 120 of 350 through the bank picker and the
 * confirm dialog, and reads the withdrawal back in the payment details list. The second walks the
 * refusals (no real-name status, balance under 100, amount under 100, amount over the balance),
 * then shows how each withdrawal status is rendered. The third feeds three photos in through the
 * camera, the album and a crop, and submits them once with the server call failing and once
 * successfully. Static helpers pass results between activities, register a MediaStore provider,
 * answer crop intents and press the confirm button of the newest dialog.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.BankSelectActivity;
import com.alvolio.wfcgj.ui.activity.RealNameUpLoadImageActivity;
import com.alvolio.wfcgj.ui.activity.WalletActivity;
import com.alvolio.wfcgj.ui.activity.WalletPaymentDetailsActivity;
import com.alvolio.wfcgj.ui.activity.WithdrawalActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Wallet, withdrawal with its bank choice, payment details, and real-name verification. */
public class WalletJobsTest extends AppTestBase {

    /** The view of the main screen's tab (0 home, 1 share, 2 orders, 3 mine). */
    static View tab(MainActivity main, int index) {
        // getFragments lists fragments in the order they were added, so an index matches a tab
        // only while MainActivity adds them in that order.
        return main.getFragmentManager().getFragments().get(index).getView();
    }

    /** Hands the result of a finished activity back to the one that started it. */
    static void returnTo(Activity caller, Activity finished) {
        // Fails a flow that never finished, instead of passing back a result code the activity
        // never set.
        assertTrue(finished.isFinishing());
        // receiveResult finds the request code by the intent the caller started, and
        // finished.getIntent() is that intent.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    @Test
    public void withdrawFromWalletToBankAndSeeItInDetails() {
        StandInServer.User me = loginNewUser();
        me.money = "350.00";
        // Setting the record before the wallet opens is what makes it show 350.00, and is_rea = 1
        // passes the real-name check that the second test fails.
        me.is_rea = 1;
        MainActivity main = mineTab();
        click(main, R.id.btn_wallet);
        WalletActivity wallet = follow(main, WalletActivity.class);
        TextView balance = wallet.findViewById(R.id.tv_money_count);
        // The balance arrives after the activity starts, so the test waits for the text to change
        // rather than reading it once.
        waitFor("the balance", () -> balance.getText().toString().equals("¥350.00"));

        click(wallet, R.id.btn_get_real_money);
        WithdrawalActivity withdrawal = follow(wallet, WithdrawalActivity.class);
        assertTrue(texts(withdrawal.findViewById(R.id.tv_tips)).get(0).contains("350.00"));
        click(withdrawal, R.id.tv_bank);
        BankSelectActivity banks = follow(withdrawal, BankSelectActivity.class);
        ListView list = banks.findViewById(R.id.list_province);
        // The name is read from the adapter before the click, so the check below holds whatever
        // order the picker lists banks in.
        String bank = (String) list.getAdapter().getItem(2);
        list.performItemClick(list.getChildAt(2), 2, 2);
        returnTo(withdrawal, banks);
        assertEquals(bank, ((TextView) withdrawal.findViewById(R.id.tv_bank)).getText().toString());

        type(withdrawal, R.id.et_bank_num, "6222020200112233445");
        type(withdrawal, R.id.et_name, "测试用户");
        // With the amount still empty, the dialog still opens, and only confirming it brings the
        // 所有信息都必填 refusal.
        click(withdrawal, R.id.btn_order);
        confirm();
        assertEquals("所有信息都必填", toast());
        type(withdrawal, R.id.et_money, "120");
        click(withdrawal, R.id.btn_order);
        confirm();
        // A successful submit finishes the withdrawal screen, and that is what the wait watches
        // for.
        waitFor("the withdrawal", withdrawal::isFinishing);
        assertEquals("提现申请已提交，请等待处理", toast());
        StandInServer.Withdrawal w = server.withdrawals.get(0);
        assertEquals(me.id + " 120.00 " + bank + " 6222020200112233445 测试用户",
                w.user_id + " " + w.money + " " + w.bank_name + " " + w.bank_number + " " + w.bank_user);
        // 350.00 - 120.00 = 230.00: the server deducts the amount when the withdrawal is
        // submitted, before it is processed.
        assertEquals("230.00", me.money);
        // No wait follows, so the wallet must already show ¥230.00 once the result has been
        // delivered.
        returnTo(wallet, withdrawal);
        assertEquals("¥230.00", balance.getText().toString());

        click(wallet, R.id.tv_title_right);
        WalletPaymentDetailsActivity details = follow(wallet, WalletPaymentDetailsActivity.class);
        ListView rows = details.findViewById(R.id.list_wallet);
        waitFor("the withdrawals", () -> rows.getAdapter().getCount() == 1);
        // An unprocessed withdrawal shows 处理中 and has no feedback or processing-time line.
        assertEquals("[开户姓名：测试用户, 120.00元, 银行账号：6222020200112233445, 提交时间：" + w.time + ", 提现状态：处理中]",
                texts(rows.getAdapter().getView(0, null, rows)).toString());
    }

    @Test
    public void withdrawalIsRefusedWithoutRealNameOrBelow100AndDetailsShowEachState() {
        StandInServer.User me = loginNewUser();
        me.money = "500.00";
        // money is read back as a float from User.loginUser, so 500f matches the server's
        // "500.00".
        WalletActivity wallet = launch(WalletActivity.class);
        waitFor("the balance", () -> User.loginUser.money == 500f);
        click(wallet, R.id.btn_get_real_money);
        // While is_rea has not been set to 1, the real-name refusal comes first, even with 500.00
        // available.
        assertEquals("您还没有实名认证", toast());
        me.money = "99.50";
        me.is_rea = 1;
        // A new wallet is launched so that it loads the changed record again.
        wallet = launch(WalletActivity.class);
        waitFor("the balance", () -> User.loginUser.money == 99.5f);
        click(wallet, R.id.btn_get_real_money);
        assertEquals("余额不足100元", toast());
        // The 99.50 refusal starts no withdrawal screen.
        assertEquals(null, shadowOf(wallet).getNextStartedActivity());

        me.money = "150.00";
        WithdrawalActivity withdrawal = launch(WithdrawalActivity.class);
        type(withdrawal, R.id.tv_bank, "中国银行");
        type(withdrawal, R.id.et_bank_num, "6013820000000001");
        type(withdrawal, R.id.et_name, "测试用户");
        type(withdrawal, R.id.et_money, "99");
        click(withdrawal, R.id.btn_order);
        confirm();
        // 99 is refused by the amount rule, yet the loop below shows that exactly 100 is accepted.
        assertEquals("单次提现金额需大于100元", toast());
        type(withdrawal, R.id.et_money, "200");
        click(withdrawal, R.id.btn_order);
        confirm();
        waitFor("the refusal", () -> "余额不足".equals(toast()));
        // 200 is over the 150.00 balance: the screen stays open and no withdrawal is stored for
        // this user.
        assertTrue(!withdrawal.isFinishing() && server.withdrawals.stream().noneMatch(w -> w.user_id.equals(me.id)));

        // The balance is reset to 100.00 before each of the three submits, so each one brings it
        // to 0.00. Statuses are set on get(0) each time, and the three rows come out distinct, so
        // new withdrawals must be stored at the front.
        for (int status = -1; status <= 1; status++) {
            type(withdrawal, R.id.et_money, "100");
            me.money = "100.00";
            click(withdrawal, R.id.btn_order);
            confirm();
            waitFor("the withdrawal", () -> "0.00".equals(me.money));
            server.withdrawals.get(0).status = status;
            server.withdrawals.get(0).service_msg = status < 0 ? "账号有误" : "已打款";
            // The day digit is status + 2: 1 for -1, 2 for 0 and 3 for 1.
            server.withdrawals.get(0).service_time = "2020-01-0" + (status + 2);
        }
        WalletPaymentDetailsActivity details = launch(WalletPaymentDetailsActivity.class);
        ListView rows = details.findViewById(R.id.list_wallet);
        waitFor("the withdrawals", () -> rows.getAdapter().getCount() == 3);
        List<String> shown = new ArrayList<>();
        View row = null;
        for (int i = 0; i < 3; i++) {
            // Passing the previous row back as convertView exercises the adapter's reuse path, and
            // each row's texts are read before the next call reuses it.
            row = rows.getAdapter().getView(i, row, rows);
            shown.addAll(texts(row));
        }
        // The dropped lines include the submit time, which changes from run to run. The rest lists
        // the newest first, and status 0 shows only 处理中 even though feedback and a time were set
        // for it.
        shown.removeIf(t -> t.startsWith("开户姓名") || t.startsWith("银行账号") || t.startsWith("提交时间"));
        assertEquals("[100.00元, 提现状态：处理成功, 处理反馈：已打款, 处理时间：2020-01-03, 100.00元, 提现状态：处理中, "
                + "100.00元, 提现状态：处理失败, 处理反馈：账号有误, 处理时间：2020-01-01]", shown.toString());
    }

    @Test
    public void verifyRealNameWithThreePhotos() throws Exception {
        StandInServer.User me = loginNewUser();
        MainActivity main = mineTab();
        click(main, R.id.tv_real_tag);
        RealNameUpLoadImageActivity real = follow(main, RealNameUpLoadImageActivity.class);
        // The provider has to be registered before the capture button is pressed.
        mediaScanner();
        click(real, R.id.btn_sure);
        assertEquals("未选择图片", toast());
        // Index 0 goes through the camera, and indexes 1 and 2 go through the album.
        int[] tips = {R.id.tv_card_with_man_tips, R.id.tv_card_before_tips, R.id.tv_card_back_tips};
        for (int i = 0; i < 3; i++) {
            click(real, tips[i]);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (i == 0) {
                click(popup.getContentView().findViewById(R.id.btn_capture));
                Intent camera = shadowOf(real).getNextStartedActivity();
                // The camera intent names its output file in EXTRA_OUTPUT. The photo is written
                // there, and RESULT_OK comes back with no data, as from a camera that wrote to the
                // given file.
                jpegPhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400 + i);
                shadowOf(real).receiveResult(camera, Activity.RESULT_OK, null);
            } else {
                click(popup.getContentView().findViewById(R.id.btn_select));
                Intent album = shadowOf(real).getNextStartedActivity();
                File picked = jpegPhoto(new File(real.getCacheDir(), "album" + i + ".jpg"), 400 + i);
                // The album answers with the picked file's Uri as its data.
                shadowOf(real).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            }
            assertTrue(!popup.isShowing());
            // Each photo then leads to a crop intent, which is answered before the next tip is
            // clicked.
            cropBy(real);
        }
        // While failing names userRealInfo, the submit ends with 网络请求失败 and loading stops.
        // Clearing it lets the same screen submit again.
        server.failing = "userRealInfo";
        click(real, R.id.btn_sure);
        waitFor("the failure", () -> "网络请求失败".equals(toast()) && !loading(real));
        server.failing = null;
        click(real, R.id.btn_sure);
        // is_rea 2 is held by both the local user and the server record after the submit.
        waitFor("the verification", () -> User.loginUser.is_rea == 2);
        assertEquals(2, me.is_rea);
        assertEquals("提交成功，请等待审核", toast());
        assertEquals(3, me.realImgs.size());
        for (String img : me.realImgs) {
            // The regex keeps the file name of the last path segment without .jpg, which is the
            // key into server.uploads.
            byte[] photo = server.uploads.get(img.replaceAll(".*/(\\w+)\\.jpg", "$1"));
            // 300 is the number cropBy passes to jpegPhoto, unlike the 400 to 402 used for the
            // originals, so each upload is a cropped photo.
            assertEquals(300, ImageIO.read(new ByteArrayInputStream(photo)).getWidth());
        }
        main = mineTab();
        TextView tag = main.findViewById(R.id.tv_real_tag);
        // Index 1 is the top drawable. Once the status is under review, clicking the tag starts
        // nothing.
        assertEquals(R.mipmap.ic_in_audit_3x, shadowOf(tag.getCompoundDrawables()[1]).getCreatedFromResId());
        click(tag);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The device's media scanner, which a camera intent of a targetSdk < 30 app goes through. */
    static void mediaScanner() {
        // Only call does any work: it answers with EXTRA_STREAM holding a file Uri for the path
        // given as arg.
        ContentProvider scanner = new ContentProvider() {
            @Override public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
        // From here on, resolver calls to MediaStore.AUTHORITY reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
    }

    /** Answers the crop the activity started: writes the cropped photo where it asked. */
    static void cropBy(Activity activity) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's input must be a non-empty file, which is the photo just supplied.
        assertTrue(new File(crop.getData().getPath()).length() > 0);
        jpegPhoto(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * Every withdrawal submit in these tests goes through this dialog before its toast appears.
     */
    static void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_dialog));
    }
}
