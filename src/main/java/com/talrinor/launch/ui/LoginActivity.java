/*
 * Signs a user in with a phone number and password. Input can be submitted from two places, the
 * keyboard's next or enter on the password field and the ripple completion on the login button.
 * Both check it against the phone and password patterns, show a progress dialog and call
 * MyHttpPost.Login with the shared handler. The handler closes that dialog, and on a success code
 * it stores the returned user data and the typed password through MySharedprefers before opening
 * MainActivity. The forgot-password link replaces this screen with ForgettingActivity.
 */
package com.talrinor.launch.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinor.launch.R;
import com.talrinor.launch.http.MyHttpPost;
import com.talrinor.launch.shared.MySharedprefers;
import com.talrinor.launch.view.RippleLayout;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    private final String TAG = "LoginActivity";
    private EditText et_loginPhone,et_loginPassword;
    private TextView tv_loginForget;
    private Button bt_loginLogin;
    private String phoneRegex = "[1][3578]\\d{9}";//手机号正则表达式
    /**
     * Whole string of 6 to 18 word characters, meaning letters, digits or underscore. "abc_12"
     * passes, while "abc12" (five characters) and "abc 123" (a space) fail.
     */
    private String passwordRegex = "^\\w{6,18}$";//密码正则表达式
    /**
     * Minimum gap in milliseconds between ripple completions that get handled.
     */
    public static final int MIN_CLICK_DELAY_TIME = 3000;
    private RippleLayout rippleLayout;
    /**
     * Starts at 0, so the first completion always passes the gap check.
     */
    private long lastClickTime = 0;
    /**
     * A new dialog is made on each valid attempt, and the handler dismisses the one made last.
     */
    private ProgressDialog proDialog;
    private InputMethodManager manager;
    private MyHttpPost myHttpPost;
    private MySharedprefers mySharedprefers;

   @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       //设置状态栏全透明
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
       }
        setContentView(R.layout.activity_login);
       // Kept in a field because the editor listener and onTouchEvent both use it. The constant
       // comes from Context.
       manager = (InputMethodManager)  getSystemService(LoginActivity.INPUT_METHOD_SERVICE);
       et_loginPhone = (EditText) findViewById(R.id.et_login_phone);
       et_loginPassword = (EditText) findViewById(R.id.et_login_password);
       tv_loginForget = (TextView) findViewById(R.id.tv_login_forget);
       bt_loginLogin = (Button) findViewById(R.id.bt_login_login);
       tv_loginForget.setOnClickListener(this);
       bt_loginLogin.setOnClickListener(this);
       myHttpPost = new MyHttpPost(getApplicationContext());
       rippleLayout = (RippleLayout) findViewById(R.id.login_ripp);

       mySharedprefers = new MySharedprefers();

       //点击下一步自动登录
       et_loginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
               if(actionId == EditorInfo.IME_ACTION_NEXT || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                   // Same checks in the same order as the button path: empty fields, then the
                   // phone pattern, then the password pattern. This path has no click-delay check.
                   if("".equals(et_loginPhone.getText().toString()) || "".equals(et_loginPassword.getText().toString())) {
                       Toast.makeText(LoginActivity.this, "电话号码或密码不能为空", Toast.LENGTH_SHORT).show();
                   } else {
                       if (et_loginPhone.getText().toString().matches(phoneRegex)) {
                           if(et_loginPassword.getText().toString().matches(passwordRegex)) {
                               manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                               proDialog = new ProgressDialog(LoginActivity.this);
                               proDialog.setMessage("登录中...");
                               proDialog.show();
                               myHttpPost.Login(handler,et_loginPhone.getText().toString(),et_loginPassword.getText().toString());

                               Log.i(TAG,et_loginPhone.getText().toString());
                           } else {
                               Toast.makeText(LoginActivity.this,"密码只能是6到18位字母或数字",Toast.LENGTH_SHORT).show();
                           }
                       } else {
                           Toast.makeText(LoginActivity.this, "请输入有效电话号码", Toast.LENGTH_SHORT).show();
                       }
                   }
                   // Returns true for next or enter even when the checks fail, so the default
                   // editor action never runs.
                   return true;
               }
               return false;
           }
       });
       rippleLayout.setOnRippleCompleteListener(new RippleLayout.OnRippleCompleteListener() {
           @Override
           public void onComplete(int id) {
               long currentTime = Calendar.getInstance().getTimeInMillis();
               // After a handled completion, another one 2000 ms later is ignored and one 3500 ms
               // later runs. lastClickTime is set before the checks, so a rejected tap still
               // starts a new 3-second window.
               if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                   lastClickTime = currentTime;
                   switch (id) {
                       case R.id.bt_login_login:
                           if("".equals(et_loginPhone.getText().toString()) || "".equals(et_loginPassword.getText().toString())) {
                               Toast.makeText(LoginActivity.this, "电话号码或密码不能为空", Toast.LENGTH_SHORT).show();
                           } else {
                               if (et_loginPhone.getText().toString().matches(phoneRegex)) {
                                   if(et_loginPassword.getText().toString().matches(passwordRegex)) {
                                      proDialog = new ProgressDialog(LoginActivity.this);
                                       proDialog.setMessage("登录中...");
                                       proDialog.show();
                                       myHttpPost.Login(handler,et_loginPhone.getText().toString(),et_loginPassword.getText().toString());

                                       Log.i(TAG,et_loginPhone.getText().toString());
                                   } else {
                                       Toast.makeText(LoginActivity.this,"密码只能是6到18位字母或数字",Toast.LENGTH_SHORT).show();
                                   }
                               } else {
                                   Toast.makeText(LoginActivity.this, "请输入有效电话号码", Toast.LENGTH_SHORT).show();
                               }
                           }

                           break;
                   }
               }

           }
       });



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_forget:
                 // finish() removes the login screen, which is why ForgettingActivity starts a
                 // fresh LoginActivity when it goes back.
                 Intent it = new Intent(this,ForgettingActivity.class);
                 startActivity(it);
                 finish();
                break;
        }
    }
    /**
     * 获取返回的json封装数据
     */
    private void setData(String Json) {
       // All five getString calls run before setUserInfo, so a reply missing any key throws first
       // and nothing is stored. The exception is only printed.
       try {
           JSONObject jsonObject = new JSONObject(Json);
               JSONObject json2 = jsonObject.getJSONObject("data");
               mySharedprefers.setUserInfo(getApplicationContext(),json2.getString("nickname"),json2.getString("headerImgUrl"),
                       json2.getString("token"),json2.getString("userId"),json2.getString("phone"));

       } catch (JSONException e) {
           e.printStackTrace();
       }
   }
    private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle b = msg.getData();
        JSONObject jsonObject = null;
        switch (msg.what) {
            case 0:
                //登陆返回
                try {
                    // Dismissed first, so the dialog closes even if parsing then throws. proDialog
                    // is always assigned before a Login call, so it is set by the time a reply
                    // arrives.
                    proDialog.dismiss();
                    jsonObject = new JSONObject(b.getString("result"));
                    if("0".equals(jsonObject.getString("code"))) {
                        // setData parses the same reply again to pull out its "data" object.
                        setData(b.getString("result"));
                        // Saves the password still in the field, which is the one that was sent.
                        mySharedprefers.setUserPassword(getApplicationContext(),et_loginPassword.getText().toString());
                        Intent intent = new Intent(LoginActivity.this,MainActivity.class);//跳转到主页面
                        // The "classname" extra holds TAG, naming the login screen as the caller.
                        intent.putExtra("classname",TAG);
                        startActivity(intent);
                        finish();
                    } else if(jsonObject.getString("code").equals("-10")) {
                        Toast.makeText(LoginActivity.this,"登录超时",Toast.LENGTH_SHORT).show();
                        // Opens another LoginActivity without finishing this one.
                        Intent intent = new Intent(LoginActivity.this,LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // Other codes show the server's "message" text. A reply with no message
                        // key ends in the catch.
                        Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this,"请求失败，可能是网络或者服务器发生错误",Toast.LENGTH_SHORT).show();
                }
                break;
            case -1:
                // A failed request must also close the dialog shown before the call.
                proDialog.dismiss();
                Toast.makeText(LoginActivity.this,"请求失败，可能是网络或者服务器发生错误",Toast.LENGTH_SHORT).show();
                break;


        }
    }
};

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so a tap on empty
        // space hides the keyboard. HIDE_NOT_ALWAYS leaves it up if it was opened with
        // SHOW_FORCED.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);

    }
}
