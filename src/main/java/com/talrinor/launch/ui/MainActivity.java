/*
 * Hosts two bottom tabs that switch between an ActiveFragment and a SettingFragment in one
 * container, changing each tab's icon to mark the selection. On creation it marks the first login
 * as done, registers the stored token as the MiPushClient alias and opens the first tab. The
 * floating button replaces this screen with WriteActiveActivity, and closing the screen with back
 * takes two presses.
 */
package com.talrinor.launch.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.talrinor.launch.R;
import com.talrinor.launch.fragment.ActiveFragment;
import com.talrinor.launch.fragment.SettingFragment;
import com.talrinor.launch.shared.MySharedprefers;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private RadioButton setting,home;
    private ImageView floatingActionButton;
    private Fragment talkFragment,meFragment;
    /**
     * Counts back presses. Only onKeyDown increments it and nothing resets it, so after the first
     * press every later back press finishes the activity.
     */
    private int i = 0;
    String alias;
    FragmentManager fgManager ;
    private MySharedprefers mySharedprefers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏和导航栏透明
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_main);
        //Fragment的管理者
        fgManager = getFragmentManager();
        mySharedprefers = new MySharedprefers();
        // Cleared every time this screen is created, whatever started it.
        mySharedprefers.setisFirstLogin(getApplicationContext(),false);

        floatingActionButton = (ImageView) findViewById(R.id.main_fab);
        //设置小米推送的别名
        alias =  mySharedprefers.getUserInfo(getApplicationContext(),"token");
       MiPushClient.setAlias(getApplicationContext(), alias, null);
        init();

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到写活动页面
                Intent intent = new Intent(MainActivity.this, WriteActiveActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//设置切换效果
                finish();
            }
        });

    }

    public void init() {
        //底部菜单
        home = (RadioButton) findViewById(R.id.mian_more);
        setting = (RadioButton) findViewById(R.id.main_self);

        // The starting icons, homepage2 and personage1, are the same pair changeRadioButtonImage
        // sets when home is tapped.
        home.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.homepage2,0,0);
        setting.setCompoundDrawablesWithIntrinsicBounds(0,R.mipmap.personage1,0,0);
        home.setOnClickListener(this);
        setting.setOnClickListener(this);
        // Opens the home tab. The icons were already set just above, so select is called directly.
        select(0);
    }

    public void changeRadioButtonImage(int btids) {
        // The three arrays are parallel by index, with 0 for home and 1 for settings. The index
        // passed to changeImage is the tab that is not selected.
        int imageh[] = {R.mipmap.homepage2,R.mipmap.personage2};
        int imagel[] = {R.mipmap.homepage1,R.mipmap.personage1};
        int rabt[] = {R.id.mian_more,R.id.main_self};
        switch (btids) {
            case R.id.mian_more:
                changeImage(imageh,imagel,rabt,1);
                setting.setClickable(true);
                setting.setFocusable(true);
                break;
            case R.id.main_self:
                changeImage(imageh,imagel,rabt,0);
                // Settings is made unclickable while it shows, so a repeat tap does nothing. Home
                // stays clickable at all times.
                setting.setClickable(false);
                setting.setFocusable(false);
                break;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // super.onKeyDown is not called for back, and flag stays false.
                if (i == 0) {
                    Toast.makeText(this,"再点击一次将退出程序",Toast.LENGTH_SHORT).show();
                    i++;
                } else {
                   finish();
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    public void changeImage(int imageh[],int imagel[],int rabtid[],int index) {
        // The tab at index gets its imagel icon and every other tab its imageh icon. For a
        // settings tap, index 0 gives home homepage1 and settings personage2. The loop's local i
        // shadows the back-press counter, so this loop never changes the counter.
        for (int i = 0;i < imageh.length;i++) {
            if(i != index ) {
                ((RadioButton) findViewById(rabtid[i])).setCompoundDrawablesWithIntrinsicBounds(0,imageh[i],0,0);
            } else {
                ((RadioButton) findViewById(rabtid[i])).setCompoundDrawablesWithIntrinsicBounds(0,imagel[i],0,0);
            }
        }
    }

    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mian_more:
                select(0);
                changeRadioButtonImage(view.getId());
                break;
            case R.id.main_self:
                select(1);
                changeRadioButtonImage(view.getId());
                break;
        }
    }
    //显示或隐藏Fragment
    private void select(int index) {
        // Each fragment is created and added on first use and only hidden or shown after that, so
        // it keeps its state. Hiding both first leaves only the chosen one visible once the
        // transaction commits.
        FragmentTransaction ft = fgManager.beginTransaction();
        hidtFragment(ft);
        switch (index) {
            case 0:
                if(talkFragment == null) {
                    talkFragment = new ActiveFragment();
                    ft.add(R.id.fragmentRoot,talkFragment);
                } else {
                    ft.show(talkFragment);
                }
                break;
            case 1:
                if(meFragment == null) {
                    meFragment = new SettingFragment();
                    ft.add(R.id.fragmentRoot,meFragment);
                } else {
                    ft.show(meFragment);
                }
                break;
        }
        ft.commit();
    }
    //隐藏所有Fragment
    private void hidtFragment(FragmentTransaction fragmentTransaction) {
        if (talkFragment != null) {
            fragmentTransaction.hide(talkFragment);
        }
        if (meFragment != null) {
            fragmentTransaction.hide(meFragment);
        }
    }
}
