/*
 * Fills a two-line list of activities from two chained POST requests. The unexpired request is
 * sent when the view is created, and only its successful reply (message what 0) triggers the
 * expired request (what 1). Each accepted reply appends rows to listItems, the same list the
 * SimpleAdapter shows, so unexpired rows come first. A tapped row opens the detail screen with
 * that row's ids and its flag.
 */
package com.talrinor.launch.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.talrinor.launch.R;
import com.talrinor.launch.http.MyHttpPost;
import com.talrinor.launch.shared.MySharedprefers;
import com.talrinor.launch.ui.ActiveDetilActivity;
import com.talrinor.launch.ui.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动列表：先是未过期的活动（flag "1"），再是过期的活动（flag "2"）
 */
public class ActiveFragment extends Fragment {
    private ListView lv_active;
    /**
     * The adapter reads this list by reference and rows are only appended, so each map must carry
     * activityId, content, time, userId and flag for the list and the click handler to work.
     */
    private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    private MyHttpPost myHttpPost;
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active, container, false);
        lv_active = (ListView) view.findViewById(R.id.lv_active);
        adapter = new SimpleAdapter(getActivity(), listItems, android.R.layout.simple_list_item_2,
                new String[]{"content", "time"}, new int[]{android.R.id.text1, android.R.id.text2});
        lv_active.setAdapter(adapter);
        lv_active.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> listItem = listItems.get(position);
                Intent intent = new Intent(getActivity(), ActiveDetilActivity.class);
                intent.putExtra("activeID", listItem.get("activityId"));
                intent.putExtra("userID", listItem.get("userId"));
                intent.putExtra("flag", listItem.get("flag"));
                startActivity(intent);
            }
        });
        myHttpPost = new MyHttpPost(getActivity().getApplicationContext());
        // The token is read once here and reused for the chained expired request in the handler.
        token = new MySharedprefers().getUserInfo(getActivity().getApplicationContext(), "token");
        myHttpPost.unexpiredActive(handler, token);
        return view;
    }

    /**
     * Built together with the fragment instance, before onCreateView runs, so it exists when the
     * first request is sent. It is bound to the thread that created the fragment, which lets
     * handleMessage touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can arrive after the fragment has left its activity. Without this check, the
            // Toast and startActivity calls below would have no context.
            if (getActivity() == null) {
                return;
            }
            // -1 means the POST threw an IOException and the message carries no result. If this
            // was the unexpired request, the expired list is never requested.
            if (msg.what == -1) {
                Toast.makeText(getActivity(), "请求失败，可能是网络或者服务器发生错误", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(msg.getData().getString("result"));
                if ("0".equals(jsonObject.getString("code"))) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject active = array.getJSONObject(i);
                        Map<String, String> listItem = new HashMap<String, String>();
                        listItem.put("activityId", active.getString("activityId"));
                        listItem.put("content", active.getString("content"));
                        listItem.put("time", active.getString("time"));
                        listItem.put("userId", active.getString("userId"));
                        // what 0 is the unexpired reply and becomes flag "1", and what 1, the
                        // expired reply, becomes "2". The flag is passed to the detail screen on
                        // tap.
                        listItem.put("flag", msg.what == 0 ? "1" : "2");
                        listItems.add(listItem);
                    }
                    adapter.notifyDataSetChanged();
                    if (msg.what == 0) {
                        //未过期的活动之后再加载过期的活动
                        myHttpPost.expiredActive(handler, token);
                    }
                } else if ("-10".equals(jsonObject.getString("code"))) {
                    // Server code -10 sends the user to the login screen and closes the hosting
                    // activity, and no further request is made.
                    Toast.makeText(getActivity(), "登录超时", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A malformed reply or a missing field stops the loop at that item. Rows added
                // before it stay in listItems, but notifyDataSetChanged is not reached.
                e.printStackTrace();
            }
        }
    };
}
