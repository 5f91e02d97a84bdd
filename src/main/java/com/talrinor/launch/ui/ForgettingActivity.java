/*
 * Runs a two-step password reset: the user asks for a verification code for a phone number, then
 * submits the four-character code to be checked. The two action buttons do their work in the
 * ripple layout's completion callback, which checks the input and calls MyHttpPost with the shared
 * handler. The handler reads the JSON reply and then shows a message, returns to the login screen,
 * or opens PasswordActivity with the phone number. The countdown built on the get-code button
 * starts with each code request and is cancelled when verification answers with success or a wrong
 * code.
 */
package com.talrinor.launch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinor.launch.R;
import com.talrinor.launch.http.MyHttpPost;
import com.talrinor.launch.utils.CodeCountDown;
import com.talrinor.launch.view.RippleLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgettingActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = "ForgettingActivity";
    private EditText et_forgetPhone,et_forgetCode;
    private Button bt_forgetGgetCode,bt_forgetNext;
    private ImageView iv_forgetBack;
    /**
     * Matches whole strings only: 11 digits, the first 1 and the second 3, 5, 7 or 8.
     * "13812345678" passes, while "12812345678" and the 10-digit "1381234567" fail.
     */
    private String phoneRegex = "[1][3578]\\d{9}";//手机号正则表达式
    private MyHttpPost myHttpPost;
    private CodeCountDown codeCountDown;
    private RippleLayout rippleLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化控件
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_forgetting);
        //状态栏透明
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        et_forgetPhone = (EditText) findViewById(R.id.et_forgetting_phone);
        et_forgetCode = (EditText) findViewById(R.id.et_forgetting_vercode);
        bt_forgetGgetCode = (Button) findViewById(R.id.bt_forgetting_g_getcode);
        bt_forgetNext= (Button) findViewById(R.id.bt_forgetting_next);
        iv_forgetBack = (ImageView) findViewById(R.id.iv_forgetting_back);

        rippleLayout = (RippleLayout) findViewById(R.id.forgrtRipp);
        // The activity's onClick only handles the back arrow. Taps on get-code and next are acted
        // on in the ripple completion callback set below, keyed by the view id it reports.
        bt_forgetGgetCode.setOnClickListener(this);
        bt_forgetNext.setOnClickListener(this);
        iv_forgetBack.setOnClickListener(this);

        //倒计时
        codeCountDown = new CodeCountDown(bt_forgetGgetCode,60*1000,1000);
       //网络请求初始化
        myHttpPost = new MyHttpPost(getApplicationContext());

        et_forgetCode.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // && binds tighter than ||, so this fires on the IME next action or on a non-null
                // Enter key event. Actions from the soft keyboard can arrive with a null event.
                if(actionId == EditorInfo.IME_ACTION_NEXT || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Returning true consumes the action after hiding the keyboard. Any other
                    // action returns false and keeps its default handling.
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0); return true;
                } return false;
            }
        });
        rippleLayout.setOnRippleCompleteListener(new RippleLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(int id) {
                switch (id) {
                    case R.id.bt_forgetting_g_getcode:
                        // An empty field gets its own message before the pattern check.
                        if("".equals(et_forgetPhone.getText().toString())){
                            Toast.makeText(ForgettingActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            if(et_forgetPhone.getText().toString().matches(phoneRegex)) {
                               // The reply comes back to the handler's case 1. The countdown
                               // starts at once, without waiting for that reply.
                               myHttpPost.sendAuthCode(handler, et_forgetPhone.getText().toString());
                                codeCountDown.start();
                                hideSoftKeyboard(ForgettingActivity.this);
                            } else {
                                Toast.makeText(ForgettingActivity.this, "输入有效电话号码", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.bt_forgetting_next:
                        // Only the length is checked and it must be exactly four: "123" or "12345"
                        // stops here with a toast and sends no request.
                        if (et_forgetCode.getText().toString().length() != 4) {
                            Toast.makeText(ForgettingActivity.this,"输入有效验证码",Toast.LENGTH_SHORT).show();
                        } else {
                            // The phone number is read from the field again at this point.
                            myHttpPost.Verification(handler,et_forgetPhone.getText().toString(),et_forgetCode.getText().toString());
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_forgetting_back:
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Handles request results by msg.what: 1 is the send-code reply, 10 is the verification reply
     * and -1 is a failed request. Replies carry JSON text under "result", and its "code" is
     * compared as a string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            JSONObject jsonObject = null;
            switch (msg.what) {
                case 1:
                    //发送验证码的返回
                    try {
                        jsonObject = new JSONObject(b.getString("result"));
                        // A "0" code shows nothing and the countdown keeps running. "-10" goes
                        // back to login, and any other code or unparseable JSON shows a send
                        // failure.
                        if(!"0".equals(jsonObject.getString("code"))) {
                            if(jsonObject.getString("code").equals("-10")) {
                                Toast.makeText(ForgettingActivity.this,"登录超时",Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(ForgettingActivity.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(ForgettingActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ForgettingActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 10:
                    //验证码校验的返回
                    try {
                        jsonObject = new JSONObject(b.getString("result"));
                        // On success the number is passed as the "phone" extra, so the next screen
                        // knows which account it is working on.
                        if("0".equals(jsonObject.getString("code"))) {
                            Intent intent =new Intent(ForgettingActivity.this,PasswordActivity.class);
                            intent.putExtra("phone",et_forgetPhone.getText().toString());
                            startActivity(intent);
                            finish();
                            codeCountDown.cancel();
                        } else if(jsonObject.getString("code").equals("-10")) {
                            Toast.makeText(ForgettingActivity.this,"登录超时",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ForgettingActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(ForgettingActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                            // After the cancel, the button label and clickability are restored
                            // here and both fields are cleared, so the user must request a new
                            // code from scratch.
                            codeCountDown.cancel();

                            bt_forgetGgetCode.setText("获取验证码");
                            bt_forgetGgetCode.setClickable(true);
                            et_forgetCode.setText("");
                            et_forgetPhone.setText("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ForgettingActivity.this,"请求失败，可能是网络或者服务器发生错误",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // -1 carries no JSON and only shows the network or server error.
                case -1:
                    Toast.makeText(ForgettingActivity.this,"请求失败，可能是网络或者服务器发生错误",Toast.LENGTH_SHORT).show();
                    break;


            }
        }
    };


    /**
     * 隐藏键盘
     */
    public static void hideSoftKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a view with focus, because the window token comes from getCurrentFocus().
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
}
