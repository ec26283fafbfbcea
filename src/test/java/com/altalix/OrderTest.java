/*
 * Drives the engineer's order screens end to end under Robolectric and checks both what the
 * screens show and what the server stored. setUp gives every test a new StubServer through
 * SharedServer, registers Gallery as the "media" provider, clears BaseActivity.clickable and logs
 * in. Tests then build a list activity, tap a row by order index, and take the detail screen that
 * the tap started with AppHost.open. The helpers share one order of use: reservation opens a
 * detail, pick answers the latest list dialog, and jpeg writes real image files for Gallery and
 * the camera result to point at. Failures come from SharedServer.down or answerWith between two
 * clicks, and SharedServer.restore then lets the same click succeed.
 */
package com.altalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.cancel.CancelActivity;
import com.altalix.cancel.CancelDetail;
import com.altalix.finish.FinishActivity;
import com.altalix.finish.FinishDetail;
import com.altalix.ing.IngActivity;
import com.altalix.ing.IngDetail;
import com.altalix.intro.IntroActivity;
import com.altalix.main.CancelDialog;
import com.altalix.main.MainActivity;
import com.altalix.main.MainDetail;
import com.altalix.main.MainItem;
import com.altalix.setservice.ImageDialog;
import com.altalix.setservice.SetServiceActivity;
import com.altalix.util.BaseActivity;
import com.altalix.util.BaseInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SharedServer;
import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class OrderTest {

    /**
     * Set anew in setUp; tests read stored order fields and uploaded pictures back from it with
     * order and picture.
     */
    private StubServer server;

    /** The media provider's part: answers getImageFile's query with the picked image's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. report sets it to the
         * written JPEG before it delivers the album result, and every query returns it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with one DATA column and one row, so a lookup of that column finds the path
            // at row 0 whatever uri, selection or order is passed.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            // The method name and extras are not read; arg becomes a file uri under
            // Intent.EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored; the caller gets the given uri with "1" appended and no data
            // behind it.
            return Uri.withAppendedPath(uri, "1");
        }

        /**
         * delete and update change nothing and always report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // fresh stops the previous test's server first, so no order or session carries over
        // between tests.
        server = SharedServer.fresh();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // A static field outlives screens and tests, so it is reset here and again after report in
        // finishedDetailShowsTheReportAndItsPictures.
        BaseActivity.clickable = false;
        // Most tests run as this account; emptyListShowsTheCountsOnly logs in again as another
        // one.
        AppHost.login("kim", "1234");
    }

    /**
     * Throws ClassCastException if the id does not name a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row of the given order, as the engineer would. */
    private static void tap(Activity screen, String orIdx) {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Searches by order index, not position, because the list loads in pages and the sort tabs
        // move rows. The loop condition rereads getCount, so rows that a scroll adds are searched
        // too. If no match turns up and the list stops growing, the loop ends and the test fails
        // with the order index.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MainItem) list.getAdapter().getItem(i)).getOr_idx().equals(orIdx)) {
                // No row view is passed; the click listener gets position and id i.
                list.performItemClick(null, i, i);
                return;
            }
            if (i == list.getAdapter().getCount() - 1) {
                // Reports the last loaded row as visible, which can load the next page. With 20
                // rows, at i 19 this is first 19, one visible, total 20.
                shadowOf(list).getOnScrollListener().onScroll(list, i, 1, i + 1);
            }
        }
        throw new AssertionError("no row for order " + orIdx);
    }

    /**
     * Builds a new main list on every call, so the tap goes to a freshly loaded adapter.
     */
    private static MainDetail reservation(String orIdx) {
        tap(Robolectric.buildActivity(MainActivity.class).setup().get(), orIdx);
        return AppHost.open(MainDetail.class);
    }

    /**
     * Clicks item index (zero-based) of the most recent AlertDialog. It then lets queued work run
     * so the effects of the choice, such as a server update, can be seen.
     */
    private static void pick(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        AppHost.idle();
    }

    /**
     * Creates parent directories first, since the camera's output path may not exist yet. Returns
     * the same file so it can be used inline.
     */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * The first page holds 20 of the 23 reservations shown in the counts label. Scrolling so that
     * rows 15 to 19 of 20 are visible loads the rest, which brings the count to 23. Address order
     * re-sorts the loaded rows and gives the tab its selected background.
     */
    @Test
    public void reservationListSortsAndPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("예약 23", text(main, R.id.textReserv));
        assertEquals("취소 2", text(main, R.id.textCancel));
        main.findViewById(R.id.btnAdressOrder).performClick();
        assertEquals("경기도 성남시 분당구 판교역로", ((MainItem) list.getAdapter().getItem(0)).getOr_address1());
        assertEquals(R.drawable.btn_tap_addr_sel,
                shadowOf(main.findViewById(R.id.btnAdressOrder).getBackground()).getCreatedFromResId());
        shadowOf(list).getOnScrollListener().onScroll(list, 15, 5, 20);
        assertEquals(23, list.getAdapter().getCount());
        main.findViewById(R.id.btnIng).performClick();
        AppHost.open(IngActivity.class);
    }

    /**
     * The four list screens that share the row type, the sort tabs and the listView id, so the
     * same checks run on each.
     */
    private static final List<Class<? extends Activity>> LISTS = Arrays.asList(MainActivity.class, IngActivity.class,
            FinishActivity.class, CancelActivity.class);

    /**
     * A first click while the server is unreachable must leave the tab usable: the click after
     * restore must list the channels in ascending order. The size check keeps a one-row list from
     * passing the comparison trivially.
     */
    @Test
    public void channelTabSortsByChannelAndWorksAgainAfterAFailedReply() throws Exception {
        for (Class<? extends Activity> screen : LISTS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            SharedServer.down();
            activity.findViewById(R.id.btnChanelOrder).performClick();
            SharedServer.restore();
            activity.findViewById(R.id.btnChanelOrder).performClick();
            ListView list = (ListView) activity.findViewById(R.id.listView);
            List<String> channels = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                channels.add(((MainItem) list.getAdapter().getItem(i)).getOr_chanel());
            }
            List<String> sorted = new ArrayList<>(channels);
            Collections.sort(sorted);
            assertTrue(screen.getSimpleName(), channels.size() > 1);
            assertEquals(screen.getSimpleName(), sorted, channels);
        }
    }

    /**
     * The date is set to the text "null", not a Java null. getView, called without a view to
     * reuse, must then leave textDate empty on every list.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void rowWithoutARegistrationDateShowsNoDate() throws Exception {
        MainItem row = AppHost.order("2026-12-20 10:00");
        row.setOr_registdate("null");
        for (Class<? extends Activity> screen : LISTS) {
            ListView list = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.listView);
            ArrayAdapter<MainItem> adapter = (ArrayAdapter<MainItem>) list.getAdapter();
            adapter.add(row);
            View view = adapter.getView(adapter.getCount() - 1, null, list);
            assertEquals(screen.getSimpleName(), "", ((TextView) view.findViewById(R.id.textDate)).getText().toString());
        }
    }

    @Test
    public void emptyListShowsTheCountsOnly() throws Exception {
        AppHost.login("lee", "5678");
        IngActivity ing = Robolectric.buildActivity(IngActivity.class).setup().get();
        assertEquals(0, ((ListView) ing.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("예약 1", text(ing, R.id.textReserv));
    }

    @Test
    public void missingInstallDateGetsTodayAndAPickedDayIsSent() throws Exception {
        MainDetail detail = reservation("1");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(BaseInterface.date);
        assertEquals(today, server.order("1", "or_orddate"));
        detail.findViewById(R.id.btn_day).performClick();
        pick(4);
        assertEquals(today.substring(0, 8) + "05", server.order("1", "or_orddate"));
    }

    @Test
    public void memoIsAddedOnServerAndScreen() throws Exception {
        MainDetail detail = reservation("5");
        detail.findViewById(R.id.btnMemo).performClick();
        assertEquals("메모를 입력 해주세요.", ShadowToast.getTextOfLatestToast());
        ((TextView) detail.findViewById(R.id.editMemo)).setText("배선 완료");
        detail.findViewById(R.id.btnMemo).performClick();
        AppHost.idle();
        assertEquals("\n배선 완료", server.order("5", "or_workmemo"));
        assertEquals("\n배선 완료", text(detail, R.id.textMemo));
        String reply = detail.getServerAPI("Order/WorkMemo_Insert.asp", MultipartEntityBuilder.create()
                .addTextBody("en_idx", "1").addTextBody("or_idx", "5").addTextBody("or_workmemo", "fuse"), false);
        assertTrue(reply, reply.contains("200"));
        assertEquals("fuse", server.order("5", "or_workmemo"));
    }

    @Test
    public void detailButtonsCallTextAndOpenTheManuals() throws Exception {
        MainDetail detail = reservation("6");
        String phone = server.order("6", "or_hp");
        detail.findViewById(R.id.btnSms).performClick();
        Intent sms = AppHost.waitForStart();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + phone, sms.getDataString());
        detail.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:" + phone, AppHost.waitForStart().getDataString());
        detail.findViewById(R.id.btnModel).performClick();
        assertEquals(com.altalix.search.menual.SearchMenualActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
        detail.findViewById(R.id.btnTradeName).performClick();
        assertEquals(com.altalix.menual.MenualActivity.class.getName(), AppHost.waitForStart().getComponent().getClassName());
    }

    @Test
    public void detailDialogsCloseAfterAFailedReplyAndTheMemoIsSentAgain() throws Exception {
        // The tap runs while the server is up; only the detail's own loading meets the closed
        // port.
        tap(Robolectric.buildActivity(MainActivity.class).setup().get(), "1");
        SharedServer.down();
        MainDetail detail = AppHost.open(MainDetail.class);
        AppHost.assertNoDialogShowing();
        ((TextView) detail.findViewById(R.id.editMemo)).setText("배선 완료");
        detail.findViewById(R.id.btnMemo).performClick();
        AppHost.assertNoDialogShowing();
        SharedServer.answerWith("busy");
        detail.findViewById(R.id.btnMemo).performClick();
        AppHost.assertNoDialogShowing();
        assertEquals("통신이 원할하지 않습니다.", ShadowToast.getTextOfLatestToast());
        SharedServer.restore();
        detail.findViewById(R.id.btnMemo).performClick();
        AppHost.idle();
        assertEquals("\n배선 완료", server.order("1", "or_workmemo"));

        tap(Robolectric.buildActivity(IngActivity.class).setup().get(), "26");
        IngDetail ing = AppHost.open(IngDetail.class);
        SharedServer.answerWith("busy");
        ((TextView) ing.findViewById(R.id.editMemo)).setText("배선 완료");
        ing.findViewById(R.id.btnMemo).performClick();
        AppHost.assertNoDialogShowing();
    }

    @Test
    public void memoWithAnEndedSessionReturnsToIntro() throws Exception {
        MainDetail detail = reservation("5");
        SharedServer.fresh();
        ((TextView) detail.findViewById(R.id.editMemo)).setText("배선 완료");
        detail.findViewById(R.id.btnMemo).performClick();
        AppHost.idle();
        AppHost.open(IntroActivity.class);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void startWorkMovesTheOrderToInProgress() throws Exception {
        MainDetail detail = reservation("2");
        detail.findViewById(R.id.btnIng).performClick();
        AppHost.idle();
        assertEquals("진행", server.order("2", "or_state"));
        IngActivity ing = AppHost.open(IngActivity.class);
        assertEquals(4, ((ListView) ing.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void cancelDialogCancelsTheOrderAndClosesTheDetail() throws Exception {
        MainDetail detail = reservation("3");
        detail.findViewById(R.id.btnCancel).performClick();
        Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
        CancelDialog dialog = AppHost.open(CancelDialog.class);
        SharedServer.down();
        dialog.findViewById(R.id.btnOk).performClick();
        AppHost.assertNoDialogShowing();
        SharedServer.restore();
        dialog.findViewById(R.id.btnOk).performClick();
        AppHost.idle();
        assertEquals("취소", server.order("3", "or_state"));
        assertTrue(dialog.isFinishing());
        shadowOf(detail).receiveResult(request, shadowOf(dialog).getResultCode(), null);
        assertTrue(detail.isFinishing());
    }

    /** Fills and sends the completion report of an in-progress order from its detail screen. */
    private SetServiceActivity report(String orIdx) throws Exception {
        IngActivity ing = Robolectric.buildActivity(IngActivity.class).setup().get();
        assertEquals("진행 3", text(ing, R.id.textIng));
        tap(ing, orIdx);
        IngDetail detail = AppHost.open(IngDetail.class);
        detail.findViewById(R.id.btnOk).performClick();
        // Peeked before the form is built so that the form's result can be delivered back to the
        // detail at the end.
        Intent request = shadowOf(detail).peekNextStartedActivityForResult().intent;
        // Built from the intent the detail started, so the form gets the order's extras. The
        // controller is kept to drive the form's lifecycle after the camera step.
        ActivityController<SetServiceActivity> controller = Robolectric.buildActivity(SetServiceActivity.class,
                AppHost.waitForStart()).setup();
        SetServiceActivity form = controller.get();
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("차량사항 체크해주세요.", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.chekebox_car_01).performClick();
        form.findViewById(R.id.chekebox_goods_01).performClick();
        ((TextView) form.findViewById(R.id.edit_serial)).setText("AX-2026-001");
        ((TextView) form.findViewById(R.id.edit_etc_02)).setText("퓨즈 연결");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals("사진 1장 이상 등록 해주세요.", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.btn_photo_01).performClick();
        ImageDialog album = AppHost.open(ImageDialog.class);
        album.findViewById(R.id.btnAlbum).performClick();
        // Set after the album button is clicked but before the result arrives, because the query
        // on the returned content uri is answered from this path.
        Gallery.path = jpeg(new File(album.getCacheDir(), "picked.jpg")).getPath();
        shadowOf(album).receiveResult(shadowOf(album).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(album.isFinishing());

        form.findViewById(R.id.btn_photo_03).performClick();
        ImageDialog camera = AppHost.open(ImageDialog.class);
        camera.findViewById(R.id.btnCamera).performClick();
        // A cancelled capture must store slot file_2 (photo 3, counted from 0) as empty, so the
        // default "x" is not returned.
        shadowOf(camera).receiveResult(shadowOf(camera).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("", android.preference.PreferenceManager.getDefaultSharedPreferences(camera).getString("file_2", "x"));
        camera.findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(camera).peekNextStartedActivityForResult().intent;
        // Writes the image to the EXTRA_OUTPUT path the capture intent carries, as a camera app
        // would, before RESULT_OK is delivered.
        jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // The photo is checked only after the form has gone through a stop and restart.
        controller.pause().stop().restart().start().resume();
        assertNotNull(((ImageView) form.findViewById(R.id.btn_photo_03)).getDrawable());

        form.findViewById(R.id.btnOk).performClick();
        assertEquals("고객 서명 부탁드립니다.", ShadowToast.getTextOfLatestToast());
        android.view.View sign = form.findViewById(R.id.frm_sign);
        // Three touch events draw a stroke from (10,10) through (60,40) to (90,30) on the
        // signature frame.
        sign.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sign.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        sign.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 30, 0));
        form.findViewById(R.id.btnOk).performClick();
        // The send finishes later, so the test waits until the form is finishing before it reads
        // the toast.
        AppHost.await(form::isFinishing);
        assertEquals("완료 되었습니다.", ShadowToast.getTextOfLatestToast());
        shadowOf(detail).receiveResult(request, shadowOf(form).getResultCode(), null);
        assertTrue(detail.isFinishing());
        return form;
    }

    @Test
    public void completionReportUploadsAndClosesTheDetail() throws Exception {
        SetServiceActivity form = report("24");
        assertEquals("완료", server.order("24", "or_state"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(BaseInterface.date), server.order("24", "or_workdate"));
        assertNotNull(server.picture("24_pic1.jpg"));
        assertNotNull(server.picture("24_pic3.jpg"));
        assertNotNull(server.picture("24_sign.jpg"));
        assertEquals("", android.preference.PreferenceManager.getDefaultSharedPreferences(form).getString("file_0", "x"));
    }

    @Test
    public void finishedListSearchesTheWorkDateRange() {
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class).setup().get();
        ListView list = (ListView) finish.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        int year = Arrays.asList(BaseInterface.categoryYear).indexOf("2026");
        finish.findViewById(R.id.beforeYear).performClick();
        pick(year);
        finish.findViewById(R.id.beforeMonth).performClick();
        pick(10);
        finish.findViewById(R.id.beforeDay).performClick();
        assertEquals(30, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        pick(0);
        finish.findViewById(R.id.nextYear).performClick();
        pick(year);
        finish.findViewById(R.id.nextMonth).performClick();
        pick(10);
        finish.findViewById(R.id.nextDay).performClick();
        pick(29);
        finish.findViewById(R.id.btnSearch).performClick();
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(((MainItem) list.getAdapter().getItem(i)).getOr_workdate().startsWith("2026-11-"));
        }
    }

    @Test
    public void finishedDetailShowsTheReportAndItsPictures() throws Exception {
        report("25");
        BaseActivity.clickable = false;
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class).setup().get();
        tap(finish, "25");
        FinishDetail detail = Robolectric.buildActivity(FinishDetail.class, AppHost.waitForStart()).create().get();
        assertEquals("AX-2026-001", text(detail, R.id.textSirial));
        assertNull("the screen waited for the pictures", ((ImageView) detail.findViewById(R.id.imgSearch0)).getDrawable());
        AppHost.await(() -> detail.findViewById(R.id.imgSign).getBackground() != null);
        assertEquals("퓨즈 연결", text(detail, R.id.textCar));
        assertEquals(R.drawable.btn_check_on, shadowOf(detail.findViewById(R.id.imgSam0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_check_off, shadowOf(detail.findViewById(R.id.imgSam1).getBackground()).getCreatedFromResId());
        assertEquals(80, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imgSearch0)).getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.btn_photo, shadowOf(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imgSearch1))
                .getDrawable()).getBitmap()).getCreatedFromResId());
        assertNotNull(detail.findViewById(R.id.imgSign).getBackground());
    }

    @Test
    public void cancelledListAndDetail() throws Exception {
        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class).setup().get();
        assertEquals(2, ((ListView) cancel.findViewById(R.id.listView)).getAdapter().getCount());
        tap(cancel, "30");
        CancelDetail detail = AppHost.open(CancelDetail.class);
        assertEquals(server.order("30", "or_username"), text(detail, R.id.textName));
        assertEquals(server.order("30", "or_address1") + " " + server.order("30", "or_address2"),
                text(detail, R.id.textAdress));
    }
}
