package com.alvolio.wfcgj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvolio.wfcgj.response.MsgFromNet;
import com.alvolio.wfcgj.response.User;
import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.PayActivity;
import com.alvolio.wfcgj.ui.fragment.HomeFragment;
import com.alvolio.wfcgj.ui.view.LoadingAnimationView;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app under Robolectric against one in-process server stand-in, started before any app
 * class reads the server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One server serves every test in the JVM. The properties are set in the static initializer,
     * so any app class that reads them when it loads must not load earlier.
     */
    protected static final StandInServer server;
    private static final AtomicInteger phones = new AtomicInteger();

    static {
        try {
            server = StandInServer.start();
        } catch (Exception e) {
            // A failed start fails every test class built on this one.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("wfcgj.server", server.url());
        System.setProperty("wfcgj.ocr", server.url() + StandInServer.OCR_PATH);
    }

    /** Clears the app's static state that outlives one test's application. */
    @Before
    public void resetAppState() throws Exception {
        // The preference singletons are cleared so they do not carry the previous test's instance.
        setStatic(SharedPreferencesUtil.class, "spUtil", null);
        setStatic(SharedPreferencesUtil.System.class, "mSystem", null);
        User.loginUser = null;
        MsgFromNet.datas = null;
        PayActivity.by_vip = false;
        PayActivity.voucherId = "-1";
        HomeFragment.currentPosition = 0;
        MyApplication.updateCarData = true;
        server.failing = null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        // The first call gives 13900007919, the second 13900015838. Each number is distinct within
        // a run and has 11 digits, which tests that cut one to 10 rely on.
        return String.valueOf(13900000000L + phones.incrementAndGet() * 7919L);
    }

    /** Creates a user on the stand-in and logs it in through the app's own saved-login path. */
    protected StandInServer.User loginNewUser() {
        StandInServer.User user = server.addUser("测试用户", newPhone(), "pass123", "");
        SharedPreferencesUtil.System.getInstance(RuntimeEnvironment.getApplication()).saveAppStartStatus();
        User.RowsUser row = new User.RowsUser();
        row.id = user.id;
        row.name = user.name;
        row.phone = user.phone;
        row.head_img = user.head_img;
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveUser(row);
        return user;
    }

    /**
     * Runs the main looper until the condition holds, as answers from the stand-in arrive. The
     * condition is read while the stand-in answers no request, so it sees none half done.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // Gives up 30 s after the first check.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (server) {
                    if (condition.call()) {
                        return;
                    }
                }
                // Asserted only after a failed check, so a condition met on the last try still
                // passes. The sleep below runs outside the lock so the server can answer.
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Whether the screen shows BaseActivity's loading indicator. */
    protected static boolean loading(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // The indicator is looked for only among the direct children of the content view.
            if (content.getChildAt(i) instanceof LoadingAnimationView) {
                return true;
            }
        }
        return false;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Idling after setup runs the work the activity posted while starting.
        idle();
        return controller.get();
    }

    /** Launches the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second follow on the same activity sees
        // the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start, got " + next,
                next != null && type.getName().equals(next.getComponent().getClassName()));
        return launch(type, next);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        // Robolectric would click a hidden view, so being shown is asserted first. Idling
        // afterwards runs what the click posted.
        assertTrue("view is not shown", view != null && view.isShown());
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * null if no toast has shown since the last reset.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the mine tab of a freshly launched main screen. */
    protected static MainActivity mineTab() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_mine);
        return main;
    }

    /** Pays on the pay screen with Alipay, whose stand-in answers unpaid; the pay request the stand-in got. */
    protected static Map<String, String> payWithAlipayUnpaid(PayActivity pay) {
        click(pay, R.id.cb_pay_ali);
        click(pay, R.id.btn_pay);
        waitFor("Alipay's answer", () -> "支付失败".equals(toast()));
        return lastPayRequest();
    }

    protected static Map<String, String> lastPayRequest() {
        return server.payRequests.get(server.payRequests.size() - 1);
    }

    /** A finger's pull across the (pull-to-refresh) frame: down at the first y, moving through the rest, up at the last. */
    protected static void pull(View frame, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= ys.length; i++) {
            // n y values give n + 1 events: down at the first, moves through the rest, then up
            // again at the last. pull(f, 0, 300) is down 0, move 300, up 300. The events are 16 ms
            // apart and x stays 100. An empty ys throws.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + i * 16, action, 100, ys[Math.min(i, ys.length - 1)], 0);
            frame.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /** A real JPEG photo of the given width (4:3), its colour set by the width. */
    protected static File jpegPhoto(File file, int width) throws IOException {
        // Width 400 gives 400 x 300 with red 400 % 255 = 145, so photos of different widths differ
        // unless their widths differ by a multiple of 255.
        Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(width % 255, 120, 200));
        return writeJpeg(bitmap, file);
    }

    /** Writes the bitmap as a JPEG file, as a camera, album or cropper would. */
    protected static File writeJpeg(Bitmap bitmap, File file) throws IOException {
        // Creates the cache folder if it is not there yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped with all its children. TextViews with empty text
        // are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
