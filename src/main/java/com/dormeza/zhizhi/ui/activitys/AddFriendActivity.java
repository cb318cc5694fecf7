/*
 * Lets the user search other users by keyword and opens a detail screen for a tapped result. A
 * click on the search button URL-encodes the text field and queues a Volley request carrying the
 * stored session. A successful response (ec 200) turns the "data" array into SortModel objects,
 * rebuilds them through filledData to give each a section letter, sorts them with pinyinComparator
 * and shows them through a new SortAdapter. The list field is shared between the response handler
 * and the item click listener, so a tap indexes into whatever the last successful search stored.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.SortAdapter;
import com.dormeza.zhizhi.bean.SortModel;
import com.dormeza.zhizhi.utils.CharacterParser;
import com.dormeza.zhizhi.utils.PinyinComparator;
import com.dormeza.zhizhi.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends Activity implements View.OnClickListener{

    private ImageView iv_houtui;
    private ListView lv_haoyou;
    private SortAdapter adapter;
    /**
     * Current search results; null until the first successful search and reassigned on each
     * successful response, so the item click listener must not run before then.
     */
    private ArrayList<SortModel> list;
    private Gson gson = new Gson();
    private EditText edt;
    private TextView tv_search;
    /**
     * Created once in initView and reused for every search request.
     */
    private RequestQueue rq;
    /**
     * Read once in initView from SPUtils and sent as a query parameter with each search.
     */
    private String session;

    /**
     * Used by filledData to turn each name into pinyin before its first letter is taken.
     */
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfriends);
        initView();
    }

    /**
     * Runs right after setContentView, since every findViewById here needs the inflated layout.
     */
    private void initView() {
        iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(this);
        lv_haoyou = (ListView) findViewById(R.id.lv_haoyou);
        edt = (EditText) findViewById(R.id.cEdt1);
        tv_search = (TextView) findViewById(R.id.tv_search1);
        tv_search.setOnClickListener(this);
        rq = Volley.newRequestQueue(this);
        session = new SPUtils(this).takeUserSession();
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        lv_haoyou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into list, the same list handed to the
                // adapter, so list order must match the order the adapter shows.
                SortModel sm = list.get(position);
                Log.i("sm",sm.getName());
                Intent intent = new Intent(AddFriendActivity.this,AuthorDetail2.class);
                intent.putExtra("data",sm);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });

    }


    /**
     * Expects five parallel arrays with at least as many entries as date; index i of each fills
     * one new SortModel. Only name, mid, desc, school and avatar are copied, so any other field
     * Gson set on the parsed models does not reach the result.
     */
    private List<SortModel> filledData(String[] date,String[] datemid,String[] datades,String[] dataschool,String[] dataavatar) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            sortModel.setMid(datemid[i]);
            sortModel.setDesc(datades[i]);
            sortModel.setSchool(dataschool[i]);
            sortModel.setAvatar(dataavatar[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            // Takes just the first pinyin character, uppercased, as the candidate section letter.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // For example, pinyin starting with "z" gives "Z", while pinyin starting with a
                // digit such as "3" fails the pattern and falls to "#".
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_houtui:
                finish();
                break;
            case R.id.tv_search1:
                Log.i("search","点击了");
                String s = edt.getText().toString();
                try {
                    // Encodes the keyword as UTF-8 so spaces and non-ASCII characters fit in the
                    // query string.
                    String realContent = URLEncoder.encode(s,"utf-8");
                    Log.i("search","解析了");
                    String url = "http://api.example/api.php?map=api_friends_search&plum_session_api="+session+"&keyword="+realContent;
                    // 不记录会话参数
                    Log.i("search",realContent);
                    // With a null request body Volley's JsonObjectRequest issues a GET; the
                    // listeners are called back on the main thread, so they can touch views
                    // directly.
                    JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                Log.i("search",jsonObject.toString());
                                // A missing "ec" or "em" key throws JSONException, which is only
                                // printed below, leaving the list and the adapter as they were.
                                int ec = jsonObject.getInt("ec");
                                String em = jsonObject.getString("em");
                                if(ec==200)
                                {
                                    JSONArray ja = jsonObject.getJSONArray("data");
                                    int num = ja.length();
                                    // A fresh list is started for this response, replacing the
                                    // results of any earlier search.
                                    list = new ArrayList<>();
                                    for(int i=0;i<num;i++)
                                    {
                                        JSONObject jb = ja.getJSONObject(i);
                                        SortModel sort = gson.fromJson(jb.toString(),SortModel.class);
                                        // The display name comes from the "nickname" key, set
                                        // explicitly after Gson has mapped the other matching
                                        // fields.
                                        sort.setName(jb.getString("nickname"));
                                        Log.i("search",sort.toString());
                                        list.add(sort);
                                    }
                                    // The models are split into parallel arrays of equal length,
                                    // because that is the form filledData takes.
                                    String[] data = new String[list.size()];
                                    String[] datamid = new String[list.size()];
                                    String[] datades = new String[list.size()];
                                    String[] dataschool = new String[list.size()];
                                    String[] dataavatar = new String[list.size()];
                                    for (int i = 0; i < list.size(); i++) {
                                        // A missing name becomes the literal text "null", so
                                        // filledData and Log.i always receive a non-null string.
                                        if (list.get(i).getName()!=null) {
                                            data[i] = list.get(i).getName();
                                        }else {
                                            data[i]="null";
                                        }
                                        datamid[i] = list.get(i).getMid();
                                        datades[i] = list.get(i).getDesc();
                                        dataschool[i] = list.get(i).getSchool();
                                        dataavatar[i] = list.get(i).getAvatar();
                                        Log.i("tongxunlu",data[i]);
                                    }
                                    // The cast holds because filledData builds an ArrayList; the
                                    // models it returns are new objects, not the Gson-parsed ones.
                                    list = (ArrayList<SortModel>) filledData(data,datamid,datades,dataschool,dataavatar);

                                    //根据a-z进行排序源数据
                                    Collections.sort(list, pinyinComparator);
                                    // A new adapter is built for each search rather than
                                    // refreshing the old one.
                                    adapter = new SortAdapter(AddFriendActivity.this,list,false);
                                    lv_haoyou.setAdapter(adapter);
                                }else {
                                    // When ec is not 200, the server's em text is shown as-is and
                                    // the previous results stay on screen.
                                    Toast.makeText(AddFriendActivity.this,em,Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network or HTTP failures show the generic netErro string and change
                            // neither the list nor the adapter.
                            Toast.makeText(AddFriendActivity.this,getResources().getString(R.string.netErro),Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Enqueuing starts the request; until the response arrives, the list still
                    // holds the previous results.
                    rq.add(jr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
