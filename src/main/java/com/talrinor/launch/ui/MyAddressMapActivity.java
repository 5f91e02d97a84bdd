/*
 * Shows the address and the coordinate pair passed in as Intent extras, and closes with a fade
 * when the back image is tapped.
 */
package com.talrinor.launch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinor.launch.R;

/**
 * 活动地址页面：显示地址和它的经纬度
 */
public class MyAddressMapActivity extends AppCompatActivity {
    private TextView tv_address, tv_coordinates;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address_map);
        Intent intent = getIntent();
        tv_address = (TextView) findViewById(R.id.map_address);
        tv_coordinates = (TextView) findViewById(R.id.map_coordinates);
        back = (ImageView) findViewById(R.id.map_back);
        tv_address.setText(intent.getStringExtra("address"));
        // The two extras are joined with a comma: lat 39.9925 and log 116.1887 show as
        // "39.9925,116.1887". A missing extra shows as the text null, since getStringExtra returns
        // null.
        tv_coordinates.setText(intent.getStringExtra("lat") + "," + intent.getStringExtra("log"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });
    }
}
