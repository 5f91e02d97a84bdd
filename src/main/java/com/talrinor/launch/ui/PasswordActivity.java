/*
 * Sets a new password for the phone number passed in the Intent. A tap on confirm checks the
 * password locally, sends the reset request, and on a success code returns to the login screen.
 */
package com.talrinor.launch.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
 * 设置新密码页面
 */
public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_passwordNew;
    private Button bt_passwordOk;
    /**
     * \w matches letters, digits and underscore, so the rule is 6 to 18 such characters. For
     * example, "abc_12" passes, while "abc12" (five characters) or any 19-character string fails.
     */
    private String passwordRegex = "^\\w{6,18}$";//密码正则表达式，同登录页面
    private String phone;
    private MyHttpPost myHttpPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏透明
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Both flags were added in KITKAT, which is why they sit behind the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_password);
        // The phone number comes from the previous screen and is sent with the reset; it is not
        // typed here.
        phone = getIntent().getStringExtra("phone");
        et_passwordNew = (EditText) findViewById(R.id.et_password_new);
        bt_passwordOk = (Button) findViewById(R.id.bt_password_ok);
        bt_passwordOk.setOnClickListener(this);
        myHttpPost = new MyHttpPost(getApplicationContext());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_password_ok:
                // The check runs before any request, so a password that fails the pattern never
                // reaches the server.
                if(et_passwordNew.getText().toString().matches(passwordRegex)) {
                    myHttpPost.resetPassword(handler, phone, et_passwordNew.getText().toString());
                } else {
                    Toast.makeText(PasswordActivity.this,"密码只能是6到18位字母或数字",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            // resetPassword posts with what 0, so case 0 is its reply and -1 is a failed request;
            // any other what is ignored.
            switch (msg.what) {
                case 0:
                    //找回密码的返回
                    try {
                        JSONObject jsonObject = new JSONObject(b.getString("result"));
                        if("0".equals(jsonObject.getString("code"))) {
                            Toast.makeText(PasswordActivity.this,"密码修改成功",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(PasswordActivity.this,LoginActivity.class);
                            startActivity(intent);
                            // Finishing after starting the login screen removes this screen from
                            // the back stack.
                            finish();
                        } else {
                            Toast.makeText(PasswordActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    Toast.makeText(PasswordActivity.this,"请求失败，可能是网络或者服务器发生错误",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
