/*
 * Tests signing in and recovering a password against the local backend. It covers what a
 * successful sign-in stores, and the local checks that the keyboard's next action runs before any
 * request is sent. It also covers the toast when the server can't be reached, and the
 * forgot-password flow from requesting a code to signing in with the new password. Codes are read
 * from the backend with lastCode.
 */
package com.talrinor.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.talrinor.launch.shared.MySharedprefers;
import com.talrinor.launch.ui.ForgettingActivity;
import com.talrinor.launch.ui.LoginActivity;
import com.talrinor.launch.ui.PasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    @Test
    public void signInStoresTheUserAndOpensMain() throws Exception {
        signIn("13800000001", "123456");
        Context context = RuntimeEnvironment.getApplication();
        MySharedprefers prefers = new MySharedprefers();
        // The stored values are seeded user 1's fields from the login answer.
        assertEquals("小明", prefers.getUserInfo(context, "nickname"));
        assertEquals("1", prefers.getUserInfo(context, "userId"));
        assertEquals("head1.png", prefers.getUserInfo(context, "headerImgUrl"));
        // The token is a random UUID, so only that it is non-empty is checked.
        assertFalse(prefers.getUserInfo(context, "token").isEmpty());
        // The backend answers login with a null password, and org.json's put with null drops the
        // key. The stored password therefore can't come from that answer.
        assertEquals("123456", prefers.getUserPassword(context, "password"));
    }

    @Test
    public void keyboardNextChecksFieldsThenShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.et_login_password);
        // The editor action is triggered with both fields still empty.
        password.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("电话号码或密码不能为空", ShadowToast.getTextOfLatestToast());
        // An 11-digit number starting with 12 is rejected as invalid, while the seeded numbers
        // starting with 13 pass.
        type(login, R.id.et_login_phone, "12800000001");
        type(login, R.id.et_login_password, "123456");
        password.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("请输入有效电话号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone, "13800000001");
        // Five characters is one short of the six-character minimum in the toast.
        type(login, R.id.et_login_password, "12345");
        password.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("密码只能是6到18位字母或数字", ShadowToast.getTextOfLatestToast());
        // No dialog has been shown yet, unlike the network case below, where a dialog exists once
        // the request is sent.
        assertNull(ShadowDialog.getLatestDialog());
        // Eighteen letters sits at the upper bound and passes the local check. The request goes
        // out, and the backend rejects the password for this phone.
        type(login, R.id.et_login_password, "abcdefghijklmnopqr");
        password.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void failedRequestShowsTheNetworkToast() throws Exception {
        // Stopping the server first makes the request fail, while the URLs still name its port.
        backend.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_phone, "13800000001");
        type(login, R.id.et_login_password, "123456");
        tap(login, R.id.login_ripp, R.id.bt_login_login);
        waitFor(() -> "请求失败，可能是网络或者服务器发生错误".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog must exist here, or the call throws a NullPointerException. The
        // assertion checks that the dialog was dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the forgot screen from login, enters user 2's phone and requests a code. It returns
     * once the backend has stored a code for that phone.
     */
    private ForgettingActivity forgetting() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forget).performClick();
        ForgettingActivity forgetting = next(login, ForgettingActivity.class).get();
        type(forgetting, R.id.et_forgetting_phone, "13800000002");
        shadowOf(forgetting).setCurrentFocus(forgetting.findViewById(R.id.et_forgetting_phone));
        tap(forgetting, R.id.forgrtRipp, R.id.bt_forgetting_g_getcode);
        // lastCode is synchronized with the request handler, so polling from the test thread sees
        // the code as soon as the send request has been handled.
        waitFor(() -> backend.lastCode("13800000002") != null);
        return forgetting;
    }

    @Test
    public void forgottenPasswordSetsANewOneThatSignsIn() throws Exception {
        ForgettingActivity forgetting = forgetting();
        Button getCode = forgetting.findViewById(R.id.bt_forgetting_g_getcode);
        assertFalse(getCode.isClickable());
        assertTrue(getCode.getText().toString().endsWith("秒"));
        String code = backend.lastCode("13800000002");
        // A second tap during the countdown sends no request. A new send would pick a fresh random
        // four-digit code, which matches the old one by chance only 1 time in 10000.
        tap(forgetting, R.id.forgrtRipp, R.id.bt_forgetting_g_getcode);
        assertEquals(code, backend.lastCode("13800000002"));

        // The correct code marks the phone as verified on the backend. The reset request then
        // consumes that mark once.
        type(forgetting, R.id.et_forgetting_vercode, code);
        tap(forgetting, R.id.forgrtRipp, R.id.bt_forgetting_next);
        PasswordActivity password = next(forgetting, PasswordActivity.class).get();
        type(password, R.id.et_password_new, "newpass1");
        password.findViewById(R.id.bt_password_ok).performClick();
        next(password, LoginActivity.class);
        // This sign-in succeeds only if the backend saved newpass1 as user 2's password.
        signIn("13800000002", "newpass1");
    }

    @Test
    public void wrongCodeResetsTheForm() throws Exception {
        ForgettingActivity forgetting = forgetting();
        String code = backend.lastCode("13800000002");
        // This always picks a code that differs from the real one: 0000, or 1111 when the real
        // code is 0000.
        type(forgetting, R.id.et_forgetting_vercode, code.equals("0000") ? "1111" : "0000");
        tap(forgetting, R.id.forgrtRipp, R.id.bt_forgetting_next);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        Button getCode = forgetting.findViewById(R.id.bt_forgetting_g_getcode);
        // After the wrong-code answer, the screen restores the button's label and clickability and
        // empties both fields.
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
        assertEquals("", ((EditText) forgetting.findViewById(R.id.et_forgetting_phone)).getText().toString());
        assertEquals("", ((EditText) forgetting.findViewById(R.id.et_forgetting_vercode)).getText().toString());
    }
}
