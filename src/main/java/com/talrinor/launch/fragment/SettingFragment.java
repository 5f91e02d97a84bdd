/*
 * Shows the stored nickname and phone. When a header image path is stored, it hands the photo view
 * and that path to Osshttp to load.
 */
package com.talrinor.launch.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinor.launch.R;
import com.talrinor.launch.http.Osshttp;
import com.talrinor.launch.shared.MySharedprefers;

/**
 * 个人资料：昵称、手机号和头像
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        Context context = getActivity().getApplicationContext();
        MySharedprefers mySharedprefers = new MySharedprefers();
        ((TextView) view.findViewById(R.id.setting_nickname)).setText(mySharedprefers.getUserInfo(context, "nickname"));
        ((TextView) view.findViewById(R.id.setting_phone)).setText(mySharedprefers.getUserInfo(context, "phone"));
        ImageView photo = (ImageView) view.findViewById(R.id.setting_photo);
        String path = mySharedprefers.getUserInfo(context, "headerImgUrl");
        //没有头像时保留默认图片
        if (!TextUtils.isEmpty(path)) {
            // TextUtils.isEmpty treats a missing (null) value and "" alike. The view carries the
            // path as its tag before Osshttp is created with it.
            photo.setTag(path);
            new Osshttp(photo, context).OssHttp(path);
        }
        return view;
    }
}
