/*
 * Robolectric tests for the information screens, each run after a fresh stub server and a login in
 * setUp: notice paging and read marks, the two manual searches and their web pages, the map
 * screen, the "more" menu and the store version check. Screens are built directly or opened from
 * the intent the app started, through AppHost. Background results are reached either with
 * AppHost.idle or await, or asserted right after a click when the screen is expected to have the
 * result by then.
 */
package com.altalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.intro.IntroActivity;
import com.altalix.login.LoginActivity;
import com.altalix.main.MainActivity;
import com.altalix.main.MainDetail;
import com.altalix.map.MapActivity;
import com.altalix.menual.MenualActivity;
import com.altalix.menual.MenualWeb;
import com.altalix.more.MoreActivity;
import com.altalix.more.PopPwSetting;
import com.altalix.notice.DetailNoticeActivity;
import com.altalix.notice.NoticeActivity;
import com.altalix.search.menual.SearchMenualActivity;
import com.altalix.search.menual.SearchMenualWeb;
import com.altalix.util.BaseActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SharedServer;
import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class InfoTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SharedServer.fresh();
        BaseActivity.clickable = false;
        // Every test starts logged in, so screens that need a session can be built directly.
        AppHost.login("kim", "1234");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds row view number row from the adapter with no view to recycle and returns the drawable
     * resource id its message icon was created from.
     */
    private static int icon(ListView list, int row) {
        ViewGroup view = (ViewGroup) list.getAdapter().getView(row, null, list);
        return shadowOf(view.findViewById(R.id.imgMessage).getBackground()).getCreatedFromResId();
    }

    /**
     * Opens the URL with the JVM's own URL handling, so the page the app loaded is fetched again
     * outside the WebView.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void noticesPageAndOpeningOneMarksItRead() {
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listView);
        assertEquals(20, list.getAdapter().getCount());
        // first 15 plus 5 visible equals the total of 20, so the last row is on screen, which
        // makes the list load the next page; 23 rows means three more came back.
        shadowOf(list).getOnScrollListener().onScroll(list, 15, 5, 20);
        assertEquals(23, list.getAdapter().getCount());
        assertEquals(R.drawable.img_unread, icon(list, 0));
        // Row 0 is notice 23, so the newest notice is listed first.
        list.performItemClick(null, 0, 0);
        DetailNoticeActivity detail = AppHost.open(DetailNoticeActivity.class);
        assertEquals("공지사항 23", text(detail, R.id.textTitle));
        assertEquals("23번째 공지 내용입니다.", text(detail, R.id.textContent));
        // Pausing and resuming refreshes the list, after which only the opened notice shows the
        // read icon.
        controller.pause().resume();
        list = (ListView) controller.get().findViewById(R.id.listView);
        assertEquals(R.drawable.img_read, icon(list, 0));
        assertEquals(R.drawable.img_unread, icon(list, 1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count on the main screen is 22, one fewer than the 23 notices, after one was opened.
        assertEquals("22", text(main, R.id.tv_cnt));
    }

    @Test
    public void goodsManualSearchAndPage() throws Exception {
        MenualActivity manuals = Robolectric.buildActivity(MenualActivity.class).setup().get();
        ListView list = (ListView) manuals.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        manuals.findViewById(R.id.btnSearch).performClick();
        assertEquals("검색하실 내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());
        manuals.findViewById(R.id.btnTitle).performClick();
        // Picks entry 1 of the search-field dialog before typing the term, so the search runs on
        // that field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((TextView) manuals.findViewById(R.id.editSam)).setText("알타릭스");
        manuals.findViewById(R.id.btnSearch).performClick();
        list = (ListView) manuals.findViewById(R.id.listView);
        // Counts are asserted straight after the click with no looper run, so the results must be
        // in place when performClick returns.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        MenualWeb web = AppHost.open(MenualWeb.class);
        assertEquals("[알타릭스] 블랙박스 AX-300", text(web, R.id.textTradeName));
        String url = shadowOf((WebView) web.findViewById(R.id.imgWeb)).getLastLoadedUrl();
        // The page URL carries the en_idx and pm_idx values of the tapped row.
        assertEquals("http://manual-server.example/Manual/goods_manual.asp?en_idx=1&pm_idx=2", url);
        assertTrue(fetch(url).contains("AX-300"));
        web.findViewById(R.id.btn_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void settingManualSearchAndPage() throws Exception {
        SearchMenualActivity manuals = Robolectric.buildActivity(SearchMenualActivity.class).setup().get();
        ((TextView) manuals.findViewById(R.id.editSam)).setText("현대");
        manuals.findViewById(R.id.btnSearch).performClick();
        ListView list = (ListView) manuals.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        manuals.findViewById(R.id.btnTitle).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((TextView) manuals.findViewById(R.id.editSam)).setText("K5");
        manuals.findViewById(R.id.btnSearch).performClick();
        list = (ListView) manuals.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        SearchMenualWeb web = AppHost.open(SearchMenualWeb.class);
        assertEquals("[기아] K5", text(web, R.id.textTradeName));
        String url = shadowOf((WebView) web.findViewById(R.id.imgWeb)).getLastLoadedUrl();
        assertEquals("http://app.example/Manual/setting_manual.asp?en_idx=1&sm_idx=3", url);
        assertTrue(fetch(url).contains("K5"));
    }

    @Test
    public void manualSearchesWorkAgainAfterAFailedReply() throws Exception {
        MenualActivity goods = Robolectric.buildActivity(MenualActivity.class).setup().get();
        SearchMenualActivity setting = Robolectric.buildActivity(SearchMenualActivity.class).setup().get();
        goods.findViewById(R.id.btnTitle).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((TextView) goods.findViewById(R.id.editSam)).setText("알타릭스");
        ((TextView) setting.findViewById(R.id.editSam)).setText("현대");
        for (Activity manuals : new Activity[]{goods, setting}) {
            SharedServer.down();
            manuals.findViewById(R.id.btnSearch).performClick();
            SharedServer.restore();
            manuals.findViewById(R.id.btnSearch).performClick();
            assertTrue(((ListView) manuals.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        }
    }

    /**
     * The detail screen reads the static BaseActivity.item, so the order is set there first with
     * every field filled and the two address fields replaced.
     */
    private static MapActivity mapOf(String address1) throws Exception {
        BaseActivity.item = AppHost.order("2026-12-20");
        BaseActivity.item.setOr_address1(address1);
        BaseActivity.item.setOr_address2(" 123 5층");
        MainDetail detail = Robolectric.buildActivity(MainDetail.class).setup().get();
        detail.findViewById(R.id.btnMap).performClick();
        // peekNextStartedActivity leaves the intent in place, so open can still take it once the
        // map button's background work has started the map.
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppHost.open(MapActivity.class);
    }

    private static String mapText(MapActivity map) {
        Fragment fragment = map.getSupportFragmentManager().findFragmentById(R.id.gmap);
        return AppHost.texts(fragment.getView());
    }

    @Test
    public void mapShowsTheGeocodedAddress() throws Exception {
        MapActivity map = mapOf("서울특별시 강남구 테헤란로");
        // A known address gives a marker at its coordinates and a camera centred there at zoom
        // 14.0; the map text is passed as the failure message.
        assertTrue(mapText(map), mapText(map).contains("marker: 37.5045//127.049 at 37.5045,127.049"));
        assertTrue(mapText(map).contains("camera: 37.5045,127.049 zoom 14.0"));
    }

    @Test
    public void unknownAddressAndMyLocationWithGpsOff() throws Exception {
        MapActivity map = mapOf("어딘가");
        // An address that cannot be geocoded leaves the marker at 0.0, 0.0.
        assertTrue(mapText(map), mapText(map).contains("marker: 0.0//0.0"));
        LocationManager location = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Fragment fragment = map.getSupportFragmentManager().findFragmentById(R.id.gmap);
        ((ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("gps를 켜시고 위치서비스를 동의하시면 내위치를 확인할수 있습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreShowsCountsAndVersionSwitchesAutoLoginAndOpensScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMore).performClick();
        MoreActivity more = AppHost.open(MoreActivity.class);
        assertEquals("예약 23", text(more, R.id.textReserv));
        assertEquals("완료 3", text(more, R.id.textFinish));
        assertEquals("1.0", text(more, R.id.textVersion));
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(more);
        // The first click turns auto-login on and stores the logged-in ID and password; the second
        // turns it off and removes bis_pw.
        more.findViewById(R.id.btnAuto).performClick();
        assertTrue(spf.getBoolean("bis_auto_login", false));
        assertEquals("kim", spf.getString("bis_id", ""));
        assertEquals("1234", spf.getString("bis_pw", ""));
        more.findViewById(R.id.btnAuto).performClick();
        assertFalse(spf.getBoolean("bis_auto_login", true));
        assertFalse(spf.contains("bis_pw"));
        int[] buttons = {R.id.btnPw, R.id.btnNotice, R.id.btnSearch, R.id.btnSam, R.id.btnCancel};
        Class<?>[] screens = {PopPwSetting.class, NoticeActivity.class, SearchMenualActivity.class, MenualActivity.class,
                com.altalix.cancel.CancelActivity.class};
        // Each click must start its matching screen; waitForStart consumes each intent, so the
        // next check sees only the next start.
        for (int i = 0; i < buttons.length; i++) {
            more.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), AppHost.waitForStart().getComponent().getClassName());
        }
    }

    @Test
    public void storeCheckGoesOnWhenTheVersionIsTheSame() throws Exception {
        Robolectric.buildActivity(IntroActivity.class).setup();
        // Getting from the intro to the login screen first runs the intro's store check before the
        // menu's version button is tested.
        AppHost.open(LoginActivity.class);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.btnVersion).performClick();
        // await, because the store check finishes in the background before the toast appears.
        AppHost.await(() -> "최신 버전 입니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerStoreVersionAsksForTheUpdate() throws Exception {
        server.setStoreVersion("1.1");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // ProgressDialog extends AlertDialog, so it is skipped while the app is still loading,
        // until the update question itself is the latest dialog.
        AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("새로운 버전이 있습니다. \n 업데이트 하시겠습니까?", shadowOf(dialog).getMessage().toString());
        // The negative button is the one that opens the store page and finishes the intro.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent market = AppHost.waitForStart();
        assertEquals("market://details?id=com.altalix", market.getDataString());
        assertTrue(intro.isFinishing());
    }
}
