/*
 * Drives account flows end to end through the real activities under Robolectric. Each test types
 * into fields and clicks. It then idles the main looper until a toast, a finishing activity or a
 * change on the in-process server shows that the answer arrived. Server state is set before the UI
 * steps and read afterwards to check what was sent: users, SMS codes, uploads and the failing
 * switch. The home controller is shared: openProfile stores it, and the logout test resumes it.
 * Each follow() consumes the last started intent, so launches must be followed in the order they
 * happen.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.BrowseActivity;
import com.alvolio.wfcgj.ui.activity.LoginActivity;
import com.alvolio.wfcgj.ui.activity.MineDetailInfoActivity;
import com.alvolio.wfcgj.ui.activity.RegisterActivity;
import com.alvolio.wfcgj.ui.activity.SplashActivity;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The user's account: register, log in, find and change the password, the profile and logout. */
public class AccountJobsTest extends AppTestBase {

    /** The main screen under the profile. */
    private ActivityController<MainActivity> home;

    /**
     * A second user is added before the one who logs in, so the later id check would fail if the
     * login matched the wrong account.
     */
    @Test
    public void loginShowsServerAnswerAndSurvivesRestart() throws Exception {
        SharedPreferencesUtil.System.getInstance(RuntimeEnvironment.getApplication()).saveAppStartStatus();
        server.addUser("王五", newPhone(), "wang555", "");
        StandInServer.User li = server.addUser("李四", newPhone(), "li4444", "");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        click(main, R.id.rb_mine);
        click(main, R.id.vipBtn);
        // Main is paused while the login screen runs; the later resume() is where the test expects
        // the mine tab to show the logged-in name.
        home.pause();
        LoginActivity login = follow(main, LoginActivity.class);
        click(login, R.id.loginBtn);
        assertFalse("empty fields send nothing and leave no loading shown", loading(login));
        type(login, R.id.userPhone, li.phone);
        type(login, R.id.userPsw, "wrong1");
        // Setting failing to "login" makes the server fail that request. The error toast must
        // appear and the loading indicator must be gone before the flag is cleared for the next
        // attempts.
        server.failing = "login";
        click(login, R.id.loginBtn);
        waitFor("the failure", () -> "网络请求失败".equals(toast()) && !loading(login));
        server.failing = null;
        click(login, R.id.loginBtn);
        // Only the stand-in's /user.ashx answers action=login so; the callback shows it on the main thread.
        waitFor("the refusal", () -> "密码错误".equals(toast()));
        // A refused login must leave no user behind.
        assertNull(User.loginUser);
        type(login, R.id.userPsw, "li4444");
        click(login, R.id.loginBtn);
        // A successful login closes the login screen, so isFinishing marks the moment the answer
        // was handled.
        waitFor("the login", login::isFinishing);
        assertEquals("登陆成功~", toast());
        assertEquals(li.id, User.loginUser.id);
        home.resume();
        idle();
        assertEquals("李四", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertFalse(main.findViewById(R.id.vipBtn).isShown());

        // A restart: the app's statics are gone, its preferences stay, MyApplication restores them.
        resetAppState();
        RuntimeEnvironment.getApplication().onCreate();
        SplashActivity splash = launch(SplashActivity.class);
        click(splash, R.id.tv_skip);
        MainActivity again = follow(splash, MainActivity.class);
        click(again, R.id.rb_mine);
        assertEquals("李四", ((TextView) again.findViewById(R.id.name)).getText().toString());
        // The phone is read from the rebuilt loginUser, so this proves the saved user itself came
        // back, not just the shown name.
        assertEquals(li.phone, User.loginUser.phone);
    }

    /**
     * Registration rows by index are 0 name, 1 phone, 2 password, 3 repeated password, 4
     * referrer's phone and 5 SMS code. The code in row 5 is wrong at first and later replaced by
     * the one the server issued.
     */
    @Test
    public void registerWithSmsCodeLogsIn() {
        StandInServer.User friend = server.addUser("推荐人", newPhone(), "friend1", "");
        String phone = newPhone();
        MainActivity main = mineTab();
        click(main, R.id.vipBtn);
        LoginActivity login = follow(main, LoginActivity.class);
        click(login, R.id.registerBtn);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        assertEquals("注册", ((TextView) reg.findViewById(R.id.tv_title_center)).getText().toString());
        TextView hint = reg.findViewById(R.id.hint);
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        // The text from the first clickable span to the end is the agreement title, so the link
        // sits at the end of the hint.
        assertEquals("《用户服务协议》", hint.getText().toString().substring(((Spanned) hint.getText()).getSpanStart(links[0])));
        links[0].onClick(hint);
        // getNextStartedActivity consumes this intent, so the later follow() calls see only what
        // starts afterwards.
        assertEquals(BrowseActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        String[] values = {"赵六", phone, "zhao666", "zhao666", friend.phone, "000000"};
        for (int i = 0; i < values.length; i++) {
            row(reg, i).setText(values[i]);
        }
        // The send-code control lives inside row 5, the SMS code row.
        TextView send = codeHint(reg, 5);
        click(send);
        waitFor("the code", () -> "验证码已发送".equals(toast()));
        // Once a code is sent, the control is disabled and shows a countdown until the lock ends.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后可重发"));
        server.failing = "register";
        click(reg, R.id.registerBtn);
        waitFor("the failure", () -> "网络请求失败".equals(toast()) && !loading(reg));
        server.failing = null;
        // A wrong code: the stand-in refuses it and no one is registered.
        click(reg, R.id.registerBtn);
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        // server.user returns null for an unknown phone, so this shows the refused attempt created
        // no account.
        assertNull(server.user(phone));
        row(reg, 5).setText(server.smsCode(phone));
        click(reg, R.id.registerBtn);
        waitFor("the login", reg::isFinishing);
        assertEquals("登陆成功~", toast());
        // The server stores the referrer's phone in the new user's father field.
        assertEquals(friend.phone, server.user(phone).father);
        assertEquals(phone, User.loginUser.phone);
        assertEquals("赵六", User.loginUser.name);
        // The 60 s lock ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
    }

    /**
     * In find-password mode, row 0 holds the phone and its send-code control, row 1 the code and
     * row 2 the new password.
     */
    @Test
    public void findPasswordWithCodeThenLogsIn() {
        StandInServer.User user = server.addUser("孙七", newPhone(), "old7777", "");
        MainActivity main = mineTab();
        click(main, R.id.vipBtn);
        LoginActivity login = follow(main, LoginActivity.class);
        click(login, R.id.forgetPswBtn);
        RegisterActivity find = follow(login, RegisterActivity.class);
        assertEquals("忘记密码", ((TextView) find.findViewById(R.id.tv_title_center)).getText().toString());
        row(find, 0).setText(user.phone);
        click(codeHint(find, 0));
        waitFor("the code", () -> "验证码已发送".equals(toast()));
        row(find, 2).setText("new7777");
        click(find, R.id.registerBtn);
        // With no code typed, the form check refuses at once, so the toast is read without
        // waitFor.
        assertEquals("验证码不正确，请重新输入~", toast());
        row(find, 1).setText(server.smsCode(user.phone));
        click(find, R.id.registerBtn);
        waitFor("the login", find::isFinishing);
        // The server's stored password changed, and the screen then logged the user in.
        assertEquals("new7777", user.psw);
        assertEquals(user.id, User.loginUser.id);
    }

    /**
     * loginNewUser creates the user with password pass123; rows are 0 old password, 1 new and 2
     * repeated.
     */
    @Test
    public void changePasswordFromProfileThenLogsIn() {
        StandInServer.User user = loginNewUser();
        MineDetailInfoActivity profile = openProfile();
        click(profile, R.id.tv_psw);
        RegisterActivity change = follow(profile, RegisterActivity.class);
        assertEquals("修改密码", ((TextView) change.findViewById(R.id.tv_title_center)).getText().toString());
        row(change, 0).setText("notmine");
        row(change, 1).setText("pass456");
        row(change, 2).setText("pass456");
        click(change, R.id.registerBtn);
        // The refusal of a wrong old password arrives asynchronously, hence waitFor rather than an
        // immediate toast check.
        waitFor("the refusal", () -> "原密码错误".equals(toast()));
        row(change, 0).setText("pass123");
        click(change, R.id.registerBtn);
        waitFor("the login", change::isFinishing);
        assertEquals("pass456", user.psw);
        assertEquals("登陆成功~", toast());
        assertEquals(user.id, User.loginUser.id);
    }

    /**
     * The test plays the album and the cropper itself. It answers the pick with a file, then
     * writes the cropped JPEG where the app's crop intent asked.
     */
    @Test
    public void profileChangesAvatarFromAlbumAndLogsOut() throws Exception {
        StandInServer.User user = loginNewUser();
        MineDetailInfoActivity profile = openProfile();
        assertTrue(texts(profile.getWindow().getDecorView()).contains(user.phone));
        assertTrue(texts(profile.getWindow().getDecorView()).contains(user.name));

        ImageView head = profile.findViewById(R.id.iv_head);
        Drawable before = head.getDrawable();
        click(head);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.btn_select));
        assertFalse(popup.isShowing());
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A width of 400 gives a 400 x 300 JPEG.
        File picked = jpegPhoto(new File(profile.getExternalCacheDir(), "album.jpg"), 400);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The cropper writes its square to the file the app named.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap square = BitmapFactory.decodeFile(picked.getPath());
        // Cutting 300 x 300 from x = 50 takes columns 50 to 349 of the 400-wide photo at full
        // height, a centred square.
        writeJpeg(Bitmap.createBitmap(square, 50, 0, 300, 300), new File(out.getPath()));
        // The result carries no data because the crop intent asks for none; the app must read the
        // file it named.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor("the new head image", () -> user.head_img.contains("/upload/")
                && user.head_img.equals(User.loginUser.head_img));
        assertEquals("头像修改成功", toast());
        waitFor("the head image shown", () -> head.getDrawable() != null && head.getDrawable() != before);
        Bitmap sent = BitmapFactory.decodeByteArray(server.uploads.get(key(user.head_img)), 0,
                server.uploads.get(key(user.head_img)).length);
        // The uploaded image is 300 wide, not 400, so the cropped file was sent and not the
        // original photo.
        assertEquals(300, sent.getWidth());
        assertTrue(new File(profile.getExternalCacheDir(), "head.jpg").length() > 0);
        // The app also keeps the new head URL in its "wfcgj" preferences under "head".
        assertEquals(user.head_img, profile.getSharedPreferences("wfcgj", 0).getString("head", null));

