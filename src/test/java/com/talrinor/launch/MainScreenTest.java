/*
 * Tests the main screen after signing in against the seeded backend. It covers the home list and
 * the extras of the intent it starts for the past activity, the push alias and the two presses of
 * back needed to leave, and the icon swap when the personal tab opens. It also covers publishing
 * through the write screen, first with a missing field and then with a valid form, until the new
 * activity shows in the list.
 */
package com.talrinor.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrinor.launch.shared.MySharedprefers;
import com.talrinor.launch.ui.MainActivity;
import com.talrinor.launch.ui.WriteActiveActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MainScreenTest extends AppTest {

    @Test
    public void homeTabListsActivitiesAndOpensAFinishedOne() throws Exception {
        // User 2 is invited to the seeded past activity. That activity has id 2, and its maker is
        // user 1.
        Intent intent = openFromList(signIn("13800000002", "654321"), "毕业聚餐");
        assertEquals("2", intent.getStringExtra("activeID"));
        assertEquals("1", intent.getStringExtra("userID"));
        assertEquals("2", intent.getStringExtra("flag"));
    }

    @Test
    public void setsThePushAliasAndLeavesOnTheSecondBack() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        // The alias must be the token stored at sign-in. The MiPushClient class shown logs
        // "setAlias " plus the alias under its tag, and Robolectric clears logs between tests, so
        // the entry at index 0 comes from this sign-in.
        String token = new MySharedprefers().getUserInfo(main, "token");
        assertEquals("setAlias " + token, ShadowLog.getLogsForTag("MiPushClient").get(0).msg);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly, twice, with no clock advance between the calls. The first
        // press only shows the hint toast, and the second finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再点击一次将退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    private static boolean shows(RadioButton tab, int icon) {
        // Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
        // bottom.
        Drawable top = tab.getCompoundDrawables()[1];
        // Two loads of one resource give different Drawable objects that share a constant state,
        // so the constant states are compared instead of the drawables.
        return top.getConstantState().equals(tab.getContext().getDrawable(icon).getConstantState());
    }

    @Test
    public void otherTabShowsOwnDataAndSwapsIcons() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        RadioButton home = main.findViewById(R.id.mian_more);
        RadioButton self = main.findViewById(R.id.main_self);
        // The starting state is homepage2 on home and personage1 on self. Opening the personal tab
        // swaps both icons, and going back restores them.
        assertTrue(shows(home, R.mipmap.homepage2) && shows(self, R.mipmap.personage1));
        self.performClick();
        // The personal page's views join the hierarchy only after the tab is shown, so the test
        // polls until the nickname field exists.
        waitFor(() -> main.findViewById(R.id.setting_nickname) != null);
        // These are the seeded nickname and phone of user 1.
        assertEquals("小明", ((TextView) main.findViewById(R.id.setting_nickname)).getText().toString());
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.setting_phone)).getText().toString());
        assertTrue(shows(home, R.mipmap.homepage1) && shows(self, R.mipmap.personage2));
        home.performClick();
        assertTrue(shows(home, R.mipmap.homepage2) && shows(self, R.mipmap.personage1));
    }

    @Test
    public void publishedActivityShowsInTheList() throws Exception {
        MainActivity main = signIn("13800000001", "123456");
        main.findViewById(R.id.main_fab).performClick();
        WriteActiveActivity write = next(main, WriteActiveActivity.class).get();
        // Only the time is filled, so the form is rejected before any request. The null peek that
        // follows confirms that nothing started.
        type(write, R.id.et_active_time, "2030-01-01 10:00");
        write.findViewById(R.id.bt_active_ok).performClick();
        assertEquals("活动内容和时间不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(write).peekNextStartedActivity());

        type(write, R.id.et_active_content, "读书会");
        // A time one day ahead keeps the new activity unexpired. User 1 then takes part in three
        // activities: the two seeded ones and this one.
        type(write, R.id.et_active_time, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L)));
        type(write, R.id.et_active_location, "图书馆");
        // One number belongs to seeded user 2. The other is the unregistered number that the seed
        // also invites.
        type(write, R.id.et_active_phones, "13800000002,13900000009");
        write.findViewById(R.id.bt_active_ok).performClick();
        // Publishing starts a new MainActivity, and its list is loaded again from the backend.
        ListView list = next(write, MainActivity.class).get().findViewById(R.id.lv_active);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The new row is checked at position 1 of the three rows.
        assertEquals("读书会", ((Map<?, ?>) list.getAdapter().getItem(1)).get("content"));
    }
}
