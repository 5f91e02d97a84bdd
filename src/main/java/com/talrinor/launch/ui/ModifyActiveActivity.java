/*
 * Loads one activity's details into three edit fields and posts the edited values back, using one
 * Handler for both replies. The detail request uses what 2 and the update uses what 0. The handler
 * therefore fills the fields for 2 and closes the screen for any other successful reply.
 */
package com.talrinor.launch.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrinor.launch.R;
import com.talrinor.launch.http.MyHttpPost;
import com.talrinor.launch.shared.MySharedprefers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改活动页面：保存成功后关闭，活动详情页面在 onPostResume 里重新加载
 */
public class ModifyActiveActivity extends AppCompatActivity {
    private EditText et_content, et_time, et_location;
    private Button bt_save;
    private String aid;
    private MyHttpPost myHttpPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_active);
        // The id arrives under the extra key "activityID" and is used for both the load and the
        // save.
        aid = getIntent().getStringExtra("activityID");
        et_content = (EditText) findViewById(R.id.et_active_content);
        et_time = (EditText) findViewById(R.id.et_active_time);
        et_location = (EditText) findViewById(R.id.et_active_location);
        bt_save = (Button) findViewById(R.id.bt_active_ok);
        myHttpPost = new MyHttpPost(getApplicationContext());
        myHttpPost.ActiveDetail(handler, new MySharedprefers().getUserInfo(getApplicationContext(), "token"), aid);
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever the three fields hold at the moment of the tap, including empty
                // text.
                myHttpPost.changeActive(handler, aid, et_content.getText().toString(), et_time.getText().toString(),
                        et_location.getText().toString());
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            if (msg.what == -1) {
                Toast.makeText(ModifyActiveActivity.this,"请求失败，可能是网络或者服务器发生错误",Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(b.getString("result"));
                // Any server code other than "0" shows the server's message and leaves the screen
                // open, for both kinds of reply.
                if (!"0".equals(jsonObject.getString("code"))) {
                    Toast.makeText(ModifyActiveActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } else if (msg.what == 2) {
                    //活动信息的返回
                    JSONObject result = jsonObject.getJSONObject("data");
                    et_content.setText(result.getString("content"));
                    et_time.setText(result.getString("time"));
                    et_location.setText(result.getString("location"));
                } else {
                    //更新活动的返回
                    finish();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the fields keep their text and the screen
                // stays open.
                e.printStackTrace();
            }
        }
    };
}
