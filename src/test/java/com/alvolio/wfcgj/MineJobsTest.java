/*
 * Robolectric tests of the mine tab's other screens. The message test starts BackgroundService by
 * hand from the intent MainActivity asked for, binds it and runs its start command. It then checks
 * the unread notification, the bell icon and that MsgActivity marks messages read. The feedback
 * test pages the replied list with pull-ups and submits with photos added across a recreate. The
 * remaining tests open the FAQ, the disclaimer asset, the agreement links and the version row. The
 * package-visible static helpers read message rows and feedback rows, seed feedback and click menu
 * rows.
 */
package com.alvolio.wfcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvolio.wfcgj.response.MsgFromNet;
import com.alvolio.wfcgj.service.BackgroundService;
import com.alvolio.wfcgj.standin.StandInServer;
import com.alvolio.wfcgj.ui.activity.BrowseActivity;
import com.alvolio.wfcgj.ui.activity.CheckCarActivity;
import com.alvolio.wfcgj.ui.activity.FeedbackActivity;
import com.alvolio.wfcgj.ui.activity.FeedbackCommitActivity;
import com.alvolio.wfcgj.ui.activity.LoginActivity;
import com.alvolio.wfcgj.ui.activity.MsgActivity;
import com.alvolio.wfcgj.ui.activity.QuestionActivity;
import com.alvolio.wfcgj.ui.activity.RegisterActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The mine tab's other jobs: messages, feedback, help pages and the update check. */
public class MineJobsTest extends AppTestBase {

