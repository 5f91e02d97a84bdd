/*
 * Binds a list of participant maps to rows inflated from item_details, one row per map. getView
 * reuses each row's child views through a ListItemView stored as the row's tag, resets the photo
 * to a placeholder, then passes any non-empty photo path with the ImageView to Osshttp. Each map
 * is read by the keys photo, name, phone and status.
 */
package com.talrinor.launch.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrinor.launch.R;
import com.talrinor.launch.http.Osshttp;
import com.talrinor.launch.shared.MySharedprefers;

import java.util.List;
import java.util.Map;

public class MyPeopleAdapter extends BaseAdapter {
    private Context context;// 运行上下文
    /**
     * Rows in display order; each map needs non-null name and status values, because getView calls
     * equals on both.
     */
    private List<Map<String, Object>> listItems;// 信息集合
    private LayoutInflater listContainer;// 视图容器
    /**
     * Compared with "x0" to decide whether the first row shows the initiator label.
     */
    private String initiatorId;
    private MySharedprefers sharedprefers;
    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public MyPeopleAdapter(Context context , List<Map<String, Object>> data,String userid){
        this.context=context;
        listContainer = LayoutInflater.from(context);
        this.listItems=data;
        this.initiatorId=userid;
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        sharedprefers=new MySharedprefers();
        // Inflate and look up child views only for a fresh row; a recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取item_details布局文件的视图
            convertView = listContainer.inflate(
                    R.layout.item_details, null);
            // 获取控件对象
            listItemView.photo=(ImageView)convertView.findViewById(R.id.details_phone);
            listItemView.name=(TextView)convertView.findViewById(R.id.details_name);
            listItemView.status=(TextView)convertView.findViewById(R.id.detail_state);
            listItemView.initiator=(TextView)convertView.findViewById(R.id.cher);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        String path= (String) listItems.get(position).get("photo");
        // The tag records the path this possibly recycled ImageView now belongs to, and the
        // placeholder clears any image left from an earlier row.
        listItemView.photo.setTag(path);
        listItemView.photo.setImageResource(R.mipmap.img4);
        // Only row 0 is marked as initiator, and not when the id is "x0": position 0 with id "u5"
        // shows the label, position 1 hides it.
        if(position==0 && !initiatorId.equals("x0")){
            listItemView.initiator.setVisibility(View.VISIBLE);
        } else {
            listItemView.initiator.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(path)) {
            Osshttp osshttp = new Osshttp(listItemView.photo, context);
            osshttp.OssHttp(path);
        }
        // Unregistered people show "Tel:" followed by their phone number instead of a name.
        if(listItems.get(position).get("name").equals("未注册")){
            listItemView.name.setText("Tel:"+listItems.get(position).get("phone"));
        }else{
            listItemView.name.setText(""+listItems.get(position).get("name"));
        }
        String str_status = (String)listItems.get(position).get("status");
        // Status codes pick label and background: "2" attend, "1" attend late, "0" undecided, "3"
        // cannot attend; any other code gets the attend style.
        if (str_status.equals("2")) {
            listItemView.status.setText("参加");
            listItemView.status.setBackgroundResource(R.drawable.buttonshape3);
        } else if (str_status.equals("1")) {
            listItemView.status.setText("晚点参加");
            listItemView.status.setBackgroundResource(R.drawable.buttonshape2);
        } else if (str_status.equals("0")) {
            listItemView.status.setText("待定");
            listItemView.status.setBackgroundResource(R.drawable.buttonshape1);
        } else if (str_status.equals("3")) {
            listItemView.status.setText("抱歉，不能参加");
            listItemView.status.setBackgroundResource(R.drawable.buttonshape);
        }else {
            listItemView.status.setText("参加");
            listItemView.status.setBackgroundResource(R.drawable.buttonshape3);
        }

        return convertView;
    }

    /**
     * Caches the four child views of one row so getView avoids repeated findViewById calls.
     */
    public class ListItemView { // 自定义控件集合
        public TextView name;
        public TextView status;
        public ImageView photo;
        public TextView initiator;
    }


}
