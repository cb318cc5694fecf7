/*
 * Lets the user pick a school by province or by keyword search, and reports the choice by
 * broadcast. The province spinner is filled from a region request. Selecting a province, or
 * tapping tv_search, loads the matching schools into the list. Each load fills schoolList with
 * SchoolBeans, school with names and mList2 with the name maps the list displays, all in the same
 * order. Tapping a row broadcasts "selectSchool" with that SchoolBean and closes the screen.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.ProviceBean;
import com.dormeza.zhizhi.bean.SchoolBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSelectActivity extends Activity {

    private Spinner sp;
    private EditText edt;
    private RequestQueue rq;
    ArrayList mList = new ArrayList();
    ArrayAdapter mAdapter;
    ArrayAdapter mAdapter2;
    /**
     * Parallel lists: beans carrying region ids, and the names the spinner shows, so one spinner
     * position indexes both.
     */
    ArrayList<ProviceBean> proList;
    ArrayList<String> proList2;
    ArrayList schoolList;
    ArrayList school;
    private ListView lv;
    /**
     * Rows shown in lv. Each map has a single "name" key, which mAdapter3 binds to R.id.tv_school.
     */
    ArrayList<HashMap<String, String>> mList2 = new ArrayList<HashMap<String, String>>();
    SimpleAdapter mAdapter3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_selecte);
        rq = Volley.newRequestQueue(this);
        initView();
    }

    private void initView() {
        sp = (Spinner) findViewById(R.id.sp);
        edt = (EditText) findViewById(R.id.cEdt);
        lv = (ListView) findViewById(R.id.lv);
        tv_search = (RelativeLayout) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edt.getText().toString();
                getSchoolInfo2(name);
            }
        });

        // Provinces are requested once when the screen opens. The response arrives later on the
        // main thread, after the spinner listener below is in place.
        getProvices();


        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i("schoolselect", position + "");
                // The spinner position indexes proList, and its region_id becomes the province
                // filter.
                String province = proList.get(position).getRegion_id();
                getSchoolInfo(province);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes schoolList, which holds the same schools in the same order as
                // the mList2 rows on screen.
                SchoolBean bean = (SchoolBean) schoolList.get(position);
                Intent intent = new Intent();
                // The choice is returned by broadcast, not setResult. A receiver for the
                // "selectSchool" action gets the SchoolBean under the "school" extra.
                intent.setAction("selectSchool");
                intent.putExtra("school", bean);
                sendBroadcast(intent);
                finish();

            }
        });
    }

    public void getProvices() {

        String url = "http://api.campus.example/api.php?map=api_index_region&type=1&fid=0";
        proList = new ArrayList<>();
        proList2 = new ArrayList<>();
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray jr = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jr.length(); i++) {
                        JSONObject temp = jr.getJSONObject(i);
                        ProviceBean bean = new ProviceBean();
                        bean.setRegion_id(temp.getString("region_id"));
                        bean.setRegion_name(temp.getString("region_name"));
                        proList2.add(temp.getString("region_name"));
                        proList.add(bean);
                        // The adapter is rebuilt and set, and index 9 selected, on every pass of
                        // the loop. When the loop ends, the spinner holds all regions.
                        mAdapter = new ArrayAdapter(
                                SchoolSelectActivity.this, R.layout.item_spinner,
                                proList2
                        );
                        sp.setAdapter(mAdapter);
                        sp.setSelection(9);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        rq.add(jr);
    }

    public void houtuiButton2(View view) {
        finish();
    }

    /**
     * Loads the schools of one province (type=1, fid=0, plus the province id) and shows them in
     * lv.
     */
    public void getSchoolInfo(String id) {
        String url = "http://api.campus.example/api.php?map=api_user_get_school&type=1&fid=0&province=";
        url += id;
        Log.i("schoolselect", url);
        // schoolList is null only before the first load. After that, the old rows are cleared and
        // the adapter notified, so the list empties while the new request is in flight.
        if (schoolList != null) {
            schoolList.clear();
            school.clear();
            mList2.clear();
            //列表显示的就是 mList2，清空后要通知它
            if (mAdapter3 != null) mAdapter3.notifyDataSetChanged();
        }
        // school and schoolList are replaced with new lists, but mList2 is reused because
        // mAdapter3 is built on it.
        school = new ArrayList();
        schoolList = new ArrayList();
        JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // Only ec 200 fills the list; any other code shows em as a toast. A request
                    // error shows nothing.
                    if (ec == 200) {
                        JSONArray ja = jsonObject.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jb = ja.getJSONObject(i);
                            SchoolBean bean = new SchoolBean();
                            String id = jb.getString("id");
                            bean.setSchoolId(id);
                            String name = jb.getString("name");
                            Log.i("name", name);
                            bean.setSchoolName(name);
                            school.add(name);
                            schoolList.add(bean);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("name", name);

                            mList2.add(map);


                        }

                        String[] attr = new String[]{"name"};
                        int[] attr2 = new int[]{R.id.tv_school};

                        // A new adapter over mList2 is set for each successful response.
                        mAdapter3 = new SimpleAdapter(SchoolSelectActivity.this, mList2, R.layout.item_school, attr, attr2);
                        lv.setAdapter(mAdapter3);
                    } else {
                        Toast.makeText(SchoolSelectActivity.this, em, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        rq.add(jb);
    }

    RelativeLayout tv_search;

    /**
     * Works like getSchoolInfo, but filters by the typed keyword instead of a province.
     */
    public void getSchoolInfo2(String name) {
        try {
            // UTF-8 URL encoding keeps spaces and non-ASCII text intact in the query. If encoding
            // throws, the raw text is appended as it is.
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://api.campus.example/api.php?map=api_user_get_school&type=1&fid=0&keyword=";
        url += name;
        Log.i("schoolselect", url);
        // The same clearing as in getSchoolInfo, so a search replaces whatever a province or an
        // earlier search had listed.
        if (schoolList != null) {
            schoolList.clear();
            school.clear();
            mList2.clear();
            //列表显示的就是 mList2，清空后要通知它
            if (mAdapter3 != null) mAdapter3.notifyDataSetChanged();
        }
        school = new ArrayList();
        schoolList = new ArrayList();
        JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONArray ja = jsonObject.getJSONArray("data");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jb = ja.getJSONObject(i);
                            SchoolBean bean = new SchoolBean();
                            String id = jb.getString("id");
                            bean.setSchoolId(id);
                            String name = jb.getString("name");
                            Log.i("name", name);
                            bean.setSchoolName(name);
                            school.add(name);
                            schoolList.add(bean);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("name", name);
                            mList2.add(map);
                        }

                        String[] attr = new String[]{"name"};
                        int[] attr2 = new int[]{R.id.tv_school};

                        // Search results go through the same mList2 rows and adapter, so the row
                        // tap handler works for both kinds of list.
                        mAdapter3 = new SimpleAdapter(SchoolSelectActivity.this, mList2, R.layout.item_school, attr, attr2);
                        lv.setAdapter(mAdapter3);
                    } else {
                        Toast.makeText(SchoolSelectActivity.this, em, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        rq.add(jb);
    }
}
