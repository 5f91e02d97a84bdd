/*
 * Collects content, time, location and invitee phone numbers and publishes them. A success reply
 * or the back key both start MainActivity with a fade and close this screen. Content and time must
 * be non-empty before any request is sent, while location and phones may be empty.
 */
package com.talrinor.launch.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrinor.launch.R;
import com.talrinor.launch.http.MyHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写活动页面：发表后或返回时回到主页面
 */
public class WriteActiveActivity extends AppCompatActivity {
    private EditText et_content, et_time, et_location, et_phones;
    private Button bt_publish;
    private MyHttpPost myHttpPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏透明
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_write_active);
        et_content = (EditText) findViewById(R.id.et_active_content);
        et_time = (EditText) findViewById(R.id.et_active_time);
        et_location = (EditText) findViewById(R.id.et_active_location);
        et_phones = (EditText) findViewById(R.id.et_active_phones);
        bt_publish = (Button) findViewById(R.id.bt_active_ok);
        myHttpPost = new MyHttpPost(getApplicationContext());
        bt_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only exactly empty strings are rejected; a value made of spaces passes and is
                // sent as typed.
                if("".equals(et_content.getText().toString()) || "".equals(et_time.getText().toString())) {
                    Toast.makeText(WriteActiveActivity.this,"活动内容和时间不能为空",Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing here checks the phones format; the text goes to the request
                    // unchanged.
                    myHttpPost.publishActive(handler, et_content.getText().toString(), et_time.getText().toString(),
                            et_location.getText().toString(), et_phones.getText().toString());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and backToMain
        // starts the main screen instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //回到主页面（打开本页面时主页面已经关闭）
    private void backToMain() {
        Intent intent = new Intent(WriteActiveActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            // publishActive posts with what 0, so case 0 is the publish reply and -1 a failed
            // request; other codes are ignored.
            switch (msg.what) {
                case 0:
                    //发表活动的返回
                    try {
                        JSONObject jsonObject = new JSONObject(b.getString("result"));
                        if("0".equals(jsonObject.getString("code"))) {
                            // Success takes the same path as the back key, so the user lands on a
                            // new main screen.
                            backToMain();
                        } else {
                            Toast.makeText(WriteActiveActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the screen stays open with its
                        // fields filled.
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    Toast.makeText(WriteActiveActivity.this,"请求失败，可能是网络或者服务器发生错误",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
