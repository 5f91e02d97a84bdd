/*
 * Sends each request as a UTF-8 form POST on a new background thread and reports back through the
 * caller's Handler. The public methods only choose a UrlUtils address, the field pairs and the
 * message what code. Several share a code (0 for login, reset, unexpired list, publish and update;
 * 1 for send code, expired list and status change), so each screen tells replies apart only among
 * its own requests. On success the body is in the Bundle under "result"; on IOException, what is
 * -1 and there is no data.
 */
package com.talrinor.launch.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talrinor.launch.shared.MySharedprefers;
import com.talrinor.launch.utils.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求：表单 POST 到 UrlUtils 的地址，返回的内容放在 "result" 里交给 handler，请求失败时 what 为 -1
 */
public class MyHttpPost {
    /**
     * Used only to read the stored token for the calls that do not take one as a parameter.
     */
    private Context context;
    private MySharedprefers mySharedprefers;

    public MyHttpPost(Context context) {
        this.context = context;
        mySharedprefers = new MySharedprefers();
    }

    /**
     * 登录
     */
    public void Login(Handler handler, String phone, String password) {
        post(handler, 0, UrlUtils.LOGIN_URL, "phone", phone, "password", password);
    }

    /**
     * 发送验证码
     */
    public void sendAuthCode(Handler handler, String phone) {
        post(handler, 1, UrlUtils.SENDCODE_URL, "phone", phone);
    }

    /**
     * 检验验证码
     */
    public void Verification(Handler handler, String phone, String code) {
        post(handler, 10, UrlUtils.VERCODE_URL, "phone", phone, "code", code);
    }

    /**
     * 找回密码
     */
    public void resetPassword(Handler handler, String phone, String password) {
        post(handler, 0, UrlUtils.RESETPASSWORD_URL, "phone", phone, "password", password);
    }

    /**
     * 未过期活动
     */
    public void unexpiredActive(Handler handler, String token) {
        post(handler, 0, UrlUtils.UNOVEACTIVE_URL, "token", token);
    }

    /**
     * 过期活动
     */
    public void expiredActive(Handler handler, String token) {
        post(handler, 1, UrlUtils.OVEACTIVE_URL, "token", token);
    }

    /**
     * 活动信息
     */
    public void ActiveDetail(Handler handler, String token, String activityId) {
        // Here the token is passed in, while the calls below read it from preferences at the
        // moment they are made.
        post(handler, 2, UrlUtils.ACTIVEDELI_URL, "token", token, "activityid", activityId);
    }

    /**
     * 改变活动状态
     */
    public void changeInState(Handler handler, String activityId, String status) {
        post(handler, 1, UrlUtils.CHANGESTATUS_URL, "token", mySharedprefers.getUserInfo(context, "token"),
                "activityid", activityId, "status", status);
    }

    /**
     * 发表活动，phones 为逗号隔开的手机号
     */
    public void publishActive(Handler handler, String content, String time, String location, String phones) {
        post(handler, 0, UrlUtils.PUBLISHACTIVE_URL, "token", mySharedprefers.getUserInfo(context, "token"),
                "content", content, "time", time, "location", location, "phones", phones);
    }

    /**
     * 更新活动
     */
    public void changeActive(Handler handler, String activityId, String content, String time, String location) {
        post(handler, 0, UrlUtils.CHANGACTIVE_URL, "token", mySharedprefers.getUserInfo(context, "token"),
                "activityid", activityId, "content", content, "time", time, "location", location);
    }

    /**
     * 在后台线程里发送表单，form 为字段名和值交替排列
     */
    private void post(final Handler handler, final int what, final String url, final String... form) {
        // Each call starts its own thread. Nothing orders the replies, so two calls made together
        // may answer in either order.
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    StringBuilder body = new StringBuilder();
                    // form must hold name/value pairs of even length; an odd count throws
                    // ArrayIndexOutOfBoundsException, which the IOException catch does not handle,
                    // so no message is sent. Only values are encoded: ("phone","138
                    // 00","code","a&b") becomes phone=138+00&code=a%26b.
                    for (int i = 0; i < form.length; i += 2) {
                        body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                                .append(URLEncoder.encode(form[i + 1], "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // An error status from the server surfaces here as an IOException from
                    // HttpURLConnection and so becomes what -1.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Reads in 1 KB chunks until read returns -1, then decodes all bytes at once
                    // as UTF-8. This keeps multibyte characters intact when they are split across
                    // chunks.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        result.write(buffer, 0, n);
                    }
                    in.close();
                    Bundle b = new Bundle();
                    b.putString("result", result.toString("UTF-8"));
                    message.setData(b);
                    message.what = what;
                } catch (IOException e) {
                    e.printStackTrace();
                    message.what = -1;
                }
                // sendMessage queues the message on the handler's own thread, so callers may
                // update views in handleMessage.
                handler.sendMessage(message);
            }
        }.start();
    }
}
