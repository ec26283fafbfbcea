/*
 * Robolectric tests that drive the account screens through real activities against the shared stub
 * server: login checks, auto-login from the intro, logout and the ended session, password change,
 * the session keep-alive after a failure, and finding an ID or password by SMS code. Each test
 * reads toasts from ShadowToast and the stored login from the default SharedPreferences keys
 * bis_auto_login, bis_id and bis_pw, which the app writes. Steps that wait for a server reply run
 * the main looper with AppHost.idle() before asserting; checks the app makes on input alone are
 * asserted right after the click.
 */
package com.altalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.altalix.id.pw.find.IdFindActivity;
import com.altalix.id.pw.find.PwFindActivity;
import com.altalix.intro.IntroActivity;
import com.altalix.login.LoginActivity;
import com.altalix.main.MainActivity;
import com.altalix.more.MoreActivity;
import com.altalix.more.PopPwSetting;
import com.altalix.util.BaseActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SharedServer;
import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class AccountTest {

    private StubServer server;
    private SharedPreferences spf;

    @Before
    public void setUp() throws Exception {
        // Each test takes its server from SharedServer.fresh(); the SMS tests later read this
        // instance's outbox.
        server = SharedServer.fresh();
        // A static flag on BaseActivity, so it is set back to false before every test.
        BaseActivity.clickable = false;
        // The same default preference store the app writes, so the assertions see what the app
        // saved.
        spf = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The cast to TextView also covers EditText fields, which are a subclass.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void loginChecksInputAndServerAndSavesAutoLogin() {
        // The "activity" extra set to "intro" opens the login screen as the intro would;
        // AppHost.login builds it the same way.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent().putExtra("activity", "intro")).setup().get();
        // Empty ID: the app answers with a toast and no server call, so no looper run is needed.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("아이디를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editId, "kim");
        type(login, R.id.editPw, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.idle();
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.editPw, "1234");
        // Ticking auto-login before the successful attempt is what makes the app store
        // bis_auto_login and bis_pw.
        login.findViewById(R.id.autoLogin).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.idle();
        assertEquals("로그인 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", BaseActivity.IDX);
        assertEquals("김기사", BaseActivity.NICKNAME);
        assertEquals("강남지사", BaseActivity.JISANAME);
        assertTrue(spf.getBoolean("bis_auto_login", false));
        assertEquals("1234", spf.getString("bis_pw", ""));
        // Asserts the next started activity is MainActivity and opens it.
        AppHost.open(MainActivity.class);
    }

    @Test
    public void autoLoginOpensMainAndARefusedOneTurnsItOff() {
        spf.edit().putBoolean("bis_auto_login", true).putString("bis_id", "kim").putString("bis_pw", "1234").commit();
        Robolectric.buildActivity(IntroActivity.class).setup();
        AppHost.open(MainActivity.class);
        assertEquals("kim", BaseActivity.ID);

        // A stored password the server refuses sends the intro to the login screen and turns
        // auto-login off.
        spf.edit().putString("bis_pw", "old").commit();
        Robolectric.buildActivity(IntroActivity.class).setup();
        AppHost.open(LoginActivity.class);
        assertFalse(spf.getBoolean("bis_auto_login", true));
    }

    @Test
    public void logoutEndsTheSessionAndAnOrderRequestThenReturnsToIntro() throws Exception {
        spf.edit().putBoolean("bis_auto_login", true).putString("bis_pw", "1234").commit();
        AppHost.login("kim", "1234");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // A "busy" reply fails the logout; assertNoDialogShowing then proves the failure path
        // dismisses any dialog the app showed.
        SharedServer.answerWith("busy");
        more.findViewById(R.id.btnLogout).performClick();
        AppHost.assertNoDialogShowing();
        assertEquals("통신이 원할하지 않습니다.", ShadowToast.getTextOfLatestToast());
        SharedServer.restore();
        more.findViewById(R.id.btnLogout).performClick();
        AppHost.idle();
        AppHost.open(IntroActivity.class);
        assertFalse(spf.getBoolean("bis_auto_login", true));
        assertFalse(spf.contains("bis_pw"));
        // After logout, opening the order list reports the ended session and returns to the intro.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("세션이 종료되었습니다. 다시 로그인 해주세요.", ShadowToast.getTextOfLatestToast());
        AppHost.open(IntroActivity.class);
    }

    @Test
    public void passwordChangeChecksEntriesAndTheNewPasswordLogsIn() {
        spf.edit().putBoolean("bis_auto_login", true).putString("bis_id", "kim").putString("bis_pw", "1234").commit();
        AppHost.login("kim", "1234");
        PopPwSetting pop = Robolectric.buildActivity(PopPwSetting.class).setup().get();
        pop.findViewById(R.id.btnOk).performClick();
        assertEquals("새로운 비밀번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
        type(pop, R.id.editPw, "abcd");
        type(pop, R.id.editRepw, "abce");
        pop.findViewById(R.id.btnOk).performClick();
        assertEquals("서로 비밀번호가 일치 하지 않습니다. 확인해주세요.", ShadowToast.getTextOfLatestToast());
        type(pop, R.id.editRepw, "abcd");
        pop.findViewById(R.id.btnOk).performClick();
        AppHost.idle();
        assertEquals("수정완료 하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isFinishing());
        assertEquals("abcd", spf.getString("bis_pw", ""));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Auto-login was on, so the first click turns it off and clears bis_pw, and the second
        // turns it on and stores the current password; reading "abcd" proves the app now holds the
        // new one.
        more.findViewById(R.id.btnAuto).performClick();
        more.findViewById(R.id.btnAuto).performClick();
        assertEquals("abcd", spf.getString("bis_pw", ""));
        AppHost.login("kim", "abcd");
    }

    @Test
    public void sessionKeepAliveGoesOnAfterAFailedRequest() throws Exception {
        AppHost.login("kim", "1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedServer.down();
        main.keepSessionAlive();
        // The running AsyncTask is kept so the later assertNotSame can tell a newly started task
        // from it.
        AsyncTask<Void, Void, String> failed = main.task;
        // get() blocks until the failed background request finishes; idle() then runs its result
        // on the main thread.
        failed.get();
        AppHost.idle();
        SharedServer.restore();
        // Advances the main looper clock by five minutes so that any keep-alive the app scheduled
        // within that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNotSame(failed, main.task);
    }

    @Test
    public void findIdAndPasswordBySmsCode() {
        IdFindActivity find = Robolectric.buildActivity(IdFindActivity.class).setup().get();
        type(find, R.id.editName, "김기사");
        // The ID search uses a hyphenated phone number and the password search below does not, so
        // both forms are exercised.
        type(find, R.id.editPhone, "010-1234-5678");
        find.findViewById(R.id.btnCertify).performClick();
        AppHost.idle();
        assertEquals("발송 되었습니다.", ShadowToast.getTextOfLatestToast());
        // A wrong code is rejected with a toast before the real code is taken from the outbox.
        type(find, R.id.editCertify, "000000x");
        find.findViewById(R.id.btnOk).performClick();
        AppHost.idle();
        assertEquals("인증번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        type(find, R.id.editCertify, code());
        find.findViewById(R.id.btnOk).performClick();
        AppHost.idle();
        assertEquals("아이디는kim입니다.", notification());

        PwFindActivity pw = Robolectric.buildActivity(PwFindActivity.class).setup().get();
        type(pw, R.id.editId, "kim");
        type(pw, R.id.editName, "김기사");
        type(pw, R.id.editPhone, "01012345678");
        pw.findViewById(R.id.btnCertify).performClick();
        AppHost.idle();
        type(pw, R.id.editCertify, code());
        pw.findViewById(R.id.btnOk).performClick();
        AppHost.idle();
        assertEquals("패스워드는1234입니다.", notification());
    }

    @Test
    public void unknownPhoneGetsNoCode() {
        IdFindActivity find = Robolectric.buildActivity(IdFindActivity.class).setup().get();
        type(find, R.id.editPhone, "010-0000-0000");
        find.findViewById(R.id.btnCertify).performClick();
        AppHost.idle();
        assertEquals("등록되지 않은 휴대폰 번호입니다.", ShadowToast.getTextOfLatestToast());
        // The outbox stays empty, so no SMS went out for an unregistered number.
        assertTrue(server.outbox().isEmpty());
    }

    /**
     * Takes element 1 of the last outbox entry and drops every non-digit, so a text such as "code
     * 482913" gives "482913"; an empty outbox makes get(-1) throw.
     */
    private String code() {
        List<String[]> outbox = server.outbox();
        String text = outbox.get(outbox.size() - 1)[1];
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * Reads the standard text extra of the notification posted with id 1; if none is posted,
     * getNotification returns null and the test fails with an exception.
     */
    private static String notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1).extras.getString("android.text");
    }
}
