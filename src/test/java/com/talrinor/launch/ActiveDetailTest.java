/*
 * Robolectric tests of the activity detail screen, opened through details(phone, password, title)
 * and driven by clicks, taps and waits on the participant list. They check what the maker and an
 * invitee see, status changes, the edit round trip through ModifyActiveActivity, the address
 * screen, and behaviour when the backend is stopped or no network is reported.
 */
package com.talrinor.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrinor.launch.ui.ActiveDetilActivity;
import com.talrinor.launch.ui.ModifyActiveActivity;
import com.talrinor.launch.ui.MyAddressMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActiveDetailTest extends AppTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits until the list shows {@code rows} rows and the given row has the given status word. */
    private static ListView rows(ActiveDetilActivity details, int rows, int row, String status) throws Exception {
        ListView list = details.findViewById(R.id.lv);
        // Waiting on both the row count and the status text syncs the test with the reply that
        // changes that row, not just with the first load.
        waitFor(() -> list.getChildCount() == rows && status.equals(text(list.getChildAt(row), R.id.detail_state)));
        return list;
    }

    /**
     * True only if every given view is GONE; with no ids it returns true.
     */
    private static boolean gone(ActiveDetilActivity details, int... ids) {
        for (int id : ids) {
            if (details.findViewById(id).getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void detailsShowTheActivityAndWhoTakesPart() throws Exception {
        // Here user 13800000001 is the maker: the edit button shows and the invitee controls are
        // gone.
        ActiveDetilActivity details = details("13800000001", "123456", "周末爬山").get();
        ListView list = rows(details, 3, 2, "待定");
        assertEquals("周末爬山", text(details, R.id.active_title));
        assertEquals("香山公园", text(details, R.id.active_location));
        // Only the format is checked: a four-digit year, two-digit month and day, then hour and
        // minute.
        assertTrue(text(details, R.id.active_item).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("小明", text(list.getChildAt(0), R.id.details_name));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.cher).getVisibility());
        assertEquals("小红", text(list.getChildAt(1), R.id.details_name));
        assertEquals("待定", text(list.getChildAt(1), R.id.detail_state));
        // A participant without a name is listed as Tel: followed by the phone number.
        assertEquals("Tel:13900000009", text(list.getChildAt(2), R.id.details_name));
        ImageView photo = list.getChildAt(0).findViewById(R.id.details_phone);
        // The photo arrives later than the rows; the wait ends once it is a bitmap six pixels
        // wide.
        waitFor(() -> {
            Drawable drawable = photo.getDrawable();
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 6;
        });
        assertTrue(gone(details, R.id.change_tuichi, R.id.change_no, R.id.change_daiding, R.id.fab_join));
        assertEquals(View.VISIBLE, details.findViewById(R.id.revise).getVisibility());
    }

    @Test
    public void anInviteeAnswersByStatusButtonAndByJoin() throws Exception {
        ActiveDetilActivity details = details("13800000002", "654321", "周末爬山").get();
        rows(details, 3, 1, "待定");
        assertEquals(View.GONE, details.findViewById(R.id.revise).getVisibility());
        // Each status is chosen through the ripple layout and must show in row 1, this user's row.
        tap(details, R.id.ripple_status, R.id.change_tuichi);
        rows(details, 3, 1, "晚点参加");
        tap(details, R.id.ripple_status, R.id.change_no);
        rows(details, 3, 1, "抱歉，不能参加");
        // The join button sets the same row to 参加.
        details.findViewById(R.id.fab_join).performClick();
        rows(details, 3, 1, "参加");
    }

    @Test
    public void aFinishedActivityTakesNoAnswerAndNoEdit() throws Exception {
        ActiveDetilActivity details = details("13800000002", "654321", "毕业聚餐").get();
        rows(details, 3, 1, "参加");
        // For this finished activity, every answer control and the edit button are gone.
        assertTrue(gone(details, R.id.change_tuichi, R.id.change_no, R.id.change_daiding, R.id.fab_join, R.id.revise));
    }

    @Test
    public void theMakerEditsAndTheDetailsShowIt() throws Exception {
        ActivityController<ActiveDetilActivity> controller = details("13800000001", "123456", "周末爬山");
        ActiveDetilActivity details = controller.get();
        rows(details, 3, 1, "待定");
        details.findViewById(R.id.revise).performClick();
        ModifyActiveActivity modify = next(details, ModifyActiveActivity.class).get();
        EditText content = modify.findViewById(R.id.et_active_content);
        waitFor(() -> "周末爬山".equals(content.getText().toString()));
        content.setText("周末爬长城");
        // The location is cleared, so after the edit the address row shows the empty-address toast
        // instead of opening the map.
        type(modify, R.id.et_active_location, "");
        modify.findViewById(R.id.bt_active_ok).performClick();
        // ModifyActiveActivity finishes on a successful update reply; pausing and resuming the
        // detail screen then makes it reload.
        waitFor(modify::isFinishing);
        controller.pause().resume();
        waitFor(() -> "周末爬长城".equals(text(details, R.id.active_title)));
        details.findViewById(R.id.ll_addressview).performClick();
        assertEquals("活动地址为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePlaceOpensWithItsCoordinates() throws Exception {
        ActiveDetilActivity details = details("13800000002", "654321", "周末爬山").get();
        rows(details, 3, 1, "待定");
        details.findViewById(R.id.ll_addressview).performClick();
        MyAddressMapActivity map = next(details, MyAddressMapActivity.class).get();
        assertEquals("香山公园", text(map, R.id.map_address));
        // MyAddressMapActivity joins the lat and log extras with a comma.
        assertEquals("39.9925,116.1887", text(map, R.id.map_coordinates));
        map.findViewById(R.id.map_back).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aFailedRequestKeepsTheListAndTheAddressRow() throws Exception {
        ActiveDetilActivity details = details("13800000002", "654321", "周末爬山").get();
        ListView list = rows(details, 3, 1, "待定");
        // With the backend stopped, the next request fails; the latest dialog must close and the
        // three earlier rows must remain.
        backend.stop();
        tap(details, R.id.ripple_status, R.id.change_no);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, list.getAdapter().getCount());
        // A fresh screen built from the same Intent never receives details, so tapping the address
        // row shows the empty-address toast.
        ActiveDetilActivity unloaded = Robolectric.buildActivity(ActiveDetilActivity.class, details.getIntent()).setup().get();
        unloaded.findViewById(R.id.ll_addressview).performClick();
        assertEquals("活动地址为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsTheDialog() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, opening the screen must show a support AlertDialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        details("13800000001", "123456", "周末爬山");
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing();
        }
        assertTrue(shown);
    }
}