    /** MainActivity starts BackgroundService; the test runs that start as the system would. */
    @Test
    public void messagesNotifyRingTheBellAndAreReadInTheList() {
        StandInServer.User me = loginNewUser();
        // The first existing message is marked read, so only the two added ones count as unread
        // and the title says 2.
        server.messages.get(0).status = 1;
        server.addMessage(me.id, "您的违章订单已办理完成");
        server.addMessage(me.id, "您的年检订单已受理");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        click(main, R.id.rb_mine);
        // Robolectric records the start request instead of running the service, so the test builds
        // the service from that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, started).create();
        // Registering the service's binder lets the app's bindService connect to this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class),
                service.get().onBind(null));
        service.startCommand(0, 1);
        waitFor("the unread messages", () -> MsgFromNet.datas != null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The title gives the unread count, and the text is the newest message's content.
        assertEquals("您有2条未读通知", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("您的年检订单已受理", shadowOf(posted.get(0)).getContentText());
        // The pause and resume make the mine tab redraw its bell with the unread icon.
        screen.pause().resume();
        TextView bell = WalletJobsTest.tab(main, 3).findViewById(R.id.tv_title_right);
        assertEquals(R.mipmap.ic_user_notification_on_3x, shadowOf(bell.getCompoundDrawables()[0]).getCreatedFromResId());

        click(bell);
        MsgActivity msgs = follow(main, MsgActivity.class);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // datas returns to null once the messages are read. At least three rows are expected: the
        // two new ones plus the welcome message.
        waitFor("the messages read", () -> MsgFromNet.datas == null && contents(msgs).size() >= 3);
        // TreeSet sorts the texts, so the assertion does not depend on list order.
        assertEquals("[您的年检订单已受理, 您的违章订单已办理完成, 欢迎注册，测试用户！]",
                new TreeSet<>(contents(msgs)).toString());
        assertTrue(server.messages.stream().filter(m -> m.user_id.equals(me.id)).allMatch(m -> m.status == 1));
        // mineTab() gives a fresh screen, whose bell must now show the plain icon.
        bell = WalletJobsTest.tab(mineTab(), 3).findViewById(R.id.tv_title_right);
        assertEquals(R.mipmap.ic_user_notification_3x, shadowOf(bell.getCompoundDrawables()[0]).getCreatedFromResId());
        server.failing = "getMsg";
        MsgActivity offline = launch(MsgActivity.class);
        // The failure must show the network toast and also end the loading state.
        waitFor("the failure", () -> "网络请求失败".equals(toast()) && !loading(offline));
    }

    static List<String> contents(MsgActivity msgs) {
        ListView list = msgs.findViewById(R.id.msg_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through adapter.getView with no recycled view, so rows off screen
            // are read too.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_msg_content)).getText().toString());
        }
        return out;
    }

    @Test
    public void feedbackTabsPageAndSubmitWithPhotos() throws Exception {
        StandInServer.User me = loginNewUser();
        // Sixteen replied feedbacks plus one open. For example, i = 16 gets response_time
        // 2020-02-26, and being added last it heads the list.
        for (int i = 1; i <= 16; i++) {
            StandInServer.Feedback f = feedback(me, "问题" + i);
            f.status = 1;
            f.response = "答复" + i;
            f.response_time = "2020-02-" + (10 + i);
        }
        feedback(me, "还没回复的问题");
        MainActivity main = mineTab();
        menu(main, 4);
        FeedbackActivity center = follow(main, FeedbackActivity.class);
        TabLayout tabs = center.findViewById(android.R.id.tabs);
        assertEquals("已回复未回复", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText());
        ExpandableListView replied = page(center, 0), open = page(center, 1);
        waitFor("the feedback", () -> replied.getExpandableListAdapter() != null && open.getExpandableListAdapter() != null);
        // The first page holds 15 replied rows. The sixteenth, 问题1, arrives only with page 2.
        assertEquals(15, replied.getExpandableListAdapter().getGroupCount());
        assertEquals("[问题16, 2020-01-01 10:00:00, 答复16, 2020-02-26]", feedbackRow(replied, 0).toString());
        assertEquals("[还没回复的问题]", feedbackRow(open, 0).subList(0, 1).toString());

        // The list is scrolled to its last row so that the pull-up from mid-frame asks for the
        // next page.
        replied.setSelection(14);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View frame = (View) replied.getParent();
        float y = frame.getHeight() / 2f;
        // A failed pull up ends, and the next one asks for the same page again.
        server.failing = "getFeedback";
        pull(frame, y, y - 30, y - 60, 10);
        waitFor("the failure", () -> "网络请求失败".equals(toast()));
        server.failing = null;
        pull(frame, y, y - 30, y - 60, 10);
        waitFor("page 2", () -> replied.getExpandableListAdapter().getGroupCount() == 16);
        assertEquals("[问题1, 2020-01-01 10:00:00, 答复1, 2020-02-11]", feedbackRow(replied, 15).toString());

        click(center, R.id.tv_title_right);
        ActivityController<FeedbackCommitActivity> screen = Robolectric.buildActivity(FeedbackCommitActivity.class,
                shadowOf(center).getNextStartedActivity()).setup();
        click(screen.get(), R.id.btn_sure);
        assertEquals("请输入问题的描述", toast());
        // Each pass taps grid cell 0 to pick a photo. Two photos plus that cell give the three
        // grid items, and two files are sent.
        for (int i = 0; i < 2; i++) {
            GridView grid = screen.get().findViewById(R.id.grid_view);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            Intent album = shadowOf(screen.get()).getNextStartedActivity();
            File picked = jpegPhoto(new File(screen.get().getCacheDir(), "fb" + i + ".jpg"), 500);
            shadowOf(screen.get()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // The screen is recreated while the crop screen is open: the crop lands beside the earlier photos.
            screen.recreate();
            WalletJobsTest.cropBy(screen.get());
        }
        FeedbackCommitActivity commit = screen.get();
        GridView grid = commit.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        type(commit, R.id.et_content, "查询结果和交管网站不一致");
        click(commit, R.id.btn_sure);
        waitFor("the submission", commit::isFinishing);
        assertEquals("反馈已提交，感谢您的意见", toast());
        StandInServer.Feedback sent = server.feedbacks.get(0);
        assertEquals(me.id + " 测试用户 查询结果和交管网站不一致 2", sent.user_id + " " + sent.user_name + " " + sent.content
                + " " + sent.files.split("\\|").length);
        // Resuming the feedback center reloads it. The open tab then shows the new feedback first,
        // among two groups.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(center);
        ExpandableListView open2 = page(center, 1);
        waitFor("the new feedback", () -> open2.getExpandableListAdapter() != null
                && open2.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("[查询结果和交管网站不一致]", feedbackRow(open2, 0).subList(0, 1).toString());
    }

    @Test
    public void faqDisclaimerAndAgreementLinksOpen() throws Exception {
        MainActivity main = mineTab();
        menu(main, 2);
        QuestionActivity faq = follow(main, QuestionActivity.class);
        ExpandableListView questions = faq.findViewById(R.id.question_list);
        ExpandableListAdapter qa = questions.getExpandableListAdapter();
        // The FAQ has eight groups. Group 6 holds question 7, the refund question.
        assertEquals(8, qa.getGroupCount());
        assertEquals("[7.办理了退款什么时候可以到账？]", texts(qa.getGroupView(6, true, null, questions)).toString());
        assertTrue(texts(qa.getChildView(6, 0, true, null, questions)).get(0).startsWith("订单退款一般会按照您缴费的方式进行退款"));

        menu(main, 3);
        BrowseActivity disclaimer = follow(main, BrowseActivity.class);
        WebView web = disclaimer.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/disclaimer.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = disclaimer.getAssets().open("disclaimer.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>免责声明</title>"));
        }

        // vipBtn while logged out leads to login, and from there register shows its agreement
        // link.
        click(WalletJobsTest.tab(main, 3).findViewById(R.id.vipBtn));
        LoginActivity login = follow(main, LoginActivity.class);
        click(login, R.id.registerBtn);
        RegisterActivity register = follow(login, RegisterActivity.class);
        assertEquals("http://terms.example:85/about_user.html", agreement(register, register.findViewById(R.id.hint)));
        // The user logs in so CheckCarActivity opens. Its agreement link goes to a different
        // address from the register screen's.
        loginNewUser();
        CheckCarActivity check = launch(CheckCarActivity.class);
        assertEquals("http://app.example:85/about_user.html", agreement(check, check.findViewById(R.id.checkbox)));
    }

    /** Taps the agreement link in the text and returns the address the browser screen opens. */
    static String agreement(Activity activity, TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // The text must be a Spanned with at least one ClickableSpan. The first span must cover
        // the service-agreement title, and clicking it opens BrowseActivity.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("《用户服务协议》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(text);
        BrowseActivity browse = follow(activity, BrowseActivity.class);
        return shadowOf((WebView) browse.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void versionShowsAndUpdateCheckGoesOn() {
        loginNewUser();
        MainActivity main = mineTab();
        ListView list = WalletJobsTest.tab(main, 3).findViewById(R.id.mine_listview);
        // Row 7 shows the version label with 1.0.
        assertEquals("[版本号, 1.0]", texts(list.getAdapter().getView(7, null, list)).toString());
        menu(main, 7);
        // Row 7 runs the update check. Opening the FAQ right after shows the mine tab still takes
        // clicks.
        menu(main, 2);
        follow(main, QuestionActivity.class);
    }

    static StandInServer.Feedback feedback(StandInServer.User me, String content) {
        StandInServer.Feedback f = new StandInServer.Feedback();
        // The id is the list size plus 1000, so each added entry gets a new id as the list grows.
        f.id = String.valueOf(server.feedbacks.size() + 1000);
        f.user_id = me.id;
        f.content = content;
        f.time = "2020-01-01 10:00:00";
        // Adding at index 0 puts the latest seeded feedback first, as the server lists it.
        server.feedbacks.add(0, f);
        return f;
    }

    static ExpandableListView page(FeedbackActivity center, int index) {
        ViewPager pager = center.findViewById(R.id.view_pager);
        // Pager child index is taken as the tab index. Both pages must already be built.
        return pager.getChildAt(index).findViewById(R.id.order_list);
    }

    /** The texts of a feedback row and, when it has one, its reply. */
    static List<String> feedbackRow(ExpandableListView list, int index) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = texts(adapter.getGroupView(index, true, null, list));
        if (adapter.getChildrenCount(index) > 0) {
            out.addAll(texts(adapter.getChildView(index, 0, true, null, list)));
        }
        return out;
    }

    /** Clicks the mine tab's menu row at this list position (the user header is 0). */
    static void menu(MainActivity main, int position) {
        ListView list = WalletJobsTest.tab(main, 3).findViewById(R.id.mine_listview);
        // The row view is built fresh and its position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
