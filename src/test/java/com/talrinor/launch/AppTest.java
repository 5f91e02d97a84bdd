/*
 * Base class for the screen tests. Before each test it starts a new LaunchBackend and rewrites the
 * app's URLs to point at it, and after each test it stops it. The helpers act as a user would:
 * they type into fields, tap inside a ripple layout, follow the intent one activity started into
 * the next activity, and poll the main looper until asynchronous answers arrive. signIn,
 * openFromList and details build on each other, so one call can reach the detail screen of an
 * activity.
 */
package com.talrinor.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrinor.launch.backend.LaunchBackend;
import com.talrinor.launch.ui.ActiveDetilActivity;
import com.talrinor.launch.ui.LoginActivity;
import com.talrinor.launch.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** Runs the backend replacement for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new backend is created before every test, so each test starts from the seeded data.
     * Sign-ins, codes and edits from an earlier test don't carry over.
     */
    protected LaunchBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new LaunchBackend();
        // This must run before any activity is built. Its pattern replaces any scheme and host, so
        // each new backend rewrites the address the previous test's backend left in the URL
        // fields.
        backend.pointAppHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, moving its clock, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop runs at most 500 rounds of 10 ms looper time plus 10 ms of real sleep. That is
        // about 5 s of app time. The sleep lets other threads, such as the server's handler, make
        // progress between rounds.
        for (int i = 0; i < 500; i++) {
            // idleFor advances the paused main looper's clock and runs every task due by then,
            // including tasks posted with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Touches a child of a RippleLayout and lets the ripple spread. */
    protected static void tap(Activity activity, int rippleId, int childId) {
        View ripple = activity.findViewById(rippleId);
        View child = activity.findViewById(childId);
        // getLeft and getTop are relative to the view's parent. This centre point is therefore in
        // the ripple's coordinates only when the child sits directly inside the ripple layout.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go to the ripple rather than to the child, so the layout handles the touch
        // itself. Both events carry the same time and no meta state.
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Work the touch posted with a delay of up to 500 ms runs before tap returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * setText replaces the field's whole text, so a second call on the same field overwrites the
     * first instead of appending to it.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the activity that {@code from} starts, checks its class and opens it. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        // Peeking leaves the intent queued. The get on the next line removes it, so a later call
        // for the same activity waits for a newer start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent so it receives its extras. setup runs
        // create, start, resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static MainActivity signIn(String phone, String password) throws Exception {
        // A fresh login screen is built on every call. With credentials the backend rejects, no
        // MainActivity starts and next times out.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        tap(login, R.id.login_ripp, R.id.bt_login_login);
        return next(login, MainActivity.class).get();
    }

    /** Taps the row of the home tab's list that shows {@code content}. */
    protected static Intent openFromList(MainActivity main, String content) throws Exception {
        ListView list = main.findViewById(R.id.lv_active);
        // The count of two matches the seed, where both seeded users take part in both seeded
        // activities. Once a test has added an activity, the list holds three rows and this wait
        // times out.
        waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a Map read through its content key. Every matching row is clicked, and
            // the returned intent is the first one queued.
            if (content.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("content"))) {
                // A null view is passed, so the list's item click listener gets the position and
                // id i with no row view.
                list.performItemClick(null, i, i);
            }
        }
        // This peeks rather than gets, so details can still consume the same intent through next.
        return shadowOf(main).peekNextStartedActivity();
    }

    protected static ActivityController<ActiveDetilActivity> details(String phone, String password, String content)
            throws Exception {
        MainActivity main = signIn(phone, password);
        openFromList(main, content);
        return next(main, ActiveDetilActivity.class);
    }
}
