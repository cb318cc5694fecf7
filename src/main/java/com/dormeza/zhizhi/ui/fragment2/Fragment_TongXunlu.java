/*
 * Contacts tab: fetches the friend list over Volley with the stored user session, saves each
 * successful response to tongxunlu.txt and falls back to that file when the request fails. Either
 * way showFriends turns the JSON array into SortModel rows, gives each an index letter from the
 * first pinyin letter of its nickname, sorts them with PinyinComparator and refreshes the
 * SortAdapter built on the same list. Tapping a row opens AuthorDetail2 with that friend; the
 * add-friend bar opens AddFriendActivity. initView runs before getData because getData uses the
 * progress bar and request queue it creates.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.SortAdapter;
import com.dormeza.zhizhi.bean.SortModel;
import com.dormeza.zhizhi.ui.activitys.AddFriendActivity;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail2;
import com.dormeza.zhizhi.utils.CharacterParser;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.utils.PinyinComparator;
import com.dormeza.zhizhi.utils.SPUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录：好友按拼音首字母排序，带分组字母
 */
public class Fragment_TongXunlu extends Fragment implements View.OnClickListener {
    private ListView lv_tongxunlu;
    private ProgressBar progressBar;
    private RelativeLayout rl_addFriend;
    /**
     * showFriends clears and refills this same instance instead of replacing it, then notifies the
     * adapter that was built with it.
     */
    private ArrayList<SortModel> list = new ArrayList<SortModel>();
    private SortAdapter adapter;
    private RequestQueue rq;
    private Gson gson = new Gson();
    private CharacterParser characterParser = CharacterParser.getInstance();
    private PinyinComparator pinyinComparator = new PinyinComparator();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_tongxunlu, null);
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        rq = Volley.newRequestQueue(getActivity());
        lv_tongxunlu = (ListView) view.findViewById(R.id.lv_tongxunlu);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        rl_addFriend = (RelativeLayout) view.findViewById(R.id.rl_addFriend);
        rl_addFriend.setOnClickListener(this);
        adapter = new SortAdapter(getActivity(), list, true);
        lv_tongxunlu.setAdapter(adapter);
        lv_tongxunlu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AuthorDetail2.class);
                // position indexes list directly, which matches the adapter's rows while no header
                // view is added; type 1 is passed to AuthorDetail2 along with the friend.
                intent.putExtra("data", list.get(position));
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //添加好友
            case R.id.rl_addFriend:
                startActivity(new Intent(getActivity(), AddFriendActivity.class));
                break;
        }
    }

    /**
     * 请求好友列表，失败时读缓存 tongxunlu.txt
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        String session = new SPUtils(getActivity()).takeUserSession();
        String url = "http://api.service.example/api.php?map=api_friends_list&plum_session_api=" + session;
        // A JsonObjectRequest with a null body is sent as a GET; both callbacks run on the main
        // thread, possibly after the fragment has left its activity.
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // With no activity there is no context for the toast or the cache, so a late
                // response is dropped.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                try {
                    // ec 200 marks success; any other code shows the server's em message and
                    // leaves the current rows as they are. A missing key throws JSONException,
                    // which is only printed, so the progress bar is hidden but nothing new is
                    // shown.
                    if (jsonObject.getInt("ec") == 200) {
                        new NetWorkUtils(getActivity());
                        // The whole response is cached, not just its data array, so the fallback
                        // below reads it back with the same getJSONArray("data").
                        NetWorkUtils.saveJson("tongxunlu.txt", jsonObject.toString());
                        showFriends(jsonObject.getJSONArray("data"));
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                new NetWorkUtils(getActivity());
                // On a failed request the last saved response is read back; a null result is
                // treated as nothing cached, and only the network error toast is shown.
                String result = NetWorkUtils.getJson("tongxunlu.txt");
                if (result == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.netErro), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    showFriends(new JSONObject(result).getJSONArray("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        rq.add(jr);
    }

    /**
     * 转成 SortModel，取拼音首字母，按 A-Z 排序后显示
     */
    private void showFriends(JSONArray ja) throws JSONException {
        // Clearing first makes each call replace the rows instead of appending to them.
        list.clear();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jb = ja.getJSONObject(i);
            SortModel sort = gson.fromJson(jb.toString(), SortModel.class);
            // The display name comes from nickname and overwrites whatever Gson mapped into name;
            // a missing nickname throws and ends the call before the sort and notify steps.
            sort.setName(jb.getString("nickname"));
            //汉字转换成拼音，首字母不是英文字母的归到 #
            String pinyin = characterParser.getSelling(sort.getName());
            // Example: "小明" gives "xiaoming", so "X"; "7up" gives "7up", whose "7" fails [A-Z] and
            // becomes "#"; an empty name gives "" and so "#" directly.
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            if (sortString.matches("[A-Z]")) {
                sort.setSortLetters(sortString);
            } else {
                sort.setSortLetters("#");
            }
            Log.i("tongxunlu", sort.getName() + " " + sort.getSortLetters());
            list.add(sort);
        }
        // Sorting after the loop and notifying last means the list view only sees the finished
        // order.
        Collections.sort(list, pinyinComparator);
        adapter.notifyDataSetChanged();
    }
}
