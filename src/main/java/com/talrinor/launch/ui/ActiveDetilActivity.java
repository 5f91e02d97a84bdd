/*
 * Shows one activity's details and participant list and lets a participant change their attendance
 * status. Each resume reads the activity id, creator id and flag from the launching Intent,
 * requests the detail through MyHttpPost and wires the buttons. Replies come back through the
 * handler: message 2 fills the text views, map data and list, and a code "0" under message 1
 * requests the detail again. The stored userId compared with the creator id, together with the
 * flag, decides whether the status controls or the edit button appear. Fields such as location,
 * latitude and uid are filled by message 2 and read by later clicks.
 */
package com.talrinor.launch.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinor.launch.R;
import com.talrinor.launch.adapter.MyPeopleAdapter;
import com.talrinor.launch.http.CheckNet;
import com.talrinor.launch.http.MyHttpPost;
import com.talrinor.launch.shared.MySharedprefers;
import com.talrinor.launch.view.ListViewForScrollView;
import com.talrinor.launch.view.RippleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDetilActivity extends AppCompatActivity {
    private ListViewForScrollView lv;
    private TextView tv_location;
    private TextView tv_title, tv_time;
    private LinearLayout ll_view;
    private ProgressDialog sproDialog;
    private String aid;
    private Button bt_bucanjia, bt_daiding, bt_tuichi;
    private ImageView fab_join;
    private ImageView iv_revise;
    /**
     * Replaced with a new empty list by initView on each resume, then cleared and refilled by
     * message 2.
     */
    private List<Map<String, Object>> listItems;
    private MyPeopleAdapter adapter;
    /**
     * These arrays are all empty, so getListItems returns an empty list; getListItems indexes
     * every array by position in goodsNames, so filled arrays would need equal lengths.
     */
    private Integer[] imgeIDs = new Integer[]{};
    private String[] goodsNames = new String[]{};
    private String[] goodsDetails = new String[]{};
    private String[] goodsStatus = new String[]{};
    private String[] userid = new String[]{};
    /**
     * Copied as strings from the detail reply and passed to MyAddressMapActivity.
     */
    private String latitude, longitude, address;
    private int i = 0;
    /**
     * Holds the same value as address; the map click uses it only to test whether an address was
     * received.
     */
    private String location;
    /**
     * Creator's user id: first taken from the Intent, then replaced by the userId in the detail
     * reply and passed to the adapter.
     */
    private String uid;
    private MySharedprefers prefers;
    private CheckNet net;
    private RippleLayout ripple_status;
    private ImageView back;
    private MyHttpPost myHttpPost;
    private ScrollView scrollView;
    /**
     * Intent extra; the value "2" hides both the status controls and the edit button.
     */
    private String flag;
    private final String TAG="ActiveDetilActivity";

    /**
     * Sets up only the window and layout; views, listeners and data are loaded in onPostResume,
     * which runs on every resume.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and above, the status and navigation bars become translucent, so the layout
        // draws behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_active_details);
    }

    /**
     * Runs after every resume, for example on return from ModifyActiveActivity, so it requests the
     * detail again and sets every listener anew from the Intent's values.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Intent intent = getIntent();
        aid = intent.getStringExtra("activeID");
        uid = intent.getStringExtra("userID");
        flag = intent.getStringExtra("flag");
        prefers = new MySharedprefers();
        net = new CheckNet();
        // The warning does not stop loading: its button only closes the dialog, and initView still
        // sends the request.
        if (net.isOnline(getApplicationContext()) == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("检测到你的网络没有连接，请连接后刷新");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }
        initView();
        initListener();
    }

    /**
     * The first dialog is closed by a background thread after one second, whatever the request's
     * progress; status changes use the separate sproDialog.
     */
    private void initView() {
        final ProgressDialog proDialog = new ProgressDialog(this);
        proDialog.setMessage("加载中...");
        proDialog.show();
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                proDialog.dismiss();
            }
        }.start();
        ripple_status = (RippleLayout) findViewById(R.id.ripple_status);
        myHttpPost = new MyHttpPost(getApplicationContext());
        myHttpPost.ActiveDetail(handler, prefers.getUserInfo(getApplicationContext(), "token"), aid);

        tv_title = (TextView) findViewById(R.id.active_title);
        back = (ImageView) findViewById(R.id.details_back);
        tv_time = (TextView) findViewById(R.id.active_item);
        tv_location = (TextView) findViewById(R.id.active_location);
        iv_revise = (ImageView) findViewById(R.id.revise);
        bt_bucanjia = (Button) findViewById(R.id.change_no);
        bt_daiding = (Button) findViewById(R.id.change_daiding);
        bt_tuichi = (Button) findViewById(R.id.change_tuichi);
        fab_join = (ImageView) findViewById(R.id.fab_join);
        ll_view = (LinearLayout) findViewById(R.id.ll_addressview);
        scrollView = (ScrollView) findViewById(R.id.active_scrollView);
        lv = (ListViewForScrollView) findViewById(R.id.lv);
        // Message 2 clears this list, so it must be assigned before any detail reply is handled.
        listItems = getListItems();
    }

    /**
     * Chooses between the edit button and the status controls; the map and back clicks are wired
     * in both cases.
     */
    private void initListener() {
        // The creator (or a finished activity, flag "2") cannot change participation status
        if (prefers.getUserInfo(getApplicationContext(), "userId").equals(uid) || flag.equals("2")) {
            bt_tuichi.setVisibility(View.GONE);
            bt_daiding.setVisibility(View.GONE);
            bt_bucanjia.setVisibility(View.GONE);
            fab_join.setVisibility(View.GONE);
            if (flag.equals("2")) {
                iv_revise.setVisibility(View.GONE);
            } else {
                iv_revise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ActiveDetilActivity.this, ModifyActiveActivity.class);
                        intent.putExtra("activityID", aid);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
        } else {
            iv_revise.setVisibility(View.GONE);
            // When a ripple finishes, the button's id selects the status code that is sent:
            // change_tuichi sends "1", change_no "3" and change_daiding "0"; the join button below
            // sends "2".
            ripple_status.setOnRippleCompleteListener(new RippleLayout.OnRippleCompleteListener() {
                @Override
                public void onComplete(int id) {
                    switch (id) {
                        case R.id.change_tuichi:
                            setStatus(aid, "1");
                            break;
                        case R.id.change_no:
                            setStatus(aid, "3");
                            break;
                        case R.id.change_daiding:
                            setStatus(aid, "0");
                            break;
                    }
                }
            });
            fab_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setStatus(aid, "2");

                }
            });
        }
        ll_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // location is set only by a successful message 2, so before the detail arrives, or
                // when it held an empty location, a toast appears instead of the map.
                if (location == null || location.equals("")) {
                    Toast.makeText(ActiveDetilActivity.this, "活动地址为空", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ActiveDetilActivity.this,
                            MyAddressMapActivity.class);
                    intent.putExtra("lat", latitude);
                    intent.putExtra("log", longitude);
                    intent.putExtra("address", address);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });
    }

    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < goodsNames.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("photo", imgeIDs[i]);
            listItem.put("name", goodsNames[i]);
            listItem.put("phone", goodsDetails[i]);
            listItem.put("status", goodsStatus[i]);
            listItem.put("userid", userid[i]);
            listItems.add(listItem);
        }

        return listItems;
    }

    /**
     * The dialog stays open until a reply closes it: code "0" under message 1 leaves it up while
     * the detail reloads, and message 2 or -1 then dismisses it.
     */
    private void setStatus(String activityid, final String sta) {
        sproDialog = new ProgressDialog(this);
        sproDialog.setMessage("加载中...");
        sproDialog.show();
        myHttpPost.changeInState(handler, activityid, sta);
    }

    /**
     * Built in a field initializer while the activity is constructed, so it runs on the main
     * Looper and can update views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final Bundle b = msg.getData();
            JSONObject jsonObject;
            switch (msg.what) {
                // A code of "0" does not edit the list locally; the new status appears only after
                // the detail is fetched again and message 2 rebuilds the list.
                case 1:
                    try {
                        jsonObject = new JSONObject(b.getString("result"));
                        if (jsonObject.getString("code").equals("0")) {
                            myHttpPost.ActiveDetail(handler, prefers.getUserInfo(getApplicationContext(), "token"), aid);
                        } else if (jsonObject.getString("code").equals("-10")) {
                            // Code "-10" shows a login-timeout toast, then opens LoginActivity and
                            // closes this screen.
                            Toast.makeText(ActiveDetilActivity.this, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ActiveDetilActivity.this, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        } else {
                            sproDialog.dismiss();
                            Toast.makeText(ActiveDetilActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sproDialog.dismiss();
                    }
                    break;
                case 2:
                    // Cleared before parsing, so a reply with another code leaves an empty list,
                    // and a parse error leaves only the rows added before it.
                    listItems.clear();
                    JSONObject result;
                    try {
                        jsonObject = new JSONObject(b.getString("result"));
                        if (jsonObject.getString("code").equals("0")) {
                            result = jsonObject.getJSONObject("data");
                            location = result.getString("location");
                            tv_title.setText(result.getString("content"));
                            tv_time.setText(result.getString("time"));
                            tv_location.setText(result.getString("location"));
                            latitude = result.getString("latitude");
                            longitude = result.getString("longitude");
                            Log.i("latlog", latitude + "," + longitude);
                            address = result.getString("location");
                            JSONArray array = result.getJSONArray("participantList");
                            // The creator's row comes first, with an empty status and no userid
                            // key; participant rows follow in reply order.
                            Map<String, Object> listItem = new HashMap<String, Object>();
                            listItem.put("photo", result.getString("headerImgUrl"));
                            listItem.put("name", result.getString("nickname"));
                            listItem.put("phone", result.getString("phone"));
                            listItem.put("status", "");
                            // Replaces the Intent's creator id with the server's value, which the
                            // adapter receives below.
                            uid = result.getString("userId");
                            listItems.add(listItem);
                            for (int i = 0; i < array.length(); i++) {
                                Map<String, Object> listitem = new HashMap<String, Object>();
                                JSONObject jsonObject1 = (JSONObject) array.get(i);
                                listitem.put("photo", jsonObject1.getString("headerImgUrl"));
                                listitem.put("name", jsonObject1.getString("nickname"));
                                listitem.put("phone", jsonObject1.getString("participantphone"));
                                listitem.put("status", jsonObject1.getString("status"));
                                listitem.put("userid", jsonObject1.getString("participantUserId"));
                                listItems.add(listitem);
                            }
                        } else if (jsonObject.getString("code").equals("-10")) {
                            Toast.makeText(ActiveDetilActivity.this, "登录超时", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ActiveDetilActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every message 2, including failed parses, and builds a new
                    // adapter each time instead of updating the old one.
                    adapter = new MyPeopleAdapter(getApplicationContext(), listItems, uid);
                    lv.setAdapter(adapter);
                    if (sproDialog != null) {
                        sproDialog.dismiss();
                    }
                    scrollView.smoothScrollBy(0, 0);
                    break;
                // Message -1 only closes the status dialog; the user sees no text.
                case -1:
                    if (sproDialog != null) {
                        sproDialog.dismiss();
                    }
                    break;

            }
        }
    };

    /**
     * Pressing back on the task root finishes the activity with a fade. super is still called for
     * every key, so the default back handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isTaskRoot()) {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
