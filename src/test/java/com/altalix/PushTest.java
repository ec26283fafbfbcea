/*
 * Delivers push messages the way the push service does and follows each notification into the app.
 * push broadcasts the RECEIVE action, checks that this starts GCMIntentService, runs that service
 * by hand and waits for a notification. open replays the notification's saved content intent into
 * IntroActivity, which routes to the login screen, a detail, a list or a message popup. setUp
 * makes the launcher the only running task, and autoLogin stores the saved login the intro reads.
 */
package com.altalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.altalix.intro.IntroActivity;
import com.altalix.login.LoginActivity;
import com.altalix.main.MainActivity;
import com.altalix.main.MainDetail;
import com.altalix.message.PopMessage;
import com.altalix.notice.DetailNoticeActivity;
import com.altalix.util.BaseActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SharedServer;
import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * Each key is copied from the stored order by order(), so the pushed values match what the
     * detail later shows.
     */
    private static final String[] ORDER_KEYS = {"or_idx", "or_ordernum", "or_maker", "or_type", "or_name", "or_chanel",
            "or_orddate", "or_ordtime_hour", "or_ordtime_minite", "or_username", "or_carmaker", "or_carmodel", "or_grname",
            "or_groupPay", "or_comPay", "or_hp", "or_registdate", "or_address1", "or_address2", "or_workType", "or_state",
            "or_payType", "or_payment", "or_memo", "or_workmemo", "or_desorption", "or_rvsuvinstall", "or_imported"};

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = SharedServer.fresh();
        BaseActivity.clickable = false;
        // The only running task has the launcher on top, not a screen of the app.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
    }

    private void autoLogin() {
        // commit writes at once, so the flag is in place before the push arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bis_auto_login", true)
                .putString("bis_id", "kim").putString("bis_pw", "1234").commit();
    }

    /** Delivers a push message as the push service would, and returns the notification it posts. */
    private Notification push(Intent message) throws Exception {
        // setAction changes and returns the same intent, so the caller's extras go out with the
        // RECEIVE action.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        AppHost.idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // Start id 1 runs the service's handling. The notification may be posted later, hence the
        // wait.
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // Returns the first notification only; a test that pushes twice reads the count through
        // the manager.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Opens the notification: the intro with its content intent. */
    private static void open(Notification notification) {
        // getSavedIntent gives the intent the PendingIntent wraps, so the intro starts as if the
        // notification had been tapped.
        Robolectric.buildActivity(IntroActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
    }

    private Intent order(String orIdx, String engineer) throws Exception {
        // or_engeneeruserid names the engineer the order is for. Callers can change the code
        // afterwards, as orderPushForAnotherEngineerOpensTheList does.
        Intent message = new Intent().putExtra("code", "order").putExtra("or_engeneeruserid", engineer);
        for (String key : ORDER_KEYS) {
            message.putExtra(key, server.order(orIdx, key));
        }
        return message;
    }

    @Test
    public void noticePushOpensTheNoticeAfterTheLoginScreen() throws Exception {
        Notification notification = push(new Intent().putExtra("code", "notice").putExtra("nt_idx", "23")
                .putExtra("nt_title", "공지사항 23").putExtra("nt_content", "23번째 공지 내용입니다.")
                .putExtra("nt_registdate", "2026-12-24"));
        assertEquals("새 공지사항 등록되었습니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        open(notification);
        LoginActivity login = AppHost.open(LoginActivity.class);
        ((TextView) login.findViewById(R.id.editId)).setText("kim");
        ((TextView) login.findViewById(R.id.editPw)).setText("1234");
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.idle();
        DetailNoticeActivity notice = AppHost.open(DetailNoticeActivity.class);
        assertEquals("23번째 공지 내용입니다.", ((TextView) notice.findViewById(R.id.textContent)).getText().toString());
    }

    @Test
    public void aLaterMessageLeavesTheShownNoticeItsOwnData() throws Exception {
        Notification notice = push(new Intent().putExtra("code", "notice").putExtra("nt_idx", "23")
                .putExtra("nt_title", "공지사항 23").putExtra("nt_content", "23번째 공지 내용입니다.")
                .putExtra("nt_registdate", "2026-12-24"));
        push(new Intent().putExtra("code", "nomal").putExtra("message", "내일 9시 교육"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.await(() -> shadowOf(manager).getAllNotifications().size() == 2);
        Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("noti", opened.getStringExtra("act"));
        assertEquals("23", opened.getStringExtra("nt_idx"));
    }

    @Test
    public void orderPushOpensTheOrderAfterAutoLogin() throws Exception {
        autoLogin();
        Notification notification = push(order("7", "kim"));
        assertEquals("새로운 예약이 있습니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        open(notification);
        MainDetail detail = AppHost.open(MainDetail.class);
        assertEquals(server.order("7", "or_username"), ((TextView) detail.findViewById(R.id.textName)).getText().toString());
    }

    @Test
    public void orderPushForAnotherEngineerOpensTheList() throws Exception {
        autoLogin();
        Notification notification = push(order("7", "lee").putExtra("code", "late"));
        assertEquals("3일 이상 지연된 예약이 있습니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        open(notification);
        AppHost.open(MainActivity.class);
        assertEquals("예약메시지에 기사 아이디가 다릅니다. 다시 로그인 해주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagePushShowsTheMessageOverTheList() throws Exception {
        autoLogin();
        Notification notification = push(new Intent().putExtra("code", "nomal").putExtra("message", "내일 9시 교육"));
        assertEquals("내일 9시 교육", notification.extras.getString(Notification.EXTRA_TEXT));
        open(notification);
        PopMessage message = AppHost.open(PopMessage.class);
        AppHost.open(MainActivity.class);
        assertEquals("내일 9시 교육", ((TextView) message.findViewById(R.id.textMessage)).getText().toString());
        message.findViewById(R.id.btnOk).performClick();
        assertTrue(message.isFinishing());
    }
}
