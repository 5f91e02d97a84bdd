package com.talrinor.launch.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrinor.launch.utils.UrlUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * A small working replacement for the app's backend (every URL in UrlUtils) and for the OSS bucket
 * "launchactivity", served on 127.0.0.1 by the JDK's HTTP server from in-memory data: users with
 * passwords, tokens made at sign-in, the 4-digit codes that login/send prints (standing for the
 * SMS), and activities with each invited phone's status. GET /launchactivity/KEY answers the file
 * stubs/launchactivity/KEY. Seeded with two users and two activities (see README.md).
 */
public class LaunchBackend {
    private static final File OBJECTS = new File("stubs/launchactivity");
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final Random random = new Random();
    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();//phone -> user
    private final Map<String, String> tokens = new HashMap<>();//token -> phone
    private final Map<String, String> codes = new HashMap<>();//phone -> last code sent
    private final Set<String> verified = new HashSet<>();//phones whose code was checked
    private final Map<String, Activity> activities = new LinkedHashMap<>();

    private static class Activity {
        String id, maker, content, time, location, latitude, longitude;
        Map<String, String> status = new LinkedHashMap<>();//invited phone -> status
    }

    public LaunchBackend() throws Exception {
        addUser("1", "13800000001", "123456", "小明", "head1.png");
        addUser("2", "13800000002", "654321", "小红", "");
        long now = System.currentTimeMillis();
        addActivity("13800000001", "周末爬山", format.format(new Date(now + 3 * DAY)), "香山公园", "39.9925", "116.1887")
                .status.put("13800000002", "0");
        addActivity("13800000001", "毕业聚餐", format.format(new Date(now - 3 * DAY)), "老北京饭店", "39.9042", "116.4074")
                .status.put("13800000002", "2");
        for (Activity activity : activities.values()) {
            activity.status.put("13900000009", "0");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points every URL of UrlUtils, and the OSS endpoint, at this server. */
    public void pointAppHere() throws IllegalAccessException {
        String here = "http://127.0.0.1:" + server.getAddress().getPort();
        for (Field field : UrlUtils.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(null, ((String) field.get(null)).replaceFirst("^https?://[^/]+", here));
            }
        }
        UrlUtils.OSS_ENDPOINT = here;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    private void addUser(String userId, String phone, String password, String nickname, String headerImgUrl) throws Exception {
        users.put(phone, new JSONObject().put("userId", userId).put("phone", phone).put("password", password)
                .put("nickname", nickname).put("headerImgUrl", headerImgUrl));
    }

    private Activity addActivity(String maker, String content, String time, String location, String latitude, String longitude) {
        Activity activity = new Activity();
        activity.id = String.valueOf(activities.size() + 1);
        activity.maker = maker;
        activity.content = content;
        activity.time = time;
        activity.location = location;
        activity.latitude = latitude;
        activity.longitude = longitude;
        activities.put(activity.id, activity);
        return activity;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.startsWith("/launchactivity/")) {
            File object = new File(OBJECTS, path.substring("/launchactivity/".length()));
            // A missing object gets a 404 with an empty body here, whereas OSS answers a missing
            // key with a 404 and an XML error document whose code is NoSuchKey.
            body = object.isFile() ? Files.readAllBytes(object.toPath()) : new byte[0];
            status = object.isFile() ? 200 : 404;
            // Every object is sent as image/png whatever the file holds, whereas OSS returns the
            // Content-Type stored with the object.
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            String answer;
            try {
                answer = answer(path, form).toString();
            } catch (Exception e) {
                answer = "{\"code\":\"1\",\"message\":\"请求出错\"}";
            }
            body = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        String phone = form.get("phone");
        JSONObject user = users.get(phone);
        switch (path) {
            case "/login/login":
                if (user == null || !user.getString("password").equals(form.get("password"))) {
                    return fail("手机号或密码错误");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, phone);
                return ok(new JSONObject(user.toString()).put("token", token).put("password", null));
            case "/login/send":
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok(null);
            case "/login/yanz":
                if (!form.get("code").equals(codes.get(phone))) {
                    return fail("验证码错误");
                }
                verified.add(phone);
                return ok(null);
            case "/login/resetpass":
                if (user == null || !verified.remove(phone)) {
                    return fail("请先验证手机号");
                }
                user.put("password", form.get("password"));
                return ok(null);
        }
        user = users.get(tokens.get(form.get("token")));
        if (user == null) {
            return new JSONObject().put("code", "-10").put("message", "登录超时");
        }
        String me = user.getString("phone");
        if (path.equals("/activity/not-expired") || path.equals("/activity/expired")) {
            JSONArray list = new JSONArray();
            for (Activity activity : activities.values()) {
                boolean over = format.parse(activity.time).getTime() < System.currentTimeMillis();
                if ((activity.maker.equals(me) || activity.status.containsKey(me)) && over == path.equals("/activity/expired")) {
                    list.put(new JSONObject().put("activityId", activity.id).put("content", activity.content)
                            .put("time", activity.time).put("userId", users.get(activity.maker).getString("userId")));
                }
            }
            return ok(list);
        }
        if (path.equals("/activity/send-activity")) {
            format.parse(form.get("time"));
            Activity activity = addActivity(me, form.get("content"), form.get("time"), form.get("location"), "", "");
            for (String invited : form.get("phones").split(",")) {
                if (!invited.trim().isEmpty()) {
                    activity.status.put(invited.trim(), "0");
                }
            }
            return ok(null);
        }
        Activity activity = activities.get(form.get("activityid"));
        if (activity == null) {
            return fail("活动不存在");
        }
        switch (path) {
            case "/activity/select":
                return ok(detail(activity));
            case "/activity/change":
                if (!activity.status.containsKey(me)) {
                    return fail("你没有被邀请参加这个活动");
                }
                activity.status.put(me, form.get("status"));
                return ok(null);
            case "/activity/update":
                if (!activity.maker.equals(me)) {
                    return fail("只有发起人可以修改活动");
                }
                format.parse(form.get("time"));
                activity.content = form.get("content");
                activity.time = form.get("time");
                activity.location = form.get("location");
                return ok(null);
        }
        return fail("没有这个接口");
    }

    private JSONObject detail(Activity activity) throws Exception {
        JSONObject maker = users.get(activity.maker);
        JSONArray participants = new JSONArray();
        for (Map.Entry<String, String> invited : activity.status.entrySet()) {
            JSONObject user = users.get(invited.getKey());
            participants.put(new JSONObject()
                    .put("participantUserId", user == null ? "" : user.getString("userId"))
                    .put("nickname", user == null ? "未注册" : user.getString("nickname"))
                    .put("participantphone", invited.getKey())
                    .put("headerImgUrl", user == null ? "" : user.getString("headerImgUrl"))
                    .put("status", invited.getValue()));
        }
        return new JSONObject().put("content", activity.content).put("time", activity.time)
                .put("location", activity.location).put("latitude", activity.latitude)
                .put("longitude", activity.longitude).put("userId", maker.getString("userId"))
                .put("nickname", maker.getString("nickname")).put("phone", activity.maker)
                .put("headerImgUrl", maker.getString("headerImgUrl")).put("participantList", participants);
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", "0").putOpt("data", data);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("code", "1").put("message", message);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