        click(profile, R.id.btn_logout);
        assertTrue(profile.isFinishing());
        assertNull(User.loginUser);
        // home is the controller openProfile stored; resuming it after logout must show the login
        // button again.
        home.resume();
        idle();
        MainActivity main = home.get();
        assertTrue(main.findViewById(R.id.vipBtn).isShown());
        click(main, R.id.rb_home);
        // While logged out, this home menu item only toasts and starts the login screen, which
        // follow() asserts.
        click(main, R.id.menu_item0);
        assertEquals("请先登录", toast());
        follow(main, LoginActivity.class);
    }

    @Test
    public void accountFormsCheckBeforeSending() {
        StandInServer.User known = server.addUser("周八", newPhone(), "zhou888", "");
        String phone = newPhone();
        RegisterActivity reg = fromLogin(R.id.registerBtn);
        // Pairs of entries: the even one fills the six rows, the odd one is the expected toast.
        // Each step fixes the previous error, so the order tests the check order of name, phone,
        // password length, match and code.
        String[][] steps = {
                {"", "", "", "", "", ""}, {"用户名不能为空~"},
                {"吴九", phone.substring(0, 10), "", "", "", ""}, {"请输入正确的手机号码~"},
                {"吴九", phone, "12345", "12345", "", ""}, {"密码必须是6-15位~"},
                {"吴九", phone, "wu99999", "wu99998", "", ""}, {"两次密码不一致，请重新输入~"},
                {"吴九", phone, "wu99999", "wu99999", known.phone, ""}, {"验证码不正确，请重新输入~"}};
        for (int s = 0; s < steps.length; s += 2) {
            for (int i = 0; i < 6; i++) {
                row(reg, i).setText(steps[s][i]);
            }
            click(reg, R.id.registerBtn);
            // These checks answer before any request, so the toast is read straight after the
            // click.
            assertEquals(steps[s + 1][0], toast());
        }
        row(reg, 1).setText(phone.substring(0, 10));
        click(codeHint(reg, 5));
        assertEquals("号码长度错误", toast());
        // A refused send must not start the countdown, so the control stays enabled.
        assertTrue(codeHint(reg, 5).isEnabled());
        row(reg, 1).setText(known.phone);
        // A phone that is already registered passes the local check, and the server's refusal
        // arrives asynchronously.
        click(codeHint(reg, 5));
        waitFor("the refusal", () -> "该手机号已注册".equals(toast()));
        assertNull(server.user(phone));

        // Find password: an empty phone sends nothing and starts no lock.
        RegisterActivity find = fromLogin(R.id.forgetPswBtn);
        click(codeHint(find, 0));
        assertEquals("手机号码不能为空", toast());
        assertTrue(codeHint(find, 0).isEnabled());

        // Change password: each row's check; the stand-in's password stays.
        StandInServer.User user = loginNewUser();
        RegisterActivity change = fromProfile();
        // Same pairing as above for rows old, new and repeated password; pass1 has five characters
        // and trips the length rule.
        String[][] rows = {{"", "", ""}, {"请输入旧密码~"}, {"pass1", "", ""}, {"密码必须是6-15位~"},
                {"pass123", "", ""}, {"请输入新密码~"}, {"pass123", "new4567", "new4568"}, {"两次密码不一致，请重新输入~"}};
        for (int s = 0; s < rows.length; s += 2) {
            for (int i = 0; i < 3; i++) {
                row(change, i).setText(rows[s][i]);
            }
            click(change, R.id.registerBtn);
            assertEquals(rows[s + 1][0], toast());
        }
        // None of the refused forms reached the server, so the password is unchanged.
        assertEquals("pass123", user.psw);
    }

    @Test
    public void loggedOutPathsLeadToLogin() {
        MainActivity main = mineTab();
        // Without a login, the head image only toasts; nothing starts.
        click(main, R.id.iv_head);
        assertEquals("未登录", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.rb_order);
        View orders = null;
        // The orders tab is a framework fragment, found by type to reach its tips view.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof com.alvolio.wfcgj.ui.fragment.MineOrderFragment) {
                orders = f.getView();
            }
        }
        click(orders.findViewById(R.id.tv_tips));
        assertTrue(main.isFinishing());
        LoginActivity login = follow(main, LoginActivity.class);
        // Empty fields send nothing; a phone no one has gets the stand-in's answer.
        type(login, R.id.userPhone, newPhone());
        // Earlier toasts are cleared so a null afterwards means this click produced none, even
        // after a second of looper time.
        ShadowToast.reset();
        click(login, R.id.loginBtn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(toast());
        type(login, R.id.userPsw, "any1234");
        click(login, R.id.loginBtn);
        waitFor("the refusal", () -> "该手机号未注册".equals(toast()));
        click(login, R.id.registerBtn);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        // The back control finishes the register screen and starts a login screen, which follow()
        // asserts.
        click(reg, R.id.tv_title_left);
        assertTrue(reg.isFinishing());
        follow(reg, LoginActivity.class);
    }

    /**
     * Opens the login screen directly rather than from the main screen, then follows the screen
     * the given button starts.
     */
    private static RegisterActivity fromLogin(int button) {
        LoginActivity login = launch(LoginActivity.class);
        click(login, button);
        return follow(login, RegisterActivity.class);
    }

    private RegisterActivity fromProfile() {
        MineDetailInfoActivity profile = openProfile();
        click(profile, R.id.tv_psw);
        return follow(profile, RegisterActivity.class);
    }

    /**
     * Stores the main controller in home so a test can resume it later. Clicking the head while
     * logged in opens the profile, unlike the logged-out case.
     */
    private MineDetailInfoActivity openProfile() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        click(home.get(), R.id.rb_mine);
        click(home.get(), R.id.iv_head);
        home.pause();
        return follow(home.get(), MineDetailInfoActivity.class);
    }

    /**
     * Each child of input_layout_container is one form row whose second child is its EditText; i
     * counts rows from the top.
     */
    private static EditText row(Activity activity, int i) {
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.input_layout_container)).getChildAt(i);
        return (EditText) row.getChildAt(1);
    }

    /**
     * Finds the codeHint view inside row i, the control that sends an SMS code.
     */
    private static TextView codeHint(Activity activity, int i) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.input_layout_container)).getChildAt(i))
                .findViewById(R.id.codeHint);
    }

    /**
     * Takes the last path segment and removes ".jpg", giving the key of the uploads map; for
     * example ".../upload/ab12.jpg" gives "ab12".
     */
    private static String key(String url) {
        return url.substring(url.lastIndexOf('/') + 1).replace(".jpg", "");
    }
}
